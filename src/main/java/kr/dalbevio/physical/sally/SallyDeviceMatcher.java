/*
 * Accepts a Bluetooth device as Sally only when bits 8 to 15 of its class value equal 0x11 and its
 * service id is one of two listed values.
 */
package kr.dalbevio.physical.sally;

import android.bluetooth.BluetoothDevice;

import org.sytenia.android.hardware.HardwareChecker;

/**
 * The Sally device matcher.
 */
class SallyDeviceMatcher implements HardwareChecker {
    @Override
    public boolean checkDevice(final BluetoothDevice device, final int deviceClass, final int serviceUuid) {
        // Shift then mask keeps the second byte, so 0x1105 gives 0x11 and the low byte is ignored.
        final int classCode= deviceClass>> 8& 0xff;
        return classCode== 0x11 && (serviceUuid== 0xf138 || serviceUuid== 0x831f);
    }

    @Override
    public boolean isSupported(final String classCode) {
         return "11".equalsIgnoreCase(classCode);
    }
}
