/*
 * Runs the upgrade path against an UpdateServer started fresh for each test. The sytenia.server
 * property points at it, and CompatUtils' cached text is cleared before and after each test so
 * nothing fetched from one server carries into the next. offer waits until the version code has
 * been stored before building the splash. One test checks the form sent to the version page and
 * the offer's text. The other presses the upgrade button and follows the download to the install
 * intent.
 */
package org.sytenia.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.smartrobot.sytenia.launcher.R;
import org.sytenia.android.AppHost;
import org.sytenia.android.compat.CompatUtils;
import org.sytenia.android.dialog.UpgradeDialog;
import org.sytenia.stub.server.UpdateServer;

/**
 * The launcher's upgrade against the stand-in update server (stubs/data/version.properties: 1.0.1, code 2; the
 * installed app is 1.0.0, code 1): the version check, the offer at the start, the download with its SHA-1 check.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	/** The loopback address the build gives the tests (pom.xml), put back after the stand-in. */
	private static final String BUILD_SERVER = System.getProperty("sytenia.server");
	private UpdateServer server;

	@Before
	public void startServer() throws Exception {
		server = UpdateServer.start(0);
		// Must be set before AppHost.start() so the version check goes to this server.
		System.setProperty("sytenia.server", server.getBaseUrl());
		CompatUtils.clearCachedText();
	}

	@After
	public void stopServer() {
		server.stop();
		// Puts back the build's server and clears the cache again, so later test classes see the
		// build's server.
		System.setProperty("sytenia.server", BUILD_SERVER);
		CompatUtils.clearCachedText();
	}

	// The main screen's version check has answered; the splash then offers the upgrade.
	private ActivityController<SplashActivity> offer(ActivityController<MainActivity> main) throws Exception {
		Context app = AppHost.app();
		// Polls up to 100 × 50 ms, about 5 s. A value of -1 means nothing is stored yet, and the
		// splash is built afterwards either way.
		for (int i = 0; i < 100 && PreferenceManager.getDefaultSharedPreferences(app).getInt("version_code", -1) < 0; i++) {
			Thread.sleep(50);
		}
		return AppHost.splash(main);
	}

	@Test
	public void newerServerVersionIsOfferedAtTheStart() throws Exception {
		// The country "kr" must reach the server upper-cased as cou=KR, sent after the SDK level.
		shadowOf((TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("kr");
		shadowOf(AppHost.app()).grantPermissions(AppHost.PERMISSIONS);
		ActivityController<SplashActivity> splash = offer(AppHost.start(false));

		assertEquals("sdk=" + Build.VERSION.SDK_INT + "&cou=KR", server.lastForm("/sytenia/version/version.jsp"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof UpgradeDialog && dialog.isShowing());
		String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
		assertTrue(message, message.contains("1.0.1"));
	}

	@Test
	public void upgradeDownloadsTheApkChecksItAndHandsItToTheInstaller() throws Exception {
		shadowOf(AppHost.app()).grantPermissions(AppHost.PERMISSIONS);
		ActivityController<SplashActivity> splash = offer(AppHost.start(false));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The progress bar is looked up before the click, because the dialog is dismissed once the
		// download is done.
		ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progress);
		dialog.findViewById(R.id.button_positive).performClick();

		Intent install = null;
		// Each round idles the looper, checks for a started activity and sleeps 50 ms. After 100
		// rounds install stays null and the next assert throws.
		for (int i = 0; i < 100 && install == null; i++) {
			AppHost.idle();
			install = shadowOf(splash.get()).getNextStartedActivity();
			Thread.sleep(50);
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Uri.parse(install.getDataString()).getPath());
		// The install intent's data is a file URI, and its bytes must match the APK on disk
		// exactly.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/version-1.0.1.apk").toPath()), Files.readAllBytes(apk.toPath()));
		assertEquals(100, progress.getProgress());
		assertTrue(!dialog.isShowing());
	}
}
