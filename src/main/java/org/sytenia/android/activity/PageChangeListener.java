package org.sytenia.android.activity;

import android.support.v4.view.bz;

import org.sytenia.android.hardware.HardwareManager;

class PageChangeListener implements bz {
    final MainActivity activity;

    PageChangeListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void a(int page) {
        activity.currentPage = page;
        activity.updateTab(page);
        HardwareManager.setStarted(page == 0);
    }

    @Override
    public void a(int page, float offset, int offsetPixels) {
    }

    @Override
    public void b(int state) {
    }
}
