/*
 * Registers two robot types, adds four items to the app's HardwareManager, calls
 * reindexHardware(0) and reads each primary value. Trace: h1 and h2 are the enabled items of the
 * first type in list order, so they get 0 and 1; t1 is alone of its type and gets 0; off is
 * disabled and keeps the 7 set before. The turtle item sitting between the two hamster items does
 * not break their count.
 */
package org.sytenia.android.hardware;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sytenia.android.AppHost;

/** The index shown on a row numbers the enabled robots of one brand in list order; each brand counts from 0. */
@RunWith(RobolectricTestRunner.class)
public class HardwareNumberingTest {

    @After
    public void tearDown() {
        HardwareTypeRegistry.clearAll();
    }

    @Test
    public void enabledRobotsOfOneBrandAreNumberedInOrder() {
        TestRobot hamster = new TestRobot(516, "kr.dalbevio.physical.hamster");
        TestRobot turtle = new TestRobot(521, "kr.dalbevio.physical.turtle");
        HardwareTypeRegistry.register(hamster.getComponentId(), "04", hamster, hamster);
        HardwareTypeRegistry.register(turtle.getComponentId(), "09", turtle, turtle);
        HardwareManager robots = AppHost.app().getBluetoothManager();
        HardwareItem h1 = HardwareTypeRegistry.createDevice(hamster.getComponentId(), "00:00:00:00:00:01", 1);
        // Every item is created with index 1, so the numbers checked below come from reindexing,
        // not from creation.
        HardwareItem off = HardwareTypeRegistry.createDevice(hamster.getComponentId(), "00:00:00:00:00:02", 1);
        HardwareItem t1 = HardwareTypeRegistry.createDevice(turtle.getComponentId(), "00:00:00:00:00:03", 1);
        HardwareItem h2 = HardwareTypeRegistry.createDevice(hamster.getComponentId(), "00:00:00:00:00:04", 1);
        off.setEnabled(false);
        // Set before reindexing: an unchanged 7 afterwards shows disabled items are skipped.
        off.setPrimaryValue(7);
        robots.registerHardware(h1);
        robots.registerHardware(off);
        robots.registerHardware(t1);
        robots.registerHardware(h2);

        robots.reindexHardware(0);

        assertEquals(0, h1.getPrimaryValue());
        assertEquals(1, h2.getPrimaryValue());
        assertEquals(0, t1.getPrimaryValue());
        assertEquals(7, off.getPrimaryValue());
    }
}
