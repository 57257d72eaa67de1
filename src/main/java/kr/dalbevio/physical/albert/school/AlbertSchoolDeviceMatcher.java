/*
 * Accepts a Bluetooth device whose class byte (bits 8 to 15) is 0x05 and whose service UUID is
 * 0xf138 or 0x831f; isSupported takes "05" in any case.
 */
package kr.dalbevio.physical.albert.school;

import android.bluetooth.BluetoothDevice;

import org.sytenia.android.hardware.HardwareChecker;

final class AlbertSchoolDeviceMatcher implements HardwareChecker {
	@Override
	public boolean checkDevice(BluetoothDevice device, int deviceClass, int serviceUuid) {
		return ((deviceClass >> 8) & 0xff) == 0x05 && (serviceUuid == 0xf138 || serviceUuid == 0x831f);
	}

	@Override
	public boolean isSupported(String classCode) {
		return "05".equalsIgnoreCase(classCode);
	}
}
