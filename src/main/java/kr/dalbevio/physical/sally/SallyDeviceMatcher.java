package kr.dalbevio.physical.sally;

import android.bluetooth.BluetoothDevice;

import org.sytenia.android.hardware.HardwareChecker;

/**
 * The Sally device matcher.
 */
class SallyDeviceMatcher implements HardwareChecker {
    @Override
    public boolean checkDevice(final BluetoothDevice device, final int type, final int version) {
        final int deviceClass= type>> 8& 0xff;
        return deviceClass== 0x11 && (version== 0xf138 || version== 0x831f);
    }

    @Override
    public boolean isSupported(final String p) {
         return "11".equalsIgnoreCase(p);
    }
}
