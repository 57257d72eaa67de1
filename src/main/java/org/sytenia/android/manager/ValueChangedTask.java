package org.sytenia.android.manager;

import java.util.ArrayList;

/**
 * Background task that notifies registered listeners when a hardware value changes.
 */
final class ValueChangedTask implements Runnable {

    /** The hardware manager that owns the listener list. */
    final HardwareManager manager;

    /** The model code that changed. */
    private final int modelCode;

    /** The new value. */
    private final int value;

    /**
     * Creates a new task for the given model code and value.
     */
    ValueChangedTask(HardwareManager manager, int modelCode, int value) {
        this.manager = manager;
        this.modelCode = modelCode;
        this.value = value;
    }

    /**
     * Notifies all registered hardware listeners of the value change.
     */
    public void run() {
        int code = modelCode;
        int val = value;
        if (code == manager.hardwareSet.getMode()) {
            synchronized (manager.listeners) {
                ArrayList items = manager.listeners;
                for (int i = items.size() - 1; i >= 0; i--) {
                    try {
                        HardwareListener listener = (HardwareListener) items.get(i);
                        if (listener != null) {
                            listener.onValueUpdated(code, val);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
