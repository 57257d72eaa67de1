package kr.dalbevio.physical.hamster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.core.Device;

/**
 * Hamster's codec with its model: the 20-byte frame for the values the app writes to the elements, and the element
 * values for the frames the robot sends.
 */
@RunWith(RobolectricTestRunner.class)
public class HamsterProtocolTest {
	/**
	 * The model whose elements take the values below and whose packet goes to the codec.
	 */
	private final HamsterDevice model = new HamsterDevice();
	private final HamsterProtocol codec = new HamsterProtocol(new HardwareItem(HamsterModule.productInfo, new HamsterDisplay(), null, 0));

	@Test
	public void elementValuesMakeTheFrame() {
		model.findDevice(0x400000).write(50);	// LeftWheel
		model.findDevice(0x400001).write(-50);	// RightWheel
		// 440 Hz goes out as 44000, 0x00ABE0, in three bytes: the 0x00, 0xAB, 0xE0 of the expected
		// frame.
		model.findDevice(0x400002).write(440);	// Buzzer, Hz
		model.findDevice(0x400006).write(4);	// LeftLed red
		model.findDevice(0x400007).write(2);	// RightLed green
		model.findDevice(0x400008).write(60);	// Note
		// The model's packet reaches the codec and onIdle runs before encodeRequest; the expected
		// frame is read only after both.
		codec.writeRaw(model.encodePacket());
		codec.onIdle();
		// The balance of -7 lands in byte 17 as a signed byte.
		codec.sendValue(5, -7, 0f, null, null);	// balance, live

		byte[] frame = new byte[20];
		assertEquals(20, codec.encodeRequest(frame, null));
		// topology, 0, header, wheels, eyes, buzzer Hz*100 (24 bits), note, line tracer (speed 5), proximity 2,
		// gravity/bandwidth 0/3, io modes, outputs A/B, balance
		assertArrayEquals(new byte[] { 0, 0, 0x10, 50, -50, 4, 2, 0x00, (byte) 0xAB, (byte) 0xE0, 60, 4, 2, 3, 0, 0, 0, -7, 0, 0 }, frame);
	}

	@Test
	public void framesMakeTheElementValues() throws Exception {
		// light frame: signal, proximity L/R, floor L/R, acceleration (lying flat), light 300, inputs A/B
		byte[] light = { 0, 0, 0x10, -60, 10, 20, 30, 40, 0, 0, 0, 0, 0x40, 0, 0, 0x01, 0x2C, 7, 8, 0 };
		assertEquals(true, model.decodeSensoryPacket(codec.wrapData(light)));
		assertArrayEquals(new int[] { -60 }, in(0x400010));		// SignalStrength
		assertArrayEquals(new int[] { 10 }, in(0x400011));		// LeftProximity
		assertArrayEquals(new int[] { 20 }, in(0x400012));		// RightProximity
		assertArrayEquals(new int[] { 30 }, in(0x400013));		// LeftFloor
		assertArrayEquals(new int[] { 40 }, in(0x400014));		// RightFloor
		// The last axis reads 0x40, 0, which is 0x4000 = 16384, while the other two read 0.
		assertArrayEquals(new int[] { 0, 0, 16384 }, in(0x400015));	// Acceleration
		// Bytes 15 and 16, 0x01 and 0x2C, read as 300.
		assertArrayEquals(new int[] { 300 }, in(0x400016));		// Light
		assertArrayEquals(new int[] { 7 }, in(0x400018));		// InputA
		assertArrayEquals(new int[] { 8 }, in(0x400019));		// InputB

		// the alternate frame: temperature (raw / 2 + 24) and battery ((200 + raw) / 100 V: 3.65 V is level 1); light stays
		byte[] temperature = light.clone();
		// Byte 14 set to 1 marks the alternate frame; byte 15 then gives 10 / 2 + 24 = 29 and byte
		// 16 gives (200 + 165) / 100 = 3.65 V.
		temperature[14] = 1;
		temperature[15] = 10;
		temperature[16] = (byte) 165;
		model.decodeSensoryPacket(codec.wrapData(temperature));
		assertArrayEquals(new int[] { 29 }, in(0x400017));		// Temperature
		// Light keeps 300 although bytes 15 and 16 changed: in the alternate frame they hold
		// temperature and battery.
		assertArrayEquals(new int[] { 300 }, in(0x400016));
		assertEquals(1, codec.getFrameLength());
	}

	/** the values the model decoded into the element (Device has no read method) */
	private int[] in(int id) throws Exception {
		// Reads Device's private field "input" by name; renaming that field breaks every check
		// here.
		Field f = Device.class.getDeclaredField("input");
		f.setAccessible(true);
		return (int[]) f.get(model.findDevice(id));
	}
}
