package kr.dalbevio.physical.hamster.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.core.Device;

/**
 * Hamster-S's codec with its model: the 20-byte frame for the values the app writes to the elements, the name frames,
 * and the element values for a frame the robot sends.
 */
@RunWith(RobolectricTestRunner.class)
public class HamsterCodecTest {
	private final HamsterDevice model = new HamsterDevice();
	private final HamsterCodec codec = new HamsterCodec(new HardwareItem(Registrar.productInfo, new LedMatrixDisplay(), null, 0));

	@Test
	public void elementValuesMakeTheFrame() {
		model.findDevice(0x400000).write(50);						// LeftWheel
		model.findDevice(0x400001).write(-50);						// RightWheel
		// 255 goes out as the signed byte -1.
		model.findDevice(0xE00100).write(new int[] { 255, 63, 0 });	// LeftRgb
		model.findDevice(0xE00101).write(new int[] { 63, 0, 255 });	// RightRgb
		// 103 goes out in byte 19 as 0x8A: 10 in the low seven bits, with the toggle bit 0x80 set.
		model.findDevice(0xE00103).write(103);						// Sound: siren
		assertArrayEquals(new byte[] { 0x10, 50, -50, -1, 63, 0, 63, 0, -1, 0, 0, 0, 0, 0x54, 0x40, 0, 0, 0, 0, (byte) 0x8A }, frame());

		// A new sound flips bit 0x80, so sound 1 appears as plain 0x01.
		model.findDevice(0xE00103).write(1);						// Sound: beep, the toggle bit flips
		assertEquals((byte) 0x01, frame()[19]);
		// Bytes 18 and 19, 0x02 0x00, together are 512.
		model.findDevice(0xE00103).write(0);						// no sound: the buzzer field, 0 Hz + 512
		byte[] frame = frame();
		assertArrayEquals(new byte[] { 0x02, 0x00 }, new byte[] { frame[18], frame[19] });
	}

	@Test
	public void nameGoesOutInItsOwnFrame() {
		byte[] name = "NewHamsterName-12345".getBytes();
		// All twenty bytes are passed in; the frame has room for only 18.
		codec.sendValue(1, name.length, 0f, name, null);
		// The frame after sendValue is skipped: encodeRequest writes nothing and returns 0.
		assertEquals(0, codec.encodeRequest(new byte[20], null));	// one frame skipped
		byte[] frame = new byte[20];
		assertEquals(20, codec.encodeRequest(frame, null));
		assertEquals((byte) 0xA0, frame[0]);
		// 18 is the 20 bytes less the header and the length byte.
		assertEquals(18, frame[1]);									// cut to the payload
		assertEquals("NewHamsterName-123", new String(frame, 2, 18));
		// A second skipped frame follows the name frame before control frames resume.
		assertEquals(0, codec.encodeRequest(new byte[20], null));
		assertEquals(20, codec.encodeRequest(frame, null));			// then the control frames again
		assertEquals(0x10, frame[0]);
	}

	@Test
	public void frameMakesTheElementValues() throws Exception {
		// pulse count 0x0102, proximity L/R, light 0x012C, floor L/R, acceleration (lying flat), inputs A/B, status,
		// signal, flags (light frame)
		byte[] rx = { 0x10, 1, 2, 10, 20, 0x01, 0x2C, 30, 40, 0, 0, 0, 0, 0x40, 0, 7, 8, 0, -60, 0 };
		assertEquals(true, model.decodeSensoryPacket(codec.wrapData(rx)));
		assertArrayEquals(new int[] { -60 }, in(0x400010));		// SignalStrength
		assertArrayEquals(new int[] { 10 }, in(0x400011));		// LeftProximity
		assertArrayEquals(new int[] { 20 }, in(0x400012));		// RightProximity
		assertArrayEquals(new int[] { 30 }, in(0x400013));		// LeftFloor
		assertArrayEquals(new int[] { 40 }, in(0x400014));		// RightFloor
		assertArrayEquals(new int[] { 0, 0, 16384 }, in(0x400015));	// Acceleration
		assertArrayEquals(new int[] { 300 }, in(0x400016));		// Light
		assertArrayEquals(new int[] { 7 }, in(0x400018));		// InputA
		assertArrayEquals(new int[] { 8 }, in(0x400019));		// InputB
		// Bytes 1 and 2, 0x01 0x02, read big-endian.
		assertArrayEquals(new int[] { 0x0102 }, in(0xE00203));	// PulseCount
	}

	private byte[] frame() {
		// The packet goes to the codec and onIdle runs before encodeRequest; the frame depends on
		// that order.
		codec.writeRaw(model.encodePacket());
		codec.onIdle();
		byte[] frame = new byte[20];
		assertEquals(20, codec.encodeRequest(frame, null));
		return frame;
	}

	/** the values the model decoded into the element (Device has no read method) */
	private int[] in(int id) throws Exception {
		Field f = Device.class.getDeclaredField("input");
		f.setAccessible(true);
		return (int[]) f.get(model.findDevice(id));
	}
}
