/*
 * Reads the stored locale configuration in the background. On the main thread it then publishes
 * the result to AppsFragment.sLocaleConfig and calls checkLocaleChange again, which compares it
 * with the current configuration.
 */
package org.sytenia.android.apps;

import android.os.AsyncTask;

class LocaleLoadTask extends AsyncTask {
	final AppsFragment outer;

	LocaleLoadTask(AppsFragment this$0) {
		super();
		outer = this$0;
	}

	protected LocaleConfig loadLocaleInBackground(Void[] params) {
		LocaleConfig localeConfig = new LocaleConfig();
		// Uses the application context, not the fragment's activity.
		AppsFragment.readLocaleConfig(outer.application, localeConfig);
		return localeConfig;
	}

	protected void onLocaleLoaded(LocaleConfig localeConfig) {
		AppsFragment.sLocaleConfig = localeConfig;
		outer.checkLocaleChange();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadLocaleInBackground((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onLocaleLoaded((LocaleConfig) result);
	}
}
