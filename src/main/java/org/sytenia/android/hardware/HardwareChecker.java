package org.sytenia.android.hardware;

import android.bluetooth.BluetoothDevice;

public interface HardwareChecker {

    boolean checkDevice(BluetoothDevice device, int capability, int index);
    boolean isSupported(String capabilityKey);
}
