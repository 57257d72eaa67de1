/*
 * Base for Bluetooth LE scanners: a subclass implements starting and stopping, and passes each
 * result through the dispatch methods to the listener given at construction. Subclasses read the
 * adapter through a getter.
 */
package org.sytenia.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.List;

abstract class LeScanner {
    private final BluetoothAdapter adapter;
    private final ScanResultListener listener;

    protected LeScanner(BluetoothAdapter adapter, ScanResultListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    protected abstract void startScan();

    protected abstract void stopScan();

    /**
     * When no listener was given, results are dropped without error.
     */
    protected void dispatchScanResult(BluetoothDevice device, int rssi, byte[] record) {
        if (this.listener != null) {
            this.listener.onDeviceFound(device, rssi, record);
        }
    }

    protected void dispatchBatchResults(List results) {
        if (this.listener != null) {
            this.listener.onBatchResults(results);
        }
    }

    /**
     * The constructor accepts null, so subclasses must check the adapter before using it.
     */
    protected BluetoothAdapter getAdapter() {
        return this.adapter;
    }
}
