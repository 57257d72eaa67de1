package org.sytenia.android.manager;

/**
 * Background task that notifies the model listener of a model update.
 */
final class ModelUpdateTask implements Runnable {

    /** The hardware manager that owns the model listener. */
    final HardwareManager manager;

    /** The model code that changed. */
    private final int modelCode;

    /**
     * Creates a new task for the given model code.
     */
    ModelUpdateTask(HardwareManager manager, int modelCode) {
        this.manager = manager;
        this.modelCode = modelCode;
    }

    /**
     * Notifies the model listener of the model change.
     */
    public void run() {
        int code = modelCode;
        if (code == manager.hardwareSet.getMode()) {
            try {
                ModelListener listener = manager.listener;
                if (listener != null) {
                    listener.onModelChanged(code);
                }
            } catch (Exception e) {
            }
        }
    }
}
