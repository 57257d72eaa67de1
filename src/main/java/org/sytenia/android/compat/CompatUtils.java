/*
 * Shared helpers: a lazily cached server base address, a connectivity check, an upgrade check
 * against a version code stored in default preferences, and opening a settings screen. The address
 * stays in a static field until clearCachedText resets it, and the next getCachedText call then
 * computes it again.
 */
package org.sytenia.android.compat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;

public final class CompatUtils {

	/**
	 * Null means not yet computed. getCachedText fills it and clearCachedText resets it.
	 */
	private static String cachedText = null;

	public static void clearCachedText () {
		cachedText = null;
	}

	public static boolean isNetworkAvailable (Context context) {
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// When there is no active network, this returns false.
		return (info == null) ? false : info.isConnected();
	}

	public static String getCachedText () {
		// The system property is read only on the first call after a reset, so a later change to
		// it takes effect only after clearCachedText.
		if (cachedText == null) {
			byte[] bytes = new byte[] { 104, 116, 116, 112, 58, 47, 47, 119, 119, 119, 46, 115, 109, 97, 114, 116, 114, 111, 98, 111, 116, 109, 97, 114, 107, 101, 116, 46, 99, 111, 109, 47 };
			// The system property "sytenia.server" points the app at another server (ending with '/').
			cachedText = System.getProperty("sytenia.server", new String(bytes));
		}
		return cachedText;
	}

	// The version on the server (saved by UpdateChecker) is newer than the installed one.
	public static boolean needsUpgrade (Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// If the package lookup fails, installed stays -1. Any stored code of 0 or more then
		// reports an upgrade, while a missing "version_code" (read as -1) never does, since -1 >
		// -1 is false.
		long installed = -1;
		try {
			installed = VersionUtils.getVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
		} catch (PackageManager.NameNotFoundException e) {}
		return preferences.getInt("version_code", -1) > installed;
	}

	public static boolean openWifiSettings (Context ctx) {
		// Falls back to the general settings screen when the Wi-Fi screen cannot be started, and
		// returns false only when both attempts throw.
		try {
			ctx.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			return true;
		}
		catch (Exception e) {
			try {
				ctx.startActivity(new Intent(Settings.ACTION_SETTINGS));
				return true;
			}
			catch (Exception ex) {
				return false;
			}
		}
	}
}
