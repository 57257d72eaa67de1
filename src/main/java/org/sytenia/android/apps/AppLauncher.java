/*
 * Starts an activity after refreshing the hardware connector and attaching the configuration for
 * the current hardware mode to the intent as extras.
 */
package org.sytenia.android.apps;

import android.app.Activity;
import android.content.Intent;

import org.sytenia.android.manager.HardwareManager;

public final class AppLauncher {
	private final HardwareManager controller;

	public AppLauncher(HardwareManager controller) {
		this.controller = controller;
	}

	void startAppActivity(Activity context, Intent intent) {
		// A null context or intent does nothing, and any exception from the launch is swallowed.
		if (context != null && intent != null) {
			controller.refreshConnector();
			intent.putExtras(controller.getHardwareConfig(controller.getHardwareSet().getMode()));

			try {
				context.startActivity(intent);
			} catch (Exception e) {
			}
		}
	}
}
