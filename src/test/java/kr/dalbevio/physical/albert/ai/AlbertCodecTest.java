/*
 * Tests AlbertCodec and AlbertDevice together without the service. In the sensor direction, a
 * 20-byte robot frame goes through codec.wrapData into a sensor packet, AlbertDevice decodes it,
 * and the element inputs are read back by reflection. In the effector direction, element writes
 * are encoded by AlbertDevice and passed to codec.writeRaw, then onIdle runs, and encodeRequest
 * fills a fresh 20-byte frame that the test checks byte by byte.
 */
package kr.dalbevio.physical.albert.ai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.core.Device;

/**
 * Albert AI: a robot frame through AlbertCodec's 76-byte sensor packet to AlbertDevice's elements, and element
 * values through AlbertDevice's 1002-byte effector packet and AlbertCodec to the robot frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlbertCodecTest {
	private final AlbertCodec codec = new AlbertCodec(
			new HardwareItem(AlbertAiRegistrar.PRODUCT_INFO, new AlbertAiRandomLedPanel(), null, 0));
	private final AlbertDevice model = new AlbertDevice();

	/**
	 * Reads Device's protected input array, which holds the values decoded from the robot, as an
	 * int[] or float[].
	 */
	private static Object values(Device device) throws Exception {
		Field input = Device.class.getDeclaredField("input");
		input.setAccessible(true);
		return input.get(device);
	}

	@Test
	public void sensorFrameGivesElementValues() throws Exception {
		byte[] frame = new byte[20];
		frame[0] = 0x10;
		frame[1] = 30;      // left proximity
		frame[2] = 40;      // right proximity
		frame[3] = 0x01;    // light
		frame[4] = 0x02;
		frame[8] = 1;       // acceleration / 64
		frame[9] = 2;
		frame[10] = -3;
		frame[18] = -50;    // signal

		model.decodeSensoryPacket(codec.wrapData(frame));

		assertEquals(-50, ((int[]) values(model.findDevice(AlbertDevice.SignalStrength)))[0]);
		assertEquals(30, ((int[]) values(model.findDevice(AlbertDevice.LeftProximity)))[0]);
		assertEquals(40, ((int[]) values(model.findDevice(AlbertDevice.RightProximity)))[0]);
		// Bytes 3 and 4 are taken high byte first: 0x01 x 256 + 0x02 = 258.
		assertEquals(258, ((int[]) values(model.findDevice(AlbertDevice.Light)))[0]);
		// Bytes 8 to 10 are scaled by 64: 1, 2 and -3 give 64, 128 and -192.
		assertArrayEquals(new int[] { 64, 128, -192 }, (int[]) values(model.findDevice(AlbertDevice.Acceleration)));
	}

	@Test
	public void remoteButtonTypeChangeGivesTheType() throws Exception {
		byte[] frame = new byte[20];
		frame[0] = 0x10;
		// The first wrap sets a baseline, so the change in byte 15 in the second frame is seen as
		// a new value.
		codec.wrapData(frame);
		frame[15] = 0x21;  // button type 2, command 1

		model.decodeSensoryPacket(codec.wrapData(frame));

		// The high nibble of 0x21 gives the button type 2 stored in OidMode.
		assertEquals(2, ((int[]) values(model.findDevice(AlbertDevice.OidMode)))[0]);
	}

	@Test
	public void elementValuesGiveRobotFrame() {
		model.findDevice(AlbertDevice.LeftWheel).write(50);
		model.findDevice(AlbertDevice.RightWheel).write(-50);
		model.findDevice(AlbertDevice.LeftEye).write(new int[] { 255, 63, 0 });
		model.findDevice(AlbertDevice.Sound).write(103);

		codec.writeRaw(model.encodePacket());
		codec.onIdle();
		byte[] frame = new byte[20];
		codec.encodeRequest(frame, null);

		assertEquals(0x10, frame[0]);
		assertEquals(64, frame[1]);         // 50 x 10 x 0.127, rounded
		// The right wheel's -50 gives -64, the mirror of the left wheel's 64.
		assertEquals(-64, frame[2]);
		// Eye channel 255 is stored as the byte -1, so the expected value is cast to byte.
		assertEquals((byte) 255, frame[9]);
		assertEquals(63, frame[10]);
		assertEquals(0, frame[11]);
		assertEquals((byte) 0x91, frame[15]);  // siren 103 = 0x11, with the toggle bit of a new effect
	}
}
