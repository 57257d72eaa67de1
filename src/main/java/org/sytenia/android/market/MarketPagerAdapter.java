/*
 * Feeds a view pager three tabs: a category page and two app-list pages built with list types 1
 * and 2. Their titles come from string resources in the same order.
 */
package org.sytenia.android.market;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import org.smartrobot.sytenia.launcher.R;

final class MarketPagerAdapter extends FragmentPagerAdapter {

	/**
	 * The title list also sets the page count, so adding a page needs both a title here and a case
	 * in getItem.
	 */
	private final ArrayList titles = new ArrayList();

	MarketPagerAdapter(FragmentManager fragmentManager, Resources res) {
		super(fragmentManager);
		titles.add(res.getString(R.string.market_title_category));
		titles.add(res.getString(R.string.market_title_top_new_free));
		titles.add(res.getString(R.string.market_title_top_free));
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Fragment getItem(int pos) {
		Fragment fragment;
		switch (pos) {
		case 0:
			fragment = CategoryFragment.newInstance();
			break;
		case 1:
			fragment = AppsListFragment.newInstance(1);
			break;
		case 2:
			fragment = AppsListFragment.newInstance(2);
			break;
		// Positions beyond the three titles get no fragment.
		default:
			fragment = null;
			break;
		}
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int pos) {
		return (CharSequence) titles.get(pos);
	}

}
