package kr.dalbevio.physical.albert.ai;

import android.bluetooth.BluetoothDevice;

import org.sytenia.android.hardware.HardwareChecker;

class AlbertAiDeviceMatcher implements HardwareChecker
{
	@Override
	public boolean checkDevice(BluetoothDevice device, int classCode, int version)
	{
		return ((classCode >> 8) & 0xff) == 10 && (version == 0xf138 || version == 0x831f);
	}

	@Override
	public boolean isSupported(String address)
	{
		return "0A".equalsIgnoreCase(address);
	}
}
