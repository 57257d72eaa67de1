/*
 * A built-in item that opens the market activity and reports through hasUpdate whether something
 * new is waiting. prepare sets the flag by comparing the last-check time with per-hardware update
 * times kept in the default shared preferences. attachWorkspace clears the flag, stores the
 * current time as the new last check and refreshes the workspace. The flag is held only in memory
 * and is recomputed on each prepare.
 */
package org.sytenia.android.apps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.sytenia.android.compat.HardwareList;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.market.AppsActivity;
import org.smartrobot.sytenia.launcher.R;

/**
 * An app item that opens the built-in market and flags new app updates.
 */
final class MarketAppItem extends ResourceAppItem {
	private boolean updateAvailable;
	private final SimpleDateFormat dateFormat;
	
    private MarketAppItem(Bitmap icon, String label, Intent actIntent) {
    	super(0, icon, label, actIntent);
    	// The fixed-width pattern, with the largest field first, makes string comparison of two
    	// stamps follow time order, which prepare relies on.
    	dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    static MarketAppItem create(Context context) {
    	if (context == null) return null;
    	
    	Bitmap appIcon = getResourceIcon(context, R.drawable.market_ic_launcher);
    	String appName = context.getString(R.string.market_app_name);
    	return new MarketAppItem(appIcon, appName, new Intent(
    			context, AppsActivity.class));
    }
    
    @Override
	protected void prepare(Context context, HardwareList hwList) {
		updateAvailable = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String date = prefs.getString("market_recent_check", null);
		if (date != null) {
			// Check if the specified hardware has a new app after last check.
			String pref;
			for (HardwareItem hwItem : (Iterable<HardwareItem>) hwList) {
				pref = prefs.getString("market_update_" + hwItem.getModelCode(), null);
				// A stored stamp that sorts after the last check means that hardware got an update
				// since then; one match is enough, so the loop stops.
				if (pref != null && pref.compareTo(date) > 0) {
					updateAvailable = true;
					break;
				}
			}
		} else {
			// The market has not been visited; Let's notify the availability of the market.
			updateAvailable = true;
		}
	}
    
    @Override
	protected void attachWorkspace(Workspace workspace) {
		// The flag is cleared before refreshAll so the refresh shows no pending update, and commit
		// saves the new stamp before the refresh runs.
		updateAvailable = false;
		
		Context context = workspace.getContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("market_recent_check", dateFormat.format(new Date()));
		editor.commit();
		
		workspace.refreshAll();
	}
    
    @Override
	public boolean hasUpdate() {
		return updateAvailable;
	}
}
