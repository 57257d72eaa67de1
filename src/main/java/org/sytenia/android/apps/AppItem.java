/*
 * Launcher entry for one installed activity, holding its launch intent, component, library version
 * and hardware ids. fromResolveInfo builds a new item through AppInfoLoader, and
 * updateFromResolveInfo refreshes an existing item in place with the same steps. bind sets the
 * disabled flag by matching the item's hardware ids against the connected devices. AppsFragment
 * reads the version, disabled flag and ids to decide whether to launch the item. App items never
 * accept drops.
 */
package org.sytenia.android.apps;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import java.util.Iterator;

import org.sytenia.android.dnd.DragEvent;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.compat.HardwareList;

public class AppItem extends ItemInfo {
	/**
	 * Passes a null tint key, so the tint is keyed by the intent's component.
	 */
	protected AppItem(int itemType, Bitmap icon, String title, Intent intent) {
		this(itemType, icon, title, intent, null);
	}

	protected AppItem(int itemType, Bitmap icon, String title, Intent intent, Object tintKey) {
		super(itemType, icon, title);

		this.intent = intent;
		if (intent == null) {
			componentName = null;
		} else {
			componentName = intent.getComponent();
		}

		// The component name becomes the tint key when none is given; with a null intent the key
		// stays null.
		if (tintKey == null) {
			tintKey = componentName;
		}

		setPaint(IconUtils.createTintPaint(tintKey));

	}

	/**
	 * Items built from a ResolveInfo always get item type 2 and the default tint key.
	 */
	private AppItem(Bitmap icon, String title, String version, Intent intent) {
		this(2, icon, title, intent, null);
		this.libraryVersion = version;
	}

	private String label;
	private String libraryVersion;
	private Intent intent;
	private ComponentName componentName;
	private String[] hardwareIds;
	private boolean disabled;

	private static Intent createMainIntent(ComponentName componentName) {
		Intent mainIntent = new Intent("android.intent.action.MAIN");
		mainIntent.setComponent(componentName);
		// Starts the activity in its own task and resets that task if it is brought back to the
		// front, the same way a home screen launch does.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return mainIntent;
	}

	/**
	 * Returns null when resolveInfo, loader, activityInfo, applicationInfo, the activity name or
	 * the package name is null.
	 */
	static AppItem fromResolveInfo(ResolveInfo resolveInfo, AppInfoLoader loader) {
		AppItem appItem = null;

		if (resolveInfo != null && loader != null) {
			ActivityInfo activityInfo = resolveInfo.activityInfo;
			if (activityInfo != null) {
				boolean availability = activityInfo.applicationInfo != null && activityInfo.name != null;
				if (availability) {
					String packageName = activityInfo.applicationInfo.packageName;
					if (packageName != null) {
						String label = loader.getLabel(resolveInfo);
						Bitmap icon = loader.getIcon(resolveInfo);
						ComponentName component = new ComponentName(packageName, activityInfo.name);
						Intent mainIntent = createMainIntent(component);
						String libraryVersion = loader.getLibraryVersion(packageName);
						appItem = new AppItem(icon, label, libraryVersion, mainIntent);
						// Hardware ids are applied after construction because applyHardwareIds
						// needs the item instance.
						loader.applyHardwareIds(appItem, resolveInfo);
					}
				}
			}
		}

		return appItem;
	}

	@Override
	protected void toContentValues(ContentValues values) {
		super.toContentValues(values);

		String intentUri = null;
		if (intent != null) {
			// The intent is stored as its URI string under "_intent"; a null intent stores null.
			intentUri = intent.toUri(0);
		}
		values.put("_intent", intentUri);
	}

	@Override
	protected void bind(HardwareList items) {
		// Disabled without declared hardware ids or when any required id has no matching device
		boolean missingHardware = true;

		// An empty id array skips the loop and leaves the item enabled, while null disables it.
		// Matching is by substring, so an entry "a|b" is satisfied by a device whose model id is
		// "a" or "b". With an empty device list, any entry leaves the item disabled.
		if (hardwareIds != null) {
			missingHardware = false;
			for(String idString : hardwareIds) {
				boolean deviceFound = false;
				Iterator devices = items.iterator();

				while(devices.hasNext()) {
					HardwareItem item = (HardwareItem) devices.next();
					String modelId = item.getModelId();
					if (idString.contains(modelId)) {
						deviceFound = true;
						break;
					}
				}

				// One unmatched entry is enough to disable the item, so the rest are not checked.
				if (!deviceFound) {
					missingHardware = true;
					break;
				}
			}
		}

		// Only bind changes this flag, so an item stays enabled until bind has run once.
		disabled = missingHardware;
	}

	void setHardwareIds(String[] ids) {
		hardwareIds = ids;
	}

	@Override
	protected boolean acceptDrop(DragEvent source) {
		return false;
	}

	protected Intent getIntent() {
		return this.intent;
	}

	ComponentName getComponentName() {
		return componentName;
	}

	@Override
	protected boolean isDisabled() {
		return disabled;
	}

	/**
	 * Uses the same guards as fromResolveInfo and does nothing when any of them fails, so the item
	 * keeps its identity and old values.
	 */
	void updateFromResolveInfo(ResolveInfo resolveInfo, AppInfoLoader loader) {
		if (resolveInfo != null && loader != null) {
			ActivityInfo activityInfo = resolveInfo.activityInfo;
			if (activityInfo != null) {
				boolean availability = activityInfo.applicationInfo != null && activityInfo.name != null;
				if (availability) {
					String packageName = activityInfo.applicationInfo.packageName;
					if (packageName != null) {
						String label = loader.getLabel(resolveInfo);
						this.setTitle(label);
						Bitmap icon = loader.getIcon(resolveInfo);
						this.setIcon(icon);
						ComponentName component = new ComponentName(packageName, activityInfo.name);
						componentName = component;
						intent = createMainIntent(componentName);
						String libraryVersion = loader.getLibraryVersion(packageName);
						this.libraryVersion = libraryVersion;
						// If the activity has no metadata, the previous hardware ids are kept.
						loader.applyHardwareIds(this, resolveInfo);
					}
				}
			}
		}
	}

	@Override
	protected void onDrop(DragEvent source) {
	}

	String getLabel() {
		return label;
	}

	String getLibraryVersion() {
		return libraryVersion;
	}

	String[] getHardwareIds() {
		return hardwareIds;
	}
}
