/*
 * Runs the market's app-list screen: a tabbed pager whose two list loaders fetch apps under
 * hardware, category and language filters, switching between loading, error and content panels.
 * onCreate writes the device's country and language into MarketConfig, picks the device's own
 * hardware item, creates loaders under keys 1 and 2 and listens to both. Loading always starts
 * with page 1. Page 1 finishing starts page 2, and page 2 finishing shows the content. Any failure
 * shows the error panel and sets needsReload so the next onResume retries. Every filter change
 * cancels both loaders and restarts from page 1.
 */
package org.sytenia.android.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Locale;

import org.sytenia.android.application.SyteniaApplication;
import org.sytenia.android.compat.CompatUtils;
import org.sytenia.android.compat.DeviceCheck;
import org.sytenia.android.compat.LocaleUtils;
import org.sytenia.android.popup.PopupDialog;
import org.sytenia.android.widget.ScaleHelper;
import org.smartrobot.sytenia.launcher.R;

@SuppressWarnings("deprecation")
public final class AppsActivity extends LogoActivity implements View.OnClickListener, TaskListener {
	
	/**
	 * Raw SparseArray keyed by page number (only 1 and 2 are put); each value is cast back to
	 * AppListLoader wherever it is read.
	 */
	private final SparseArray pages = new SparseArray();
	
	private ViewPager pager;
	private View loadingPanel;
	private View errorPanel;
	private View contentPanel;
	
	private TextView categoryText;
	private TextView hardwareText;
	
	private TextView fakeCategory;
	private TextView fakeHardware;
	private PagerSlidingTabStrip tabStrip;
	
	View categoryDropdown;
	View hardwareDropdown;
	
	/**
	 * Defaults; languageFilter is replaced in onCreate by the stored preference or the resolved
	 * device language.
	 */
	private String categoryFilter = "all";
	private String languageFilter = "system";
	private String hardwareFilter = "all";
	
	/**
	 * Starts true so the first onResume triggers a load; showLoading clears it and onFailed sets
	 * it again.
	 */
	boolean needsReload = true;
	
	private final BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.market_apps_page);
		setTitleBarBackground(R.drawable.market_bg_titlebar_green);
		setTitleResource(R.string.market_app_name);
		setLogo(R.drawable.market_ic_logo);
		
		contentPanel = findViewById(R.id.content_panel);
		
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		fakeCategory = (TextView) findViewById(R.id.fake_category);
		fakeHardware = (TextView) findViewById(R.id.fake_hardware);
		pager = (ViewPager) findViewById(R.id.pager);
		categoryDropdown = findViewById(R.id.category_dropdown);
		categoryText = (TextView) findViewById(R.id.category);
		hardwareDropdown = findViewById(R.id.hardware_dropdown);
		hardwareText = (TextView) findViewById(R.id.hardware);
		loadingPanel = findViewById(R.id.loading_panel);
		errorPanel = findViewById(R.id.error_panel);

		categoryDropdown.setOnClickListener(this);
		hardwareDropdown.setOnClickListener(this);
		
		findViewById(R.id.button_refresh).setOnClickListener(this);
		errorPanel.findViewById(R.id.button_network_setting).setOnClickListener(this);
		
		tabStrip.setOnPageChangeListener(new PageChangeListener(this));
		
		// Must run before getMyHardwareItem below and before the hardware menu reads
		// MarketConfig.getItems().
		MarketConfig.populateItems(
		(SyteniaApplication) getApplication(),
		((SyteniaApplication) getApplication()).getBluetoothManager());
		
		String countryFilter = "";
		
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			countryFilter = telephonyManager.getNetworkCountryIso();
		}
		
		if (DeviceCheck.isChinaVersion()) {
			countryFilter = "CN"; // 중국 버전은 강제로 중국으로 설정
		}
		
		// Stays "" when no telephony service exists; the null check covers getNetworkCountryIso
		// returning null.
		if (countryFilter != null) {
			countryFilter = countryFilter.toUpperCase(Locale.getDefault());
			MarketConfig.setCountry(countryFilter);
		}
		
		Configuration configuration = getResources().getConfiguration();
        String locale = LocaleUtils.getLanguage(configuration);
		if (locale != null) {
			locale = locale.toLowerCase(Locale.getDefault());
            // Only Chinese gets a region suffix, e.g. language "zh" with country "tw" becomes
            // "zh-TW"; other languages stay bare, e.g. "en".
            if (locale.equals("zh")) {
                String country = LocaleUtils.getCountry(configuration);
                if (country != null) {
                    locale += '-' + country.toUpperCase(Locale.getDefault());
                }
            }
			MarketConfig.setLanguage(locale);
		}
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String language = preferences.getString("language_filter", "system");
		// MarketConfig keeps the raw preference, possibly "system", while the field below holds
		// the resolved language code.
		MarketConfig.setLanguageFilter(language);
		
		if ("system".equals(language)) {
			language = MarketConfig.getLanguage();
		}
		
		languageFilter = language;
		
		HardwareFilterItem hardwareItem = MarketConfig.getMyHardwareItem();
		
		hardwareFilter = hardwareItem.getKey();
		
		int hardwareString = hardwareItem.getLabelRes();
		
		// A label resource that cannot be found leaves both labels with whatever text the layout
		// gave them.
		try {
			fakeHardware.setText(hardwareString);
			hardwareText.setText(hardwareString);
		} catch (Resources.NotFoundException e) {}
		
		fakeCategory.setText(R.string.market_category_all);
		categoryText.setText(R.string.market_category_all);
		
		// The page < 2 test in onPageLoaded treats 2 as the last page, so these keys and that
		// bound must change together.
		pages.put(1, new AppListLoader(1));
		pages.put(2, new AppListLoader(2));
		
		int listSize = pages.size();
		
		for (int listIndex = 0; listIndex < listSize; listIndex += 1) {
			AppListLoader list = (AppListLoader) pages.valueAt(listIndex);
			list.addListener(this);
		}
		
		pager.setAdapter(new MarketPagerAdapter(getSupportFragmentManager(), getResources()));
		pager.setPageMargin(ScaleHelper.toPixels(4.0F));
		
		tabStrip.setViewPager(pager);
		// Pager index 1 is the list shown at start; index 0 is what the category dropdown jumps
		// to. False skips the scroll animation.
		pager.setCurrentItem(1, false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Shared caches and MarketConfig items are cleared only here, after the loaders are reset
		// and detached from this activity.
		DownloadCache.clear();
		
		int listSize = pages.size();
		
		for (int listIndex = 0; listIndex < listSize; listIndex += 1) {
			AppListLoader list = (AppListLoader) pages.valueAt(listIndex);
			list.reset();
			list.removeListener(this);
		}
		
		AppCache.clearAll();
		
		MarketConfig.clearItems();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Swallows the exception unregisterReceiver throws when the receiver is not registered.
		try {
			unregisterReceiver(networkReceiver);
		} catch (Exception e) {}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume and removed on every pause, so network changes are only
		// received while the screen is in the foreground.
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		if (needsReload) {
			loadFirstPage();
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.button_refresh:
				// Cancelling both loaders first keeps a load already in progress from chaining
				// into the new one.
				resetPages();
				loadFirstPage();
				break;
			
			case R.id.button_network_setting:
				CompatUtils.openWifiSettings(this);
				break;
			
			case R.id.category_dropdown:
				pager.setCurrentItem(0);
				break;
			
			case R.id.hardware_dropdown:
				// Menu id 101 must match the case in createMenu and in onEvent.
				showMenu(101);
				break;
		}
	}
	
	@Override
	protected void onEvent(int event, int position) {
		switch (event) {
			case 101:
				// The position from the dialog is used as an index into MarketConfig.getItems()
				// and cast to HardwareFilterItem.
				HardwareFilterItem item = (HardwareFilterItem) MarketConfig.getItems().get(position);
				int itemString = item.getLabelRes();
				try {
					fakeHardware.setText(itemString);
					hardwareText.setText(itemString);
				} catch (Resources.NotFoundException e) {}
				hardwareFilter = item.getKey();
				resetPages();
				loadFirstPage();
				break;
		}
	}
	
	@Override
	protected PopupDialog createMenu(int menu) {
		switch (menu) {
			case 101:
				return HardwareFilterDialog.create(this);
			default:
				return null;
		}
	}
	
	/**
	 * Only page 1 is requested here; page 2 follows from onPageLoaded, so the loading panel stays
	 * up until both have finished.
	 */
	final void loadFirstPage() {
		showLoading();
		((AppListLoader) pages.get(1)).loadPage
		(this, hardwareFilter, categoryFilter, languageFilter, 0, 100);
	}
	
	private void resetPages() {
		
		int listSize = pages.size();
		
		for (int listIndex = 0; listIndex < listSize; listIndex += 1) {
			((AppListLoader) pages.valueAt(listIndex)).cancel();
		}
	}
	
	@Override
	public void onPageLoaded(int page, ArrayList discard) {
		// Page 1 chains to page 2 with the same filters; reaching page 2 ends the chain.
		if (page < 2) {
			((AppListLoader) pages.get(page + 1)).loadPage
			(this, hardwareFilter, categoryFilter, languageFilter, 0, 100);
		} else {
			showContent();
		}
	}
	
	@Override
	public void onFailed(int error) {
		switch (error) {
			default: // no network (-2), or the server failed (-1, -3, -4): the error panel offers refresh
				needsReload = true;
				contentPanel.setVisibility(View.GONE);
				loadingPanel.setVisibility(View.GONE);
				errorPanel.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	void setCategoryFilter(String newFilter, int newFilterString) {
		categoryFilter = newFilter;
		try {
			fakeCategory.setText(newFilterString);
			categoryText.setText(newFilterString);
		} catch (Resources.NotFoundException e) {}
		// A category is picked from pager index 0, so this moves back to the list at index 1
		// before reloading.
		pager.setCurrentItem(1);
		resetPages();
		loadFirstPage();
	}
	
	void setLanguageFilter(String newFilter) {
		languageFilter = newFilter;
		pager.setCurrentItem(1);
		resetPages();
		loadFirstPage();
	}
	
	/**
	 * Returns null for any key other than 1 or 2.
	 */
	AppListLoader getPage(int page) {
		return (AppListLoader) pages.get(page);
	}
	
	protected void showLoading() {
		// Cleared at the start of a load so an onResume during the load does not start it again.
		needsReload = false;
		contentPanel.setVisibility(View.GONE);
		loadingPanel.setVisibility(View.VISIBLE);
		errorPanel.setVisibility(View.GONE);
	}
	
	protected void showContent() {
		contentPanel.setVisibility(View.VISIBLE);
		loadingPanel.setVisibility(View.GONE);
		errorPanel.setVisibility(View.GONE);
	}
}
