package org.sytenia.android.activity;

import android.support.v4.a.ab;
import android.support.v4.a.am;

import org.sytenia.android.apps.AppsFragment;
import org.sytenia.android.hardware.HardwareFragment;
import org.sytenia.android.setting.SettingsFragment;

final class TabPagerAdapter extends am {
    TabPagerAdapter(ab fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public android.support.v4.a.r a(int position) {
        switch (position) {
            case 0:
                return HardwareFragment.newInstance();
            case 1:
                return AppsFragment.newInstance();
            case 2:
                return SettingsFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public int b() {
        return 3;
    }
}
