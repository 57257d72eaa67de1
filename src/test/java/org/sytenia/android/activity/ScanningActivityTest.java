/*
 * Covers adding a robot from the scan screen, with StandInRobot objects advertising through
 * Robolectric's Bluetooth. Of three advertisements only one is listed; the other two each differ
 * in one constructor code. Choosing it finishes the scan, registers the robot with index 2, saves
 * it in the hardware preferences and connects. Two more tests start with the adapter off and check
 * that the scan, or a saved robot, goes on only after STATE_ON. openScan reaches the scan as a
 * user would, and waitFor polls while advancing the main looper.
 */
package org.sytenia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.smartrobot.sytenia.launcher.R;
import org.sytenia.android.AppHost;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.stub.robot.StandInRobot;

/** Add: the add button opens the scan; the robots found are listed; choosing one adds, numbers and saves it. */
@RunWith(RobolectricTestRunner.class)
public class ScanningActivityTest {
	/**
	 * Service and characteristic UUIDs plus the standard BLE Client Characteristic Configuration
	 * descriptor; they are handed to gatt() for robots that must accept a connection.
	 */
	private static final UUID SERVICE = UUID.fromString("00009001-9c80-11e3-a5e2-0800200c9a66");
	private static final UUID CHAR = UUID.fromString("0000900a-9c80-11e3-a5e2-0800200c9a66");
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final String A1 = "00:11:22:33:44:55";

	/**
	 * Set by openScan, or directly by the third test, so the first test can resume the main
	 * activity after the scan closes.
	 */
	private ActivityController<MainActivity> main;

	/**
	 * Opens the robots tab and presses add, then checks that the started intent targets
	 * ScanningActivity. Robolectric only records that intent, so main is paused as the framework
	 * would pause it, and the scan is built from the same intent and set up. Pressing start begins
	 * the scan.
	 */
	private ActivityController<ScanningActivity> openScan() {
		main = AppHost.start();
		main.get().findViewById(R.id.button_hardwares).performClick();
		AppHost.idle();
		main.get().findViewById(R.id.button_add).performClick();
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(ScanningActivity.class.getName(), next.getComponent().getClassName());
		main.pause();
		ActivityController<ScanningActivity> scanning = Robolectric.buildActivity(ScanningActivity.class, next).setup();
		scanning.get().findViewById(R.id.button_start).performClick();
		AppHost.idle();
		return scanning;
	}

	/**
	 * Checks the condition up to 100 times. Each round advances the main looper's clock by 50 ms,
	 * runs what falls due, then sleeps 20 ms for other threads, which is at most 5 s of looper
	 * time. It returns the condition's final value, so a timeout gives false, and an interrupt
	 * ends the wait early.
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

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void foundRobotIsListedChosenNumberedSavedAndConnected() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		// Only this robot has a name and GATT services; the other two reuse its codes except one
		// each, the second and fourth argument.
		StandInRobot robot = new StandInRobot(A1, 0x0E, 0x02, 0xF138).name("HAMSTER").gatt(SERVICE, CHAR, CCCD, SERVICE, CHAR);
		StandInRobot unknownType = new StandInRobot("00:00:00:00:00:30", 0x30, 0x02, 0xF138);
		StandInRobot otherService = new StandInRobot("00:00:00:00:00:06", 0x0E, 0x02, 0x1234);
		ActivityController<ScanningActivity> scanning = openScan();
		ScanningActivity scan = scanning.get();

		robot.advertise();
		unknownType.advertise();
		otherService.advertise();
		AppHost.idle();

		ListView list = (ListView) scan.findViewById(R.id.items);
		// Only the matching advertisement yields a row. The row, built through the adapter, shows
		// the address, the advertised name and the product name string.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(A1, text(row, R.id.address));
		assertEquals("HAMSTER", text(row, R.id.device_name));
		assertEquals(scan.getString(R.string.hamster_s_product_name), text(row, R.id.product_name));
		// Choosing the row finishes the scan. The lifecycle that would follow is then replayed by
		// hand in Android's order: scan paused, main resumed, scan stopped and destroyed.
		list.performItemClick(row, 0, 0);
		AppHost.idle();
		assertTrue(scan.isFinishing());
		scanning.pause();
		main.resume();
		scanning.stop().destroy();
		AppHost.idle();

		HardwareItem added = AppHost.app().getBluetoothManager().findHardware(A1);
		assertNotNull(added);
		assertEquals(2, added.getIndex());
		assertEquals(0, added.getPrimaryValue());
		// The saved list is polled, not read once, until it holds this address with firmware 2.
		assertTrue(waitFor(() -> AppHost.app().getSharedPreferences("preferences_hardware_org.smartrobot.sytenia.launcher",
				Context.MODE_PRIVATE).getString("hardware_list", "").contains("address=\"" + A1 + "\" firmware=\"2\"")));
		// Advertising again lets the app find the now saved robot and connect to it within 5 s.
		robot.advertise();
		assertTrue(robot.waitUntilConnected(5000));
	}

	@Test
	public void withBluetoothOffTheScanTurnsItOnAndWaitsForIt() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
		StandInRobot robot = new StandInRobot(A1, 0x0E, 0x02, 0xF138);
		ScanningActivity scan = openScan().get();
		// With the adapter off, the scan header shows the Bluetooth-on message instead of scanning
		// at once.
		assertEquals(scan.getString(R.string.message_bluetooth_on), text(scan.getWindow().getDecorView(), R.id.header_message));

		// After the adapter reaches STATE_ON, the test sends ACTION_STATE_CHANGED itself and does
		// not rely on one arriving from the adapter; only then is the advertisement listed.
		assertTrue(waitFor(() -> adapter.getState() == BluetoothAdapter.STATE_ON));
		AppHost.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		AppHost.idle();
		robot.advertise();
		AppHost.idle();
		assertEquals(1, ((ListView) scan.findViewById(R.id.items)).getAdapter().getCount());
	}

	@Test
	public void savedRobotConnectsOnceBluetoothComesOn() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
		StandInRobot robot = new StandInRobot(A1, 0x0E, 0x02, 0xF138).gatt(SERVICE, CHAR, CCCD, SERVICE, CHAR);
		// Writes a saved entry straight into the preferences read at start, in the form the first
		// test expects the app to write; commit() makes it synchronous before AppHost.start().
		AppHost.app().getSharedPreferences("preferences_hardware_org.smartrobot.sytenia.launcher", Context.MODE_PRIVATE).edit()
				.putString("hardware_list", "<Hardware id=\"kr.dalbevio.physical.hamster.s\" address=\"" + A1
						+ "\" firmware=\"2\" enabled=\"true\" />\r\n").commit();
		main = AppHost.start();

		assertTrue(waitFor(() -> adapter.getState() == BluetoothAdapter.STATE_ON));
		AppHost.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		AppHost.idle();
		robot.advertise();
		assertTrue(robot.waitUntilConnected(5000));
	}
}
