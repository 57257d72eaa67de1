/*
 * Converts between client packets and robot frames. writeRaw merges a client effector packet into
 * inputValues and the mode fields, readData echoes inputValues back as a 36-byte packet, and
 * wrapData turns each 20-byte robot frame into a 28-byte sensor packet. onIdle passes the summed
 * inputValues to encodeRequest through pendingValues under lock and then zeroes them.
 * encodeRequest packs its copy of pendingValues and the mode fields into the 20-byte frame for the
 * robot. wrapData keeps the last tilt, battery level and line tracer progress, so it raises their
 * event bits only on change.
 */
package kr.dalbevio.physical.albert.school;

import java.util.Arrays;

import org.sytenia.android.bluetooth2.DeviceProtocol;
import org.sytenia.android.bluetooth2.ValueListener;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareManager;

/**
 * Albert School's codec. Its GATT layout and its 3-bit eye colours are Hamster's, so its frames are too:
 * 20-byte robot frames, a 28-byte sensor packet and a 36-byte effector packet for the clients (AlbertSchoolRobot).
 * Effector values: 0 left wheel, 1 right wheel, 2 buzzer (x100), 3 output A, 4 output B, 5 topology, 6 left eye,
 * 7 right eye, 8 note, 9 line tracer mode, 10 line tracer speed, 11 io mode A, 12 io mode B,
 * 13 proximity config, 14 gravity config, 15 band width config.
 */
final class BoardProtocol extends DeviceProtocol {
	/**
	 * Bits shared by updateFlags, which readData echoes and clears, and changeFlags, which
	 * encodeRequest checks for the line tracer mode.
	 */
	private static final int UPDATE_TOPOLOGY = 0x2000000;
	private static final int UPDATE_LEFT_EYE = 0x1000000;
	private static final int UPDATE_RIGHT_EYE = 0x800000;
	private static final int UPDATE_NOTE = 0x400000;
	private static final int UPDATE_LINE_TRACER_MODE = 0x200000;
	private static final int UPDATE_LINE_TRACER_SPEED = 0x100000;
	private static final int UPDATE_IO_MODE_A = 0x80000;
	private static final int UPDATE_IO_MODE_B = 0x40000;
	private static final int UPDATE_PROXIMITY = 0x20000;
	private static final int UPDATE_GRAVITY = 0x10000;
	private static final int UPDATE_BAND_WIDTH = 0x8000;

	/**
	 * inputValues sums client writes, pendingValues is the snapshot onIdle hands over under lock,
	 * and outputValues is encodeRequest's own copy.
	 */
	private final int[] inputValues = new int[16];
	private final int[] pendingValues = new int[16];
	private final int[] outputValues = new int[16];

	/**
	 * Reused and returned by wrapData and readData, so a result holds only until the next call.
	 */
	private final byte[] sensorBuffer = new byte[28];
	private final byte[] effectorBuffer = new byte[36];

	private final Object lock = new Object();
	private final AlbertSchoolIcon display;

	private int updateFlags;
	private int changeFlags;
	private int topology;
	private int leftEye;
	private int rightEye;
	private int note;
	private int lineTracerMode;
	private int lineTracerSpeed = 5;
	private int ioModeA;
	private int ioModeB;
	private int proximity = 2;
	private int gravity;
	private int bandWidth = 3;
	/**
	 * Bit 7 of frame byte 11; resetState leaves it, so it keeps alternating after a restart.
	 */
	private int lineTracerToggle;
	/**
	 * 0 idle, 1 after a new mode is sent, 2 once the robot reports running.
	 */
	private int lineTracerState;
	private int lastLineTracerState;
	private int lastLight1;
	private int lastLight2;
	private int temperature;
	/**
	 * -4 and -1 lie outside the tilt and battery ranges, so the first reading is stored without an
	 * event bit.
	 */
	private int lastTilt = -4;
	private int lastBatteryLevel = -1;
	private int batteryLevel = 2;
	/**
	 * Set to 1 by sendValue command 2 and cleared once encodeRequest has sent one 0xF0 header.
	 */
	private int commandState;

	BoardProtocol(HardwareItem hardware) {
		// The hardware's icon must be an AlbertSchoolIcon, or the cast throws ClassCastException.
		display = (AlbertSchoolIcon) hardware.getIconDrawable();
	}

	private void resetState() {
		updateFlags = 0;
		changeFlags = 0;
		topology = 0;
		leftEye = 0;
		rightEye = 0;
		note = 0;
		lineTracerMode = 0;
		lineTracerSpeed = 5;
		ioModeA = 0;
		ioModeB = 0;
		proximity = 2;
		gravity = 0;
		bandWidth = 3;
		lineTracerState = 0;
		lastLineTracerState = 0;
		lastTilt = -4;
		lastBatteryLevel = -1;
	}

	private static int clamp(int value, int min, int max) {
		if (value < min) {
			return min;
		}
		if (value > max) {
			return max;
		}
		return value;
	}

	@Override
	protected int getFrameLength() {
		return batteryLevel;
	}

	@Override
	protected int encodeRequest(byte[] packet, byte[] response) {
		synchronized (lock) {
			System.arraycopy(pendingValues, 0, outputValues, 0, 16);
		}

		int[] values = outputValues;
		int header = 0x10;

		// The header nibble is 0x1 normally and 0xF for one frame after command 2, since -16 &
		// 0xf0 is 0xF0.
		if (commandState == 1) {
			header = -16;
			commandState = 0;
		}

		packet[0] = (byte) (topology & 0x0f);
		packet[1] = 0;
		packet[2] = (byte) (header & 0xf0);
		packet[3] = (byte) values[0];
		packet[4] = (byte) values[1];
		// While HardwareManager.isReady() holds, the eyes get the icon's two codes instead of the
		// client values.
		if (HardwareManager.isReady()) {
			packet[5] = (byte) display.getOrderValue(0);
			packet[6] = (byte) display.getOrderValue(1);
		} else {
			packet[5] = (byte) leftEye;
			packet[6] = (byte) rightEye;
		}
		// The buzzer goes out as 24 bits big-endian, the range writeRaw caps it to.
		packet[7] = (byte) (values[2] >> 16);
		packet[8] = (byte) (values[2] >> 8);
		packet[9] = (byte) values[2];
		packet[10] = (byte) note;

		// changeFlags is zeroed whole here; a mode of 0 goes out without flipping the toggle.
		if ((changeFlags & UPDATE_LINE_TRACER_MODE) != 0) {
			// A new line tracer mode flips the top bit so the robot starts it again
			if (lineTracerMode > 0) {
				lineTracerToggle ^= 0x80;
				lineTracerState = 1;
			}
			changeFlags = 0;
		}

		// For example toggle 0x80, mode 3 and speed 5 give 0x80 | 0x18 | 0x04 = 0x9C.
		packet[11] = (byte) ((lineTracerToggle & 0x80) | ((lineTracerMode << 3) & 0x78) | ((lineTracerSpeed - 1) & 7));
		packet[12] = (byte) proximity;
		packet[13] = (byte) (((gravity << 4) & 0xf0) | (bandWidth & 0x0f));
		packet[14] = (byte) (((ioModeA << 4) & 0xf0) | (ioModeB & 0x0f));
		packet[15] = (byte) values[3];
		packet[16] = (byte) values[4];
		packet[17] = 0;
		packet[18] = 0;
		packet[19] = 0;

		return 20;
	}

	@Override
	protected void sendValue(int command, int id, float value, Object readBuffer, ValueListener listener) {
		// Only command 2 has an effect; the id, value and listener are not used.
		switch (command) {
			case 2:
				commandState = 1;
				break;
		}
	}

	@Override
	protected byte[] wrapData(byte[] data) {
		byte[] buffer = sensorBuffer;
		// Bytes 0 to 5 start at fixed values; byte 5 is 0xE0 plus the event bits 0x10, 0x08 and
		// 0x04 added below.
		buffer[0] = 1;
		buffer[1] = 0;
		buffer[2] = -128;
		buffer[3] = 0;
		buffer[4] = 127;
		buffer[5] = -32;

		// A frame shorter than 20 bytes or without 0x1 in the high nibble of byte 2 yields only
		// these header bytes, and the rest of the buffer stays as the last frame left it.
		if (data != null && data.length >= 20 && (data[2] & 0xf0) == 0x10) {
			buffer[1] = data[1];
			// signal, proximity, floor and acceleration
			System.arraycopy(data, 3, buffer, 6, 11);

			// The axes are signed 16-bit and land in sensor bytes 11 to 16.
			int x = (data[8] << 8) | (data[9] & 0xff);
			int y = (data[10] << 8) | (data[11] & 0xff);
			int z = (data[12] << 8) | (data[13] & 0xff);
			int tilt = 0;

			// A side counts when z is below 8192, one axis is past ±8192 and the other is within
			// ±4096; face up needs z above 12288 with x and y within ±8192. For example x 10000, y
			// 0, z 0 gives 1; no match gives 0.
			if (z < 8192 && x > 8192 && y > -4096 && y < 4096) {
				tilt = 1;
			} else if (z < 8192 && x < -8192 && y > -4096 && y < 4096) {
				tilt = -1;
			} else if (z < 8192 && y > 8192 && x > -4096 && x < 4096) {
				tilt = 2;
			} else if (z < 8192 && y < -8192 && x > -4096 && x < 4096) {
				tilt = -2;
			} else if (z > 12288 && x > -8192 && x < 8192 && y > -8192 && y < 8192) {
				tilt = 3;
			} else if (z < -12288 && x > -4096 && x < 4096 && y > -4096 && y < 4096) {
				tilt = -3;
			}

			// Byte 25 is rewritten only on a change and otherwise keeps its earlier value.
			if (tilt != lastTilt) {
				buffer[25] = (byte) tilt;
				if (lastTilt != -4) {
					buffer[5] |= 0x08;
				}
				lastTilt = tilt;
			}

			// Byte 14 tells whether 15 and 16 hold the light or the temperature and the battery
			if (data[14] == 0) {
				lastLight1 = data[15];
				lastLight2 = data[16];
			} else {
				// Half degrees from 24, truncated toward zero: -5 gives 21.5, stored as 21.
				temperature = (int) (data[15] / 2.0f + 24.0f);
				// Volts are (200 + unsigned byte) / 100: 165 gives 3.65 V and level 1, below 3.6 V
				// gives 0 and above 3.7 V gives 2.
				float volts = (200.0f + (data[16] & 0xff)) / 100.0f;
				batteryLevel = (volts < 3.6f) ? 0 : (volts <= 3.7f) ? 1 : 2;
				if (batteryLevel != lastBatteryLevel) {
					buffer[27] = (byte) batteryLevel;
					if (lastBatteryLevel != -1) {
						buffer[5] |= 0x04;
					}
					lastBatteryLevel = batteryLevel;
				}
			}

			// A frame carries either light or temperature and battery, so each goes out as its
			// last value.
			buffer[17] = (byte) lastLight1;
			buffer[18] = (byte) lastLight2;
			buffer[19] = (byte) temperature;
			buffer[20] = data[17];
			buffer[21] = data[18];
			buffer[22] = 0;

			// After a new mode, the line tracer reports only once the robot leaves state 0x40.
			// Each new state is then sent once with event bit 0x10, and 0x40 again ends the run.
			int state = data[19];
			if ((state & 0x40) != 0) {
				if (lineTracerState == 1 && state != 0x40) {
					lineTracerState = 2;
				}
				if (lineTracerState == 2 && state != lastLineTracerState) {
					lastLineTracerState = state;
					buffer[23] = (byte) state;
					buffer[5] |= 0x10;
					if (state == 0x40) {
						lineTracerState = 0;
					}
				}
			}
		}

		return buffer;
	}

	@Override
	protected void onStart() {
		resetState();
	}

	@Override
	protected void writeRaw(byte[] data) {
		if (data == null) {
			return;
		}

		int[] values = inputValues;
		int flags = 0;

		// Wheel values add up until onIdle zeroes them: 80 then 50 gives 100 after clamping.
		values[0] = clamp(values[0] + data[6], -100, 100);
		values[1] = clamp(values[1] + data[7], -100, 100);

		int buzzer = (data[8] << 24) | ((data[9] & 0xff) << 16) | ((data[10] & 0xff) << 8) | (data[11] & 0xff);
		// Zero turns the buzzer off; any other value is added and kept within 1 to 0xffffff.
		values[2] = (buzzer == 0) ? 0 : clamp(values[2] + buzzer, 1, 0xffffff);
		values[3] = clamp(values[3] + (data[12] & 0xff), 0, 255);
		values[4] = clamp(values[4] + (data[13] & 0xff), 0, 255);

		// Every optional field is a zero separator byte, followed by the value when its flag is set
		int index = 15;

		// The flags sit in data[2] bits 1 and 0, data[3] bits 7 to 0 and data[4] bit 7, in the
		// order readData writes them; topology is read at 15, after the separator at 14.
		if ((data[2] & 0x02) != 0) {
			// Mode values also go to fields that encodeRequest reads directly and that outlive
			// onIdle.
			topology = values[5] = clamp(data[index++] & 0xff, 0, 15);
			flags |= UPDATE_TOPOLOGY;
		}
		index++;
		if ((data[2] & 0x01) != 0) {
			leftEye = values[6] = clamp(data[index++] & 0xff, 0, 7);
			flags |= UPDATE_LEFT_EYE;
		}
		index++;
		if ((data[3] & 0x80) != 0) {
			rightEye = values[7] = clamp(data[index++] & 0xff, 0, 7);
			flags |= UPDATE_RIGHT_EYE;
		}
		index++;
		if ((data[3] & 0x40) != 0) {
			note = values[8] = clamp(data[index++] & 0xff, 0, 88);
			flags |= UPDATE_NOTE;
		}
		index++;
		if ((data[3] & 0x20) != 0) {
			lineTracerMode = values[9] = clamp(data[index++] & 0xff, 0, 15);
			flags |= UPDATE_LINE_TRACER_MODE;
		}
		index++;
		if ((data[3] & 0x10) != 0) {
			lineTracerSpeed = values[10] = clamp(data[index++] & 0xff, 1, 8);
			flags |= UPDATE_LINE_TRACER_SPEED;
		}
		index++;
		if ((data[3] & 0x08) != 0) {
			ioModeA = values[11] = clamp(data[index++] & 0xff, 0, 15);
			flags |= UPDATE_IO_MODE_A;
		}
		index++;
		if ((data[3] & 0x04) != 0) {
			ioModeB = values[12] = clamp(data[index++] & 0xff, 0, 15);
			flags |= UPDATE_IO_MODE_B;
		}
		index++;
		if ((data[3] & 0x02) != 0) {
			proximity = values[13] = clamp(data[index++] & 0xff, 1, 7);
			flags |= UPDATE_PROXIMITY;
		}
		index++;
		if ((data[3] & 0x01) != 0) {
			gravity = values[14] = clamp(data[index++] & 0xff, 0, 3);
			flags |= UPDATE_GRAVITY;
		}
		index++;
		if ((data[4] & 0x80) != 0) {
			bandWidth = values[15] = clamp(data[index] & 0xff, 1, 8);
			flags |= UPDATE_BAND_WIDTH;
		}

		// Both sets accumulate; readData clears updateFlags and encodeRequest clears changeFlags.
		updateFlags |= flags;
		changeFlags |= flags;
	}

	@Override
	protected void onStop() {
	}

	@Override
	protected void onPause() {
		// Unlike onStart, pausing also drops a pending command 2 header.
		resetState();
		commandState = 0;
	}

	@Override
	protected byte[] readData() {
		byte[] buffer = effectorBuffer;
		int[] values = inputValues;
		int updates = updateFlags;
		int index = 0;

		buffer[index++] = 0;
		buffer[index++] = 0;
		// Byte 2 starts at 0xfc and takes flag bits 0x02 and 0x01; bytes 3 and 4 take the rest.
		buffer[index++] = (byte) 0xfc;
		buffer[index++] = 0;
		buffer[index++] = 0;
		buffer[index++] = 0;
		// The fixed part is 14 bytes; 11 separators plus up to 11 values make the worst case
		// exactly 36, the buffer size.
		buffer[index++] = (byte) values[0];
		buffer[index++] = (byte) values[1];
		buffer[index++] = (byte) (values[2] >> 24);
		buffer[index++] = (byte) (values[2] >> 16);
		buffer[index++] = (byte) (values[2] >> 8);
		buffer[index++] = (byte) values[2];
		buffer[index++] = (byte) values[3];
		buffer[index++] = (byte) values[4];

		// Every optional field is a zero separator byte, followed by the value when its flag is set
		buffer[index++] = 0;
		if ((updates & UPDATE_TOPOLOGY) != 0) {
			buffer[2] |= 0x02;
			buffer[index++] = (byte) values[5];
		}
		buffer[index++] = 0;
		if ((updates & UPDATE_LEFT_EYE) != 0) {
			buffer[2] |= 0x01;
			buffer[index++] = (byte) values[6];
		}
		buffer[index++] = 0;
		if ((updates & UPDATE_RIGHT_EYE) != 0) {
			buffer[3] |= 0x80;
			buffer[index++] = (byte) values[7];
		}
		buffer[index++] = 0;
		if ((updates & UPDATE_NOTE) != 0) {
			buffer[3] |= 0x40;
			buffer[index++] = (byte) values[8];
		}
		buffer[index++] = 0;
		if ((updates & UPDATE_LINE_TRACER_MODE) != 0) {
			buffer[3] |= 0x20;
			buffer[index++] = (byte) values[9];
		}
		buffer[index++] = 0;
		if ((updates & UPDATE_LINE_TRACER_SPEED) != 0) {
			buffer[3] |= 0x10;
			buffer[index++] = (byte) values[10];
		}
		buffer[index++] = 0;
		if ((updates & UPDATE_IO_MODE_A) != 0) {
			buffer[3] |= 0x08;
			buffer[index++] = (byte) values[11];
		}
		buffer[index++] = 0;
		if ((updates & UPDATE_IO_MODE_B) != 0) {
			buffer[3] |= 0x04;
			buffer[index++] = (byte) values[12];
		}
		buffer[index++] = 0;
		if ((updates & UPDATE_PROXIMITY) != 0) {
			buffer[3] |= 0x02;
			buffer[index++] = (byte) values[13];
		}
		buffer[index++] = 0;
		if ((updates & UPDATE_GRAVITY) != 0) {
			buffer[3] |= 0x01;
			buffer[index++] = (byte) values[14];
		}
		buffer[index++] = 0;
		if ((updates & UPDATE_BAND_WIDTH) != 0) {
			buffer[4] |= 0x80;
			buffer[index] = (byte) values[15];
		}

		// Each flagged field is echoed once.
		updateFlags = 0;

		return buffer;
	}

	@Override
	protected void onIdle() {
		int[] values = inputValues;

		synchronized (lock) {
			// Copied before zeroing; in the other order encodeRequest would get zeros.
			System.arraycopy(values, 0, pendingValues, 0, 16);
		}

		// The next writes sum from zero.
		Arrays.fill(values, 0);
	}
}
