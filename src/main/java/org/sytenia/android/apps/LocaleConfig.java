/*
 * Holds a locale string with mcc and mnc, which start at -1.
 */
package org.sytenia.android.apps;

class LocaleConfig {
	public String locale;
	public int mcc;
	public int mnc;

	LocaleConfig() {
		this.mcc = -1;
		this.mnc = -1;
	}
}
