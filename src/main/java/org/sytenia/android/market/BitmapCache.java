/*
 * Keeps bitmaps in memory behind soft references keyed by string, so the garbage collector may
 * reclaim them under memory pressure, after which get returns null for that key.
 */
package org.sytenia.android.market;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

final class BitmapCache {

	private final HashMap cache = new HashMap();

	Bitmap get(String key) {
		Bitmap result = null;
		if (key != null && cache.containsKey(key)) {
			SoftReference<Bitmap> reference = (SoftReference) cache.get(key);
			result = reference == null ? null : reference.get();
		}
		return result;
	}

	void put(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			cache.put(key, new SoftReference(bitmap));
		}
	}

}
