/*
 * As the user switches pages, hides the activity's category and hardware dropdowns on the first
 * page and shows them on every other page. Scroll events are ignored.
 */
package org.sytenia.android.market;

import android.support.v4.view.ViewPager;
import android.view.View;

class PageChangeListener implements ViewPager.OnPageChangeListener {

	final AppsActivity activity;
 
	PageChangeListener(AppsActivity activity) {
		this.activity = activity;
	}

	public void onPageSelected(int position) {
		if (position == 0) {
			activity.categoryDropdown.setVisibility(View.GONE);
			activity.hardwareDropdown.setVisibility(View.GONE);
		} else {
			activity.categoryDropdown.setVisibility(View.VISIBLE);
			activity.hardwareDropdown.setVisibility(View.VISIBLE);
		}
	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	public void onPageScrollStateChanged(int arg0) {
	}

}
