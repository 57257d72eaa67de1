package org.sytenia.android.bluetooth2;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** A dongle data line: 40 hex characters (the robot's 20 bytes), '-', the 12-character robot id, CR. */
public class DongleLineTest {

	@Test
	public void dataLineDecodesToTheRobotsTwentyBytes() throws Exception {
		byte[] line = "00017F80FF10A0B0C0D0E0F00102030405060708-665544332211\r".getBytes("US-ASCII");
		byte[] frame = new byte[20];

		ProtocolDriver.decodeHex(line, frame);

		assertArrayEquals(new byte[] { 0x00, 0x01, 0x7F, (byte) 0x80, (byte) 0xFF, 0x10, (byte) 0xA0, (byte) 0xB0,
				(byte) 0xC0, (byte) 0xD0, (byte) 0xE0, (byte) 0xF0, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 }, frame);
	}
}
