/*
 * Saves two HardwareItems, one device name and one model code with HardwareSaveTask, then reads
 * them back into fresh containers with HardwareLoadTask.loadHardware and compares field by field.
 * TestRobot is registered under "04" first, because HardwareTypeRegistry.createDevice builds items
 * by component id from that registration; tearDown clears the registry again. run() is called
 * directly on the test thread, so the save has finished before the load begins.
 */
package org.sytenia.android.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The hardware list is saved as XML in the preferences and read back as the same robots, names and models. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HardwareListXmlTest {

    @After
    public void tearDown() {
        HardwareTypeRegistry.clearAll();
    }

    @Test
    public void savedListLoadsBackTheSameRobots() {
        Context context = RuntimeEnvironment.getApplication();
        TestRobot robot = new TestRobot(516, "kr.dalbevio.physical.hamster");
        HardwareTypeRegistry.register(robot.getComponentId(), "04", robot, robot);

        DeviceNameRegistry names = new DeviceNameRegistry();
        MyHardwareSet models = new MyHardwareSet();
        HardwareList list = new HardwareList();
        // The last argument becomes the item's index: 7 here and 12 for the second, both checked
        // after loading.
        HardwareItem first = HardwareTypeRegistry.createDevice(robot.getComponentId(), "00:11:22:33:44:55", 7);
        HardwareItem second = HardwareTypeRegistry.createDevice(robot.getComponentId(), "66:77:88:99:AA:BB", 12);
        // Only the second item is disabled, so the enabled flag must round-trip in both states.
        second.setEnabled(false);
        list.add(first);
        list.add(second);
        // The name holds an ampersand, quotes and angle brackets, which XML text has to escape;
        // getting it back unchanged shows the escaping round-trips.
        names.put("00:11:22:33:44:55", "R&D \"<1>\"");
        // The first item's model code, TestRobot's version 516, is what getValue() returns as
        // "516" after loading.
        models.add(first.getModelCode());

        new HardwareSaveTask(context, names, models, list).run();

        DeviceNameRegistry loadedNames = new DeviceNameRegistry();
        MyHardwareSet loadedModels = new MyHardwareSet();
        HardwareList loaded = new HardwareList();
        // loadHardware returns an Object, cast to Boolean; true here reports a successful load
        // into the given containers.
        assertTrue((Boolean) new HardwareLoadTask(context, null)
                .loadHardware(loadedNames, loadedModels, loaded, new UsbHardwareList()));

        assertEquals(2, loaded.getList().size());
        HardwareItem a = loaded.findByAddress("00:11:22:33:44:55");
        HardwareItem b = loaded.findByAddress("66:77:88:99:AA:BB");
        assertEquals("kr.dalbevio.physical.hamster", a.getComponentId());
        assertEquals(7, a.getIndex());
        assertTrue(a.isEnabled());
        assertEquals(12, b.getIndex());
        assertFalse(b.isEnabled());
        assertEquals("R&D \"<1>\"", loadedNames.lookup("00:11:22:33:44:55"));
        assertEquals("516", loadedModels.getValue());
    }
}
