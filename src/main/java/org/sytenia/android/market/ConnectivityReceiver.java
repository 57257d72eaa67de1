/*
 * Starts PanelActivity's loadData on a broadcast, but only while the activity's loadPending flag
 * is set and CompatUtils reports a network as available.
 */
package org.sytenia.android.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.sytenia.android.compat.CompatUtils;

final class ConnectivityReceiver extends BroadcastReceiver {

	private final PanelActivity activity;

	ConnectivityReceiver(PanelActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity.loadPending && CompatUtils.isNetworkAvailable(context)) {
			activity.loadData();
		}
	}

}
