/*
 * Keeps a process-wide map from app id to loaded details and runs at most one background load at a
 * time. load answers from the map when the id is present; otherwise it cancels any running task
 * and starts one that fills the same map. reload drops the entry first to force a fetch.
 */
package org.sytenia.android.market;

import android.content.Context;

import java.util.HashMap;

final class AppCache {
	
	private static final HashMap cache = new HashMap();
	
	private static AppLoadTask loader;
	
	static void clearAll() {
		cancelLoader();
		cache.clear();
	}
	
	static void load(final Context context, final String id, final AppLoadListener listener) {
		if (context != null && id != null && listener != null) {
			cancelLoader();
			final AppDownload app = (AppDownload) cache.get(id);
			if (app == null) {
				try {
					loader = new AppLoadTask(context, id, cache, listener);
					final String lang = MarketConfig.getLanguage();
					final String cou = MarketConfig.getCountry();
					final String params = "id=" + id + "&lan=" + lang + "&cou=" + cou;
					loader.execute(new String[] {params});
				} catch (Exception e) {
				}
			} else {
				listener.onLoaded(app);
			}
		}
	}
	
	static void cancelLoader() {
		if (loader != null) {
			loader.cancel(true);
			loader = null;
		}
	}
	
	static void reload(final Context context, final String id, final AppLoadListener listener) {
		if (id != null) {
			cache.remove(id);
			load(context, id, listener);
		}
	}
	
}
