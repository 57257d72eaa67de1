package kr.dalbevio.physical.albert.audio;

import android.bluetooth.BluetoothDevice;

import org.sytenia.android.hardware.HardwareChecker;

class AlbertDeviceMatcher implements HardwareChecker
{
	@Override
	public boolean checkDevice(BluetoothDevice device, int majorDeviceClass, int deviceClass)
	{
		return ((majorDeviceClass >> 8) & 0xFF) == 0x07 && (deviceClass == 0xF138 || deviceClass == 0x831F);
	}

	@Override
	public boolean isSupported(String deviceName)
	{
		return "07".equalsIgnoreCase(deviceName);
	}
}
