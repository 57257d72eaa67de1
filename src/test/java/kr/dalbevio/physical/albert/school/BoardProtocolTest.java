/*
 * Exercises BoardProtocol together with AlbertSchoolRobot, with no connection. One test wraps a
 * hand-built 20-byte frame, decodes it into the model's devices, and reads the values back from
 * Device's private input array. The other writes effector values, then passes the model's packet
 * through writeRaw and onIdle into the frame that encodeRequest fills. It checks bytes 2 to 9 of
 * that frame.
 */
package kr.dalbevio.physical.albert.school;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.core.Device;

/**
 * Albert School: a robot frame (Hamster's layout) through BoardProtocol's sensor packet to AlbertSchoolRobot's
 * elements, and the control screen's element values through AlbertSchoolRobot's effector packet and BoardProtocol
 * to the robot frame.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardProtocolTest {
	/**
	 * JUnit builds a new instance per test method, so each test gets its own codec and model with
	 * no carried-over values.
	 */
	private final BoardProtocol codec = new BoardProtocol(new HardwareItem(DeviceRegistrar.PRODUCT_INFO, new AlbertSchoolIcon(), null, 0));
	private final AlbertSchoolRobot model = new AlbertSchoolRobot();

	/**
	 * Reflection reads element 0 of the private int[] input that decoding fills.
	 */
	private static int value(Device device) throws Exception {
		Field input = Device.class.getDeclaredField("input");
		input.setAccessible(true);
		return ((int[]) input.get(device))[0];
	}

	@Test
	public void sensorFrameGivesElementValues() throws Exception {
		byte[] frame = new byte[20];
		frame[2] = 0x10;
		// Frame bytes are signed, so -60 decodes as -60, not 196.
		frame[3] = -60;     // signal
		frame[4] = 11;      // proximity
		frame[5] = 12;
		frame[6] = 13;      // floor
		frame[7] = 14;
		frame[8] = 0x01;    // acceleration x
		frame[9] = 0x02;
		frame[14] = 0;      // 15 and 16 hold the light
		frame[15] = 0x01;
		frame[16] = 0x02;
		frame[17] = 21;     // inputs
		frame[18] = 22;

		model.decodeSensoryPacket(codec.wrapData(frame));

		assertEquals(-60, value(model.findDevice(AlbertSchoolRobot.SignalStrength)));
		assertEquals(11, value(model.findDevice(AlbertSchoolRobot.LeftProximity)));
		assertEquals(14, value(model.findDevice(AlbertSchoolRobot.RightFloor)));
		// Bytes 8 and 9 are read big-endian: 0x01 × 256 + 0x02 = 258; the light pair in bytes 15
		// and 16 gives the same.
		assertEquals(258, value(model.findDevice(AlbertSchoolRobot.Acceleration)));
		assertEquals(258, value(model.findDevice(AlbertSchoolRobot.Light)));
		assertEquals(22, value(model.findDevice(AlbertSchoolRobot.InputB)));
	}

	@Test
	public void elementValuesGiveRobotFrame() {
		// The values 50 and -50 land in bytes 3 and 4, 4 and 6 in bytes 5 and 6, and 440 becomes
		// 44000 (0x00ABE0) in bytes 7 to 9.
		model.findDevice(0x500003).write(50);
		model.findDevice(0x500004).write(-50);
		model.findDevice(0x500005).write(440);
		model.findDevice(0x500007).write(4);
		model.findDevice(0x500008).write(6);

		codec.writeRaw(model.encodePacket());
		codec.onIdle();
		byte[] frame = new byte[20];
		// The frame is read only after the packet has gone through writeRaw and then onIdle.
		codec.encodeRequest(frame, null);

		assertArrayEquals(new byte[] { 0x10, 50, -50, 4, 6, 0x00, (byte) 0xAB, (byte) 0xE0 },
				new byte[] { frame[2], frame[3], frame[4], frame[5], frame[6], frame[7], frame[8], frame[9] });
	}
}
