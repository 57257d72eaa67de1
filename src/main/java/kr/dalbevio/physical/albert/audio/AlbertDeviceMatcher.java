/*
 * Decides whether a Bluetooth device, or a class code, belongs to the hardware type AlbertRegistry
 * registers under code "07".
 */
package kr.dalbevio.physical.albert.audio;

import android.bluetooth.BluetoothDevice;

import org.sytenia.android.hardware.HardwareChecker;

class AlbertDeviceMatcher implements HardwareChecker
{
	@Override
	public boolean checkDevice(BluetoothDevice device, int deviceClass, int serviceUuid)
	{
		// Bits 8 to 15 of the class must equal 0x07 (0x0704 >> 8 gives 0x07), and the service
		// value must be one of two.
		return ((deviceClass >> 8) & 0xFF) == 0x07 && (serviceUuid == 0xF138 || serviceUuid == 0x831F);
	}

	@Override
	public boolean isSupported(String classCode)
	{
		return "07".equalsIgnoreCase(classCode);
	}
}
