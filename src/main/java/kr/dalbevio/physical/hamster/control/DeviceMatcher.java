package kr.dalbevio.physical.hamster.control;

import android.bluetooth.BluetoothDevice;

class DeviceMatcher implements org.sytenia.android.hardware.HardwareChecker 
{
	@Override
	public boolean isSupported(String deviceNamePrefix) 
	{
		return "0E".equalsIgnoreCase(deviceNamePrefix);
	}

	@Override
	public boolean checkDevice(BluetoothDevice device, int modelNumber, int firmwareVersion) 
	{
		if (((modelNumber >> 8) & 0xff) != 0x0E) return false;
		
		return (firmwareVersion == 0xf138) || (firmwareVersion == 0x831f);
	}
}
