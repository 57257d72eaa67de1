package kr.dalbevio.physical.zerone;

import android.bluetooth.BluetoothDevice;
import org.sytenia.android.hardware.HardwareChecker;

class ZeroneDeviceMatcher implements HardwareChecker
{
	@Override
	public boolean checkDevice(final BluetoothDevice device, final int deviceClass, final int profile) {
		final int deviceCode = deviceClass >> 8 & 0xFF;
		return deviceCode == 15 && (profile == 61752 || profile == 33567);
	}
	
	@Override
	public boolean isSupported(final String name) {
		return "0F".equalsIgnoreCase(name);
	}
}
