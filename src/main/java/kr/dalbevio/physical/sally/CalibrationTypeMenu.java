/*
 * Builds the popup for choosing a calibration type. The item ids 0, 1 and 2 come back as the which
 * value that SallyCalibrationActivity.onEvent maps to right turn, left turn and wheel distance.
 */
package kr.dalbevio.physical.sally;

import android.content.Context;

import org.sytenia.android.popup.MenuDialog;
import org.sytenia.android.popup.MenuItem;
import org.smartrobot.sytenia.launcher.R;

final class CalibrationTypeMenu extends MenuDialog {
	private CalibrationTypeMenu(Context context, int id) {
		super(context, id, R.string.title_hardware_calibration_type);

		// Cleared first, so the menu lists exactly these three entries.
		clearItems();
		addItem(new MenuItem(0, 0, R.string.menu_hardware_calibration_turn_right));
		addItem(new MenuItem(1, 0, R.string.menu_hardware_calibration_turn_left));
		addItem(new MenuItem(2, 0, R.string.menu_hardware_calibration_wheel_distance));
	}

	public static CalibrationTypeMenu create(Context context, int id) {
		return new CalibrationTypeMenu(context, id);
	}
}
