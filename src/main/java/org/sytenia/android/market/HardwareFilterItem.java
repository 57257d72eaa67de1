/*
 * Menu item that carries a string key next to its index, icon and label. The key is passed in
 * directly or taken from a requirement item's model code.
 */
package org.sytenia.android.market;

import org.sytenia.android.popup.MenuItem;
import org.sytenia.android.requirement.RequirementItem;

public final class HardwareFilterItem extends MenuItem {

	private final String key;

	public HardwareFilterItem(int index, int icon, int label, String key) {
		super(index, icon, label);
		this.key = key;
	}

	public HardwareFilterItem(int index, RequirementItem item) {
		super(index, item.getIconRes(), item.getProductName());
		this.key = item.getModelCode();
	}

	public String getKey() {
		return key;
	}

}
