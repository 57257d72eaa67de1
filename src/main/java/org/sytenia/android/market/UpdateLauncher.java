/*
 * Starts an update check on a new thread and returns at once.
 */
package org.sytenia.android.market;

import android.content.Context;

public final class UpdateLauncher {

	public static void startCheck(Context context) {
		new UpdateCheckThread(context).start();
	}

}
