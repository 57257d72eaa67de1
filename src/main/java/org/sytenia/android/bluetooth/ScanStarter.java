/*
 * Wraps the controller's beginScan as a Runnable, so anything that accepts a Runnable can start a
 * scan.
 */
package org.sytenia.android.bluetooth;

final class ScanStarter implements Runnable {
    private final BluetoothScanController owner;

    ScanStarter(BluetoothScanController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.beginScan();
    }
}
