/*
 * Provides the popup listing the three calibration modes, which
 * TurtleCalibrationActivity.createMenu builds for request 200.
 */
package kr.dalbevio.physical.turtle;

import android.content.Context;

import org.sytenia.android.popup.MenuDialog;
import org.sytenia.android.popup.MenuItem;
import org.smartrobot.sytenia.launcher.R;

/**
 * The sub menu for Turtle hardware.
 *
 */
final class TurtleTypeMenu extends MenuDialog {
    private TurtleTypeMenu(final Context context, final int request) {
        super(context, request, R.string.title_hardware_calibration_type);
        // Items are cleared first so the menu holds only these three. Their order and first
        // numbers 0, 1 and 2 match the cases in TurtleCalibrationActivity.onEvent.
        this.clearItems();
        this.addItem(new MenuItem(0, 0, R.string.menu_hardware_calibration_turn_right));
        this.addItem(new MenuItem(0x01, 0, R.string.menu_hardware_calibration_turn_left));
        this.addItem(new MenuItem(0x02, 0, R.string.menu_hardware_calibration_wheel_distance));
    }

    public static TurtleTypeMenu create(final Context context, final int request) {
        return new TurtleTypeMenu(context, request);
    }
}
