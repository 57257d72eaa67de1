/*
 * Accepts a Bluetooth device only when the second byte of its class value is 4 and its service id
 * is one of two fixed values, and reports support only for class code "04".
 */
package kr.dalbevio.physical.hamster;

import android.bluetooth.BluetoothDevice;

import org.sytenia.android.hardware.HardwareChecker;

class HamsterDeviceMatcher implements HardwareChecker {
    @Override
    public boolean checkDevice(BluetoothDevice device, int deviceClass, int serviceUuid) {
        return ((deviceClass >> 8) & 0xff) == 4 && (serviceUuid == 61752 || serviceUuid == 33567);
    }

    @Override
    public boolean isSupported(String classCode) {
        return "04".equalsIgnoreCase(classCode);
    }
}
