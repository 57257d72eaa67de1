/*
 * Receives per-mode callbacks when hardware changes or when its state value is updated.
 */
package org.sytenia.android.manager;

public interface HardwareListener {
    void onHardwareChanged(int mode);
    void onValueUpdated(int mode, int state);
}
