package org.sytenia.android.manager;

/**
 * Background task that notifies the model listener of a model update.
 */
final class ModelUpdateTask implements Runnable {

    /** The hardware manager that owns the model listener. */
    final HardwareManager manager;

    /** The mode (0 Bluetooth, 1 USB) that changed. */
    private final int mode;

    /**
     * Creates a new task for the given mode.
     */
    ModelUpdateTask(HardwareManager manager, int mode) {
        this.manager = manager;
        this.mode = mode;
    }

    /**
     * Notifies the model listener of the model change.
     */
    public void run() {
        int mode = this.mode;
        // The mode is checked against the hardware set when the task runs. An update for an
        // inactive mode is dropped.
        if (mode == manager.hardwareSet.getMode()) {
            try {
                // The listener is read at run time, so one cleared by stop() before the task runs
                // is not called.
                ModelListener listener = manager.listener;
                if (listener != null) {
                    listener.onModelChanged(mode);
                }
            } catch (Exception e) {
            }
        }
    }
}
