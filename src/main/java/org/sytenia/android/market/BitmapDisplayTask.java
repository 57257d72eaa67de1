/*
 * Runnable that shows an already loaded bitmap in an ImageView, doing nothing when the loader
 * reports the view stale for this URL.
 */
package org.sytenia.android.market;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class BitmapDisplayTask implements Runnable {

	final ImageLoader loader;

	private final int position;
	private final String url;
	private final ImageView view;
	private final Bitmap bitmap;
	private final BitmapCallback callback;

	BitmapDisplayTask(ImageLoader loader, int position, String url, ImageView view, Bitmap bitmap, BitmapCallback callback) {
		this.loader = loader;
		this.position = position;
		this.url = url;
		this.view = view;
		this.bitmap = bitmap;
		this.callback = callback;
	}

	public void run() {
		// The check is repeated at run time because time passes between posting this task and
		// running it.
		if (loader.isStale(view, url)) {
			return;
		}
		// A null bitmap leaves the view untouched.
		if (bitmap != null) {
			loader.displayBitmap(position, view, bitmap, callback);
		}
	}
}
