package org.sytenia.android.manager;

import java.util.ArrayList;

/**
 * Background task that notifies registered listeners when the model state changes.
 */
final class HardwareChangedTask implements Runnable {

    /** The hardware manager that owns the listener list. */
    final HardwareManager manager;

    /** The model code that changed. */
    private final int modelCode;

    /**
     * Creates a new task for the given model code.
     */
    HardwareChangedTask(HardwareManager manager, int modelCode) {
        this.manager = manager;
        this.modelCode = modelCode;
    }

    /**
     * Notifies all registered hardware listeners of the state change.
     */
    public void run() {
        int code = modelCode;
        if (code == manager.hardwareSet.getMode()) {
            synchronized (manager.listeners) {
                ArrayList items = manager.listeners;
                for (int i = items.size() - 1; i >= 0; i--) {
                    try {
                        HardwareListener listener = (HardwareListener) items.get(i);
                        if (listener != null) {
                            listener.onHardwareChanged(code);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
