/*
 * Builds a two-entry menu that opens a calibration or control screen, and turns both entries on
 * only while the given item is enabled with secondary value 2.
 */
package kr.dalbevio.physical.hamster;

import android.app.Activity;
import android.content.Intent;

import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareMenu;
import org.sytenia.android.popup.MenuItem;
import org.smartrobot.sytenia.launcher.R;

final class HamsterMenuProvider extends HardwareMenu {
    HamsterMenuProvider() {
        // Ids 100 and 101 must match the cases in performAction, and adding order fixes index 0 as
        // calibration and 1 as control for updateEnabled.
        addItem(new MenuItem(100, R.drawable.ic_menu_calibration, R.string.menu_calibration));
        addItem(new MenuItem(101, R.drawable.ic_menu_control, R.string.menu_control));
    }

    @Override
    public void performAction(int id, Activity activity) {
        // Any other id does nothing.
        switch (id) {
            case 100:
                activity.startActivity(new Intent(activity, HamsterCalibrationActivity.class));
                break;
            case 101:
                activity.startActivity(new Intent(activity, HamsterControlActivity.class));
                break;
        }
    }

    @Override
    public void updateEnabled(HardwareItem item) {
        // A null item leaves both entries as they were.
        if (item != null) {
            boolean isEnabled = item.isEnabled() && item.getSecondaryValue() == 2;
            getItem(0).setEnabled(isEnabled);
            getItem(1).setEnabled(isEnabled);
        }
    }
}
