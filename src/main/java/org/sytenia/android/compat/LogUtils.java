/*
 * Writes error messages to the Android log under one shared tag.
 */
package org.sytenia.android.compat;

import android.util.Log;

public final class LogUtils {

	public static void logError (String msg) {
		Log.e("SYTENIA", msg);
	}

}
