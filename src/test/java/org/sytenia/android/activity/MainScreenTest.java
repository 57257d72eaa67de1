/*
 * Drives MainActivity through three checks: tab changes by button and by swipe, the progress area
 * when a saved robot needs Bluetooth switched on, and the exit dialog shutting the app down. Each
 * test gets its activity from AppHost.start() and calls AppHost.idle() after an action so queued
 * main-looper work runs before the asserts. The Bluetooth checks poll in bounded loops of up to 60
 * rounds of 50 ms, about 3 s. This gives work that finishes later time to show up, and the assert
 * after each loop catches a timeout.
 */
package org.sytenia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.smartrobot.sytenia.launcher.R;
import org.sytenia.android.AppHost;
import org.sytenia.android.dialog.ExitDialog;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareTypeRegistry;
import org.sytenia.android.requirement.RequirementRegistry;

/** The main screen: its tabs, the progress area, Back and quitting. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Reads, through the Robolectric shadow, the resource id the ImageButton's current drawable
	 * was created from, so the on and off icons can be compared with R.drawable ids; a view that
	 * is not an ImageButton throws ClassCastException.
	 */
	private static int icon(MainActivity activity, int id) {
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String title(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.title)).getText().toString();
	}

	/**
	 * Fakes a right-to-left drag across the pager. It goes down 10 px inside the right edge, then
	 * makes five moves 10 ms apart, each (i*(w-20))/5 further left, then lifts 10 px from the left
	 * edge at 60 ms. For a 480 px pager the x values are 470, 378, 286, 194, 102, 10 and up at 10.
	 * The idle afterwards lets the page change update the title and icons.
	 */
	private static void swipeLeft(ViewPager pager) {
		long t = SystemClock.uptimeMillis();
		int w = pager.getWidth();
		int y = pager.getHeight() / 2;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
		for (int i = 1; i <= 5; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w - 10 - i * (w - 20) / 5, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, y, 0));
		AppHost.idle();
	}

	@Test
	public void tabsFollowTheirButtonsAndSwipesWithTitleAndIcons() {
		MainActivity activity = AppHost.start().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

		// Button, then swipe, then button: each step checks the page index, the title and that the
		// selected tab's icon switches to its _on drawable.
		activity.findViewById(R.id.button_hardwares).performClick();
		AppHost.idle();
		assertEquals(0, pager.getCurrentItem());
		assertEquals("Robots", title(activity));
		assertEquals(R.drawable.ic_titlebar_hardwares_on, icon(activity, R.id.button_hardwares));
		assertEquals(R.drawable.ic_titlebar_apps_off, icon(activity, R.id.button_apps));

		// The same title and icon changes must follow a page change made by touch, not only the
		// ones made by the buttons.
		swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Apps", title(activity));
		assertEquals(R.drawable.ic_titlebar_hardwares_off, icon(activity, R.id.button_hardwares));
		assertEquals(R.drawable.ic_titlebar_apps_on, icon(activity, R.id.button_apps));

		activity.findViewById(R.id.button_settings).performClick();
		AppHost.idle();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Settings", title(activity));
		assertEquals(R.drawable.ic_titlebar_settings_on, icon(activity, R.id.button_settings));
	}

	@Test
	public void savedRobotShowsBluetoothAndConnectionProgress() throws Exception {
		// A robot the user added before, with Bluetooth off: the start turns Bluetooth on and connects.
		ActivityController<MainActivity> first = AppHost.start();
		// The robot is built on the adapter's remote device for this address with the given code,
		// registered and saved, so the next start loads it as a saved robot.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		HardwareItem robot = HardwareTypeRegistry.createDevice(adapter.getRemoteDevice("00:11:22:33:44:55"), 0x0401);
		AppHost.app().getBluetoothManager().registerHardware(robot);
		AppHost.app().getBluetoothManager().saveHardwareList();
		// Back opens the exit dialog and its positive button quits; this is how the first instance
		// is shut down before the restart.
		first.get().onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
		first.pause().stop().destroy();
		// Bluetooth is switched off only after the first activity is destroyed, so it is the
		// second start that has to turn it on.
		shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
		shadowOf(adapter).setEnabled(false);

		MainActivity activity = AppHost.start().get();
		View progress = activity.findViewById(R.id.progress);
		TextView progressTitle = (TextView) activity.findViewById(R.id.progress_title);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.logo_title).getVisibility());
		assertEquals(activity.getString(R.string.title_bluetooth_on), progressTitle.getText().toString());
		String connecting = activity.getString(R.string.title_connecting);
		// Idles the looper each round until the title reads the connecting text; the asserts below
		// fail if that never happens within about 3 s.
		for (int i = 0; i < 60 && !connecting.equals(progressTitle.getText().toString()); i++) {
			Thread.sleep(50);
			AppHost.idle();
		}
		assertTrue(adapter.isEnabled());
		assertEquals(connecting, progressTitle.getText().toString());
		assertEquals(View.VISIBLE, progress.getVisibility());
		// and looks for the robot
		for (int i = 0; i < 60 && shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty(); i++) {
			Thread.sleep(50);
		}
		// The loop above only sleeps and never idles the looper, waiting up to about 3 s; by then
		// exactly one LE scan callback must be registered.
		assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
	}

	@Test
	public void backOpensTheExitDialogAndQuitShutsTheAppDown() throws Exception {
		MainActivity activity = AppHost.start().get();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth starts enabled so the test can see the quit turn it off.
		shadowOf(adapter).setEnabled(true);

		activity.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit instanceof ExitDialog && exit.isShowing());
		exit.findViewById(R.id.button_positive).performClick();

		assertTrue(activity.isFinishing());
		// The last broadcast the application sent must be the connection-state intent with the
		// extra 5, and the requirement registry must be empty after the quit.
		List<Intent> sent = shadowOf(AppHost.app()).getBroadcastIntents();
		Intent state = sent.get(sent.size() - 1);
		assertEquals("org.sytenia.intent.action.CONNECTION_STATE", state.getAction());
		assertEquals(5, state.getIntExtra("org.sytenia.intent.extra.CONNECTION_STATE", 0));
		assertTrue(RequirementRegistry.getAll().isEmpty());
		// "Turn off Bluetooth on exit" is on by default
		for (int i = 0; i < 60 && adapter.isEnabled(); i++) {
			Thread.sleep(50);
		}
		// The adapter is polled for up to about 3 s before this check, so it may be switched off
		// some time after the click returns.
		assertTrue(!adapter.isEnabled());
	}
}
