package org.sytenia.android.manager;

import java.util.ArrayList;

/**
 * Background task that notifies registered listeners when the model state changes.
 */
final class HardwareChangedTask implements Runnable {

    /** The hardware manager that owns the listener list. */
    final HardwareManager manager;

    /** The mode (0 Bluetooth, 1 USB) that changed. */
    private final int mode;

    /**
     * Creates a new task for the given mode.
     */
    HardwareChangedTask(HardwareManager manager, int mode) {
        this.manager = manager;
        this.mode = mode;
    }

    /**
     * Notifies all registered hardware listeners of the state change.
     */
    public void run() {
        // The mode is compared against the hardware set's current mode when the task runs, not
        // when it was posted, so a change queued before a mode switch is dropped.
        int mode = this.mode;
        // hardwareSet is read outside the try block, so run() throws if it has not been set yet.
        if (mode == manager.hardwareSet.getMode()) {
            synchronized (manager.listeners) {
                ArrayList items = manager.listeners;
                // Walks from the end so listeners are called in reverse registration order. Each
                // listener's exception is swallowed so the rest still run.
                for (int i = items.size() - 1; i >= 0; i--) {
                    try {
                        HardwareListener listener = (HardwareListener) items.get(i);
                        if (listener != null) {
                            listener.onHardwareChanged(mode);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
