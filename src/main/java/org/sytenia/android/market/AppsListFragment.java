/*
 * Shows one page of apps taken from the hosting AppsActivity and opens a detail screen when a row
 * is tapped. The page number comes from the "id" argument set by newInstance. While the view
 * exists the fragment is registered as the page's listener, and each onPageLoaded replaces the
 * list contents.
 */
package org.sytenia.android.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import org.smartrobot.sytenia.launcher.R;

public final class AppsListFragment extends android.support.v4.app.Fragment
		implements AdapterView.OnItemClickListener,
			TaskListener {
	
	/**
	 * The adapter is built over this list, so it is refilled in place and never replaced.
	 */
	private final ArrayList apps = new ArrayList();
	private AppListAdapter adapter;
	private AppListLoader appList;
	
	static AppsListFragment newInstance(final int id) {
		final AppsListFragment fragment = new AppsListFragment();
		final Bundle args = new Bundle();
		args.putInt("id", id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View view = inflater.inflate(
				R.layout.market_apps_fragment, container, false);
		final ListView listView =
				(ListView) view.findViewById(R.id.items);
		final View emptyView = view.findViewById(R.id.empty);
		
		final Bundle args = getArguments();
		final int id = args.getInt("id");
		appList = ((AppsActivity) getActivity()).getPage(id);
		if (appList != null) {
			apps.clear();
			apps.addAll(appList.getApps());
			appList.addListener(this);
		}
		adapter = new AppListAdapter(getActivity(), apps);
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		return view;
	}
	
	@Override
	public void onPageLoaded(int page, ArrayList apps) {
		this.apps.clear();
		this.apps.addAll(apps);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (appList != null) {
			// Mirrors the registration in onCreateView so page callbacks stop once the view is
			// gone.
			appList.removeListener(this);
		}
	}

	@Override
	public void onFailed(int result) {
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		final AppDownload app = (AppDownload) adapter.getItem(position);
		final Intent detail = new Intent(getActivity(), AppsDetailActivity.class);
		detail.putExtra("id", app.getId());
		// The detail screen receives the id and download URL under "id" and "base"; a failed start
		// is ignored.
		detail.putExtra("base", app.getDownloadUrl());
		try {
			startActivity(detail);
		} catch (Exception e) {}
	}

}
