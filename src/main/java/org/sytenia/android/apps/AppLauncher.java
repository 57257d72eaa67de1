package org.sytenia.android.apps;

import android.app.Activity;
import android.content.Intent;

import org.sytenia.android.connector.ConnectorManager;

public final class AppLauncher {
	private final ConnectorManager controller;

	public AppLauncher(ConnectorManager controller) {
		this.controller = controller;
	}

	void startAppActivity(Activity context, Intent intent) {
		if (context != null && intent != null) {
			controller.refreshConnector();
			intent.putExtras(controller.getHardwareConfig(controller.getHardwareSet().getConnectorType()));

			try {
				context.startActivity(intent);
			} catch (Exception e) {
			}
		}
	}
}
