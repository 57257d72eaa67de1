/*
 * Drives the default adapter toward on or off by polling it once a second, calling enable or
 * disable only when it sits in the opposite stable state, and returning once the target state is
 * read. A task also stops when cancel is called, when its thread is interrupted, or when the
 * shared radio state is 3, which shutdown sets before posting a disabler.
 */
package org.sytenia.android.bluetooth;

import android.bluetooth.BluetoothAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

final class BluetoothEnabler implements Runnable {
    private final boolean enable;
    /**
     * Set from another thread by postRadioTask when a newer request replaces this task; atomic so
     * the polling loop sees it.
     */
    private final AtomicBoolean cancelled;

    BluetoothEnabler(boolean enable) {
        this.cancelled = new AtomicBoolean(false);
        this.enable = enable;
    }

    void cancel() {
        this.cancelled.set(true);
    }

    @Override
    public void run() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        while (true) {
            int state;
            if (cancelled.get() ||
                    Thread.currentThread().isInterrupted() ||
                    BluetoothPowerManager.radioState.get() == 3
            ) {
                return;
            }

            state = adapter.getState();
            if (this.enable) {
                if (state == BluetoothAdapter.STATE_ON) {
                    return;
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    adapter.enable();
                }
            } else {
                if (state == BluetoothAdapter.STATE_OFF) {
                    return;
                }
                if (state == BluetoothAdapter.STATE_ON) {
                    adapter.disable();
                }
            }
            // Checked again after the adapter call so a replaced task returns without waiting out
            // another second.
            if (this.cancelled.get()) {
                return;
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
