package org.sytenia.android.manager;

import java.util.ArrayList;

/**
 * Background task that notifies registered listeners when a hardware value changes.
 */
final class ValueChangedTask implements Runnable {

    /** The hardware manager that owns the listener list. */
    final HardwareManager manager;

    /** The mode (0 Bluetooth, 1 USB) that changed. */
    private final int mode;

    /** The new value. */
    private final int value;

    /**
     * Creates a new task for the given mode and value.
     */
    ValueChangedTask(HardwareManager manager, int mode, int value) {
        this.manager = manager;
        this.mode = mode;
        this.value = value;
    }

    /**
     * Notifies all registered hardware listeners of the value change.
     */
    public void run() {
        int mode = this.mode;
        // The value is the one captured at posting time, not the current applicationState.
        int val = value;
        // A value for a mode other than the current one is dropped. hardwareSet must be set, since
        // it is read outside the try block.
        if (mode == manager.hardwareSet.getMode()) {
            synchronized (manager.listeners) {
                ArrayList items = manager.listeners;
                // Listeners are called in reverse registration order while the list is locked. A
                // listener that throws does not stop the others.
                for (int i = items.size() - 1; i >= 0; i--) {
                    try {
                        HardwareListener listener = (HardwareListener) items.get(i);
                        if (listener != null) {
                            listener.onValueUpdated(mode, val);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
