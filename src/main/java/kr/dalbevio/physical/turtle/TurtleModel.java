/*
 * Translates between the value buffers of 29 devices held by the RobotModel base and byte packets.
 * The constructor registers twelve actuators (indexes 0-11) with read and write buffers and
 * seventeen sensors (12-28) with read buffers only, at ids offset from base. decodeSensoryPacket
 * fills sensor buffers and records in sensorFlags which optional sensors the packet reported;
 * fireSensoryEvents then uses those flags to choose which events to fire. decodeEffectorPacket and
 * fireEffectorEvents do the same for actuator values through actuatorFlags. On the way out,
 * onWrite marks optional actuators in outputFlags, and encodePacket packs their values and then
 * clears the marks.
 */
package kr.dalbevio.physical.turtle;

import org.sytenia.android.robot.RobotModel;
import org.sytenia.core.Device;

public final class TurtleModel extends RobotModel {
	/**
	 * Id of device 0; every lookup subtracts it, so devices are identified by offsets 0x00-0x1d
	 * from it.
	 */
	private final int base;
	/**
	 * Bits raised by the last accepted decodeSensoryPacket, from 0x1000 (Button) down to 0x2
	 * (BatteryState); each decode replaces them rather than adding to them.
	 */
	private int sensorFlags;
	/**
	 * Set only by decodeEffectorPacket, from 0x04000000 (Pulse) down to 0x00080000 (Lock), and
	 * read by fireEffectorEvents.
	 */
	private int actuatorFlags;
	/**
	 * Uses the same bit layout as actuatorFlags; onWrite sets bits and encodePacket clears all of
	 * them after packing.
	 */
	private int outputFlags;
	/**
	 * 33 is the longest packet encodePacket can build: 16 fixed bytes, a 3-byte Pulse slot and
	 * seven 2-byte slots (16 + 3 + 14). The array is reused on every call.
	 */
	private final byte[] outputBuffer = new byte[33];
	private final Object[] incomingValues;
	private final Object[] outgoingValues;
	/**
	 * -4 lies outside Tilt's -3..3 range, so it marks that no tilt has been computed yet.
	 */
	private int lastTilt = -4;

	TurtleModel() {
		this(0x00900000);
	}

	/**
	 * @param base id of the first element (Turtle 0x00900000; Brown and Sally share this model under their own base)
	 */
	public TurtleModel(int base) {
		// 29 matches the devices registered below, indexes 0 to 28.
		super(base, 29);
		this.base = base;
		incomingValues = new Object[29];
		outgoingValues = new Object[12];

		// The codec methods cast the LeftWheel, RightWheel and Buzzer buffers to float[] and all
		// other buffers to int[], so these registrations and those casts must stay in step.
		// decodeEffectorPacket fills each actuator's read buffer, and encodePacket packs its write
		// buffer.
		Device wheelLeft = addDevice(0, base + 0x00, "LeftWheel", 1, 5, 1, -400.0f, 400.0f, 0.0f);
		incomingValues[0] = getReadBuffer(wheelLeft);
		outgoingValues[0] = getWriteBuffer(wheelLeft);
		Device wheelRight = addDevice(1, base + 0x01, "RightWheel", 1, 5, 1, -400.0f, 400.0f, 0.0f);
		incomingValues[1] = getReadBuffer(wheelRight);
		outgoingValues[1] = getWriteBuffer(wheelRight);
		Device led = addDevice(2, base + 0x02, "Led", 1, 4, 3, 0.0f, 255.0f, 0);
		incomingValues[2] = getReadBuffer(led);
		outgoingValues[2] = getWriteBuffer(led);
		Device buzzer = addDevice(3, base + 0x03, "Buzzer", 1, 5, 1, 0.0f, 167772.16f, 0.0f);
		incomingValues[3] = getReadBuffer(buzzer);
		outgoingValues[3] = getWriteBuffer(buzzer);
		Device pulse = addDevice(4, base + 0x04, "Pulse", 3, 4, 1, 0.0f, 65535.0f, 0);
		incomingValues[4] = getReadBuffer(pulse);
		outgoingValues[4] = getWriteBuffer(pulse);
		Device note = addDevice(5, base + 0x05, "Note", 3, 4, 1, 0.0f, 88.0f, 0);
		incomingValues[5] = getReadBuffer(note);
		outgoingValues[5] = getWriteBuffer(note);
		Device sound = addDevice(6, base + 0x06, "Sound", 3, 4, 1, 0.0f, 127.0f, 0);
		incomingValues[6] = getReadBuffer(sound);
		outgoingValues[6] = getWriteBuffer(sound);
		Device lineTracerMode = addDevice(7, base + 0x07, "LineTracerMode", 3, 4, 1, 0.0f, 127.0f, 0);
		incomingValues[7] = getReadBuffer(lineTracerMode);
		outgoingValues[7] = getWriteBuffer(lineTracerMode);
		Device lineTracerGain = addDevice(8, base + 0x08, "LineTracerGain", 3, 4, 1, 1.0f, 8.0f, 5);
		incomingValues[8] = getReadBuffer(lineTracerGain);
		outgoingValues[8] = getWriteBuffer(lineTracerGain);
		Device lineTracerSpeed = addDevice(9, base + 0x09, "LineTracerSpeed", 3, 4, 1, 1.0f, 8.0f, 5);
		incomingValues[9] = getReadBuffer(lineTracerSpeed);
		outgoingValues[9] = getWriteBuffer(lineTracerSpeed);
		Device lamp = addDevice(10, base + 0x0a, "Lamp", 3, 4, 1, 0.0f, 1.0f, 1);
		incomingValues[10] = getReadBuffer(lamp);
		outgoingValues[10] = getWriteBuffer(lamp);
		Device lock = addDevice(11, base + 0x0b, "Lock", 3, 4, 1, 0.0f, 1.0f, 0);
		incomingValues[11] = getReadBuffer(lock);
		outgoingValues[11] = getWriteBuffer(lock);

		// Sensors from here on get only read buffers. Id offset 0x0c is skipped, so each index is
		// one less than its offset; for example SignalStrength is offset 0x0d at index 12.
		incomingValues[12] = getReadBuffer(addDevice(12, base + 0x0d, "SignalStrength", 0, 4, 1, -128.0f, 0.0f, 0));
		incomingValues[13] = getReadBuffer(addDevice(13, base + 0x0e, "Color", 0, 4, 4, 0.0f, 255.0f, 0));
		incomingValues[14] = getReadBuffer(addDevice(14, base + 0x0f, "Floor", 0, 4, 1, 0.0f, 255.0f, 0));
		incomingValues[15] = getReadBuffer(addDevice(15, base + 0x10, "Acceleration", 0, 4, 3, -32768.0f, 32767.0f, 0));
		incomingValues[16] = getReadBuffer(addDevice(16, base + 0x11, "Temperature", 0, 4, 1, -40.0f, 88.0f, 0));
		incomingValues[17] = getReadBuffer(addDevice(17, base + 0x12, "Button", 2, 4, 1, 0.0f, 1.0f, 0));
		// Clicked, DoubleClicked and LongPressed are only signalled through flags;
		// decodeSensoryPacket never writes a value into their buffers.
		incomingValues[18] = getReadBuffer(addDevice(18, base + 0x13, "Clicked", 2, 4, 0, 0.0f, 0.0f, 0));
		incomingValues[19] = getReadBuffer(addDevice(19, base + 0x14, "DoubleClicked", 2, 4, 0, 0.0f, 0.0f, 0));
		incomingValues[20] = getReadBuffer(addDevice(20, base + 0x15, "LongPressed", 2, 4, 0, 0.0f, 0.0f, 0));
		incomingValues[21] = getReadBuffer(addDevice(21, base + 0x16, "ColorNumber", 2, 4, 1, -1.0f, 8.0f, -1));
		incomingValues[22] = getReadBuffer(addDevice(22, base + 0x17, "ColorPattern", 2, 4, 1, -1.0f, 88.0f, -1));
		incomingValues[23] = getReadBuffer(addDevice(23, base + 0x18, "PulseCount", 2, 4, 1, 0.0f, 65535.0f, 0));
		incomingValues[24] = getReadBuffer(addDevice(24, base + 0x19, "WheelState", 2, 4, 1, 0.0f, 1.0f, 0));
		incomingValues[25] = getReadBuffer(addDevice(25, base + 0x1a, "SoundState", 2, 4, 1, 0.0f, 1.0f, 0));
		incomingValues[26] = getReadBuffer(addDevice(26, base + 0x1b, "LineTracerState", 2, 4, 1, 0.0f, 3.0f, 0));
		incomingValues[27] = getReadBuffer(addDevice(27, base + 0x1c, "Tilt", 2, 4, 1, -3.0f, 3.0f, 0));
		incomingValues[28] = getReadBuffer(addDevice(28, base + 0x1d, "BatteryState", 2, 4, 1, 0.0f, 2.0f, 2));
	}

	@Override
	public Device findDevice(int deviceId) {
		// Ids below base give negative offsets, which match no case. Example: 0x0090001c with base
		// 0x00900000 gives 0x1c, which returns devices[27] (Tilt).
		switch (deviceId - base) {
		case 0x00: return devices[0];  // LeftWheel
		case 0x01: return devices[1];  // RightWheel
		case 0x02: return devices[2];  // Led
		case 0x03: return devices[3];  // Buzzer
		case 0x04: return devices[4];  // Pulse
		case 0x05: return devices[5];  // Note
		case 0x06: return devices[6];  // Sound
		case 0x07: return devices[7];  // LineTracerMode
		case 0x08: return devices[8];  // LineTracerGain
		case 0x09: return devices[9];  // LineTracerSpeed
		case 0x0a: return devices[10]; // Lamp
		case 0x0b: return devices[11]; // Lock
		case 0x0d: return devices[12]; // SignalStrength
		case 0x0e: return devices[13]; // Color
		case 0x0f: return devices[14]; // Floor
		case 0x10: return devices[15]; // Acceleration
		case 0x11: return devices[16]; // Temperature
		case 0x12: return devices[17]; // Button
		case 0x13: return devices[18]; // Clicked
		case 0x14: return devices[19]; // DoubleClicked
		case 0x15: return devices[20]; // LongPressed
		case 0x16: return devices[21]; // ColorNumber
		case 0x17: return devices[22]; // ColorPattern
		case 0x18: return devices[23]; // PulseCount
		case 0x19: return devices[24]; // WheelState
		case 0x1a: return devices[25]; // SoundState
		case 0x1b: return devices[26]; // LineTracerState
		case 0x1c: return devices[27]; // Tilt
		case 0x1d: return devices[28]; // BatteryState
		}
		// Offset 0x0c and any offset outside 0x00-0x1d end here.
		return null;
	}

	@Override
	protected void fireSensoryEvents(long timestamp) {
		synchronized (eventLock) {
			// SignalStrength through Temperature (12-16) fire on every call; the rest fire only
			// when their bit was raised by the last decode.
			for (int i = 12; i < 17; i++) {
				fireEvent(i, timestamp);
			}
			// The bits map one to one onto indexes 17 to 28, halving from 0x1000 down to 0x2.
			int flags = sensorFlags;
			if ((flags & 0x00001000) != 0) {
				fireEvent(17, timestamp);
			}
			if ((flags & 0x00000800) != 0) {
				fireEvent(18, timestamp);
			}
			if ((flags & 0x00000400) != 0) {
				fireEvent(19, timestamp);
			}
			if ((flags & 0x00000200) != 0) {
				fireEvent(20, timestamp);
			}
			if ((flags & 0x00000100) != 0) {
				fireEvent(21, timestamp);
			}
			if ((flags & 0x00000080) != 0) {
				fireEvent(22, timestamp);
			}
			if ((flags & 0x00000040) != 0) {
				fireEvent(23, timestamp);
			}
			if ((flags & 0x00000020) != 0) {
				fireEvent(24, timestamp);
			}
			if ((flags & 0x00000010) != 0) {
				fireEvent(25, timestamp);
			}
			if ((flags & 8) != 0) {
				fireEvent(26, timestamp);
			}
			if ((flags & 4) != 0) {
				fireEvent(27, timestamp);
			}
			if ((flags & 2) != 0) {
				fireEvent(28, timestamp);
			}
		}
	}

	@Override
	protected void onWrite(Device device) {
		// Only Pulse through Lock get a mark; a write to any other device leaves outputFlags
		// unchanged, because the wheels, Led and Buzzer go into every packet anyway.
		int i = device.getId() - base;
		switch (i) {
		case 0x04: outputFlags |= 0x04000000; break; // Pulse
		case 0x05: outputFlags |= 0x02000000; break; // Note
		case 0x06: outputFlags |= 0x01000000; break; // Sound
		case 0x07: outputFlags |= 0x00800000; break; // LineTracerMode
		case 0x08: outputFlags |= 0x00400000; break; // LineTracerGain
		case 0x09: outputFlags |= 0x00200000; break; // LineTracerSpeed
		case 0x0a: outputFlags |= 0x00100000; break; // Lamp
		case 0x0b: outputFlags |= 0x00080000; break; // Lock
		}
	}

	@Override
	protected boolean decodeSensoryPacket(byte[] buffer) {
		// Any packet shorter than 40 bytes is rejected. Type 1 reads up to index 51, so it needs
		// 52 bytes. A rejected packet leaves the values and sensorFlags untouched.
		if (buffer == null || buffer.length < 40 || (buffer[0] == 1 && buffer.length < 52)) return false;

		// Flags are collected locally and published to sensorFlags only after the values and
		// update marks are in place.
		int flags = 0;
		synchronized (readLock) {
			Object[] values = incomingValues;
			// In this layout, header bytes 3 and 4 only decide which flags are raised; every value
			// is copied whether or not its bit is set.
			if (buffer[0] == 1) { // every value at a fixed position
				((int[])values[12])[0] /*Signal Strength*/= buffer[17];
				int[] color = (int[])values[13];
				color[0] /*Color R*/= buffer[18] & 255;
				color[1] /*Color G*/= buffer[19] & 255;
				color[2] /*Color B*/= buffer[20] & 255;
				color[3] /*Color Brightness*/= buffer[21] & 255;
				((int[])values[14])[0] /*Floor*/= buffer[22] & 255;
				int[] acceleration = (int[])values[15];
				// Leaving the high byte unmasked keeps its sign, which gives a signed 16-bit
				// value; for example bytes 0xFF, 0x00 give -256.
				acceleration[0] /*Acceleration X*/= (buffer[23] << 8) | (buffer[24] & 255);
				acceleration[1] /*Acceleration Y*/= (buffer[25] << 8) | (buffer[26] & 255);
				acceleration[2] /*Acceleration Z*/= (buffer[27] << 8) | (buffer[28] & 255);
				((int[])values[16])[0] /*Temperature*/= buffer[29];

				// Byte 3 holds 0x10 Button, 0x08 Clicked, 0x04 DoubleClicked, 0x02 LongPressed and
				// 0x01 ColorNumber. Byte 4 holds 0x80 ColorPattern and continues down to 0x02
				// BatteryState.
				if ((buffer[3] & 0x10) != 0) {
					flags |= 0x00001000;
				}
				((int[])values[17])[0] /*Button*/= buffer[31] & 255;
				if ((buffer[3] & 0x08) != 0) {
					flags |= 0x00000800;
				}
				if ((buffer[3] & 0x04) != 0) {
					flags |= 0x00000400;
				}
				if ((buffer[3] & 0x02) != 0) {
					flags |= 0x00000200;
				}
				if ((buffer[3] & 0x01) != 0) {
					flags |= 0x00000100;
				}
				((int[])values[21])[0] /*Color Number*/= buffer[36];
				if ((buffer[4] & 0x80) != 0) {
					flags |= 0x00000080;
				}
				((int[])values[22])[0] /*Color Pattern*/= buffer[38];
				if ((buffer[4] & 0x40) != 0) {
					flags |= 0x00000040;
				}
				((int[])values[23])[0] /*Pulse Count*/= ((buffer[40] & 255) << 8) | (buffer[41] & 255);
				if ((buffer[4] & 0x20) != 0) {
					flags |= 0x00000020;
				}
				((int[])values[24])[0] /*Wheel State*/= buffer[43] & 255;
				if ((buffer[4] & 0x10) != 0) {
					flags |= 0x00000010;
				}
				((int[])values[25])[0] /*Sound State*/= buffer[45] & 255;
				if ((buffer[4] & 0x08) != 0) {
					flags |= 0x00000008;
				}
				((int[])values[26])[0] /*Line Tracer State*/= buffer[47] & 255;
				if ((buffer[4] & 0x04) != 0) {
					flags |= 0x00000004;
				}
				((int[])values[27])[0] /*Tilt*/= buffer[49];
				if ((buffer[4] & 0x02) != 0) {
					flags |= 0x00000002;
				}
				((int[])values[28])[0] /*Battery State*/= buffer[51] & 255;
			} else { // optional values packed one after another
				((int[])values[12])[0] /*Signal Strength*/= buffer[17];

				int[] color = (int[])values[13];
				color[0] /*Color R*/= buffer[18] & 255;
				color[1] /*Color G*/= buffer[19] & 255;
				color[2] /*Color B*/= buffer[20] & 255;
				color[3] /*Color Brightness*/= buffer[21] & 255;

				((int[])values[14])[0] /*Floor*/= buffer[22] & 255;

				int[] acceleration = (int[])values[15];
				int ax = (buffer[23] << 8) | (buffer[24] & 255);
				acceleration[0] /*Acceleration X*/= ax;
				int ay = (buffer[25] << 8) | (buffer[26] & 255);
				acceleration[1] /*Acceleration Y*/= ay;
				int az = (buffer[27] << 8) | (buffer[28] & 255);
				acceleration[2] /*Acceleration Z*/= az;

				// tilt is derived from the acceleration
				int tilt;
				// The first matching branch wins. A side tilt needs az under 8192, one horizontal
				// axis beyond ±8192 and the other within ±4096; face up or down needs az beyond
				// ±12288. Examples: ax=10000, ay=0, az=0 gives 1; ax=6000, ay=0, az=16384 gives 3;
				// ax=6000, ay=0, az=0 gives 0.
				if (az < 8192 && ax > 8192 && ay > -4096 && ay < 4096) {
					tilt = 1;
				} else if (az < 8192 && ax < -8192 && ay > -4096 && ay < 4096) {
					tilt = -1;
				} else if (az < 8192 && ay > 8192 && ax > -4096 && ax < 4096) {
					tilt = 2;
				} else if (az < 8192 && ay < -8192 && ax > -4096 && ax < 4096) {
					tilt = -2;
				} else if (az > 12288 && ax > -8192 && ax < 8192 && ay > -8192 && ay < 8192) {
					tilt = 3;
				} else if (az < -12288 && ax > -4096 && ax < 4096 && ay > -4096 && ay < 4096) {
					tilt = -3;
				} else {
					tilt = 0;
				}

				// The Tilt flag is raised only when tilt differs from the previous packed decode.
				// The first computed tilt is only stored, because lastTilt is still -4. The value
				// itself is written every time.
				if (tilt != lastTilt) {
					if (lastTilt != -4) {
						flags |= 4;
					}
					lastTilt = tilt;
				}
				((int[])values[27])[0] /*Tilt*/= tilt;

				((int[])values[16])[0] /*Temperature*/= buffer[29];

				int bufferIndex;
				// The Button byte at 31 is present only when its bit is set. After that, each
				// field moves the cursor one byte, plus its data bytes if present. Trace: with
				// only the ColorNumber bit set, the cursor goes 31, 32, 33, 34, 35 and ColorNumber
				// is read from 35; with Button also set, it is read from 36.
				if ((buffer[3] & 0x10) != 0) {
					((int[])values[17])[0] /*Button*/= buffer[31] & 255;
					bufferIndex = 32;
					flags |= 0x00001000;
				} else {
					bufferIndex = 31;
				}
				// Clicked, DoubleClicked and LongPressed carry no data bytes, only flags.
				bufferIndex++;
				if ((buffer[3] & 0x08) != 0) {
					flags |= 0x00000800;
				}
				bufferIndex++;
				if ((buffer[3] & 0x04) != 0) {
					flags |= 0x00000400;
				}
				bufferIndex++;
				if ((buffer[3] & 0x02) != 0) {
					flags |= 0x00000200;
				}
				bufferIndex++;
				if ((buffer[3] & 0x01) != 0) {
					((int[])values[21])[0] /*Color Number*/= buffer[bufferIndex++];
					flags |= 0x00000100;
				}
				bufferIndex++;
				if ((buffer[4] & 0x80) != 0) {
					((int[])values[22])[0] /*Color Pattern*/= buffer[bufferIndex++];
					flags |= 0x00000080;
				}
				bufferIndex++;
				if ((buffer[4] & 0x40) != 0) {
					((int[])values[23])[0] /*Pulse Count*/= ((buffer[bufferIndex++] & 255) << 8) | (buffer[bufferIndex++] & 255);
					flags |= 0x00000040;
				}
				bufferIndex++;
				if ((buffer[4] & 0x20) != 0) {
					((int[])values[24])[0] /*Wheel State*/= buffer[bufferIndex++] & 255;
					flags |= 0x00000020;
				}
				bufferIndex++;
				if ((buffer[4] & 0x10) != 0) {
					((int[])values[25])[0] /*Sound State*/= buffer[bufferIndex++] & 255;
					flags |= 0x00000010;
				}
				bufferIndex++;
				// This is the last field, so the cursor is not advanced after it. In this layout
				// the BatteryState flag (2) is never raised, so its update mark and event are not
				// triggered.
				if ((buffer[4] & 0x08) != 0) {
					flags |= 0x00000008;
					((int[])values[26])[0] /*Line Tracer State*/= buffer[bufferIndex] & 255;
				}
			}
		}

		// SignalStrength through Temperature are marked on every packet; the others only when
		// their flag was raised.
		synchronized (updateLock) {
			for (int i = 12; i < 17; i++) {
				markUpdated(i);
			}
			if ((flags & 0x00001000) != 0) {
				markUpdated(17);
			}
			if ((flags & 0x00000800) != 0) {
				markUpdated(18);
			}
			if ((flags & 0x00000400) != 0) {
				markUpdated(19);
			}
			if ((flags & 0x00000200) != 0) {
				markUpdated(20);
			}
			if ((flags & 0x00000100) != 0) {
				markUpdated(21);
			}
			if ((flags & 0x00000080) != 0) {
				markUpdated(22);
			}
			if ((flags & 0x00000040) != 0) {
				markUpdated(23);
			}
			if ((flags & 0x00000020) != 0) {
				markUpdated(24);
			}
			if ((flags & 0x00000010) != 0) {
				markUpdated(25);
			}
			if ((flags & 8) != 0) {
				markUpdated(26);
			}
			if ((flags & 4) != 0) {
				markUpdated(27);
			}
			if ((flags & 2) != 0) {
				markUpdated(28);
			}
		}
		// Plain write made after both locks are released; fireSensoryEvents reads it later.
		sensorFlags = flags;

		return true;
	}

	@Override
	protected byte[] encodePacket() {
		// The returned array is shared and is overwritten by the next call.
		byte[] buffer = outputBuffer;
		synchronized (writeLock) {
			Object[] values = outgoingValues;
			int flags = outputFlags;
			// buffer[1] starts at -8 (0xF8) and its low three bits receive Pulse 4, Note 2 and
			// Sound 1. buffer[2] collects 0x80 down to 0x08 for LineTracerMode through Lock.
			buffer[0] = 0;
			buffer[1] = -8;
			buffer[2] = 0;
			buffer[3] = 0;
			buffer[4] = 0;
			int bufferIndex = 5;
			// Wheel speed is multiplied by 10, truncated, and sent as 16 bits big-endian: 12.5f
			// gives 125, which is 0x00, 0x7D; -400 gives -4000, which is 0xF0, 0x60.
			int value = (int)(((float[])values[0]/*Left Wheel*/)[0] * 10.0f);
			buffer[bufferIndex++] = (byte)((value >> 8) & 255);
			buffer[bufferIndex++] = (byte)(value & 255);
			value = (int)(((float[])values[1]/*Right Wheel*/)[0] * 10.0f);
			buffer[bufferIndex++] = (byte)((value >> 8) & 255);
			buffer[bufferIndex++] = (byte)(value & 255);
			int[] ledValues = (int[])values[2]/*Led*/;
			buffer[bufferIndex++] = (byte)(ledValues[0] & 255);
			buffer[bufferIndex++] = (byte)(ledValues[1] & 255);
			buffer[bufferIndex++] = (byte)(ledValues[2] & 255);
			// Buzzer is multiplied by 100 and sent as 32 bits big-endian: 440.0f gives 44000,
			// which is 0x00, 0x00, 0xAB, 0xE0.
			int value2 = (int)(((float[])values[3]/*Buzzer*/)[0] * 100.0f);
			buffer[bufferIndex++] = (byte)((value2 >> 24) & 255);
			buffer[bufferIndex++] = (byte)((value2 >> 16) & 255);
			buffer[bufferIndex++] = (byte)((value2 >> 8) & 255);
			buffer[bufferIndex++] = (byte)(value2 & 255);
			// Each optional slot starts with a zero byte, followed by data only when its
			// outputFlags bit is set. With no bits set the packet ends at 24 bytes; with all set
			// it fills all 33.
			int valueIndex = bufferIndex;
			bufferIndex++;
			buffer[valueIndex] = 0;

			byte temp = buffer[1];
			if ((flags & 0x04000000) != 0) {
				temp |= 4;
				buffer[bufferIndex++] = (byte)((((int[])values[4]/*Pulse*/)[0] >> 8) & 255);
				buffer[bufferIndex++] = (byte)((((int[])values[4]/*Pulse*/)[0] & 255));
			}
			valueIndex = bufferIndex;
			bufferIndex++;
			buffer[valueIndex] = 0;

			if ((flags & 0x02000000) != 0) {
				temp |= 2;
				buffer[bufferIndex++] = (byte)(((int[])values[5]/*Note*/)[0] & 255);
			}
			valueIndex = bufferIndex;
			bufferIndex++;
			buffer[valueIndex] = 0;

			if ((flags & 0x01000000) != 0) {
				temp |= 1;
				buffer[bufferIndex++] = (byte)(((int[])values[6]/*Sound*/)[0] & 255);
			}
			// Written only after the three slots are built, so the Pulse, Note and Sound bits are
			// all collected first.
			buffer[1] = temp;

			byte temp2 = buffer[2];
			valueIndex = bufferIndex;
			bufferIndex++;
			buffer[valueIndex] = 0;
			if ((flags & 0x00800000) != 0) {
				temp2 |= 0x80;
				buffer[bufferIndex++] = (byte)(((int[])values[7]/*Line Tracer Mode*/)[0] & 255);
			}
			valueIndex = bufferIndex;
			bufferIndex++;
			buffer[valueIndex] = 0;

			if ((flags & 0x00400000) != 0) {
				temp2 |= 0x40;
				buffer[bufferIndex++] = (byte)(((int[])values[8]/*Line Tracer Gain*/)[0] & 255);
			}
			valueIndex = bufferIndex;
			bufferIndex++;
			buffer[valueIndex] = 0;

			if ((flags & 0x00200000) != 0) {
				temp2 |= 0x20;
				buffer[bufferIndex++] = (byte)(((int[])values[9]/*Line Tracer Speed*/)[0] & 255);
			}
			valueIndex = bufferIndex;
			bufferIndex++;
			buffer[valueIndex] = 0;

			if ((flags & 0x00100000) != 0) {
				temp2 |= 0x10;
				buffer[bufferIndex++] = (byte)(((int[])values[10]/*Lamp*/)[0] & 255);
			}
			valueIndex = bufferIndex;
			bufferIndex++;
			buffer[valueIndex] = 0;

			if ((flags & 0x00080000) != 0) {
				temp2 |= 8;
				buffer[bufferIndex++] = (byte)(((int[])values[11]/*Lock*/)[0] & 255);
			}
			buffer[2] = temp2;

			// Clearing the marks means a written optional value is sent in one packet only; later
			// packets carry just its empty slot until onWrite marks it again.
			outputFlags = 0;
		}
		return buffer;
	}

	@Override
	protected void fireEffectorEvents(long timestamp) {
		// The flags are read before taking the lock. LeftWheel, RightWheel, Led and Buzzer (0-3)
		// fire every time.
		int flags = actuatorFlags;
		synchronized (eventLock) {
			for (int i = 0; i < 4; i++) {
				fireEvent(i, timestamp);
			}
			if ((flags & 0x04000000) != 0) {
				fireEvent(4, timestamp);
			}
			if ((flags & 0x02000000) != 0) {
				fireEvent(5, timestamp);
			}
			if ((flags & 0x01000000) != 0) {
				fireEvent(6, timestamp);
			}
			if ((flags & 0x00800000) != 0) {
				fireEvent(7, timestamp);
			}
			if ((flags & 0x00400000) != 0) {
				fireEvent(8, timestamp);
			}
			if ((flags & 0x00200000) != 0) {
				fireEvent(9, timestamp);
			}
			if ((flags & 0x00100000) != 0) {
				fireEvent(10, timestamp);
			}
			if ((flags & 0x00080000) != 0) {
				fireEvent(11, timestamp);
			}
		}
	}

	@Override
	protected boolean decodeEffectorPacket(byte[] buffer) {
		// 24 bytes is the shortest packet encodePacket builds: the fixed part plus eight empty
		// slots. The layout read below mirrors encodePacket.
		if (buffer == null || buffer.length < 24) return false;
		int bufferIndex = 5;

		int flags = 0;
		synchronized (readLock) {
			Object[] values = incomingValues;
			((float[])values[0]/*Left Wheel*/)[0] = (((buffer[bufferIndex++] << 8) | (buffer[bufferIndex++] & 255))) * 0.1f;
			((float[])values[1]/*Right Wheel*/)[0] = (((buffer[bufferIndex++] << 8) | (buffer[bufferIndex++] & 255))) * 0.1f;
			int[] ledValues = (int[])values[2]/*Led*/;
			ledValues[0] = buffer[bufferIndex++] & 255;
			ledValues[1] = buffer[bufferIndex++] & 255;
			ledValues[2] = buffer[bufferIndex++] & 255;
			((float[])values[3]/*Buzzer*/)[0] = (((buffer[bufferIndex++] << 24) | ((buffer[bufferIndex++] & 255) << 16) | ((buffer[bufferIndex++] & 255) << 8) | (buffer[bufferIndex++] & 255))) / 100.0f;
			// Skips the slot's leading byte; data follows only when the matching header bit in
			// buffer[1] or buffer[2] is set.
			bufferIndex++;
			if ((buffer[1] & 0x04) != 0) {
				((int[])values[4]/*Pulse*/)[0] = ((buffer[bufferIndex++] & 255) << 8) | (buffer[bufferIndex++] & 255);
				flags |= 0x04000000;
			}
			bufferIndex++;
			if ((buffer[1] & 0x02) != 0) {
				((int[])values[5]/*Note*/)[0] = buffer[bufferIndex++] & 255;
				flags |= 0x02000000;
			}
			bufferIndex++;
			if ((buffer[1] & 0x01) != 0) {
				((int[])values[6]/*Sound*/)[0] = buffer[bufferIndex++] & 255;
				flags |= 0x01000000;
			}
			bufferIndex++;
			if ((buffer[2] & 0x80) != 0) {
				((int[])values[7]/*Line Tracer Mode*/)[0] = buffer[bufferIndex++] & 255;
				flags |= 0x00800000;
			}
			bufferIndex++;
			if ((buffer[2] & 0x40) != 0) {
				((int[])values[8]/*Line Tracer Gain*/)[0] = buffer[bufferIndex++] & 255;
				flags |= 0x00400000;
			}
			bufferIndex++;
			if ((buffer[2] & 0x20) != 0) {
				((int[])values[9]/*Line Tracer Speed*/)[0] = buffer[bufferIndex++] & 255;
				flags |= 0x00200000;
			}
			bufferIndex++;
			if ((buffer[2] & 0x10) != 0) {
				((int[])values[10]/*Lamp*/)[0] = buffer[bufferIndex++] & 255;
				flags |= 0x00100000;
			}
			bufferIndex++;
			if ((buffer[2] & 8) != 0) {
				((int[])values[11]/*Lock*/)[0] = buffer[bufferIndex] & 255;
				flags |= 0x00080000;
			}

		}
		// The four always-present actuators are marked on every packet; the others only when
		// flagged.
		synchronized (updateLock) {
			for (int i = 0; i < 4; i++) {
				markUpdated(i);
			}
			if ((flags & 0x04000000) != 0) {
				markUpdated(4);
			}
			if ((flags & 0x02000000) != 0) {
				markUpdated(5);
			}
			if ((flags & 0x01000000) != 0) {
				markUpdated(6);
			}
			if ((flags & 0x00800000) != 0) {
				markUpdated(7);
			}
			if ((flags & 0x00400000) != 0) {
				markUpdated(8);
			}
			if ((flags & 0x00200000) != 0) {
				markUpdated(9);
			}
			if ((flags & 0x00100000) != 0) {
				markUpdated(10);
			}
			if ((flags & 0x00080000) != 0) {
				markUpdated(11);
			}
		}
		// Published after both locks are released, for fireEffectorEvents to read.
		actuatorFlags = flags;

		return true;
	}
}
