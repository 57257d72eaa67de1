/*
 * Builds the calibration-type popup with three items whose ids 0, 1 and 2 are the values
 * BrownCalibrationActivity.onEvent switches on.
 */
package kr.dalbevio.physical.brown;

import android.content.Context;

import org.sytenia.android.popup.MenuDialog;
import org.sytenia.android.popup.MenuItem;
import org.smartrobot.sytenia.launcher.R;

final class CalibrationTypeMenu extends MenuDialog {
    private CalibrationTypeMenu(Context context, int id) {
        super(context, id, R.string.title_hardware_calibration_type);
        // Clearing first guarantees that only these three items appear.
        this.clearItems();
        this.addItem(new MenuItem(0, 0, R.string.menu_hardware_calibration_turn_right));
        this.addItem(new MenuItem(1, 0, R.string.menu_hardware_calibration_turn_left));
        this.addItem(new MenuItem(2, 0, R.string.menu_hardware_calibration_wheel_distance));
    }

    public static CalibrationTypeMenu create(Context context, int id) {
        return new CalibrationTypeMenu(context, id);
    }
}
