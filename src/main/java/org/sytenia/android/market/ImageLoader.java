/*
 * Shows images in keyed views. A bitmap already in the memory cache is displayed at once;
 * otherwise a download task is submitted to a five-thread pool and receives this loader with its
 * caches and handler. Each view remembers the last key requested for it, so isStale can tell a
 * reused view from the one a task started for.
 */
package org.sytenia.android.market;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class ImageLoader {

	final FileCache fileCache;
	final BitmapCache memoryCache = new BitmapCache();

	/**
	 * Weak keys let discarded views drop out of the map, and a later load for the same view
	 * overwrites its key.
	 */
	private final Map viewKeys = Collections.synchronizedMap(new WeakHashMap());
	private final ExecutorService executor;
	final Handler handler = new Handler();

	ImageLoader(Context context) {
		fileCache = new FileCache(context, 1);
		executor = Executors.newFixedThreadPool(5);
	}

	void displayBitmap(int position, ImageView view, Bitmap bitmap, BitmapCallback callback) {
		view.setImageBitmap(bitmap);
		if (callback != null) {
			callback.onBitmapLoaded(position, view, bitmap);
		}
	}

	void load(int position, String key, ImageView view, BitmapCallback callback) {
		// A null key, view or callback makes the call do nothing, and any exception while caching
		// or submitting is swallowed.
		if (key != null && view != null && callback != null) {
			try {
				viewKeys.put(view, key);
				Bitmap bitmap = memoryCache.get(key);
				if (bitmap != null) {
					displayBitmap(position, view, bitmap, callback);
				} else {
					executor.submit(new ImageDownloadTask(this, position, key, view, callback));
				}
			} catch (Exception e) {
			}
		}
	}

	// true when the view has since been bound to another key
	boolean isStale(ImageView view, String key) {
		String k = (String) viewKeys.get(view);
		return k == null || !k.equals(key);
	}

}
