package org.sytenia.android.cache;

import org.sytenia.android.market.DownloadCache;

/** The caches that live as long as the application. */
public final class CacheRegistry {
    /**
     * Empties the application-lifetime caches; the download cache is the only one held here.
     */
    public static void clear() {
        DownloadCache.clear();
    }
}
