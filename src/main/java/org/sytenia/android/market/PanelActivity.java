/*
 * Base activity that switches between content, loading and error panels while subclasses load
 * data. A load runs on resume only while loadPending is set. The flag starts true, showLoading
 * clears it and showError sets it again, so a load that failed or never started is retried on the
 * next resume. A connectivity receiver is registered while the activity is resumed, and the error
 * panel's button opens wifi settings.
 */
package org.sytenia.android.market;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;

import org.sytenia.android.activity.ClosableActivity;
import org.sytenia.android.compat.CompatUtils;
import org.smartrobot.sytenia.launcher.R;

abstract class PanelActivity extends ClosableActivity implements View.OnClickListener {

	private View contentPanel;
	private View loadingPanel;
	private View errorPanel;

	boolean loadPending = true;

	protected abstract void loadData();

	protected void showLoading() {
		// Clearing the flag here keeps a resume during loading from starting a second load.
		loadPending = false;
		contentPanel.setVisibility(View.GONE);
		loadingPanel.setVisibility(View.VISIBLE);
		errorPanel.setVisibility(View.GONE);
	}

	protected void showContent() {
		contentPanel.setVisibility(View.VISIBLE);
		loadingPanel.setVisibility(View.GONE);
		errorPanel.setVisibility(View.GONE);
	}

	@Override
	protected void findTitleViews() {
		super.findTitleViews();
		contentPanel = findViewById(R.id.content_panel);
		loadingPanel = findViewById(R.id.loading_panel);
		errorPanel = findViewById(R.id.error_panel);
		View button = errorPanel.findViewById(R.id.button_network_setting);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_network_setting:
			CompatUtils.openWifiSettings(this);
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The exception is swallowed so a pause without a matching registration does not
			// throw.
			unregisterReceiver(connectivityReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(connectivityReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		if (loadPending) {
			loadData();
		}
	}

	protected void showError(int code) {
		switch (code) {
		// no network connection (-2), or the server failed (-1, -3, -4)
		default:
			// Every code takes this branch, and setting the flag makes the next resume load again.
			loadPending = true;
			contentPanel.setVisibility(View.GONE);
			loadingPanel.setVisibility(View.GONE);
			errorPanel.setVisibility(View.VISIBLE);
			break;
		}
	}

	private final BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

}
