/*
 * Connection settings for a Bluetooth hardware item, keyed by address, that count as ready only
 * once a BluetoothDevice is attached, either at construction or later through setDevice when a
 * scan sees that address; it also supplies the blue toggle and connected icons.
 */
package org.sytenia.android.bluetooth;

import android.bluetooth.BluetoothDevice;

import org.sytenia.android.hardware.ConnectionSettings;
import org.smartrobot.sytenia.launcher.R;

public final class BluetoothHardwareDevice extends ConnectionSettings {
	private BluetoothDevice device;

	public BluetoothHardwareDevice(BluetoothDevice device) {
		super(device.getAddress());
		this.device = device;
	}

	/**
	 * Leaves the device null, so isReady is false until setDevice is called.
	 */
	public BluetoothHardwareDevice(String address) {
		super(address);
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	@Override
	public int getCapability() {
		return 0;
	}

	@Override
	public int getEnabledDrawable() {
		return R.drawable.btn_toggle_blue_on;
	}

	@Override
	public int getDisabledDrawable() {
		return R.drawable.btn_toggle_off;
	}

	@Override
	public int getConnectedDrawable() {
		return R.drawable.ic_hardware_connected_blue;
	}

	@Override
	public boolean isReady() {
		return this.device != null;
	}
}
