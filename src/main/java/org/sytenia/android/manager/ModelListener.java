package org.sytenia.android.manager;

/**
 * @see HardwareManager#setModelChangeListener(ModelListener)
 * @see HardwareManager#notifyModelUpdated(int)
 */
public interface ModelListener {

    /**
     * Called after the hardware registry has been updated for the given model.
     *
     * @param mode the mode (0 Bluetooth, 1 USB) whose robots changed
     */
    void onModelChanged(int mode);
}
