/*
 * Offers a single menu entry, id 101, that opens AlbertAiControlActivity. The entry is enabled
 * only for an enabled item whose secondary value is 2.
 */
package kr.dalbevio.physical.albert.ai;

import android.app.Activity;
import android.content.Intent;

import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareMenu;
import org.sytenia.android.popup.MenuItem;
import org.smartrobot.sytenia.launcher.R;

final class AlbertAiMenuItems extends HardwareMenu
{
	AlbertAiMenuItems()
	{
		addItem(new MenuItem(101, R.drawable.ic_menu_control, R.string.menu_control));
	}

	@Override
	public void performAction(int id, Activity activity)
	{
		switch (id)
		{
		case 101:
			activity.startActivity(new Intent(activity, AlbertAiControlActivity.class));
			break;
		}
	}

	@Override
	public void updateEnabled(HardwareItem item)
	{
		// A null item leaves the enabled state unchanged; index 0 is the only item, the one added
		// in the constructor.
		if (item != null)
			getItem(0).setEnabled(item.isEnabled() && item.getSecondaryValue() == 2);
	}
}
