/*
 * A process-wide static map from app id to AppDownload, so download state can be found again by
 * id. A second put with the same id replaces the first.
 */
package org.sytenia.android.market;

import java.util.HashMap;

public final class DownloadCache {

    private static final HashMap apps = new HashMap();

    public static AppDownload getApp(String id) {
        return id == null ? null : (AppDownload)apps.get(id);
    }

    public static void clear() {
        apps.clear();
    }

    public static void put(AppDownload app) {
        if (app != null) {
            apps.put(app.getId(), app);
        }
    }
}
