/*
 * Each test starts MainActivity through AppHost, and settingsTab switches to the settings tab and
 * idles. open clicks a row, checks which activity class the row started, and builds that activity
 * from the captured intent. quit presses back and confirms the dialog, so a later AppHost.start
 * shows what persisted across runs. texts gathers a view tree's text, so pages are checked by
 * content rather than by child position.
 */
package org.sytenia.android.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.smartrobot.sytenia.launcher.R;
import org.sytenia.android.AppHost;
import org.sytenia.android.activity.MainActivity;
import org.sytenia.android.sound.SoundPlayer;
import org.sytenia.android.status.Theme;

/** The settings tab: the theme picker, the two switches and the version, license, privacy and translation pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

	/**
	 * It returns the same activity, so callers keep one handle across tab switches.
	 */
	private static MainActivity settingsTab(ActivityController<MainActivity> main) {
		main.get().findViewById(R.id.button_settings).performClick();
		AppHost.idle();
		return main.get();
	}

	private static void quit(MainActivity activity) {
		activity.onBackPressed();
		// The confirmation dialog must be showing, or getLatestDialog gives null and the click
		// throws.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
	}

	private static int titleBarColor(Activity activity) {
		// This only works while the title bar background is a ColorDrawable; anything else throws
		// ClassCastException.
		return ((ColorDrawable) activity.findViewById(R.id.titlebar).getBackground()).getColor();
	}

	/**
	 * The tree is walked depth-first, and a TextView ends the walk on its branch. A layout holding
	 * TextViews "A" and "B" yields "A\nB\n"; a view that is neither gives "".
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}

	// Opens a settings page from its row and returns the page that the row starts.
	private static <T extends Activity> T open(MainActivity activity, int row, Class<T> page) {
		activity.findViewById(row).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		// setup runs the page through create, start and resume, so its views are laid out before
		// they are searched.
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	@Test
	public void themePickerChangesTheBarColoursAndKeepsTheChoice() {
		ActivityController<MainActivity> main = AppHost.start();
		MainActivity activity = settingsTab(main);
		// Pausing main while the picker runs and resuming it afterwards lets the colour checks see
		// what main shows when it returns to the front.
		main.pause();
		ThemeSettingActivity picker = open(activity, R.id.theme, ThemeSettingActivity.class);
		GridView themes = (GridView) picker.findViewById(R.id.items);
		// Position 2 is clicked with that child's view and id, as a touch on the grid would pass
		// them.
		themes.performItemClick(themes.getChildAt(2), 2, themes.getItemIdAtPosition(2));
		assertTrue(picker.isFinishing());
		main.resume();

		Theme theme = AppHost.app().getThemeManager().getThemes().get(2);
		assertEquals(theme.getTitleBarColor(), titleBarColor(activity));
		assertEquals(theme.getStatusBarColor(), activity.getWindow().getStatusBarColor());

		quit(activity);
		// A fresh start after quitting shows the same colour, so the choice outlived the activity.
		assertEquals(theme.getTitleBarColor(), titleBarColor(AppHost.start().get()));
	}

	@Test
	public void switchesSetTheConnectionSoundAndBluetoothOnExit() throws Exception {
		MainActivity activity = settingsTab(AppHost.start());
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// The sound switch starts out enabled.
		assertTrue(SoundPlayer.isEnabled());
		activity.findViewById(R.id.connection_sound).performClick();
		assertFalse(SoundPlayer.isEnabled());
		assertFalse(preferences.getBoolean("connection_sound", true));
		activity.findViewById(R.id.bluetooth).performClick();
		// The unchecked preference reads false even though the default passed here is true, which
		// proves the click saved it.
		assertFalse(preferences.getBoolean("bluetooth", true));

		// "Turn off Bluetooth on exit" is off: quitting leaves Bluetooth on.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		quit(activity);
		Thread.sleep(1500);
		assertTrue(adapter.isEnabled());

		// Both switches keep their state for the next start.
		activity = settingsTab(AppHost.start());
		assertFalse(SoundPlayer.isEnabled());
		// The rows are this package's CheckBoxPreference views, read back after a fresh start.
		assertFalse(((CheckBoxPreference) activity.findViewById(R.id.connection_sound)).isChecked());
		assertFalse(((CheckBoxPreference) activity.findViewById(R.id.bluetooth)).isChecked());
	}

	@Test
	public void versionLicensePrivacyAndTranslationPages() {
		MainActivity activity = settingsTab(AppHost.start());
		assertTrue(texts(activity.findViewById(R.id.version)).contains("1.0.0"));

		String license = texts(open(activity, R.id.license, LicenseActivity.class).findViewById(R.id.open_source));
		// The whole gathered text is the failure message, so a miss shows what the page held.
		assertTrue(license, license.contains("Apache License") && license.contains("MIT License"));

		WebView privacy = (WebView) open(activity, R.id.privacy, PrivacyActivity.class).findViewById(R.id.webview);
		// The shadow records the last URL loaded, so this checks the exact page address.
		assertEquals("http://site.example/privacy/org.smartrobot.sytenia.launcher", shadowOf(privacy).getLastLoadedUrl());

		// android.R.id.content is the page's content root, so every text on the page is gathered.
		String translation = texts(open(activity, R.id.translation, TranslationActivity.class).findViewById(android.R.id.content));
		assertTrue(translation, translation.contains("http://site.example/translate/sytenia.zip")
				&& translation.contains("translator@mail.example"));
	}
}
