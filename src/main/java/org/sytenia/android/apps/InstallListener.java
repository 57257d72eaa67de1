/*
 * Acts on a URI dialog result. Code 0 opens this app's own market details page. Code 1 opens the
 * returned URI as a package archive so it can be installed. Both paths play a slide transition.
 */
package org.sytenia.android.apps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import org.sytenia.android.dialog.UriResultListener;
import org.smartrobot.sytenia.launcher.R;

class InstallListener implements UriResultListener {
	final AppsFragment fragment;
	private final Activity activity;

	InstallListener(AppsFragment fragment, Activity activity) {
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public void onResult(int resultCode, Uri data) {
		switch(resultCode) {
		case 0:
			Intent marketIntent = new Intent("android.intent.action.VIEW");
			String packageName = activity.getPackageName();
			String marketPath = "market://details?id=" + packageName;
			Uri marketUri = Uri.parse(marketPath);
			marketIntent.setData(marketUri);
			// The activity is started through the fragment, and the transition override on the
			// activity must follow the start call to apply to it.
			fragment.startActivity(marketIntent);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case 1:
			// A missing handler for the archive is ignored here, and result codes other than 0 and
			// 1 do nothing.
			try {
				Intent installIntent = new Intent("android.intent.action.VIEW");
				installIntent.setDataAndType(data, "application/vnd.android.package-archive");
				fragment.startActivity(installIntent);
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} catch (ActivityNotFoundException e) {
			}
			break;
		}
	}
}
