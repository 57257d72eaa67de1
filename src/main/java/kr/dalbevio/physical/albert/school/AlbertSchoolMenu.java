/*
 * Gives this robot's device menu one control entry, opens the control screen when it is chosen,
 * and enables the entry from the device status.
 */
package kr.dalbevio.physical.albert.school;

import android.app.Activity;
import android.content.Intent;

import org.sytenia.android.popup.MenuItem;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareMenu;
import org.smartrobot.sytenia.launcher.R;

final class AlbertSchoolMenu extends HardwareMenu {
	AlbertSchoolMenu() {
		// Id 101 must match performAction's case; being first, the item is index 0 for
		// updateEnabled.
		addItem(new MenuItem(101, R.drawable.ic_menu_control, R.string.menu_control));
	}
	
	@Override
	public void performAction(int itemId, Activity activity) {
		switch (itemId) {
			case 101: {
				Intent intent = new Intent(activity, AlbertSchoolControlActivity.class);
				activity.startActivity(intent);
				break;
			}
		}
	}
	
	@Override
	public void updateEnabled(HardwareItem device) {
		// A null device leaves the entry unchanged.
		if (device != null) {
			// The control item is usable only while the device is enabled and in state 2
			boolean online = device.isEnabled() && device.getSecondaryValue() == 2;
			MenuItem item = getItem(0);
			item.setEnabled(online);
		}
	}
}
