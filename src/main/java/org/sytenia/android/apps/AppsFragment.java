/*
 * Home-screen fragment that hosts the Workspace of app items and folders. onCreate takes the
 * shared managers from the application, and onCreateView wires the workspace to drag, hardware,
 * model-change and theme listeners before starting the launcher model's loader. The locale, mcc
 * and mnc are kept in a private file. When the stored values differ from the current
 * configuration, the model is flagged not loaded and the file is rewritten on a background thread.
 * A tap goes through launchApp, which checks the library version, then the disabled state, and
 * only then launches. Dialogs 5 (folder name), 6 (hardware requirements) and 7 (upgrade) share
 * their data through DialogState.
 */
package org.sytenia.android.apps;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.sytenia.android.activity.DialogMenuFragment;
import org.sytenia.android.activity.MainActivity;
import org.sytenia.android.application.SyteniaApplication;
import org.sytenia.android.dialog.ResultDialog;
import org.sytenia.android.dialog.DialogState;
import org.sytenia.android.dialog.FolderNameDialog;
import org.sytenia.android.dialog.UpgradeDialog;
import org.sytenia.android.dnd.DragController;
import org.sytenia.android.hardware.HardwareManager;
import org.sytenia.android.hardware.RequirementDialog;
import org.sytenia.android.requirement.RequirementRegistry;
import org.sytenia.android.status.Theme;
import org.sytenia.android.status.ThemeListener;
import org.sytenia.android.status.ThemeManager;
import org.sytenia.android.compat.LocaleUtils;
import org.sytenia.android.compat.VersionUtils;
import org.smartrobot.sytenia.launcher.R;

public final class AppsFragment extends DialogMenuFragment implements ThemeListener {
	private static final String LOCALE_CONFIGURATION = "preferences_locale_org.smartrobot.sytenia.launcher";
	/**
	 * Shared by all instances; it stays null until LocaleLoadTask has read the file, and the task
	 * then calls checkLocaleChange again.
	 */
	static LocaleConfig sLocaleConfig = null;

	SyteniaApplication application;
	private HardwareManager bluetoothManager;
	private org.sytenia.android.manager.HardwareManager deviceScanner;
	private ThemeManager themeManager;
	private LauncherModel launcherModel;
	private AppLauncher appLauncher;
	private DialogState dialogState;

	private View background;
	private Workspace workspace;
	private DragController dragController;

	public static AppsFragment newInstance() {
		return new AppsFragment();
	}

	/**
	 * Called twice in the normal flow: first with no cache, which starts the background read, and
	 * then from the task, which does the comparison.
	 */
	final void checkLocaleChange() {
		if (sLocaleConfig == null) {
			try {
				new LocaleLoadTask(this).execute(new Void[0]);
			} catch (Exception e) {
			}
		} else {
			Configuration config = getResources().getConfiguration();
			String locale = sLocaleConfig.locale;
			String configLocale = LocaleUtils.getLocaleString(config);
			int mcc = sLocaleConfig.mcc;
			int configMcc = config.mcc;
			int mnc = sLocaleConfig.mnc;
			int configMnc = config.mnc;
			// A change in any one of the locale string, mcc or mnc counts as a different
			// configuration.
			boolean sameLocale = configLocale.equals(locale) && configMcc == mcc && configMnc == mnc;

			if (!sameLocale) {
				launcherModel.setLoaded(false);
				// The shared cache is updated in place, so later calls compare against the new
				// values.
				sLocaleConfig.locale = configLocale;
				sLocaleConfig.mcc = configMcc;
				sLocaleConfig.mnc = configMnc;

				LocaleConfig localeConfig = sLocaleConfig;
				// The file write runs off the main thread and gets the same shared object.
				LocaleWriteThread localeThread = new LocaleWriteThread(this, "WriteLocaleConfiguration", localeConfig);
				localeThread.start();
			}
		}
	}

	/**
	 * Fills DialogState for dialog 6. Each hardware id entry is split on "|" into alternatives,
	 * and the requirements of every alternative are pooled into one group. For "a|b" and "c", a
	 * group holds the requirements of a and b, and a second group holds those of c. Groups with no
	 * known requirements are dropped, and the dialog opens only if some group remains.
	 */
	private void loadAppGroups(AppItem item) {
		String[] deviceIds = item.getHardwareIds();
		if (deviceIds != null) {
			ArrayList itemGroup = dialogState.getItems();
			// The shared list is reused, so it is cleared first to drop groups left by an earlier
			// item.
			itemGroup.clear();

			for(String idString : deviceIds) {
				String[] deviceIdSet = idString.split("\\|");
				if (deviceIdSet != null) {
					ArrayList group = new ArrayList();
					for(String deviceId : deviceIdSet) {
						ArrayList deviceSpecs = RequirementRegistry.getRequirements(deviceId);
						if (deviceSpecs != null) {
							group.addAll(deviceSpecs);
						}
					}

					if (group.size() > 0) {
						itemGroup.add(group);
					}
				}
			}

			if (itemGroup.size() > 0) {
				// The item is kept so a confirm result from dialog 6 can launch it.
				dialogState.setApp(item);
				showDialog(6);
			}
		}
	}

	private void applyBackground(Theme theme) {
		if (theme != null) {
			background.setBackgroundResource(theme.getBackgroundResId());
			workspace.applyTheme(theme);
		}
	}

	/**
	 * Reads the fields in the order writeLocaleConfig writes them: UTF string, then mcc, then mnc.
	 * A missing file or read error leaves any field not yet read unchanged.
	 */
	static void readLocaleConfig(Context context, LocaleConfig localeConfig) {
		DataInputStream dataInputStream = null;

		try {
			FileInputStream fileInputStream = context.openFileInput(LOCALE_CONFIGURATION);
			dataInputStream = new DataInputStream(fileInputStream);
			localeConfig.locale = dataInputStream.readUTF();
			localeConfig.mcc = dataInputStream.readInt();
			localeConfig.mnc = dataInputStream.readInt();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			if (dataInputStream != null) {
				try {
					dataInputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	static void writeLocaleConfig(Context context, LocaleConfig localeConfig) {
		DataOutputStream dataOutputStream = null;
		try {
			// MODE_PRIVATE replaces any earlier file.
			FileOutputStream fileOutputStream = context.openFileOutput(LOCALE_CONFIGURATION, Context.MODE_PRIVATE);
			dataOutputStream = new DataOutputStream(fileOutputStream);
			dataOutputStream.writeUTF(localeConfig.locale);
			dataOutputStream.writeInt(localeConfig.mcc);
			dataOutputStream.writeInt(localeConfig.mnc);
			dataOutputStream.flush();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			// Drop a partially written file
			File file = context.getFileStreamPath(LOCALE_CONFIGURATION);
			file.delete();
		} finally {
			if (dataOutputStream != null) {
				try {
					dataOutputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Returns the launcher model's own list, not a copy.
	 */
	ArrayList getAppList() {
		return launcherModel.getTitles();
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.apps_fragment, parent, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = createView(inflater, parent);
		// The locale check runs before the loader is started at the end of this method.
		checkLocaleChange();

		background = view.findViewById(R.id.background);
		Workspace workspace = (Workspace) view.findViewById(R.id.workspace);
		this.workspace = workspace;

		MainActivity main = (MainActivity) getActivity();
		dragController = main.getDragController();
		// The workspace is attached before it is registered as a listener, so callbacks reach an
		// initialised workspace.
		workspace.attach(this, dragController, deviceScanner, bluetoothManager);
		applyBackground(themeManager.getTheme());
		bluetoothManager.addModeListener(workspace);
		deviceScanner.setModelChangeListener(workspace);
		themeManager.addListener(this);

		if (savedInstanceState != null) {
			// Runs after the workspace exists, because restoreState hands the bundle to it.
			restoreState(savedInstanceState);
		}

		// Callbacks are set before the loader starts so its results reach this workspace.
		launcherModel.setCallbacks(workspace);
		launcherModel.startLoader();
		return view;
	}

	@Override
	protected void onDialogEvent(int dialogId, int resultCode, Object data) {
		switch(dialogId) {
		case 5:
			// Only result code 2 applies the name, using the folder id and name that showFolder
			// stored.
			if (resultCode == 2) {
				workspace.renameFolder(dialogState.getFolderId(), dialogState.getSelectedName());
			}
			break;
		case 6:
			if (resultCode == 1) {
				AppItem item = dialogState.getApp();
				if (item != null) {
					// The pending app is cleared before launching so the same item is not launched
					// again later.
					dialogState.setApp(null);
					Activity activity = getActivity();
					Intent intent = item.getIntent();
					appLauncher.startAppActivity(activity, intent);
				}
			}
			break;
		}
	}

	void uninstallApp(AppItem item) {
		// Items that are not removable, and items with no component, are ignored.
		if (item != null && item.isRemovable()) {
			ComponentName component = item.getComponentName();
			if (component != null) {
				try {
					String packageName = component.getPackageName();
					// ACTION_DELETE takes a "package:" URI naming the package to uninstall; if
					// starting it fails, the exception is swallowed.
					String packageString = "package:" + packageName;
					Uri uri = Uri.parse(packageString);
					Intent intent = new Intent("android.intent.action.DELETE", uri);
					Activity activity = getActivity();
					activity.startActivity(intent);
				} catch (Exception e) {
				}
			}
		}
	}

	void launchApp(AppItem item, View view) {
		if (item != null && view != null) {
			Activity activity = getActivity();
			if (activity != null) {
				Intent intent = item.getIntent();
				if (intent != null) {
					int[] location = new int[2];
					view.getLocationOnScreen(location);
					int x = location[0];
					int y = location[1];
					// Gives the launched activity the tapped view's screen rectangle; a view at
					// (100, 200) sized 80x90 gives Rect(100, 200, 180, 290).
					Rect rect = new Rect(x, y, x + view.getWidth(), y + view.getHeight());
					intent.setSourceBounds(rect);

					String itemVersion = item.getLibraryVersion();
					String robidoVersion = VersionUtils.getVersionName(activity);
					int rvComparison = VersionUtils.compareMajorMinor(itemVersion, robidoVersion);
					// A positive comparison of the item's library version against this app's
					// version name opens the upgrade dialog (7) instead of launching.
					if (rvComparison > 0) {
						dialogState.setMessage(getString(R.string.title_help));
						dialogState.setSummary(getString(R.string.help_message_version_requirements));
						dialogState.setStatus(4);
						showDialog(7);
					} else {
						if (item.isDisabled()) {
							// A disabled item opens the requirements dialog; if none of its
							// hardware ids has known requirements, the tap does nothing.
							loadAppGroups(item);
						} else {
							appLauncher.startAppActivity(activity, intent);
							item.attachWorkspace(workspace);
						}
					}
				}
			}
		}
	}

	void showFolder(FolderInfo info) {
		showFolder(info, null);
	}

	void showFolder(FolderInfo info, ArrayList selectionTargets) {
		if (info != null) {
			if (selectionTargets == null) {
				selectionTargets = getAppList();
			}

			// The folder id and current title are stored so the dialog 5 result can rename the
			// right folder.
			dialogState.setFolderId(info.getItemId());
			String title = info.getTitle();
			dialogState.setSelectedName(title);
			ArrayList targets = launcherModel.getTitles();
			dialogState.selectItems(targets, title);
			this.showDialog(5);
		}
	}

	@Override
	public void onThemeChanged(Theme theme) {
		applyBackground(theme);
	}

	@Override
	protected ResultDialog createDialog(int dialogId) {
		ResultDialog dialog = null;

		switch(dialogId) {
		case 5:
			Activity activity = this.getActivity();
			dialog = FolderNameDialog.create(activity, dialogId);
			break;
		case 6:
			Activity context = this.getActivity();
			// Reads the groups when the dialog is created, so loadAppGroups must fill them before
			// showDialog(6).
			ArrayList itemGroup = dialogState.getItems();
			dialog = RequirementDialog.create(context, dialogId, itemGroup);
			break;
		case 7:
			Activity activity2 = this.getActivity();
			String message = dialogState.getMessage();
			String summary = dialogState.getSummary();
			UpgradeDialog upgradeDialog = UpgradeDialog.create(activity2, dialogId, message, summary);
			InstallListener listener = new InstallListener(this, activity2);
			upgradeDialog.setListener(listener);
			dialog = upgradeDialog;
		}

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Activity activity = this.getActivity();
		// The cast requires SyteniaApplication as the application class; otherwise it throws
		// ClassCastException.
		SyteniaApplication application = (SyteniaApplication) activity.getApplication();
		this.application = application;
		this.dialogState = application.getDialogState();
		this.deviceScanner = application.getDeviceScanner();
		this.bluetoothManager = application.getBluetoothManager();
		this.themeManager = application.getThemeManager();
		this.launcherModel = application.getPackageReceiver();
		this.appLauncher = application.getAppLauncher();
	}

	@Override
	protected void onDialogCancelled(int dialogId) {
		if (dialogId == 6) {
			// Cancelling dialog 6 clears the pending app so a later event cannot launch it.
			dialogState.setApp(null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		workspace.saveState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Null until onCreateView has run.
		if (dragController != null) {
			dragController.reset();
		}
	}

	@Override
	protected void restoreState(Bundle state) {
		// The workspace gets the bundle before the superclass restores, and the workspace must
		// already exist.
		workspace.setPendingState(state);
		super.restoreState(state);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the listeners that onCreateView registered, so the managers stop referring to
		// the destroyed workspace.
		bluetoothManager.removeModeListener(workspace);
		deviceScanner.setModelChangeListener(null);
		themeManager.removeListener(this);
	}
}
