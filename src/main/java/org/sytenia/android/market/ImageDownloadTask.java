/*
 * Loads the bitmap for one URL off the UI thread and hands it to the loader's handler for display.
 * run applies the loader's staleness test before and after loading, stores a decoded bitmap in the
 * loader's memory cache, then posts a BitmapDisplayTask. Loading first tries the file the loader's
 * file cache maps to the URL, and only downloads into that file when it cannot be decoded.
 */
package org.sytenia.android.market;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class ImageDownloadTask implements Runnable {

	private final int position;
	private final String url;
	private final ImageView view;
	private final BitmapCallback callback;
	/**
	 * One buffer per task, reused by copyStream, whose read length of 1024 matches this size.
	 */
	private final byte[] buffer = new byte[1024];
	final ImageLoader loader;

	ImageDownloadTask(ImageLoader loader, int position, String url, ImageView view, BitmapCallback callback) {
		this.loader = loader;
		this.position = position;
		this.url = url;
		this.view = view;
		this.callback = callback;
	}

	public void run() {
		if (loader.isStale(view, url)) {
			return;
		}
		Bitmap bitmap = downloadBitmap(url);
		if (bitmap == null) {
			return;
		}
		// Caching comes before the second staleness check, so a bitmap fetched for a view that has
		// moved on still fills the memory cache.
		loader.memoryCache.put(url, bitmap);
		if (loader.isStale(view, url)) {
			return;
		}
		loader.handler.post(new BitmapDisplayTask(loader, position, url, view, bitmap, callback));
	}

	private Bitmap downloadBitmap(String url) {
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		Bitmap bitmap = null;
		File file = loader.fileCache.fileFor(url);
		bitmap = decodeFile(file);
		if (bitmap != null) {
			return bitmap;
		}
		// Up to five attempts; an attempt ends the loop only if the saved file decodes, so a
		// download that fails to decode is fetched again into the same file.
		for (int i = 0; i < 5; i++) {
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(30000);
				connection.setInstanceFollowRedirects(true);
				input = connection.getInputStream();
				output = new FileOutputStream(file);
				copyStream(input, output);
				input.close();
				input = null;
				output.close();
				output = null;
				bitmap = decodeFile(file);
			} catch (Exception e) {
				// Deleting the partial file on any error keeps a later decodeFile from reading
				// truncated data.
				if (file != null) {
					file.delete();
				}
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
					}
				}
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
					}
				}
			}
			if (bitmap != null) {
				break;
			}
		}
		return bitmap;
	}

	private void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] b = buffer;
		int read;
		// read returns -1 at end of stream, so the loop copies every chunk, including a final
		// short one.
		while ((read = input.read(b, 0, 1024)) >= 0) {
			output.write(b, 0, read);
		}
	}

	/**
	 * Returns null for a null, missing or unreadable file, or for data BitmapFactory cannot
	 * decode; errors are swallowed.
	 */
	private Bitmap decodeFile(File file) {
		Bitmap bitmap = null;
		if (file != null) {
			InputStream input = null;
			try {
				input = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(input);
			} catch (Exception e) {
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return bitmap;
	}

}
