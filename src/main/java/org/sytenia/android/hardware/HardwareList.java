/*
 * Keeps an ordered list of hardware items in a compat list wrapper, and converts it to and from
 * the Hardware XML elements kept in saved settings. Lookups scan from the end, so when several
 * items match, the one added last is returned. readXml builds one item per element through the
 * type registry and records its model code in the shared model set, while appendXml writes the
 * same attributes back out. reindex numbers the enabled items within each brand group in list
 * order.
 */
package org.sytenia.android.hardware;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

final class HardwareList {

	private final org.sytenia.android.compat.HardwareList hardwareList;

	HardwareList() {
		this.hardwareList = new org.sytenia.android.compat.HardwareList(new ArrayList());
	}

	/**
	 * componentId must be equal, and a null address matches only an item whose address is also
	 * null. A null componentId matches nothing. addUnique uses this to reject duplicates.
	 */
	private HardwareItem findHardware(String componentId, String address) {
		if (componentId == null) return null;
		HardwareItem item;
		org.sytenia.android.compat.HardwareList list = getList();
		int count = list.size();
		for (int i = (count - 1); i >= 0; i--) {
			item = (HardwareItem) list.get(i);
			if (!componentId.equals(item.getComponentId())) continue;
			String itemAddress = item.getAddress();
			if (((address == null) && (itemAddress == null)) || ((address != null) && address.equals(itemAddress))) return item;
		}
		return null;
	}

	HardwareItem findByAddress(String address) {
		if (address == null) return null;
		HardwareItem item;
		org.sytenia.android.compat.HardwareList list = getList();
		int count = list.size();
		for (int i = (count - 1); i >= 0; i--) {
			item = (HardwareItem) list.get(i);
			if (address.equals(item.getAddress())) return item;
		}
		return null;
	}

	void clear() {
		this.hardwareList.clear();
	}

	/**
	 * Emits one self-closing element per item, leaving out id or address when it is null. The
	 * attribute names are the ones readXml reads, so saved output loads back.
	 */
	void appendXml(StringBuilder buffer) {
		HardwareItem item;
		for (Object object : this.getList()) {
			item = (HardwareItem) object;
			buffer.append("<Hardware ");
			String componentId = item.getComponentId();
			if (componentId != null) buffer.append("id=\"").append(componentId).append("\" ");
			String address = item.getAddress();
			if (address != null) buffer.append("address=\"").append(address).append("\" ");
			buffer.append("firmware=\"").append(item.getIndex()).append("\" ");
			buffer.append("enabled=\"").append(item.isEnabled()).append("\" ");
			buffer.append("/>\r\n");
		}
	}

	/**
	 * enabled is true only for the exact text "true". A missing or unparsable firmware attribute
	 * gives index 0. If the registry returns null, the element is dropped and myHardware is not
	 * touched.
	 */
	void readXml(XmlPullParser parser, MyHardwareSet myHardware) {
		String id = parser.getAttributeValue(null, "id");
		String address = parser.getAttributeValue(null, "address");
		String firmwareIndex = parser.getAttributeValue(null, "firmware");
		String enabledString = parser.getAttributeValue(null, "enabled");
		boolean enabled = "true".equals(enabledString);
		int index = 0;
		if (firmwareIndex != null) {
			try {
				index = Integer.parseInt(firmwareIndex);
			} catch (NumberFormatException exception) {
				// Ignore unparsable index.
			}
		}
		HardwareItem item = HardwareTypeRegistry.createDevice(id, address, index);
		if (item != null) {
			myHardware.add(item.getModelCode());
			item.setEnabled(enabled);
			this.add(item);
		}
	}

	boolean add(HardwareItem hardware) {
		if (hardware == null) return false;
		this.hardwareList.add(hardware);
		return true;
	}

	org.sytenia.android.compat.HardwareList getList() {
		return this.hardwareList;
	}

	/**
	 * Returns false for null, or when an item with the same componentId and address is already
	 * listed. Items added through here stay unique per pair, but add does no such check.
	 */
	boolean addUnique(HardwareItem hardware) {
		if (hardware == null) return false;
		if (findHardware(hardware.getComponentId(), hardware.getAddress()) != null) return false;
		this.hardwareList.add(hardware);
		return true;
	}

	/**
	 * Gives each enabled item its position within its brand, counted in list order. For example,
	 * the enabled list [A1, B1, A2], with brands A and B, sets A1=0, A2=1 and B1=0. Disabled items
	 * keep their previous value.
	 */
	void reindex() {
		HashMap valueMap = new HashMap();
		HardwareItem item;
		ArrayList hardwareSet;
		String brandName;
		org.sytenia.android.compat.HardwareList list = this.getList();
		int listIndex = list.size();
		// Walking backward and inserting at index 0 leaves each brand group in forward list order.
		for (int i = (listIndex - 1); i >= 0; i--) {
			item = (HardwareItem) list.get(i);
			if (!item.isEnabled()) continue;
			brandName = item.getBrandName();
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
				item.setPrimaryValue(i);
			}
		}
	}

	/**
	 * Returns true for any non-null item, even one not in the list, so callers that notify on true
	 * always notify.
	 */
	boolean remove(HardwareItem hardware) {
		if (hardware == null) return false;
		this.hardwareList.remove(hardware);
		return true;
	}

}
