package org.sytenia.android.market;

import android.support.v4.view.bz;
import android.view.View;

class PageChangeListener implements bz {

	final AppsActivity activity;
 
	PageChangeListener(AppsActivity activity) {
		this.activity = activity;
	}

	public void a(int position) {
		if (position == 0) {
			activity.categoryDropdown.setVisibility(View.GONE);
			activity.hardwareDropdown.setVisibility(View.GONE);
		} else {
			activity.categoryDropdown.setVisibility(View.VISIBLE);
			activity.hardwareDropdown.setVisibility(View.VISIBLE);
		}
	}

	public void a(int arg0, float arg1, int arg2) {
	}

	public void b(int arg0) {
	}

}
