/*
 * Background task that reports state 13 to its scan controller when the adapter is not on, asks
 * BluetoothPowerManager to enable the radio, and polls once a second until the adapter is on, the
 * task is cancelled or its thread is interrupted; it then reports 14.
 */
package org.sytenia.android.bluetooth;

import android.bluetooth.BluetoothAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

final class BluetoothStateWaiter implements Runnable {
    private final BluetoothScanController owner;
    private final BluetoothAdapter adapter;
    private final AtomicBoolean cancelled;

    BluetoothStateWaiter(BluetoothScanController owner, BluetoothAdapter adapter) {
        this.cancelled = new AtomicBoolean(false);
        this.owner = owner;
        this.adapter = adapter;
    }

    void cancel() {
        this.cancelled.set(true);
    }

    @Override
    public void run() {
        BluetoothAdapter adapter = this.adapter;
        // An adapter already on, or a waiter already cancelled, returns without reporting either
        // state.
        if (adapter.getState() == BluetoothAdapter.STATE_ON || this.cancelled.get()) {
            return;
        }
        owner.updateState(13);
        BluetoothPowerManager.enable();
        while (!this.cancelled.get()) {
            if (Thread.currentThread().isInterrupted() || adapter.getState() == BluetoothAdapter.STATE_ON || this.cancelled.get()) break;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
                break;
            }
        }
        // 14 is reported however the loop ended, including by cancel or interrupt.
        owner.updateState(14);
    }
}
