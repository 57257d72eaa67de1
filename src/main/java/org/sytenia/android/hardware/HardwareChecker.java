/*
 * Declares checks that decide whether a Bluetooth device or a type code is supported.
 */
package org.sytenia.android.hardware;

import android.bluetooth.BluetoothDevice;

public interface HardwareChecker {

    boolean checkDevice(BluetoothDevice device, int appearance, int serviceUuid);
    boolean isSupported(String typeCode);
}
