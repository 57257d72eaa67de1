package kr.dalbevio.physical.hamster;

import static org.sytenia.android.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.smartrobot.sytenia.launcher.R;
import org.sytenia.android.AppHost;
import org.sytenia.android.activity.MainActivity;
import org.sytenia.android.activity.ScanningActivity;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.stub.robot.StandInRobot;

/**
 * A Hamster run as a user runs it: the app is started, the stand-in robot is added from the robots tab (scan, choose),
 * switched on (it advertises, the app connects), and its row menu opens the module's screens.
 */
public final class HamsterRun {
	public static final String ADDRESS = "00:11:22:33:44:55";
	public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public final StandInRobot robot;
	public final ActivityController<MainActivity> main;
	public final HardwareItem item;

	/** The robot advertises typeCode and offers the GATT layout of the module's driver; frame is what it notifies. */
	public HamsterRun(int typeCode, UUID service, UUID notifyChar, UUID writeService, UUID writeChar, byte[] frame) {
		// The adapter is put in the on state before the app starts, so the scan and connection
		// below run against an enabled adapter.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		robot = new StandInRobot(ADDRESS, typeCode, 1, 0xF138).name("HAMSTER").gatt(service, notifyChar, CCCD, writeService, writeChar);
		robot.setFrame(frame);
		main = AppHost.start();
		main.get().findViewById(R.id.button_hardwares).performClick();
		AppHost.idle();
		main.get().findViewById(R.id.button_add).performClick();
		// Robolectric starts no activity by itself: main is paused and the scanning screen is
		// built from the intent it sent.
		main.pause();
		ActivityController<ScanningActivity> scanning = Robolectric.buildActivity(ScanningActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup();
		scanning.get().findViewById(R.id.button_start).performClick();
		AppHost.idle();
		// The robot advertises only once the scan is running, so this advertisement is the one
		// found.
		robot.advertise();
		AppHost.idle();
		ListView found = (ListView) scanning.get().findViewById(R.id.items);
		// Row 0 is the only robot found.
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		AppHost.idle();
		// The scanning screen is left in Android's order: it pauses, main resumes, then it stops
		// and is destroyed.
		scanning.pause();
		main.resume();
		scanning.stop().destroy();
		AppHost.idle();
		// A second advertisement after the robot is added; this is the one the app connects on.
		robot.advertise();
		assertTrue(robot.waitUntilConnected(5000));
		item = AppHost.app().getBluetoothManager().findHardware(ADDRESS);
		// Screens are opened only after the item's secondary value reaches 2.
		assertTrue(waitFor(() -> item.getSecondaryValue() == 2));
	}

	/** Taps the robot's row and chooses the menu item with this label. */
	public void choose(int label) {
		ListView list = list();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AppHost.idle();
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.items);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			View row = items.getAdapter().getView(i, null, items);
			if (((TextView) row.findViewById(R.id.label)).getText().toString().equals(items.getContext().getString(label))) {
				row.performClick();	// the menu's rows take clicks themselves
				AppHost.idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + label);
	}

	/** The robots tab's list (the apps tab has its own "items"). */
	public ListView list() {
		View tab = main.get().findViewById(R.id.button_add);
		// Climbs from the add button to the first ancestor holding an "items" ListView, which is
		// the robots tab; the search must start inside that tab.
		while (!(tab.findViewById(R.id.items) instanceof ListView)) {
			tab = (View) tab.getParent();
		}
		return (ListView) tab.findViewById(R.id.items);
	}

	/** Chooses the menu item and returns the screen it starts, resumed over the (paused) main screen. */
	public <T extends Activity> T open(int label, Class<T> type) {
		choose(label);
		// Main is paused before its started intent is taken, as when a screen covers it.
		main.pause();
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		// Fails if the menu item started a different screen.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	public static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	/** The last frame the app wrote to the robot. */
	public byte[] last() {
		byte[] frame = robot.getLatestWrittenFrame();
		// Twenty zero bytes before anything is written, so callers index the frame without a null
		// check.
		return frame != null ? frame : new byte[20];
	}
}
