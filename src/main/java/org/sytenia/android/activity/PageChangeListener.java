/*
 * Keeps MainActivity's current tab and tab highlight in step with the pager, and starts
 * HardwareManager only while the first page is shown.
 */
package org.sytenia.android.activity;

import android.support.v4.view.ViewPager;

import org.sytenia.android.hardware.HardwareManager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final MainActivity activity;

    PageChangeListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onPageSelected(int page) {
        activity.currentTab = page;
        activity.selectTab(page);
        // Page 0 passes true, and any other page passes false.
        HardwareManager.setStarted(page == 0);
    }

    @Override
    public void onPageScrolled(int page, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
