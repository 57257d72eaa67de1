/*
 * Runs on the power manager's handler thread after a shutdown. When asked to switch the radio off,
 * it polls the default adapter once a second and calls disable while it reads on, until the
 * adapter reads off or the shared radio state leaves 3.
 */
package org.sytenia.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.os.HandlerThread;

final class BluetoothDisabler implements Runnable {
    private final HandlerThread thread;
    private final boolean disableAfter;

    BluetoothDisabler(HandlerThread handlerThread, boolean disableAfter) {
        this.thread = handlerThread;
        this.disableAfter = disableAfter;
    }

    @Override
    public void run() {
        if (!this.disableAfter) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        while (true) {
            if (BluetoothPowerManager.radioState.get() != 3) {
                return;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }

            // The state is read again after the sleep because enable or disable may have replaced
            // it meanwhile; stopping then keeps this task from undoing the newer request.
            if (BluetoothPowerManager.radioState.get() != 3) {
                return;
            }

            int state = adapter.getState();
            if (state == BluetoothAdapter.STATE_OFF) {
                return;
            }
            // Turning-on and turning-off states get no call; the next pass checks again.
            if (state == BluetoothAdapter.STATE_ON) {
                adapter.disable();
            }
        }
    }
}
