/*
 * Fixed description of one filter entry: an int id and label, key and filter strings, each set
 * once in the constructor and only read afterwards.
 */
package org.sytenia.android.market;

final class FilterItem {

	private final int id;
	private final String label;
	private final String key;
	private final String filter;

	FilterItem(int id, String label, String key, String filter) {
		this.id = id;
		this.label = label;
		this.key = key;
		this.filter = filter;
	}

	int getId() {
		return id;
	}

	String getLabel() {
		return label;
	}

	String getKey() {
		return key;
	}

	String getFilter() {
		return filter;
	}

}
