package org.sytenia.android.compat;

public final class DeviceCheck {

	public static boolean isEmulator () {
		return false;
	}

	// This build is not the China edition.
	public static boolean isChinaVersion () {
		return false;
	}

	// The China edition has no store: its upgrade downloads the APK.
	public static boolean needsDirectDownload () {
		return isChinaVersion();
	}

}
