/*
 * Accepts a Bluetooth device only if the second byte of its class is 15 and its service id is one
 * of two values.
 */
package kr.dalbevio.physical.zerone;

import android.bluetooth.BluetoothDevice;
import org.sytenia.android.hardware.HardwareChecker;

class ZeroneDeviceMatcher implements HardwareChecker
{
	@Override
	public boolean checkDevice(final BluetoothDevice device, final int deviceClass, final int serviceUuid) {
		// `>>` binds tighter than `&`, so this takes bits 8–15: a class of 0x0F04 gives 15, which
		// corresponds to the "0F" string checked by isSupported.
		final int classCode = deviceClass >> 8 & 0xFF;
		return classCode == 15 && (serviceUuid == 61752 || serviceUuid == 33567);
	}
	
	@Override
	public boolean isSupported(final String classCode) {
		return "0F".equalsIgnoreCase(classCode);
	}
}
