package org.sytenia.android.manager;

/**
 * @see HardwareManager#setModelChangeListener(ModelListener)
 * @see HardwareManager#notifyModelUpdated(int)
 */
public interface ModelListener {

    /**
     * Called after the hardware registry has been updated for the given model.
     *
     * @param modelCode the model code whose state changed
     */
    void onModelChanged(int modelCode);
}
