/*
 * Keeps a thread-safe map from Bluetooth device address to device name. Entries come from live
 * devices or from parsed XML attributes, and are written back out as one DeviceName element per
 * entry. Null addresses or names are ignored throughout.
 */
package org.sytenia.android.hardware;

import android.bluetooth.BluetoothDevice;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;

final class DeviceNameRegistry {

	private final ConcurrentHashMap nameMap;

	DeviceNameRegistry() {
		this.nameMap = new ConcurrentHashMap();
	}

	void clear() {
		this.nameMap.clear();
	}

	public void remember(BluetoothDevice device) {
		if (device == null) return;
		this.put(device.getAddress(), device.getName());
	}

	void forget(String address) {
		if (address != null) this.nameMap.remove(address);
	}

	void put(String address, String name) {
		// ConcurrentHashMap rejects null keys and values, so pairs with either part missing are
		// dropped; a repeat address replaces the earlier name.
		if ((address != null) && (name != null)) this.nameMap.put(address, name);
	}

	void appendXml(StringBuilder buffer) {
		ConcurrentHashMap map = this.nameMap;
		Set set = ((AbstractMap) map).keySet();
		Iterator keys = set.iterator();
		String key;
		String value;
		while (keys.hasNext()) {
			key = (String) keys.next();
			value = (String) map.get(key);
			// The iterator is weakly consistent, so another thread may remove an entry between
			// next() and get(); the resulting null value is skipped.
			if ((key == null) || (value == null)) continue;
			buffer.append("<DeviceName ");
			buffer.append("address=\"").append(escapeXml(key)).append("\" ");
			buffer.append("deviceName=\"").append(escapeXml(value)).append("\" ");
			buffer.append("/>\r\n");
		}
	}

	// Device names come from remote devices, so they are escaped before being written as attribute values.
	private static String escapeXml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	void readXml(XmlPullParser parser) {
		// The parser has already decoded the entities that escapeXml wrote.
		String address = parser.getAttributeValue(null, "address");
		String deviceName = parser.getAttributeValue(null, "deviceName");
		if ((address != null) && (deviceName != null)) this.nameMap.put(address, deviceName);
	}

	String lookup(String address) {
		if (address == null) return null;
		return (String) this.nameMap.get(address);
	}
}
