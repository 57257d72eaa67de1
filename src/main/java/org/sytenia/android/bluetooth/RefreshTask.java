/*
 * A Runnable that tells the scan manager's current listener, if any, that devices were updated;
 * any exception the listener throws is swallowed.
 */
package org.sytenia.android.bluetooth;

/**
 * Refresh task class.
 */
class RefreshTask implements Runnable {

    /**
     * Scan manager instance reference.
     */
    final BluetoothScanManager owner;

    RefreshTask(BluetoothScanManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            // Read once so that the null check and the call use the same listener.
            final UpdateListener l = owner.listener;
            if (l != null) {
                l.onDevicesUpdated();
            }
        }
        catch (Exception e) {
            // Ignore.
        }
    }
}
