/*
 * Holds hardware items in a list. On reindex it groups the enabled items by brand name and numbers
 * each group from zero in list order through setPrimaryValue. Disabled items keep whatever primary
 * value they had.
 */
package org.sytenia.android.hardware;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class UsbHardwareList {

	private final org.sytenia.android.compat.HardwareList list;

	UsbHardwareList() {
		this.list = new org.sytenia.android.compat.HardwareList(new ArrayList());
	}

	void clear() {
		this.list.clear();
	}

	boolean add(HardwareItem hardware) {
		if (hardware == null) return false;
		this.list.add(hardware);
		return true;
	}

	org.sytenia.android.compat.HardwareList getList() {
		return this.list;
	}

	boolean remove(HardwareItem hardware) {
		if (hardware == null) return false;
		this.list.remove(hardware);
		return true;
	}

	void reindex() {
		HashMap valueMap = new HashMap();
		HardwareItem item;
		ArrayList hardwareSet;
		String brandName;
		org.sytenia.android.compat.HardwareList list = this.getList();
		int listIndex = list.size();
		// Walking backwards while inserting at index 0 keeps each brand group in list order.
		for (int i = (listIndex - 1); i >= 0; i--) {
			item = (HardwareItem) list.get(i);
			if (!item.isEnabled()) continue;
			brandName = item.getBrandName();
			// HashMap accepts a null key, so items with a null brand form a group of their own.
			hardwareSet = (ArrayList) valueMap.get(brandName);
			if (hardwareSet == null) {
				hardwareSet = new ArrayList();
				valueMap.put(brandName, hardwareSet);
			}
			hardwareSet.add(0, item);
		}
		Iterator sets = valueMap.values().iterator();
		int setIndex;
		while (sets.hasNext()) {
			hardwareSet = (ArrayList) sets.next();
			setIndex = hardwareSet.size();
			for (int i = (setIndex - 1); i >= 0; i--) {
				item = (HardwareItem) hardwareSet.get(i);
				// For example, enabled items X (brand A), Y (B) and Z (A) get X=0, Z=1 and Y=0.
				item.setPrimaryValue(i);
			}
		}
	}
}
