/*
 * Static settings shared by the market classes: endpoint URLs built once at class load from a base
 * address read from CompatUtils, the current country, language and language filter, and a list of
 * hardware filter entries. populateItems rebuilds that list, and getMyHardwareItem depends on its
 * layout, so populateItems must run first.
 */
package org.sytenia.android.market;

import android.content.Context;

import java.util.ArrayList;

import org.sytenia.android.hardware.HardwareManager;
import org.sytenia.android.requirement.RequirementItem;
import org.sytenia.android.requirement.RequirementRegistry;
import org.sytenia.android.compat.CompatUtils;
import org.smartrobot.sytenia.launcher.R;

public final class MarketConfig {

	/**
	 * Each URL below appends a path with no leading slash, so this base must end with one for them
	 * to be well formed.
	 */
	static final String serverUrl = CompatUtils.getCachedText();
	static final String queryAppsUrl = serverUrl + "sytenia/query/query_apps2.jsp";
	static final String detailsAppsUrl = serverUrl + "sytenia/query/details_apps3.jsp";
	static final String queryUpdateAppsUrl = serverUrl + "sytenia/query/query_update_apps.jsp";
	static final String repositoryAppsUrl = serverUrl + "repository/apps/";

	private static String country;
	private static String language;
	/**
	 * Only the language filter has a default; country and language stay null until their setters
	 * run.
	 */
	private static String languageFilter = "system";

	private static final ArrayList items = new ArrayList();

	public static void clearItems() {
		items.clear();
	}

	public static void populateItems(Context context, HardwareManager hardwareManager) {
		// Clearing first makes repeated calls replace the list instead of appending to it.
		items.clear();
		items.add(new HardwareFilterItem(0, R.drawable.ic_logo, R.string.market_label_all_hardwares, "all"));
		items.add(new HardwareFilterItem(1, R.drawable.ic_logo, R.string.market_label_my_hardwares, hardwareManager.getMyHardwareValue()));
		// Entry numbers run 0 for all hardware, 1 for this device's hardware value, then 2 upward
		// for registry entries; with three requirements they get 2, 3 and 4.
		int i = 0;
		for (RequirementItem item : (ArrayList<RequirementItem>) RequirementRegistry.getAll()) {
			items.add(new HardwareFilterItem(2 + i, item));
			i++;
		}
	}

	static void setCountry(String country) {
		MarketConfig.country = country;
	}

	public static String getCountry() {
		return country;
	}

	static void setLanguage(String language) {
		MarketConfig.language = language;
	}

	static String getLanguage() {
		return language;
	}

	static void setLanguageFilter(String languageFilter) {
		MarketConfig.languageFilter = languageFilter;
	}

	static String getLanguageFilter() {
		return languageFilter;
	}

	static ArrayList getItems() {
		return items;
	}

	/**
	 * Index 1 is the device's own hardware entry only after populateItems; on a list emptied by
	 * clearItems or never populated, get throws IndexOutOfBoundsException.
	 */
	static HardwareFilterItem getMyHardwareItem() {
		return (HardwareFilterItem) items.get(1);
	}

}
