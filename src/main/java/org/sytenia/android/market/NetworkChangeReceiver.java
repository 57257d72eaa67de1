/*
 * Starts AppsActivity's loadFirstPage on a broadcast, but only while the activity's needsReload
 * flag is set and CompatUtils reports a network as available.
 */
package org.sytenia.android.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.sytenia.android.compat.CompatUtils;

final class NetworkChangeReceiver extends BroadcastReceiver {

	private final AppsActivity activity;

	NetworkChangeReceiver(AppsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity.needsReload && CompatUtils.isNetworkAvailable(context)) {
			activity.loadFirstPage();
		}
	}

}
