/*
 * Base for app items that carry a resource id. The superclass receives 0 as its first argument,
 * bind does nothing, and the items report that they are neither disabled nor removable.
 */
package org.sytenia.android.apps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import org.sytenia.android.compat.HardwareList;

abstract class ResourceAppItem extends AppItem {
	private final int resourceId;

	protected ResourceAppItem(int resourceId, Bitmap icon, String title, Intent intent) {
		super(0, icon, title, intent);
		this.resourceId = resourceId;
	}

	protected static Bitmap getResourceIcon(Context context, int resourceId) {
		Bitmap resourceIcon;

		// Without a context this returns null. Otherwise the drawable is turned into a bitmap by
		// IconUtils.createIcon.
		if (context == null) {
			resourceIcon = null;
		} else {
			Drawable iconDrawable = context.getDrawable(resourceId);
			Bitmap iconBitmap = IconUtils.createIcon(context, iconDrawable);
			resourceIcon = iconBitmap;
		}

		return resourceIcon;
	}

	@Override
	protected void bind(HardwareList items) {
	}

	int getResourceId() {
		return resourceId;
	}

	@Override
	protected boolean isDisabled() {
		return false;
	}

	@Override
	protected boolean isRemovable() {
		return false;
	}
}
