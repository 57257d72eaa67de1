/*
 * Resolves cache subdirectories for downloads, icons and previews. getCacheDir prefers the
 * external cache when storage is mounted and otherwise uses the internal cache, and getDir creates
 * the named subdirectory under it. Each directory created here gets an empty ".nomedia" file,
 * which tells Android's media scanner to skip it. Any failure returns null, which callers must
 * handle.
 */
package org.sytenia.android.compat;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public final class StorageDirs {

	public static File getDownloadDir (Context context) {
		return getDir(context, "download");
	}

	private static File getDir (Context context, String sub) {
		try {
			File cacheDir = getCacheDir(context);
			if (cacheDir != null) {
				File subDir = new File(cacheDir, sub);
				// The ".nomedia" marker is written only when this call creates the directory.
				if (!subDir.exists()) {
					subDir.mkdirs();
					try {
						new File(subDir, ".nomedia").createNewFile();
					}
					catch (IOException e) {
						// ignore
					}
				}
				return subDir;
			}
		}
		catch (Exception e) {
			// ignore
		}
		return null;
	}

	public static File getIconDir (Context context) {
		return getDir(context, "icon");
	}

	public static File getPreviewDir (Context context) {
		return getDir(context, "preview");
	}

	private static File getCacheDir (Context context) {
		try {
			File cacheDir;
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				cacheDir = context.getExternalCacheDir();
			}
			else {
				cacheDir = null;
			}
			// The external cache can be null even when storage is mounted, so the internal cache
			// is used in that case too.
			if (cacheDir == null) {
				cacheDir = context.getCacheDir();
			}
			if (cacheDir != null) {
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
					try {
						new File(cacheDir, ".nomedia").createNewFile();
					}
					catch (IOException e) {
						// ignore
					}
				}
				return cacheDir;
			}
		}
		catch (Exception e) {
			// ignore
		}
		return null;
	}
}
