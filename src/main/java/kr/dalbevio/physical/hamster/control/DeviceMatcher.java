/*
 * Decides which Bluetooth devices count as this hardware, by class code and service number.
 */
package kr.dalbevio.physical.hamster.control;

import android.bluetooth.BluetoothDevice;

class DeviceMatcher implements org.sytenia.android.hardware.HardwareChecker 
{
	@Override
	public boolean isSupported(String classCode) 
	{
		return "0E".equalsIgnoreCase(classCode);
	}

	@Override
	public boolean checkDevice(BluetoothDevice device, int deviceClass, int serviceUuid) 
	{
		// Bits 8 to 15 of the class must equal 0x0E, the same code isSupported accepts.
		if (((deviceClass >> 8) & 0xff) != 0x0E) return false;
		
		return (serviceUuid == 0xf138) || (serviceUuid == 0x831f);
	}
}
