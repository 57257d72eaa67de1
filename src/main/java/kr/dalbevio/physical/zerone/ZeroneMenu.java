/*
 * Builds a one-item hardware menu whose control entry starts ZeroneControlActivity; updateEnabled
 * enables that entry when the hardware item is enabled and reports secondary value 2.
 */
package kr.dalbevio.physical.zerone;

import android.app.Activity;
import android.content.Intent;

import org.sytenia.android.popup.MenuItem;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareMenu;
import org.smartrobot.sytenia.launcher.R;

final class ZeroneMenu extends HardwareMenu
{
	ZeroneMenu() {
		this.addItem(new MenuItem(101, R.drawable.ic_menu_control, R.string.menu_control));
	}
	
	@Override
	public void performAction(final int code, final Activity activity) {
		switch (code) {
			case 101: {
				activity.startActivity(new Intent(activity, ZeroneControlActivity.class));
				break;
			}
		}
	}
	
	@Override
	public void updateEnabled(final HardwareItem item) {
		if (item != null) {
			final boolean enabled = item.isEnabled() && item.getSecondaryValue() == 2;
			// Index 0 is the control item added in the constructor; a null item leaves its state
			// unchanged.
			this.getItem(0).setEnabled(enabled);
		}
	}
}
