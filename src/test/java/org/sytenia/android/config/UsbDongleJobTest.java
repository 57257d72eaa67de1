package org.sytenia.android.config;

import static org.sytenia.android.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import dongle.serial.link.Connection;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sytenia.android.AppHost;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareManager;

/**
 * From the app's start with a dongle plugged in: the app switches to USB mode, its robot (a Hamster) appears in the
 * USB list, the Hamster's ProtocolDriver connects on the robot's first line, answers its lines, and a robot that
 * falls silent ends in the lost state.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbDongleJobTest {

	@After
	public void tearDown() {
		// attach is static, so detaching after each test keeps this dongle out of later tests.
		Connection.detach();
	}

	@Test
	public void theDonglesRobotIsListedConnectedAnsweredAndLostWhenSilent() {
		Connection dongle = new Connection("DONGLE-1");
		dongle.setRobot("Hamster", "04", 3, "665544332211");
		Connection.attach(dongle);

		AppHost.start();
		HardwareManager hardware = AppHost.app().getBluetoothManager();
		// Mode 1 is USB mode, the mode whose list getListByMode(1) returns.
		assertEquals(1, hardware.getMode());
		assertTrue(waitFor(() -> hardware.getListByMode(1).size() == 1));
		HardwareItem robot = (HardwareItem) hardware.getListByMode(1).get(0);
		// The robot id "665544332211" with its bytes reversed.
		assertEquals("11:22:33:44:55:66", robot.getAddress());
		assertEquals(516, robot.getVersion());

		// the dongle streams the robot's lines: the driver, once bound, connects on the first one
		assertTrue(waitFor(() -> {
			dongle.feedData();
			return robot.getSecondaryValue() == 2;
		}));
		dongle.feedData();
		// The reply is one 20-byte frame, the same length as the robot's data.
		assertEquals(20, dongle.getLastFrame().length);

		// No more lines are fed. The silent robot must end in state 3, the lost state.
		assertTrue(waitFor(() -> robot.getSecondaryValue() == 3));
	}
}
