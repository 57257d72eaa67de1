package org.sytenia.android.compat;

public final class DeviceCheck {

	public static boolean isEmulator () {
		return false;
	}

}
