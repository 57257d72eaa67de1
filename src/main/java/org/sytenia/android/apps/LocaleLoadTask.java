package org.sytenia.android.apps;

import android.os.AsyncTask;

import org.sytenia.android.application.SyteniaApplication;

class LocaleLoadTask extends AsyncTask {
	final AppsFragment outer;

	LocaleLoadTask(AppsFragment this$0) {
		super();
		outer = this$0;
	}

	protected LocaleConfig loadLocaleInBackground(Void[] params) {
		LocaleConfig localeConfig = new LocaleConfig();
		SyteniaApplication context = outer.application;
		AppsFragment.readLocaleConfig(context, localeConfig);
		return localeConfig;
	}

	protected void onLocaleLoaded(LocaleConfig localeConfig) {
		AppsFragment.sLocaleConfig = localeConfig;
		outer.checkLocaleChange();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		Void[] inputParams = (Void[]) params;
		return loadLocaleInBackground(inputParams);
	}

	@Override
	protected void onPostExecute(Object result) {
		LocaleConfig localeConfig = (LocaleConfig) result;
		onLocaleLoaded(localeConfig);
	}
}
