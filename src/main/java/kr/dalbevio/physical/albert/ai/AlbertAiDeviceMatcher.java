/*
 * Decides whether a Bluetooth device or class code belongs to this hardware type.
 */
package kr.dalbevio.physical.albert.ai;

import android.bluetooth.BluetoothDevice;

import org.sytenia.android.hardware.HardwareChecker;

class AlbertAiDeviceMatcher implements HardwareChecker
{
	@Override
	public boolean checkDevice(BluetoothDevice device, int deviceClass, int serviceUuid)
	{
		// Bits 8 to 15 of the class must equal 10 (e.g. 0x0A04 gives 0x0A), and the service id
		// must be one of two values.
		return ((deviceClass >> 8) & 0xff) == 10 && (serviceUuid == 0xf138 || serviceUuid == 0x831f);
	}

	@Override
	public boolean isSupported(String classCode)
	{
		return "0A".equalsIgnoreCase(classCode);
	}
}
