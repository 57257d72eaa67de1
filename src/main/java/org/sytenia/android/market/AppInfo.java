/*
 * Holds one market application's details as mutable strings plus a list of screenshot URLs, keyed
 * by an id fixed at construction. Callers fill it through the package-private setters and read it
 * back through the getters; the class does no validation beyond the two null checks below.
 */
package org.sytenia.android.market;

import java.util.ArrayList;

class AppInfo {

	private final String id;
	private String name;

	private String icon;
	private String provider;
	private String email;
	private String phone;
	private String webpage;
	private String ageLabel;

	private String date;
	private String video;
	private String description;
	private final ArrayList screenshots = new ArrayList();

	protected AppInfo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * A null name is stored as an empty string, so getName never returns null after this setter
	 * runs; the constructor has no such check and keeps a null it is given.
	 */
	void setName(String name) {
		this.name = name == null ? "" : name;
	}

	void setIcon(String icon) {
		this.icon = icon;
	}

	void setProvider(String provider) {
		this.provider = provider;
	}

	void setEmail(String email) {
		this.email = email;
	}

	void setPhone(String phone) {
		this.phone = phone;
	}

	void setWebpage(String webpage) {
		this.webpage = webpage;
	}

	void setAgeLabel(String ageLabel) {
		this.ageLabel = ageLabel;
	}

	void setDate(String date) {
		this.date = date;
	}

	void setVideo(String video) {
		this.video = video;
	}

	void setDescription(String description) {
		this.description = description;
	}

	String getId() {
		return id;
	}

	/**
	 * Null URLs are dropped, so this method only ever adds non-null entries.
	 */
	void addScreenshot(String url) {
		if (url != null) {
			screenshots.add(url);
		}
	}

	String getName() {
		return name;
	}

	String getIcon() {
		return icon;
	}

	String getProvider() {
		return provider;
	}

	String getEmail() {
		return email;
	}

	String getPhone() {
		return phone;
	}

	String getWebpage() {
		return webpage;
	}

	String getAgeLabel() {
		return ageLabel;
	}

	String getDate() {
		return date;
	}

	String getVideo() {
		return video;
	}

	String getDescription() {
		return description;
	}

	/**
	 * Returns the field itself, so changes a caller makes to the list show up in this object.
	 */
	ArrayList getScreenshots() {
		return screenshots;
	}

}
