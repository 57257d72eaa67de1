/*
 * Builds the label, icon, library version and hardware id list for a resolved activity, using the
 * context's PackageManager. AppItem calls these methods when it creates or refreshes an item from
 * a ResolveInfo. getIcon falls back to a bitmap of the platform's default activity icon. That
 * bitmap is drawn once, kept in cachedDefaultIcon and shared by every fallback until
 * clearIconCache drops it. getLibraryVersion reads a string resource from the target package's own
 * resources, not from this app's.
 */
package org.sytenia.android.apps;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

final class AppInfoLoader {
	private final Context context;
	private final PackageManager packageManager;

	private Bitmap cachedDefaultIcon;

	AppInfoLoader(Context context) {
		this.context = context;
		this.packageManager = context.getPackageManager();
	}

	private Bitmap createDefaultIcon() {
		Drawable defaultActivityIcon = packageManager.getDefaultActivityIcon();
		int iconWidth = defaultActivityIcon.getIntrinsicWidth();
		// A drawable with no intrinsic size reports -1, and createBitmap rejects sizes of zero or
		// less, so each side is clamped to at least 1; an icon reporting -1 by -1 becomes a 1x1
		// bitmap.
		int widthMax = Math.max(iconWidth, 1);
		int iconHeight = defaultActivityIcon.getIntrinsicHeight();
		int heightMax = Math.max(iconHeight, 1);
		Bitmap.Config config = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = Bitmap.createBitmap(widthMax, heightMax, config);
		Canvas canvas = new Canvas(bitmap);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		defaultActivityIcon.setBounds(0, 0, width, height);
		defaultActivityIcon.draw(canvas);
		// Detaches the bitmap so the canvas keeps no reference to the returned bitmap after
		// drawing.
		canvas.setBitmap(null);
		return bitmap;
	}

	String getLabel(ResolveInfo resolveInfo) {
		String label;
		// A null ResolveInfo gives an empty string rather than null, so callers can pass the
		// result straight to setTitle.
		if (resolveInfo == null) {
			label = "";
		} else {
			CharSequence labelSequence = resolveInfo.loadLabel(packageManager);
			String name;
			// When no label can be loaded, the activity's class name is shown instead.
			if (labelSequence == null) {
				name = resolveInfo.activityInfo.name;
			} else {
				name = labelSequence.toString();
			}
			label = name;
		}
		return label;
	}

	String getLibraryVersion(String packageName) {
		String version;

		if (packageName == null) {
			version = null;
		} else {
			version = null;

			try {
				Resources applicationResources = packageManager.getResourcesForApplication(packageName);
				// getIdentifier returns 0 when the package has no string with this name, so
				// version stays null.
				int versionId = applicationResources.getIdentifier("sytenia_library_version", "string", packageName);
				if (versionId != 0) {
					version = applicationResources.getString(versionId);
				}
			}  catch (Exception e) {
				version = null;
			}
		}

		return version;
	}

	void clearIconCache() {
		cachedDefaultIcon = null;
	}

	void applyHardwareIds(AppItem item, ResolveInfo resolveInfo) {
		if (item != null && resolveInfo != null) {
			ActivityInfo activityInfo = resolveInfo.activityInfo;
			if (activityInfo != null) {
				Bundle metaData = activityInfo.metaData;
				// With no metadata at all the item's current ids are kept; only a bundle that
				// lacks the key resets them to null.
				if (metaData != null) {
					String extra = metaData.getString("org.sytenia.hardware.id");
					if (extra != null) {
						// Each ";"-separated entry is one required piece of hardware, so "a|b;c"
						// becomes ["a|b", "c"]; the "|" alternatives are split later by the
						// consumers.
						String[] ids = extra.split(";");
						item.setHardwareIds(ids);
					} else {
						item.setHardwareIds(null);
					}
				}
			}
		}
	}

	Bitmap getIcon(ResolveInfo resolveInfo) {
		Bitmap iconBitmap;

		if (resolveInfo == null) {
			// The default bitmap is built on first need and then reused until clearIconCache.
			if (cachedDefaultIcon == null) {
				cachedDefaultIcon = createDefaultIcon();
			}
			iconBitmap = cachedDefaultIcon;
		} else {
			Drawable serviceIcon = resolveInfo.loadIcon(packageManager);
			if (serviceIcon == null) {
				if (cachedDefaultIcon == null) {
					cachedDefaultIcon = createDefaultIcon();
				}
				iconBitmap = cachedDefaultIcon;
			} else {
				// A real icon is converted to a bitmap for every call; only the fallback is
				// cached.
				iconBitmap = IconUtils.createIcon(context, serviceIcon);
			}
		}

		return iconBitmap;
	}
}
