/*
 * Offers a control entry and a name-edit entry for the hardware; action 101 starts
 * HamsterSControlActivity, and any other action, including 1, does nothing here.
 */
package kr.dalbevio.physical.hamster.control;

import android.app.Activity;
import android.content.Intent;

import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareMenu;
import org.sytenia.android.popup.MenuItem;
import org.smartrobot.sytenia.launcher.R;

final class MenuProvider extends HardwareMenu
{
	MenuProvider()
	{
		addItem(new MenuItem(101, R.drawable.ic_menu_control, R.string.menu_control));
		addItem(new MenuItem(1, R.drawable.ic_menu_name, R.string.menu_edit_name));
	}

	@Override
	public void performAction(int action, Activity parent)
	{
		switch (action)
		{
		case 101:
			parent.startActivity(new Intent(parent, HamsterSControlActivity.class));
			break;
		}
	}

	@Override
	public void updateEnabled(HardwareItem hw)
	{
		// Both entries are enabled only when the hardware is enabled and its secondary value is 2;
		// a null item leaves them as they were.
		if (hw != null)
		{
			boolean enabled = hw.isEnabled();
			enabled = enabled && (hw.getSecondaryValue() == 2);

			getItem(0).setEnabled(enabled);
			getItem(1).setEnabled(enabled);
		}
	}
}
