package kr.dalbevio.physical.albert.audio;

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
 * Albert UO: a robot frame through AlbertUoCodec's 51-byte sensor packet to AlbertSytenia's elements, and element
 * values through AlbertSytenia's variable 1008-byte effector packet and AlbertUoCodec to the robot frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlbertSyteniaTest {
	private final AlbertUoCodec codec = new AlbertUoCodec(
			new HardwareItem(AlbertRegistry.infoProvider, new FaceLedMatrix(), null, 0));
	private final AlbertSytenia model = new AlbertSytenia();

	/**
	 * Reads Device's private input array, which holds the element's current values.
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
		frame[15] = 10;     // temperature 24 + 10 / 2
		frame[16] = -50;    // signal
		// Sent once first so that bytes 12 and 14 of the next frame differ from the codec's
		// previous frame.
		codec.wrapData(frame);
		frame[12] = 0x40;   // then a card, id 5: a changed value in the variable part
		frame[14] = 5;

		model.decodeSensoryPacket(codec.wrapData(frame));

		assertEquals(-50, ((int[]) values(model.findDevice(AlbertSytenia.SignalStrength)))[0]);
		assertEquals(30, ((int[]) values(model.findDevice(AlbertSytenia.LeftProximity)))[0]);
		assertEquals(40, ((int[]) values(model.findDevice(AlbertSytenia.RightProximity)))[0]);
		// Bytes 1, 2 and -3 times 64 give 64, 128 and -192.
		assertArrayEquals(new int[] { 64, 128, -192 }, (int[]) values(model.findDevice(AlbertSytenia.Acceleration)));
		// Bytes 3 and 4 read big-endian: 0x0102 = 258.
		assertEquals(258, ((int[]) values(model.findDevice(AlbertSytenia.Light)))[0]);
		assertEquals(29, ((int[]) values(model.findDevice(AlbertSytenia.Temperature)))[0]);
		assertEquals(5, ((int[]) values(model.findDevice(AlbertSytenia.Oid)))[0]);
	}

	@Test
	public void elementValuesGiveRobotFrame() {
		// Written by raw id; the asserts show where each lands: bytes 1 to 2, 3 to 4, 9 to 11 and
		// 16.
		model.findDevice(0x700003).write(50);
		model.findDevice(0x700004).write(-50);
		model.findDevice(0x700005).write(new int[] { 255, 63, 0 });
		model.findDevice(AlbertSytenia.Buzzer).write(440);
		model.findDevice(0x70000A).write(102);

		codec.writeRaw(model.encodePacket());
		codec.onIdle();
		byte[] frame = new byte[20];
		codec.encodeRequest(frame, null);

		assertEquals(0x10, frame[0]);
		// Wheels are 16-bit big-endian with a signed high byte, so -413 reads back from 0xFE,
		// 0x63.
		assertEquals(413, (frame[1] << 8) | (frame[2] & 0xFF));    // 50 x 10 x 0.826, rounded
		assertEquals(-413, (frame[3] << 8) | (frame[4] & 0xFF));
		assertEquals((byte) 255, frame[9]);
		assertEquals(63, frame[10]);
		assertEquals(0, frame[11]);
		assertEquals((byte) 0x91, frame[16]);  // siren 102 = 17, with the toggle bit of a new effect
		// Bytes 17 to 19 as an unsigned 24-bit big-endian number: 440 x 100 = 44000.
		assertEquals(44000, ((frame[17] & 0xFF) << 16) | ((frame[18] & 0xFF) << 8) | (frame[19] & 0xFF));
	}
}
