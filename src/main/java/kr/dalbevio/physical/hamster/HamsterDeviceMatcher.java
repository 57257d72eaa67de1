package kr.dalbevio.physical.hamster;

import android.bluetooth.BluetoothDevice;

import org.sytenia.android.hardware.HardwareChecker;

class HamsterDeviceMatcher implements HardwareChecker {
    @Override
    public boolean checkDevice(BluetoothDevice device, int deviceClass, int deviceId) {
        return ((deviceClass >> 8) & 0xff) == 4 && (deviceId == 61752 || deviceId == 33567);
    }

    @Override
    public boolean isSupported(String string) {
        return "04".equalsIgnoreCase(string);
    }
}
