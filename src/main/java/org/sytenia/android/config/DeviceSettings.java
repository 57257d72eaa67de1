/*
 * Connection settings for a robot reached through a USB dongle link: capability 1, blue toggle and
 * connected icons, and ready only while a link object is held.
 */
package org.sytenia.android.config;

import dongle.serial.link.Connection;

import org.sytenia.android.hardware.ConnectionSettings;
import org.smartrobot.sytenia.launcher.R;

/**
 * USB 동글을 통해 연결되는 로봇의 연결 설정.
 */
public final class DeviceSettings extends ConnectionSettings {
	private final Connection connection;

	public DeviceSettings(String address, Connection connection) {
		super(address);
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	@Override
	public int getCapability() {
		return 1;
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
		// UsbDongleService compares this link with the newly opened dongle to decide whether a
		// remembered robot can be reused.
		return this.connection != null;
	}
}
