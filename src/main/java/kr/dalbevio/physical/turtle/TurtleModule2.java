package kr.dalbevio.physical.turtle;

import org.sytenia.android.robot.RobotModel;
import org.sytenia.core.Device;

/* package */ final class TurtleModule2 extends RobotModel {
	private int sensorFlags;
	private int actuatorFlags;
	private int outputFlags;
	private final byte[] outputBuffer = new byte[33];
	private final Object[] incomingValues;
	private final Object[] outgoingValues;
	private int lastTracerState = -4;

	TurtleModule2() {
		super(0x00900000, 29);
		incomingValues = new Object[29];
		outgoingValues = new Object[12];

		Device wheelLeft = addDevice(0, 0x00900000, "LeftWheel", 1, 5, 1, -400.0f, 400.0f, 0.0f);
		incomingValues[0] = getIncomingValues(wheelLeft);
		outgoingValues[0] = getOutgoingValues(wheelLeft);
		Device wheelRight = addDevice(1, 0x00900001, "RightWheel", 1, 5, 1, -400.0f, 400.0f, 0.0f);
		incomingValues[1] = getIncomingValues(wheelRight);
		outgoingValues[1] = getOutgoingValues(wheelRight);
		Device led = addDevice(2, 0x00900002, "Led", 1, 4, 3, 0.0f, 255.0f, 0);
		incomingValues[2] = getIncomingValues(led);
		outgoingValues[2] = getOutgoingValues(led);
		Device buzzer = addDevice(3, 0x00900003, "Buzzer", 1, 5, 1, 0.0f, 167772.16f, 0.0f);
		incomingValues[3] = getIncomingValues(buzzer);
		outgoingValues[3] = getOutgoingValues(buzzer);
		Device pulse = addDevice(4, 0x00900004, "Pulse", 3, 4, 1, 0.0f, 65535.0f, 0);
		incomingValues[4] = getIncomingValues(pulse);
		outgoingValues[4] = getOutgoingValues(pulse);
		Device note = addDevice(5, 0x00900005, "Note", 3, 4, 1, 0.0f, 88.0f, 0);
		incomingValues[5] = getIncomingValues(note);
		outgoingValues[5] = getOutgoingValues(note);
		Device sound = addDevice(6, 0x00900006, "Sound", 3, 4, 1, 0.0f, 127.0f, 0);
		incomingValues[6] = getIncomingValues(sound);
		outgoingValues[6] = getOutgoingValues(sound);
		Device lineTracerMode = addDevice(7, 0x00900007, "LineTracerMode", 3, 4, 1, 0.0f, 127.0f, 0);
		incomingValues[7] = getIncomingValues(lineTracerMode);
		outgoingValues[7] = getOutgoingValues(lineTracerMode);
		Device lineTracerGain = addDevice(8, 0x00900008, "LineTracerGain", 3, 4, 1, 1.0f, 8.0f, 5);
		incomingValues[8] = getIncomingValues(lineTracerGain);
		outgoingValues[8] = getOutgoingValues(lineTracerGain);
		Device lineTracerSpeed = addDevice(9, 0x00900009, "LineTracerSpeed", 3, 4, 1, 1.0f, 8.0f, 5);
		incomingValues[9] = getIncomingValues(lineTracerSpeed);
		outgoingValues[9] = getOutgoingValues(lineTracerSpeed);
		Device lamp = addDevice(10, 0x0090000a, "Lamp", 3, 4, 1, 0.0f, 1.0f, 1);
		incomingValues[10] = getIncomingValues(lamp);
		outgoingValues[10] = getOutgoingValues(lamp);
		Device lock = addDevice(11, 0x0090000b, "Lock", 3, 4, 1, 0.0f, 1.0f, 0);
		incomingValues[11] = getIncomingValues(lock);
		outgoingValues[11] = getOutgoingValues(lock);

		incomingValues[12] = getIncomingValues(addDevice(12, 0x0090000d, "SignalStrength", 0, 4, 1, -128.0f, 0.0f, 0));
		incomingValues[13] = getIncomingValues(addDevice(13, 0x0090000e, "Color", 0, 4, 4, 0.0f, 255.0f, 0));
		incomingValues[14] = getIncomingValues(addDevice(14, 0x0090000f, "Floor", 0, 4, 1, 0.0f, 255.0f, 0));
		incomingValues[15] = getIncomingValues(addDevice(15, 0x00900010, "Acceleration", 0, 4, 3, -32768.0f, 32767.0f, 0));
		incomingValues[16] = getIncomingValues(addDevice(16, 0x00900011, "Temperature", 0, 4, 1, -40.0f, 88.0f, 0));
		incomingValues[17] = getIncomingValues(addDevice(17, 0x00900012, "Button", 2, 4, 1, 0.0f, 1.0f, 0));
		incomingValues[18] = getIncomingValues(addDevice(18, 0x00900013, "Clicked", 2, 4, 0, 0.0f, 0.0f, 0));
		incomingValues[19] = getIncomingValues(addDevice(19, 0x00900014, "DoubleClicked", 2, 4, 0, 0.0f, 0.0f, 0));
		incomingValues[20] = getIncomingValues(addDevice(20, 0x00900015, "LongPressed", 2, 4, 0, 0.0f, 0.0f, 0));
		incomingValues[21] = getIncomingValues(addDevice(21, 0x00900016, "ColorNumber", 2, 4, 1, -1.0f, 8.0f, -1));
		incomingValues[22] = getIncomingValues(addDevice(22, 0x00900017, "ColorPattern", 2, 4, 1, -1.0f, 88.0f, -1));
		incomingValues[23] = getIncomingValues(addDevice(23, 0x00900018, "PulseCount", 2, 4, 1, 0.0f, 65535.0f, 0));
		incomingValues[24] = getIncomingValues(addDevice(24, 0x00900019, "WheelState", 2, 4, 1, 0.0f, 1.0f, 0));
		incomingValues[25] = getIncomingValues(addDevice(25, 0x0090001a, "SoundState", 2, 4, 1, 0.0f, 1.0f, 0));
		incomingValues[26] = getIncomingValues(addDevice(26, 0x0090001b, "LineTracerState", 2, 4, 1, 0.0f, 3.0f, 0));
		incomingValues[27] = getIncomingValues(addDevice(27, 0x0090001c, "Tilt", 2, 4, 1, -3.0f, 3.0f, 0));
		incomingValues[28] = getIncomingValues(addDevice(28, 0x0090001d, "BatteryState", 2, 4, 1, 0.0f, 2.0f, 2));
	}

	@Override
	public Device findDevice(int deviceId) {
		switch (deviceId) {
		case 0x00900000: return devices[0];  // LeftWheel
		case 0x00900001: return devices[1];  // RightWheel
		case 0x00900002: return devices[2];  // Led
		case 0x00900003: return devices[3];  // Buzzer
		case 0x00900004: return devices[4];  // Pulse
		case 0x00900005: return devices[5];  // Note
		case 0x00900006: return devices[6];  // Sound
		case 0x00900007: return devices[7];  // LineTracerMode
		case 0x00900008: return devices[8];  // LineTracerGain
		case 0x00900009: return devices[9];  // LineTracerSpeed
		case 0x0090000a: return devices[10]; // Lamp
		case 0x0090000b: return devices[11]; // Lock
		case 0x0090000d: return devices[12]; // SignalStrength
		case 0x0090000e: return devices[13]; // Color
		case 0x0090000f: return devices[14]; // Floor
		case 0x00900010: return devices[15]; // Acceleration
		case 0x00900011: return devices[16]; // Temperature
		case 0x00900012: return devices[17]; // Button
		case 0x00900013: return devices[18]; // Clicked
		case 0x00900014: return devices[19]; // DoubleClicked
		case 0x00900015: return devices[20]; // LongPressed
		case 0x00900016: return devices[21]; // ColorNumber
		case 0x00900017: return devices[22]; // ColorPattern
		case 0x00900018: return devices[23]; // PulseCount
		case 0x00900019: return devices[24]; // WheelState
		case 0x0090001a: return devices[25]; // SoundState
		case 0x0090001b: return devices[26]; // LineTracerState
		case 0x0090001c: return devices[27]; // Tilt
		case 0x0090001d: return devices[28]; // BatteryState
		}
		return null;
	}

	@Override
	protected void updateSensorTimestamps(long timestamp) {
		synchronized (timestampLock) {
			for (int i = 12; i < 17; i++) {
				updateTimestamp(i, timestamp);
			}
			int rawIndex = sensorFlags;
			if ((rawIndex & 0x00001000) != 0) {
				updateTimestamp(17, timestamp);
			}
			if ((rawIndex & 0x00000800) != 0) {
				updateTimestamp(18, timestamp);
			}
			if ((rawIndex & 0x00000400) != 0) {
				updateTimestamp(19, timestamp);
			}
			if ((rawIndex & 0x00000200) != 0) {
				updateTimestamp(20, timestamp);
			}
			if ((rawIndex & 0x00000100) != 0) {
				updateTimestamp(21, timestamp);
			}
			if ((rawIndex & 0x00000080) != 0) {
				updateTimestamp(22, timestamp);
			}
			if ((rawIndex & 0x00000040) != 0) {
				updateTimestamp(23, timestamp);
			}
			if ((rawIndex & 0x00000020) != 0) {
				updateTimestamp(24, timestamp);
			}
			if ((rawIndex & 0x00000010) != 0) {
				updateTimestamp(25, timestamp);
			}
			if ((rawIndex & 8) != 0) {
				updateTimestamp(26, timestamp);
			}
			if ((rawIndex & 4) != 0) {
				updateTimestamp(27, timestamp);
			}
			if ((rawIndex & 2) != 0) {
				updateTimestamp(28, timestamp);
			}
		}
	}

	@Override
	protected void markDirtyActuator(Device device) {
		int i = device.getId();
		switch (i) {
		case 0x00900004: outputFlags |= 0x04000000; break; // Pulse
		case 0x00900005: outputFlags |= 0x02000000; break; // Note
		case 0x00900006: outputFlags |= 0x01000000; break; // Sound
		case 0x00900007: outputFlags |= 0x00800000; break; // LineTracerMode
		case 0x00900008: outputFlags |= 0x00400000; break; // LineTracerGain
		case 0x00900009: outputFlags |= 0x00200000; break; // LineTracerSpeed
		case 0x0090000a: outputFlags |= 0x00100000; break; // Lamp
		case 0x0090000b: outputFlags |= 0x00080000; break; // Lock
		}
	}

	@Override
	protected boolean parseSensorPacket(byte[] buffer) {
		if (buffer == null || buffer.length < 40) return false;

		int flags = 0;
		synchronized (receiveLock) {
			Object[] values = incomingValues;
			if (buffer[0] == 1) { // every value at a fixed position
				((int[])values[12])[0] /*Signal Strength*/= buffer[17];
				int[] color = (int[])values[13];
				color[0] /*Color R*/= buffer[18] & 255;
				color[1] /*Color G*/= buffer[19] & 255;
				color[2] /*Color B*/= buffer[20] & 255;
				color[3] /*Color Brightness*/= buffer[21] & 255;
				((int[])values[14])[0] /*Floor*/= buffer[22] & 255;
				int[] acceleration = (int[])values[15];
				acceleration[0] /*Acceleration X*/= (buffer[23] << 8) | (buffer[24] & 255);
				acceleration[1] /*Acceleration Y*/= (buffer[25] << 8) | (buffer[26] & 255);
				acceleration[2] /*Acceleration Z*/= (buffer[27] << 8) | (buffer[28] & 255);
				((int[])values[16])[0] /*Temperature*/= buffer[29];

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

				if (tilt != lastTracerState) {
					if (lastTracerState != -4) {
						flags |= 4;
					}
					lastTracerState = tilt;
				}
				((int[])values[27])[0] /*Tilt*/= tilt;

				((int[])values[16])[0] /*Temperature*/= buffer[29];

				int bufferIndex;
				if ((buffer[3] & 0x10) != 0) {
					((int[])values[17])[0] /*Button*/= buffer[31] & 255;
					bufferIndex = 32;
					flags |= 0x00001000;
				} else {
					bufferIndex = 31;
				}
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
				if ((buffer[4] & 0x08) != 0) {
					flags |= 0x00000008;
					((int[])values[26])[0] /*Line Tracer State*/= buffer[bufferIndex] & 255;
				}
			}
		}

		synchronized (eventLock) {
			for (int i = 12; i < 17; i++) {
				fireEvent(i);
			}
			if ((flags & 0x00001000) != 0) {
				fireEvent(17);
			}
			if ((flags & 0x00000800) != 0) {
				fireEvent(18);
			}
			if ((flags & 0x00000400) != 0) {
				fireEvent(19);
			}
			if ((flags & 0x00000200) != 0) {
				fireEvent(20);
			}
			if ((flags & 0x00000100) != 0) {
				fireEvent(21);
			}
			if ((flags & 0x00000080) != 0) {
				fireEvent(22);
			}
			if ((flags & 0x00000040) != 0) {
				fireEvent(23);
			}
			if ((flags & 0x00000020) != 0) {
				fireEvent(24);
			}
			if ((flags & 0x00000010) != 0) {
				fireEvent(25);
			}
			if ((flags & 8) != 0) {
				fireEvent(26);
			}
			if ((flags & 4) != 0) {
				fireEvent(27);
			}
			if ((flags & 2) != 0) {
				fireEvent(28);
			}
		}
		sensorFlags = flags;

		return true;
	}

	@Override
	protected byte[] prepareOutput() {
		byte[] buffer = outputBuffer;
		synchronized (sendLock) {
			Object[] values = outgoingValues;
			int flags = outputFlags;
			buffer[0] = 0;
			buffer[1] = -8;
			buffer[2] = 0;
			buffer[3] = 0;
			buffer[4] = 0;
			int bufferIndex = 5;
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
			int value2 = (int)(((float[])values[3]/*Buzzer*/)[0] * 100.0f);
			buffer[bufferIndex++] = (byte)((value2 >> 24) & 255);
			buffer[bufferIndex++] = (byte)((value2 >> 16) & 255);
			buffer[bufferIndex++] = (byte)((value2 >> 8) & 255);
			buffer[bufferIndex++] = (byte)(value2 & 255);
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

			outputFlags = 0;
		}
		return buffer;
	}

	@Override
	protected void updateActuatorTimestamps(long timestamp) {
		int rawIndex = actuatorFlags;
		synchronized (timestampLock) {
			for (int i = 0; i < 4; i++) {
				updateTimestamp(i, timestamp);
			}
			if ((rawIndex & 0x04000000) != 0) {
				updateTimestamp(4, timestamp);
			}
			if ((rawIndex & 0x02000000) != 0) {
				updateTimestamp(5, timestamp);
			}
			if ((rawIndex & 0x01000000) != 0) {
				updateTimestamp(6, timestamp);
			}
			if ((rawIndex & 0x00800000) != 0) {
				updateTimestamp(7, timestamp);
			}
			if ((rawIndex & 0x00400000) != 0) {
				updateTimestamp(8, timestamp);
			}
			if ((rawIndex & 0x00200000) != 0) {
				updateTimestamp(9, timestamp);
			}
			if ((rawIndex & 0x00100000) != 0) {
				updateTimestamp(10, timestamp);
			}
			if ((rawIndex & 0x00080000) != 0) {
				updateTimestamp(11, timestamp);
			}
		}
	}

	@Override
	protected boolean parseActuatorPacket(byte[] buffer) {
		if (buffer == null || buffer.length < 24) return false;
		int bufferIndex = 5;

		int flags = 0;
		synchronized (receiveLock) {
			Object[] values = incomingValues;
			((float[])values[0]/*Left Wheel*/)[0] = (((buffer[bufferIndex++] << 8) | (buffer[bufferIndex++] & 255))) * 0.1f;
			((float[])values[1]/*Right Wheel*/)[0] = (((buffer[bufferIndex++] << 8) | (buffer[bufferIndex++] & 255))) * 0.1f;
			int[] ledValues = (int[])values[2]/*Led*/;
			ledValues[0] = buffer[bufferIndex++] & 255;
			ledValues[1] = buffer[bufferIndex++] & 255;
			ledValues[2] = buffer[bufferIndex++] & 255;
			((float[])values[3]/*Buzzer*/)[0] = (((buffer[bufferIndex++] << 24) | ((buffer[bufferIndex++] & 255) << 16) | ((buffer[bufferIndex++] & 255) << 8) | (buffer[bufferIndex++] & 255))) / 100.0f;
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
		synchronized (eventLock) {
			for (int i = 0; i < 4; i++) {
				fireEvent(i);
			}
			if ((flags & 0x04000000) != 0) {
				fireEvent(4);
			}
			if ((flags & 0x02000000) != 0) {
				fireEvent(5);
			}
			if ((flags & 0x01000000) != 0) {
				fireEvent(6);
			}
			if ((flags & 0x00800000) != 0) {
				fireEvent(7);
			}
			if ((flags & 0x00400000) != 0) {
				fireEvent(8);
			}
			if ((flags & 0x00200000) != 0) {
				fireEvent(9);
			}
			if ((flags & 0x00100000) != 0) {
				fireEvent(10);
			}
			if ((flags & 0x00080000) != 0) {
				fireEvent(11);
			}
		}
		actuatorFlags = flags;

		return true;
	}
}
