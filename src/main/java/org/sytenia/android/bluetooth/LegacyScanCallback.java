/*
 * Bridges the adapter's scan callback to the scanner, passing device, signal strength and raw
 * record unchanged to dispatchScanResult.
 */
package org.sytenia.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class LegacyScanCallback implements BluetoothAdapter.LeScanCallback {
	final LegacyLeScanner scanner;

	LegacyScanCallback(LegacyLeScanner scanner) {
		this.scanner = scanner;
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] record) {
		scanner.dispatchScanResult(device, rssi, record);
	}
}
