/*
 * Receives single scan hits with signal strength and raw record, or batched results.
 */
package org.sytenia.android.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.List;

interface ScanResultListener {
    void onDeviceFound(BluetoothDevice device, int rssi, byte[] data);

    void onBatchResults(List results);
}
