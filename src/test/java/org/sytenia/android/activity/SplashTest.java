/*
 * Walks SplashActivity through refused runtime permissions. First comes the initial request with
 * code 100 for AppHost.PERMISSIONS. A refusal with the rationale flag set shows a HelpDialog whose
 * button asks again. A refusal without it shows one whose button opens the app's system settings
 * page. Finally the permissions are granted while the splash is paused. Results are delivered by
 * calling onRequestPermissionsResult directly, and each dialog is found as ShadowDialog's latest.
 */
package org.sytenia.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.smartrobot.sytenia.launcher.R;
import org.sytenia.android.AppHost;
import org.sytenia.android.dialog.HelpDialog;

/** The start when the user refuses the permissions: the help dialogs 8 and 9, then the start goes on once granted. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	/**
	 * One result per requested permission, so both arrays are sized for the two entries of
	 * AppHost.PERMISSIONS.
	 */
	private static final int[] REFUSED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
	private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

	@Test
	public void refusedPermissionsOpenTheHelpDialogsAndTheStartGoesOnWhenGranted() {
		ActivityController<MainActivity> main = AppHost.start(false);
		ActivityController<SplashActivity> splash = AppHost.splash(main);
		SplashActivity activity = splash.get();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(100, request.requestCode);
		assertArrayEquals(AppHost.PERMISSIONS, request.requestedPermissions);

		// Refused once: help 8, whose button asks again.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(AppHost.PERMISSIONS[0], true);
		// The rationale flag for the first permission decides which help dialog appears; here it
		// is true.
		activity.onRequestPermissionsResult(100, AppHost.PERMISSIONS, REFUSED);
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help instanceof HelpDialog && help.isShowing());
		help.findViewById(R.id.button_positive).performClick();
		// A different request object than the first one shows that the button asked again.
		assertTrue(!help.isShowing() && shadowOf(activity).getLastRequestedPermission() != request);

		// Refused with "don't ask again": help 9, whose button opens the app's settings page.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(AppHost.PERMISSIONS[0], false);
		activity.onRequestPermissionsResult(100, AppHost.PERMISSIONS, REFUSED);
		help = ShadowDialog.getLatestDialog();
		assertTrue(help instanceof HelpDialog && help.isShowing());
		help.findViewById(R.id.button_positive).performClick();
		// Only the started intent is checked: the settings action with this package's URI; nothing
		// is actually opened.
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		assertEquals("package:" + activity.getPackageName(), settings.getDataString());

		// Granted there: back on the splash the start goes on to the main screen.
		splash.pause();
		// Pausing, granting and resuming mimics the user returning from settings. finishSplash
		// returning true means the start reached the main screen, which has state 16 as in
		// AppStart.
		shadowOf((Application) AppHost.app()).grantPermissions(AppHost.PERMISSIONS);
		splash.resume();
		assertTrue(AppHost.finishSplash(main, splash));
		assertEquals(16, AppHost.app().getStateManager().get());
	}
}
