/*
 * Reads the primary locale of an Android Configuration and returns its string, language or
 * country, or an empty string for a null configuration.
 */
package org.sytenia.android.compat;

import android.annotation.SuppressLint;
import android.content.res.Configuration;

import java.util.Locale;

public final class LocaleUtils {

	@SuppressLint("NewApi")
	public static String getLocaleString (Configuration config) {
		Locale locale = getLocale(config);
		return locale == null ? "" : locale.toString();
	}

	public static String getLanguage (Configuration config) {
		Locale locale = getLocale(config);
		return locale == null ? "" : locale.getLanguage();
	}

	public static String getCountry (Configuration config) {
		Locale locale = getLocale(config);
		return locale == null ? "" : locale.getCountry();
	}

	@SuppressLint("NewApi")
	private static Locale getLocale (Configuration config) {
		if (config == null) {
			return null;
		}
		// Nougat and later keep a locale list whose first entry is primary; older versions have
		// only the locale field.
		if (VersionUtils.isNougat()) {
			return config.getLocales().get(0);
		}
		else {
			return config.locale;
		}
	}
}
