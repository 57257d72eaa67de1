/*
 * Builds a hardware menu with one control entry, action 101, which opens UoAlbertControlActivity;
 * updateEnabled turns the entry on only when the hardware item is enabled and its secondary value
 * is 2.
 */
package kr.dalbevio.physical.albert.audio;

import android.app.Activity;
import android.content.Intent;

import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareMenu;
import org.sytenia.android.popup.MenuItem;
import org.smartrobot.sytenia.launcher.R;

final class AlbertMenu extends HardwareMenu
{
	AlbertMenu()
	{
		addItem(new MenuItem(101, R.drawable.ic_menu_control, R.string.menu_control));
	}

	@Override
	public void performAction(int actionId, Activity activity)
	{
		switch (actionId)
		{
		case 101:
			Intent controlIntent = new Intent(activity, UoAlbertControlActivity.class);
			activity.startActivity(controlIntent);
			break;
		}
	}

	@Override
	public void updateEnabled(HardwareItem item)
	{
		// A null item leaves the entry's enabled state unchanged.
		if (item != null)
		{
			boolean enabled = item.isEnabled() && item.getSecondaryValue() == 2;
			// Index 0 is the control entry while it remains the first item in the menu.
			getItem(0).setEnabled(enabled);
		}
	}
}
