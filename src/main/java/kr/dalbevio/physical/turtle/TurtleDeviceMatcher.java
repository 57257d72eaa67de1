/*
 * Decides whether a Bluetooth device is a Turtle from its class code and service id.
 */
package kr.dalbevio.physical.turtle;

import android.bluetooth.BluetoothDevice;

import org.sytenia.android.hardware.HardwareChecker;

/**
 * The Turtle device matcher.
 */
class TurtleDeviceMatcher implements HardwareChecker {
    @Override
    public boolean checkDevice(final BluetoothDevice device, final int deviceClass, final int serviceUuid) {
        // Shift binds tighter than the mask, so bits 8 to 15 are taken: 0x0904 gives 0x09.
        final int classCode= deviceClass>> 8& 0xff;
        return classCode== 0x09 && (serviceUuid== 0xf158 || serviceUuid== 0x831f);
    }

    @Override
    public boolean isSupported(final String classCode) {
         return "09".equalsIgnoreCase(classCode);
    }
}
