/*
 * Collects distinct model codes and stores them in a single semicolon-separated value attribute,
 * which is parsed back by splitting on semicolons. A changed flag lets getValue rebuild the joined
 * string only after an add.
 */
package org.sytenia.android.hardware;

import java.util.HashSet;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

final class MyHardwareSet {

	private final HashSet devices;
	private String value;
	private boolean changed;

	MyHardwareSet() {
		this.devices = new HashSet();
		this.value = "";
	}

	void reset() {
		this.devices.clear();
		this.value = "";
		this.changed = false;
	}

	void add(String modelCode) {
		if (modelCode == null) return;
		this.devices.add(modelCode);
		this.changed = true;
	}

	void appendXml(StringBuilder buffer) {
		buffer.append("<MyHardware ");
		buffer.append("value=\"").append(this.getValue()).append("\" />\r\n");
	}

	void readXml(XmlPullParser parser) {
		String value = parser.getAttributeValue(null, "value");
		String[] array;
		// The set collapses repeated codes in the stored string.
		if ((value != null) && ((array = value.split(";")) != null)) for (String item : array) this.add(item);
	}

	public String getValue() {
		Iterator items;
		// The joined string is cached until the next add. For example, adding "A" and "B" gives
		// "A;B" or "B;A", since HashSet order is unspecified.
		if (this.changed) {
			this.changed = false;
			items = this.devices.iterator();
			StringBuilder builder = new StringBuilder();
			if (items.hasNext()) builder.append((String) items.next());
			while (items.hasNext()) builder.append(";").append((String) items.next());
			this.value = builder.toString();
		}
		return this.value;
	}

}
