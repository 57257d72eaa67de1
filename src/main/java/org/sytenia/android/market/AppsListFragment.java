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

public final class AppsListFragment extends android.support.v4.a.r
		implements AdapterView.OnItemClickListener,
			TaskListener {
	
	private final ArrayList apps = new ArrayList();
	private AppListAdapter adapter;
	private AppListLoader appList;
	
	static AppsListFragment newInstance(final int id) {
		final AppsListFragment fragment = new AppsListFragment();
		final Bundle args = new Bundle();
		args.putInt("id", id);
		fragment.b(args);
		return fragment;
	}

	@Override
	public View a(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View view = inflater.inflate(
				R.layout.market_apps_fragment, container, false);
		final ListView recyclerView =
				(ListView) view.findViewById(R.id.items);
		final View emptyView = view.findViewById(R.id.empty);
		
		final Bundle args = b();
		final int id = args.getInt("id");
		appList = ((AppsActivity) c()).getPage(id);
		if (appList != null) {
			apps.clear();
			apps.addAll(appList.getApps());
			appList.addListener(this);
		}
		adapter = new AppListAdapter(c(), apps);
		recyclerView.setAdapter(adapter);
		recyclerView.setEmptyView(emptyView);
		recyclerView.setOnItemClickListener(this);
		return view;
	}
	
	@Override
	public void onPageLoaded(int status, ArrayList apps) {
		this.apps.clear();
		this.apps.addAll(apps);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void j() {
		super.j();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void m() {
		super.m();
		if (appList != null) {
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
		final Intent detail = new Intent(c(), AppsDetailActivity.class);
		detail.putExtra("id", app.getId());
		detail.putExtra("base", app.getDownloadUrl());
		try {
			a(detail);
		} catch (Exception e) {}
	}

}
