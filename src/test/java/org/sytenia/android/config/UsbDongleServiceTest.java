/*
 * Registers one robot type under the key "04" in HardwareTypeRegistry, attaches a Connection that
 * reports a robot of that type at index 3, then starts the app's connection service and inspects
 * the HardwareManager's mode 1 list. The registered factory builds a HardwareItem from the
 * anonymous RequirementItem, and its checker answers isSupported only for "04", so the dongle's
 * type code has to match the registered key for an item to appear. The asserts follow start() with
 * no waiting, so the test expects the list to be filled by the time start() returns. tearDown
 * detaches the connection and clears the registry, so no later test inherits either.
 */
package org.sytenia.android.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.bluetooth.BluetoothDevice;

import dongle.serial.link.Connection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.sytenia.android.application.SyteniaApplication;
import org.sytenia.android.hardware.HardwareChecker;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareManager;
import org.sytenia.android.hardware.HardwareTypeRegistry;
import org.sytenia.android.requirement.RequirementItem;

/** A plugged-in dongle answers the discovery request; its robot lands in the USB list. */
@RunWith(RobolectricTestRunner.class)
public class UsbDongleServiceTest {

	@After
	public void tearDown() {
		Connection.detach();
		HardwareTypeRegistry.clearAll();
	}

	@Test
	public void discoveryLineAddsTheDonglesRobot() {
		final RequirementItem info = new RequirementItem() {
			public int getVersion() { return 516; }
			public String getModelId() { return "kr.dalbevio.physical.hamster"; }
			public String getComponentId() { return "kr.dalbevio.physical.hamster"; }
			public int getProductName() { return 0; }
			public int getEducationName() { return 0; }
			public String getEducationUrl() { return null; }
			public int getManufacturerName() { return 0; }
			public String getManufacturerUrl() { return null; }
			public int getVendorName() { return 0; }
			public String getVendorUrl() { return null; }
			public int getCommType() { return 1; }
			public int getIconRes() { return 0; }
		};
		// checkDevice refuses every BLE device, so the item can only come from the dongle's
		// report, matched through isSupported("04").
		HardwareTypeRegistry.register("kr.dalbevio.physical.hamster", "04",
				(settings, index) -> new HardwareItem(info, null, settings, index),
				new HardwareChecker() {
					public boolean checkDevice(BluetoothDevice device, int capability, int index) { return false; }
					public boolean isSupported(String code) { return "04".equals(code); }
				});
		Connection dongle = new Connection("DONGLE-1");
		dongle.setRobot("Hamster", "04", 3, "665544332211");
		Connection.attach(dongle);

		SyteniaApplication app = (SyteniaApplication) RuntimeEnvironment.getApplication();
		HardwareManager hardware = app.getBluetoothManager();
		// No wait or looper idle follows this call; every check below runs on the state that
		// start() leaves behind.
		app.getConnectionService().start();

		assertEquals(1, hardware.getListByMode(1).size());
		HardwareItem robot = (HardwareItem) hardware.getListByMode(1).get(0);
		// The robot id "665544332211" given to setRobot comes back as 11:22:33:44:55:66: its six
		// byte pairs 66 55 44 33 22 11 in reverse order, joined by colons.
		assertEquals("11:22:33:44:55:66", robot.getAddress());
		// The index 3 passed to setRobot becomes the item's index.
		assertEquals(3, robot.getIndex());
		// assertSame checks identity: the item's connection is a DeviceSettings that wraps the
		// very Connection attached above.
		assertSame(dongle, ((DeviceSettings) robot.getConnection()).getConnection());
		assertEquals("Hamster", hardware.getDeviceName("11:22:33:44:55:66"));
		// The device scanner finds that same item by component id, address and mode 1.
		assertSame(robot, app.getDeviceScanner().findHardware("kr.dalbevio.physical.hamster", "11:22:33:44:55:66", 1));
	}
}
