package kr.dalbevio.physical.brown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.sytenia.android.robot.RobotRegistry;
import org.sytenia.android.robot.RobotSession;

/** What Brown registers is what its control screen looks up: a session for 528 on Turtle's model under Brown's ids. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BrownModuleTest {
    @Test
    public void registeredSessionHasBrownsElements() {
        BrownModule.register();
        RobotSession robot = RobotRegistry.create(RuntimeEnvironment.getApplication(), 528, 0);
        assertEquals(528, robot.getId());
        assertNotNull(robot.findDevice(0x01000000)); // LeftWheel
        assertNotNull(robot.findDevice(0x01000006)); // Sound
        assertNull(robot.findDevice(0x00900000));    // Turtle's LeftWheel
    }
}
