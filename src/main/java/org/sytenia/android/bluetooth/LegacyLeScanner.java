/*
 * Runs LE scans through the adapter's LeScanCallback API, with one callback object that routes
 * every hit back to this scanner's dispatch method.
 */
package org.sytenia.android.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;

@SuppressLint("NewApi")
final class LegacyLeScanner extends LeScanner {
	private final BluetoothAdapter.LeScanCallback legacyCallback;

	LegacyLeScanner(BluetoothAdapter adapter, ScanResultListener scanListener) {
		super(adapter, scanListener);
		legacyCallback = new LegacyScanCallback(this);
	}

	@Override
	protected void startScan() {
		BluetoothAdapter adapter = getAdapter();
		// Both start and stop do nothing unless an adapter exists and its state is on.
		if (adapter == null)
			return;
		if (adapter.getState() != BluetoothAdapter.STATE_ON)
			return;
		// Stopping first means a repeated start restarts the scan instead of registering the same
		// callback again.
		adapter.stopLeScan(legacyCallback);
		adapter.startLeScan(legacyCallback);
	}

	@Override
	protected void stopScan() {
		BluetoothAdapter adapter = getAdapter();
		if (adapter == null)
			return;
		if (adapter.getState() != BluetoothAdapter.STATE_ON)
			return;
		adapter.stopLeScan(legacyCallback);
	}
}
