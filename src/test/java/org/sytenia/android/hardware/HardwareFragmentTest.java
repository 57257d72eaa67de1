/*
 * Drives the robots tab of MainActivity under Robolectric against a StandInRobot that answers BLE
 * connections at A1. Each test writes a saved hardware list of XML rows into the hardware
 * preferences, starts the app through AppHost, opens the robots tab and idles the main looper;
 * only then does the robot advertise, so the row is first seen in its connecting state. The
 * helpers reach the tab's own ListView through its ViewPager page, build rows fresh from the
 * adapter, and poll with waitFor, because connections and preference writes finish some time after
 * the click that caused them.
 */
package org.sytenia.android.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.smartrobot.sytenia.launcher.R;
import org.sytenia.android.AppHost;
import org.sytenia.android.activity.MainActivity;
import org.sytenia.stub.robot.StandInRobot;

/** The robots tab: rows follow the robot, the switch connects, the row menu, the identity tap, help and USB mode. */
@RunWith(RobolectricTestRunner.class)
public class HardwareFragmentTest {
	/**
	 * These three UUIDs are passed to StandInRobot.gatt() and make up the GATT layout that robot
	 * offers.
	 */
	private static final UUID SERVICE = UUID.fromString("00009001-9c80-11e3-a5e2-0800200c9a66");
	private static final UUID CHAR = UUID.fromString("0000900a-9c80-11e3-a5e2-0800200c9a66");
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final String A1 = "00:11:22:33:44:55";
	private static final String A2 = "66:77:88:99:AA:BB";
	/**
	 * One enabled saved row for A1 under the .s component id with firmware 3; the info page later
	 * shows this firmware back as "3".
	 */
	private static final String HAMSTER_S =
			"<Hardware id=\"kr.dalbevio.physical.hamster.s\" address=\"" + A1 + "\" firmware=\"3\" enabled=\"true\" />\r\n";

	/**
	 * Set by startWithList; every view helper reads through it, so the helpers work only after a
	 * start.
	 */
	private ActivityController<MainActivity> main;

	/** A Hamster-S (type 0E) saved by an earlier run under the name Bob; the app is started on the robots tab. */
	private StandInRobot startWithSavedRobot(String more) {
		// The DeviceName row comes first and more is appended after HAMSTER_S, so a caller can add
		// a second robot behind the first.
		return startWithList("<DeviceName address=\"" + A1 + "\" deviceName=\"Bob\" />\r\n" + HAMSTER_S + more);
	}

	/** The app started on the robots tab with this saved robot list; the robot at A1 advertises no name. */
	private StandInRobot startWithList(String list) {
		// The shadow adapter is switched on before the app starts, so the start finds Bluetooth
		// already on.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		// 0x0E is the type code named in the comment above and 3 matches HAMSTER_S's firmware="3".
		StandInRobot robot = new StandInRobot(A1, 0x0E, 3, 0xF138).gatt(SERVICE, CHAR, CCCD, SERVICE, CHAR);
		// commit() writes synchronously, unlike apply(), so the list is stored before
		// AppHost.start() reads the preferences.
		AppHost.app().getSharedPreferences("preferences_hardware_org.smartrobot.sytenia.launcher", Context.MODE_PRIVATE).edit()
				.putString("hardware_list", list).commit();
		main = AppHost.start();
		main.get().findViewById(R.id.button_hardwares).performClick();
		// Runs the main-looper work queued by the click, so the tab and its list exist before the
		// caller reads them.
		AppHost.idle();
		return robot;
	}

	/** The robots tab's own view (other tabs reuse some ids). */
	private View tab() {
		// Starts from button_add, an id this tab owns, and climbs until the parent is the
		// ViewPager; the view reached is that page's root. button_add must sit under the ViewPager
		// for the climb to stop.
		View view = main.get().findViewById(R.id.button_add);
		while (!(view.getParent() instanceof ViewPager)) {
			view = (View) view.getParent();
		}
		return view;
	}

	private ListView list() {
		return (ListView) tab().findViewById(R.id.items);
	}

	private View row(int position) {
		// No convert view is passed, so each call builds a new row from the item's current state;
		// a row fetched before a change does not show it, which is why the tests call row(0)
		// again.
		return list().getAdapter().getView(position, null, list());
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Polls up to 100 rounds: each advances the main looper's clock by 50 ms, running posts that
	 * come due, then sleeps 20 ms of real time so background threads can move on. That allows
	 * about 5 s of looper time; an interrupt ends the wait early. The final check decides the
	 * result, so a condition that turns true in the last round still counts.
	 */
	private static boolean waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		return condition.getAsBoolean();
	}

	private static String savedList() {
		// The empty string default stands for "nothing saved yet"; the tests only search this text
		// with contains.
		return AppHost.app().getSharedPreferences("preferences_hardware_org.smartrobot.sytenia.launcher", Context.MODE_PRIVATE)
				.getString("hardware_list", "");
	}

	/**
	 * Tapping a row opens a dialog whose items list is the row menu; the item whose label equals
	 * the given string resource is clicked and the looper idled. If no label matches, an
	 * AssertionError names the resource id.
	 */
	private void tapRowAndChoose(int position, int label) {
		list().performItemClick(row(position), position, 0);
		AppHost.idle();
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.items);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			View item = items.getAdapter().getView(i, null, items);
			if (((TextView) item.findViewById(R.id.label)).getText().toString().equals(main.get().getString(label))) {
				item.performClick();
				AppHost.idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + label);
	}

	@Test
	public void savedRobotLoadsAndItsRowFollowsTheConnection() {
		StandInRobot robot = startWithSavedRobot("");
		assertEquals(1, list().getAdapter().getCount());
		View row = row(0);
		assertEquals("Bob", text(row, R.id.device_name));
		assertEquals(A1, text(row, R.id.address));
		assertEquals(main.get().getString(R.string.hamster_s_product_name), text(row, R.id.product_name));
		// "0" because A1 is the only enabled robot of its brand, and numbering of a brand starts
		// at 0.
		assertEquals("0", text(row, R.id.index));
		// Before the robot advertises, the row shows its connecting indicator.
		assertEquals(View.VISIBLE, row.findViewById(R.id.connecting).getVisibility());

		robot.advertise();
		assertTrue(robot.waitUntilConnected(5000));
		// The row reaches connected state only after the looper has run, hence waitFor rather than
		// a direct check.
		assertTrue(waitFor(() -> row(0).findViewById(R.id.connected).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, row(0).findViewById(R.id.connecting).getVisibility());

		// Switching the row off disconnects the robot, hides its index and is saved as
		// enabled="false"; the second click below switches it on and it connects again.
		row(0).findViewById(R.id.enable).performClick();
		assertTrue(waitFor(() -> !robot.isConnected()));
		assertEquals(View.GONE, row(0).findViewById(R.id.index).getVisibility());
		assertTrue(waitFor(() -> savedList().contains("enabled=\"false\"")));

		row(0).findViewById(R.id.enable).performClick();
		assertTrue(robot.waitUntilConnected(5000));
	}

	@Test
	public void rowMenuActsOnTheTappedRobot() {
		StandInRobot robot = startWithSavedRobot(
				"<Hardware id=\"kr.dalbevio.physical.hamster\" address=\"" + A2 + "\" firmware=\"1\" enabled=\"true\" />\r\n");
		robot.advertise();
		assertTrue(robot.waitUntilConnected(5000));
		// The test does not rely on row order: s is the position of the A1 item, and 1 - s is
		// A2's.
		int s = list().getAdapter().getItem(0) == AppHost.app().getBluetoothManager().findHardware(A1) ? 0 : 1;

		tapRowAndChoose(s, R.string.menu_info);
		Intent info = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(HardwareInfoActivity.class.getName(), info.getComponent().getClassName());
		HardwareInfoActivity page = Robolectric.buildActivity(HardwareInfoActivity.class, info).setup().get();
		ViewGroup contents = (ViewGroup) page.findViewById(R.id.contents);
		// The last child of contents is the firmware line; its second child holds the value "3"
		// from the saved list.
		ViewGroup firmware = (ViewGroup) contents.getChildAt(contents.getChildCount() - 1);
		assertEquals("3", ((TextView) firmware.getChildAt(1)).getText().toString());
		page.findViewById(R.id.education).performClick();
		Intent link = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// The education link opens the A1 item's own education URL.
		assertEquals(AppHost.app().getBluetoothManager().findHardware(A1).getEducationUrl(), link.getDataString());

		tapRowAndChoose(s, R.string.menu_control);
		// Control starts the control activity of the .s robot's component.
		assertEquals("kr.dalbevio.physical.hamster.control.HamsterSControlActivity",
				shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

		list().performItemClick(row(1 - s), 1 - s, 0);
		AppHost.idle();
		Dialog menu = ShadowDialog.getLatestDialog();
		// The A2 row's menu is titled with the plain product name, so the dialog is built for the
		// row that was tapped.
		assertEquals(main.get().getString(R.string.hamster_product_name), ((TextView) menu.findViewById(R.id.title)).getText().toString());
		tapRowAndChoose(1 - s, R.string.menu_delete);
		// Deleting leaves one row, and the saved list afterwards no longer holds A2's address.
		assertEquals(1, list().getAdapter().getCount());
		assertTrue(waitFor(() -> !savedList().contains(A2)));
	}

	@Test
	public void renamingARobotWhoseNameThePhoneDoesNotKnowSendsAndStoresTheName() {
		// HAMSTER_S alone, with no DeviceName row, so the phone knows no name for A1.
		StandInRobot robot = startWithList(HAMSTER_S);
		robot.advertise();
		assertTrue(robot.waitUntilConnected(5000));
		// The rename begins only once the item's secondary value is 2.
		assertTrue(waitFor(() -> AppHost.app().getBluetoothManager().findHardware(A1).getSecondaryValue() == 2));

		tapRowAndChoose(0, R.string.menu_edit_name);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.name)).setText("Kitchen");
		dialog.findViewById(R.id.button_ok).performClick();
		// The rename counts as sent once any frame the robot received begins with the bytes 0xA0
		// and 7.
		assertTrue(waitFor(() -> robot.getWrittenFrames().stream().anyMatch(f -> f[0] == (byte) 0xA0 && f[1] == 7)));
		// The row shows the new name and the saved list stores it as its deviceName.
		assertEquals("Kitchen", text(row(0), R.id.device_name));
		assertTrue(waitFor(() -> savedList().contains("deviceName=\"Kitchen\"")));
	}

	@Test
	public void identityTapShowsANewPatternOnTheRobotWhileTheTabIsVisible() {
		StandInRobot robot = startWithSavedRobot("");
		robot.advertise();
		assertTrue(robot.waitUntilConnected(5000));
		assertTrue(waitFor(() -> row(0).findViewById(R.id.identity).getVisibility() == View.VISIBLE));
		// The result is ignored: this only lets several frames arrive so that a latest frame
		// exists to compare with.
		waitFor(() -> robot.getWrittenFrames().size() > 5);
		// Bytes 3 to 8 of the latest frame are compared; the end index 9 of copyOfRange is
		// exclusive.
		byte[] before = Arrays.copyOfRange(robot.getLatestWrittenFrame(), 3, 9);
		boolean changed = false;
		// Up to ten taps, since one tap may show the same pattern again; each waits for three more
		// frames before comparing.
		for (int i = 0; i < 10 && !changed; i++) {
			row(0).findViewById(R.id.image).performClick();
			int n = robot.getWrittenFrames().size();
			waitFor(() -> robot.getWrittenFrames().size() > n + 2);
			changed = !Arrays.equals(before, Arrays.copyOfRange(robot.getLatestWrittenFrame(), 3, 9));
		}
		assertTrue(changed);

		byte[] shown = Arrays.copyOfRange(robot.getLatestWrittenFrame(), 3, 9);
		// Switching to the apps tab must change bytes 3 to 8 away from the pattern just shown;
		// Arrays.toString makes a failing compare print readable bytes.
		main.get().findViewById(R.id.button_apps).performClick();
		int n = robot.getWrittenFrames().size();
		waitFor(() -> robot.getWrittenFrames().size() > n + 2);
		assertNotEquals(Arrays.toString(shown), Arrays.toString(Arrays.copyOfRange(robot.getLatestWrittenFrame(), 3, 9)));
	}

	@Test
	public void helpPageOneTimeOverlayAndUsbOnlyMode() {
		startWithSavedRobot("");
		View overlay = tab().findViewById(R.id.help_hardware);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// A single ACTION_DOWN at (1, 1) is enough to dismiss the overlay and reveal button_add.
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals(View.VISIBLE, tab().findViewById(R.id.button_add).getVisibility());
		// Pausing and resuming must not bring the overlay back: it is shown only once.
		main.pause().resume();
		AppHost.idle();
		assertEquals(View.GONE, overlay.getVisibility());

		tab().findViewById(R.id.button_help).performClick();
		Intent help = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(HardwareHelpActivity.class.getName(), help.getComponent().getClassName());
		HardwareHelpActivity page = Robolectric.buildActivity(HardwareHelpActivity.class, help).setup().get();
		page.findViewById(R.id.help_bluetooth_power).performClick();
		// The help page's section toggles open its panel on click.
		assertEquals(View.VISIBLE, page.findViewById(R.id.help_bluetooth_power_panel).getVisibility());

		// USB mode is saved as always_usb_mode; the tab's title switches, its list empties and
		// button_add is hidden.
		tab().findViewById(R.id.button_usb_mode).performClick();
		AppHost.idle();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(AppHost.app()).getBoolean("always_usb_mode", false));
		assertEquals(main.get().getString(R.string.title_usb_mode), text(tab(), R.id.mode));
		assertEquals(0, list().getAdapter().getCount());
		assertEquals(View.GONE, tab().findViewById(R.id.button_add).getVisibility());
	}
}
