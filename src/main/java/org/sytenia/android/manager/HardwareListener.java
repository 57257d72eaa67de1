package org.sytenia.android.manager;

public interface HardwareListener {
    void onHardwareChanged(int i);
    void onValueUpdated(int i, int i2);
}
