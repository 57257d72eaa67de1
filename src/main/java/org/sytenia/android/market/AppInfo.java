package org.sytenia.android.market;

import java.util.ArrayList;

class AppInfo {

	private final String id;
	private String name;

	private String developer;
	private String category;
	private String version;
	private String size;
	private String rating;
	private String price;

	private String iconUrl;
	private String updateDate;
	private String downloadCount;
	private final ArrayList screenshots = new ArrayList();

	protected AppInfo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	void setName(String name) {
		this.name = name == null ? "" : name;
	}

	void setDeveloper(String developer) {
		this.developer = developer;
	}

	void setCategory(String category) {
		this.category = category;
	}

	void setVersion(String version) {
		this.version = version;
	}

	void setSize(String size) {
		this.size = size;
	}

	void setRating(String rating) {
		this.rating = rating;
	}

	void setPrice(String price) {
		this.price = price;
	}

	void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	void setDownloadCount(String downloadCount) {
		this.downloadCount = downloadCount;
	}

	String getId() {
		return id;
	}

	void addScreenshot(String url) {
		if (url != null) {
			screenshots.add(url);
		}
	}

	String getName() {
		return name;
	}

	String getDeveloper() {
		return developer;
	}

	String getCategory() {
		return category;
	}

	String getVersion() {
		return version;
	}

	String getSize() {
		return size;
	}

	String getRating() {
		return rating;
	}

	String getPrice() {
		return price;
	}

	String getIconUrl() {
		return iconUrl;
	}

	String getUpdateDate() {
		return updateDate;
	}

	String getDownloadCount() {
		return downloadCount;
	}

	ArrayList getScreenshots() {
		return screenshots;
	}

}
