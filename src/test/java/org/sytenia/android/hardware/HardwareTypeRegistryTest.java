/*
 * Registers two TestRobots under the keys "04" and "0a" and builds an item from the appearance
 * 0x0A17 for a Robolectric remote device. Trace: the high byte 0x0A gives the key "0a" in
 * lower-case hex, the robot with version 522; the low byte 0x17 becomes the index, 23. Appearance
 * 0x0401 passes checkDevice because "04" is registered, while 0x0501 has no registration, so
 * checkDevice is false and createDevice returns null.
 */
package org.sytenia.android.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A BLE advert's appearance picks the robot: high byte = type code (the registry key), low byte = firmware. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HardwareTypeRegistryTest {

    @After
    public void tearDown() {
        HardwareTypeRegistry.clearAll();
    }

    @Test
    public void advertTypeSelectsTheRegisteredRobot() {
        TestRobot hamster = new TestRobot(516, "kr.dalbevio.physical.hamster");
        TestRobot albert = new TestRobot(522, "kr.dalbevio.physical.albert.ai");
        HardwareTypeRegistry.register(hamster.getComponentId(), "04", hamster, hamster);
        HardwareTypeRegistry.register(albert.getComponentId(), "0a", albert, albert);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");

        HardwareItem item = HardwareTypeRegistry.createDevice(device, 0x0A17);

        assertEquals(522, item.getVersion());
        assertEquals(0x17, item.getIndex());
        assertEquals("00:11:22:33:44:55", item.getAddress());
        // An item made from an advert starts with capability 0.
        assertEquals(0, item.getCapability());
        assertTrue(HardwareTypeRegistry.checkDevice(device, 0x0401, 0));
        assertFalse(HardwareTypeRegistry.checkDevice(device, 0x0501, 0));
        assertNull(HardwareTypeRegistry.createDevice(device, 0x0501));
    }
}
