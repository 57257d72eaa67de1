/*
 * Supplies the pager's three pages as new fragments: hardware at position 0, apps at 1 and
 * settings at 2. PageChangeListener's check for page 0 matches the hardware page here.
 */
package org.sytenia.android.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import org.sytenia.android.apps.AppsFragment;
import org.sytenia.android.hardware.HardwareFragment;
import org.sytenia.android.setting.SettingsFragment;

final class TabPagerAdapter extends FragmentPagerAdapter {
    TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return HardwareFragment.newInstance();
            case 1:
                return AppsFragment.newInstance();
            case 2:
                return SettingsFragment.newInstance();
            default:
                // Positions outside 0..2 return null, and getCount keeps the pager inside that
                // range.
                return null;
        }
    }

    @Override
    public int getCount() {
        // This must match the number of cases in getItem.
        return 3;
    }
}
