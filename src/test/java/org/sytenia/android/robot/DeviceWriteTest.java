/*
 * Uses a RobotSession over a TestModel, with no application, to check element lookup and writes
 * directly against the model's arrays.
 */
package org.sytenia.android.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.sytenia.core.Device;

/** The element rules: found by id through the robot handle, an int written to a float element, the on-write hook. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceWriteTest {
	private final TestModel model = new TestModel();
	/**
	 * Built with a null application; only findDevice is used, so no service or binding is needed.
	 */
	private final RobotSession robot = new RobotSession(null, 0, model) {
		@Override
		public int getId() {
			return 900;
		}
	};

	@Test
	public void robotFindsElementsById() {
		assertSame(model.devices[1], robot.findDevice(TestModel.LIGHT));
		// An id that matches no element yields null rather than an error.
		assertNull(robot.findDevice(0x00990002));
	}

	@Test
	public void intWrittenToFloatElementIsConverted() {
		robot.findDevice(TestModel.WHEEL).write(30);
		// The int 30 must land as 30f in the model's float storage.
		assertEquals(30f, model.wheel[0], 0f);
	}

	@Test
	public void writeCallsTheModelsOnWriteHook() {
		Device wheel = robot.findDevice(TestModel.WHEEL);
		wheel.write(5);
		assertSame(wheel, model.written);
	}
}
