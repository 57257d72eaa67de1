/*
 * Forwards Lollipop scan callbacks to the owning LollipopLeScanner as device, RSSI and raw record
 * bytes, logging each callback.
 */
package org.sytenia.android.bluetooth;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import org.sytenia.android.compat.LogUtils;

import java.util.List;

class ScanCallbackAdapter extends ScanCallback {
	final LollipopLeScanner scanner;

	ScanCallbackAdapter(LollipopLeScanner scanner) {
		this.scanner = scanner;
	}

	@Override
	public void onBatchScanResults(List results) {
		LogUtils.logError("onBatchScanResults");
		// Null and empty batches are dropped here, so the scanner is only handed batches with at
		// least one result.
		if (results == null || results.size() <= 0) {
			return;
		}
		scanner.dispatchBatchResults(results);
	}

	@Override
	public void onScanFailed(int errorCode) {
		LogUtils.logError("onScanFailed " + errorCode);
		// only a failure that a new start can clear is retried; a scan already on, or one that can't run, is not
		if (errorCode == SCAN_FAILED_APPLICATION_REGISTRATION_FAILED || errorCode == SCAN_FAILED_INTERNAL_ERROR) {
			// The retry goes through startScan, so it does nothing if the adapter has turned off
			// since.
			scanner.startScan();
		}
	}

	@Override
	public void onScanResult(int callbackType, ScanResult result) {
		LogUtils.logError("onScanResult");
		// A result without a record or record bytes cannot be parsed for a hardware class, so it
		// is not passed on.
		ScanRecord scanRecord = result.getScanRecord();
		if (scanRecord == null) {
			return;
		}
		byte[] record = scanRecord.getBytes();
		if (record == null) {
			return;
		}
		scanner.dispatchScanResult(result.getDevice(), result.getRssi(), record);
	}
}
