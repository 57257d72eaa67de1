/*
 * A two-entry hardware menu that opens Brown's calibration or control screen and enables both
 * entries together from the hardware item's state.
 */
package kr.dalbevio.physical.brown;

import android.app.Activity;
import android.content.Intent;

import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareMenu;
import org.sytenia.android.popup.MenuItem;
import org.smartrobot.sytenia.launcher.R;

/**
 * The hardware menu for Brown.
 */
final class BrownMenuProvider extends HardwareMenu {
    BrownMenuProvider() {
        super();
        // Ids 100 and 101 are the ones performAction switches on; getItem(0) and getItem(1) reach
        // them in the order they were added.
        this.addItem(new MenuItem(100, R.drawable.ic_menu_calibration, R.string.menu_calibration));
        this.addItem(new MenuItem(101, R.drawable.ic_menu_control, R.string.menu_control));
    }

    @Override
    public void performAction(final int item, final Activity activity) {
        switch (item) {
            case 100: {
                activity.startActivity(new Intent(activity, BrownCalibrationActivity.class));
                break;
            }
            case 101: {
                activity.startActivity(new Intent(activity, BrownControlActivity.class));
                break;
            }
            // Any other id is ignored.
            default: {
                break;
            }
        }
    }

    @Override
    public void updateEnabled(final HardwareItem hardwareItem) {
        if (hardwareItem!= null) {
            // Both entries are enabled only when the item is enabled and its secondary value is 2;
            // a null item leaves them unchanged.
            final boolean enabled= hardwareItem.isEnabled()&& hardwareItem.getSecondaryValue()== 2;
            this.getItem(0).setEnabled(enabled);
            this.getItem(1).setEnabled(enabled);
        }
    }
}
