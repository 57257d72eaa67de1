/*
 * Orders items first by ascending type. Among type-0 built-in items it orders by resource id, and
 * among other items of equal type by title, using the workspace collator.
 */
package org.sytenia.android.apps;

import java.util.Comparator;

class ItemComparator implements Comparator {
    
	public final int compareItems(ItemInfo lhs, ItemInfo rhs) {
		int leftType = lhs.getItemType();
		int rightType = rhs.getItemType();
		
		if (leftType != rightType) {
			// Order ascending by type.
			return leftType - rightType;
		} else if (leftType == 0 &&
				rightType == 0) {
			// Order the built-in apps by resource id.
			final ResourceAppItem leftResApp = (ResourceAppItem) lhs;
			// Both casts need every type-0 item to be a ResourceAppItem, otherwise a
			// ClassCastException is thrown.
			final ResourceAppItem rightResApp = (ResourceAppItem) rhs;
			return leftResApp.getResourceId() - rightResApp.getResourceId();
		} else {
			// Order ascending with title.
        	return Workspace.collator.compare(lhs.getTitle(), rhs.getTitle());
		}
	}
	
	@Override
	public int compare(Object lhs, Object rhs) {
    	return compareItems((ItemInfo) lhs, (ItemInfo) rhs);
	}
}
