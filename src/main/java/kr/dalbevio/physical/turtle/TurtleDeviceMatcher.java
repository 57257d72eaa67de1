package kr.dalbevio.physical.turtle;

import android.bluetooth.BluetoothDevice;

import org.sytenia.android.hardware.HardwareChecker;

/**
 * The Turtle device matcher.
 */
class TurtleDeviceMatcher implements HardwareChecker {
    @Override
    public boolean checkDevice(final BluetoothDevice device, final int type, final int rssi) {
        final int deviceClass= type>> 8& 0xff;
        return deviceClass== 0x09 && (rssi== 0xf158 || rssi== 0x831f);
    }

    @Override
    public boolean isSupported(final String p) {
         return "09".equalsIgnoreCase(p);
    }
}
