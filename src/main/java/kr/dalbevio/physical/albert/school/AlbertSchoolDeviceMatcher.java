package kr.dalbevio.physical.albert.school;

import android.bluetooth.BluetoothDevice;

import org.sytenia.android.hardware.HardwareChecker;

final class AlbertSchoolDeviceMatcher implements HardwareChecker {
	@Override
	public boolean checkDevice(BluetoothDevice device, int classCode, int version) {
		return ((classCode >> 8) & 0xff) == 0x05 && (version == 0xf138 || version == 0x831f);
	}

	@Override
	public boolean isSupported(String code) {
		return "05".equalsIgnoreCase(code);
	}
}
