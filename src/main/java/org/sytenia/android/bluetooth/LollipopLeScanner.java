/*
 * Runs BLE scans through the Lollipop BluetoothLeScanner API in low-latency mode with an empty
 * filter list, so no advertiser is filtered out, and receives results through a
 * ScanCallbackAdapter. Start and stop both do nothing when the adapter is missing or not on.
 */
package org.sytenia.android.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;

import org.sytenia.android.compat.LogUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
final class LollipopLeScanner extends LeScanner {
	private final ScanCallback scanCallback;
	private final ScanSettings scanSettings;
	private final List scanFilters;
	/**
	 * Fetched from the adapter on the first start that finds one, because getBluetoothLeScanner
	 * gives null while Bluetooth is off; reused after that.
	 */
	private BluetoothLeScanner leScanner;

	LollipopLeScanner(BluetoothAdapter adapter, ScanResultListener listener) {
		super(adapter, listener);
		scanCallback = new ScanCallbackAdapter(this);
		scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
		scanFilters = new ArrayList();
	}

	@Override
	protected void startScan() {
		BluetoothAdapter adapter = getAdapter();
		if (adapter == null)
			return;
		BluetoothLeScanner scanner = leScanner;
		if (scanner == null) {
			scanner = adapter.getBluetoothLeScanner();
			leScanner = scanner;
		}
		if (scanner == null)
			return;
		if (adapter.getState() != BluetoothAdapter.STATE_ON)
			return;
		scanner.startScan(scanFilters, scanSettings, scanCallback);
		LogUtils.logError("Scan Started");
	}

	@Override
	protected void stopScan() {
		BluetoothAdapter adapter = getAdapter();
		if (adapter == null)
			return;
		BluetoothLeScanner scanner = leScanner;
		// If no start ever obtained a scanner, there is nothing to stop.
		if (scanner == null)
			return;
		if (adapter.getState() != BluetoothAdapter.STATE_ON)
			return;
		scanner.stopScan(scanCallback);
	}
}
