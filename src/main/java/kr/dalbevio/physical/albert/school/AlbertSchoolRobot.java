/*
 * Maps Albert School's 29 elements onto the base model's devices and converts them to and from the
 * robot's byte packets. The constructor registers every element and caches each slot's read
 * buffer, plus a write buffer for the sixteen effector slots. The two decode methods fill read
 * buffers under readLock, mark slots updated under updateLock and store which optional fields were
 * present. The two fire methods read those stored flags, so they report the fields of the latest
 * decoded packet. onWrite records which optional effectors were written, so that the next
 * encodePacket sends them and then clears the record.
 */
package kr.dalbevio.physical.albert.school;

import org.sytenia.android.robot.RobotModel;
import org.sytenia.core.Device;

/**
 * Albert School's device model: the elements that BoardProtocol's packets carry (they are Hamster's).
 * The element slot is the id minus 0x500000.
 */
final class AlbertSchoolRobot extends RobotModel {
	static final int OutputA = 0x500000;          // 0~255
	static final int OutputB = 0x500001;          // 0~255
	static final int Topology = 0x500002;         // 0~15
	static final int LeftWheel = 0x500003;        // -100~100
	static final int RightWheel = 0x500004;       // -100~100
	static final int Buzzer = 0x500005;           // 0~167772.15 Hz
	static final int Note = 0x500006;             // 0~88
	static final int LeftEye = 0x500007;          // 0~7 (3-bit RGB)
	static final int RightEye = 0x500008;         // 0~7 (3-bit RGB)
	static final int LineTracerMode = 0x500009;   // 0~15
	static final int LineTracerSpeed = 0x50000A;  // 1~8
	static final int IoModeA = 0x50000B;          // 0~15
	static final int IoModeB = 0x50000C;          // 0~15
	static final int ConfigProximity = 0x50000D;  // 1~7
	static final int ConfigGravity = 0x50000E;    // 0~3
	static final int ConfigBandWidth = 0x50000F;  // 1~8
	static final int SignalStrength = 0x500010;   // -128~0
	static final int LeftProximity = 0x500011;    // 0~255
	static final int RightProximity = 0x500012;   // 0~255
	static final int LeftFloor = 0x500013;        // 0~255
	static final int RightFloor = 0x500014;       // 0~255
	static final int Acceleration = 0x500015;     // -32768~32767 x 3
	static final int Light = 0x500016;            // 0~65535
	static final int Temperature = 0x500017;      // -40~88
	static final int InputA = 0x500018;           // 0~255
	static final int InputB = 0x500019;           // 0~255
	static final int LineTracerState = 0x50001A;  // 0~255
	static final int Tilt = 0x50001B;             // -3~3
	static final int BatteryState = 0x50001C;     // 0~2

	/**
	 * Subtracting this from an element id gives its slot; it is also handed to the base
	 * constructor.
	 */
	private static final int IdMask = 0x500000;
	/**
	 * One slot for each id from 0x500000 to 0x50001C.
	 */
	private static final int Count = 29;

	// The optional fields of the effector packet, in packet order; field i has the flag bit (17 - i) of bytes [2..4]
	private static final int[] OPTIONAL = { Topology, LeftEye, RightEye, Note, LineTracerMode, LineTracerSpeed,
			IoModeA, IoModeB, ConfigProximity, ConfigGravity, ConfigBandWidth };
	// The fields that every effector packet carries
	private static final int[] FIXED = { OutputA, OutputB, LeftWheel, RightWheel, Buzzer };

	/**
	 * Read buffers by slot: an int[] for every element except Buzzer, whose buffer is read as a
	 * float[].
	 */
	private final Object[] inputs = new Object[Count];
	/**
	 * Sixteen entries cover slots 0 to 15, OutputA through ConfigBandWidth; sensor slots get no
	 * write buffer.
	 */
	private final Object[] outputs = new Object[16];
	/**
	 * Reused by every encodePacket call rather than allocated per packet.
	 */
	private final byte[] outBuffer = new byte[36];
	/**
	 * The 0x1c bits of the last sensor packet's byte 5, used by fireSensoryEvents.
	 */
	private int sensorFlags;
	/**
	 * Bit i is set when OPTIONAL[i] was present in the last decoded effector packet.
	 */
	private int effectorFlags;
	/**
	 * Bit i is set when OPTIONAL[i] has been written since the last encodePacket.
	 */
	private int pendingFlags;

	AlbertSchoolRobot() {
		super(IdMask, Count);

		// Effector elements, slots 0 to 15.
		add(OutputA, "OutputA", 1, 4, 1, 0, 255, 0);
		add(OutputB, "OutputB", 1, 4, 1, 0, 255, 0);
		add(Topology, "Topology", 3, 4, 1, 0, 15, 0);
		add(LeftWheel, "LeftWheel", 1, 4, 1, -100, 100, 0);
		add(RightWheel, "RightWheel", 1, 4, 1, -100, 100, 0);
		add(Buzzer, "Buzzer", 1, 5, 1, 0, 167772.15f, 0);
		add(Note, "Note", 3, 4, 1, 0, 88, 0);
		add(LeftEye, "LeftEye", 3, 4, 1, 0, 7, 0);
		add(RightEye, "RightEye", 3, 4, 1, 0, 7, 0);
		add(LineTracerMode, "LineTracerMode", 3, 4, 1, 0, 15, 0);
		add(LineTracerSpeed, "LineTracerSpeed", 3, 4, 1, 1, 8, 5);
		add(IoModeA, "IoModeA", 3, 4, 1, 0, 15, 0);
		add(IoModeB, "IoModeB", 3, 4, 1, 0, 15, 0);
		add(ConfigProximity, "ConfigProximity", 3, 4, 1, 1, 7, 2);
		add(ConfigGravity, "ConfigGravity", 3, 4, 1, 0, 3, 0);
		add(ConfigBandWidth, "ConfigBandWidth", 3, 4, 1, 1, 8, 3);

		// Sensor elements, slots 16 to 28; Acceleration has size 3, and decodeSensoryPacket fills
		// all three entries.
		add(SignalStrength, "SignalStrength", 0, 4, 1, -128, 0, 0);
		add(LeftProximity, "LeftProximity", 0, 4, 1, 0, 255, 0);
		add(RightProximity, "RightProximity", 0, 4, 1, 0, 255, 0);
		add(LeftFloor, "LeftFloor", 0, 4, 1, 0, 255, 0);
		add(RightFloor, "RightFloor", 0, 4, 1, 0, 255, 0);
		add(Acceleration, "Acceleration", 0, 4, 3, -32768, 32767, 0);
		add(Light, "Light", 0, 4, 1, 0, 65535, 0);
		add(Temperature, "Temperature", 0, 4, 1, -40, 88, 0);
		add(InputA, "InputA", 0, 4, 1, 0, 255, 0);
		add(InputB, "InputB", 0, 4, 1, 0, 255, 0);
		add(LineTracerState, "LineTracerState", 2, 4, 1, 0, 255, 0);
		add(Tilt, "Tilt", 2, 4, 1, -3, 3, 0);
		add(BatteryState, "BatteryState", 2, 4, 1, 0, 2, 2);
	}

	private void add(int id, String name, int kind, int dataType, int size, float min, float max, float initial) {
		// For example Tilt, 0x50001B, lands in slot 27; in and out return null for any slot that
		// add never filled.
		int slot = id - IdMask;
		Device device = addDevice(slot, id, name, kind, dataType, size, min, max, initial);

		inputs[slot] = getReadBuffer(device);
		// Only slots below 16 have an outputs entry, so sensors are read-only here.
		if (slot < outputs.length) {
			outputs[slot] = getWriteBuffer(device);
		}
	}

	private int[] in(int id) {
		// Casts to int[], so Buzzer's float[] buffer must be cast directly, as the decode and
		// encode methods do.
		return (int[]) inputs[id - IdMask];
	}

	private int[] out(int id) {
		return (int[]) outputs[id - IdMask];
	}

	@Override
	public Device findDevice(int id) {
		// An id below 0x500000 gives a negative slot and 0x50001D gives 29; both fall outside the
		// range and return null.
		int slot = id - IdMask;

		if (slot >= 0 && slot < Count) {
			return devices[slot];
		}
		return null;
	}

	@Override
	protected void fireSensoryEvents(long time) {
		// Read once, so every check below sees the same flag value.
		int flags = sensorFlags;

		synchronized (eventLock) {
			// Slots 16 to 25 come in every sensor packet, so their events always fire.
			for (int id = SignalStrength; id <= InputB; id++) {
				fireEvent(id - IdMask, time);
			}
			if ((flags & 0x10) != 0) {
				fireEvent(LineTracerState - IdMask, time);
			}
			if ((flags & 0x08) != 0) {
				fireEvent(Tilt - IdMask, time);
			}
			if ((flags & 0x04) != 0) {
				fireEvent(BatteryState - IdMask, time);
			}
		}
	}

	@Override
	protected void fireEffectorEvents(long time) {
		int flags = effectorFlags;

		synchronized (eventLock) {
			for (int id : FIXED) {
				fireEvent(id - IdMask, time);
			}
			for (int i = 0; i < OPTIONAL.length; i++) {
				if ((flags & (1 << i)) != 0) {
					fireEvent(OPTIONAL[i] - IdMask, time);
				}
			}
		}
	}

	// The sensor packet: [5] change flags, [6] signal, [7..8] proximity, [9..10] floor, [11..16] acceleration,
	// [17..18] light, [19] temperature, [20..21] inputs, [23] line tracer state, [25] tilt, [27] battery state.
	@Override
	protected boolean decodeSensoryPacket(byte[] packet) {
		// Byte 27 is the highest index read, so 28 bytes are required.
		if (packet == null || packet.length < 28) {
			return false;
		}

		// Keeps only the line tracer (0x10), tilt (0x08) and battery (0x04) change bits.
		int flags = packet[5] & 0x1c;

		synchronized (readLock) {
			// The signal byte stays signed (-128 to 0); the bytes masked with 0xff become 0 to
			// 255.
			in(SignalStrength)[0] = packet[6];
			in(LeftProximity)[0] = packet[7] & 0xff;
			in(RightProximity)[0] = packet[8] & 0xff;
			in(LeftFloor)[0] = packet[9] & 0xff;
			in(RightFloor)[0] = packet[10] & 0xff;
			int[] acceleration = in(Acceleration);
			// The high byte keeps its sign and the low byte is unsigned, giving a signed 16-bit
			// value: 0xFF, 0x38 gives -200.
			acceleration[0] = (packet[11] << 8) | (packet[12] & 0xff);
			acceleration[1] = (packet[13] << 8) | (packet[14] & 0xff);
			acceleration[2] = (packet[15] << 8) | (packet[16] & 0xff);
			// Both bytes are masked, so the result is unsigned: 0xFF, 0xFF gives 65535.
			in(Light)[0] = ((packet[17] & 0xff) << 8) | (packet[18] & 0xff);
			in(Temperature)[0] = packet[19];
			in(InputA)[0] = packet[20] & 0xff;
			in(InputB)[0] = packet[21] & 0xff;
			// A field whose change bit is clear keeps its previous value and is not marked
			// updated.
			if ((flags & 0x10) != 0) {
				in(LineTracerState)[0] = packet[23] & 0xff;
			}
			if ((flags & 0x08) != 0) {
				in(Tilt)[0] = packet[25];
			}
			if ((flags & 0x04) != 0) {
				in(BatteryState)[0] = packet[27] & 0xff;
			}
		}

		synchronized (updateLock) {
			for (int id = SignalStrength; id <= InputB; id++) {
				markUpdated(id - IdMask);
			}
			if ((flags & 0x10) != 0) {
				markUpdated(LineTracerState - IdMask);
			}
			if ((flags & 0x08) != 0) {
				markUpdated(Tilt - IdMask);
			}
			if ((flags & 0x04) != 0) {
				markUpdated(BatteryState - IdMask);
			}
		}

		// The event pass reads this to fire the same optional slots that were marked above.
		sensorFlags = flags;
		return true;
	}

	// The effector packet: [2..4] flags, [6..7] wheels, [8..11] buzzer x 100, [12..13] outputs,
	// then a zero byte before each optional field, followed by its value when its flag is set.
	@Override
	protected boolean decodeEffectorPacket(byte[] packet) {
		// When all eleven optional fields are present, the last value sits at index 35, so 36
		// bytes are required.
		if (packet == null || packet.length < 36) {
			return false;
		}

		int flags = 0;
		// A 24-bit big-endian flag word; field i uses bit 17 - i, so Topology is bit 17, which is
		// 0x02 of byte 2.
		int changed = ((packet[2] & 0xff) << 16) | ((packet[3] & 0xff) << 8) | (packet[4] & 0xff);

		synchronized (readLock) {
			in(LeftWheel)[0] = packet[6];
			in(RightWheel)[0] = packet[7];
			// A signed 32-bit big-endian value in hundredths: 44000 (00 00 AB E0) decodes to
			// 440.0.
			int buzzer = (packet[8] << 24) | ((packet[9] & 0xff) << 16) | ((packet[10] & 0xff) << 8) | (packet[11] & 0xff);
			((float[]) inputs[Buzzer - IdMask])[0] = buzzer / 100.0f;
			in(OutputA)[0] = packet[12] & 0xff;
			in(OutputB)[0] = packet[13] & 0xff;

			// Byte 14 is the leading zero byte. If only LeftEye is set, [15] is Topology's zero,
			// [16] is LeftEye's value and [17] is its zero.
			int index = 15;
			for (int i = 0; i < OPTIONAL.length; i++) {
				// When the flag is set the value is read first; in both cases the index++ below
				// skips the zero byte.
				if ((changed & (1 << (17 - i))) != 0) {
					in(OPTIONAL[i])[0] = packet[index++] & 0xff;
					// Renumbers the wire bit 17 - i as bit i, the form that effectorFlags and the
					// fire loop use.
					flags |= 1 << i;
				}
				index++;
			}
		}

		synchronized (updateLock) {
			for (int id : FIXED) {
				markUpdated(id - IdMask);
			}
			for (int i = 0; i < OPTIONAL.length; i++) {
				if ((flags & (1 << i)) != 0) {
					markUpdated(OPTIONAL[i] - IdMask);
				}
			}
		}

		effectorFlags = flags;
		return true;
	}

	@Override
	protected void onWrite(Device device) {
		// Fixed fields are sent in every packet and get no flag; ids outside OPTIONAL leave
		// pendingFlags unchanged.
		for (int i = 0; i < OPTIONAL.length; i++) {
			if (OPTIONAL[i] == device.getId()) {
				pendingFlags |= 1 << i;
			}
		}
	}

	@Override
	protected byte[] encodePacket() {
		// The same array is returned on every call, so each call overwrites the previous packet.
		byte[] packet = outBuffer;

		synchronized (writeLock) {
			int flags = pendingFlags;

			packet[0] = 0;
			packet[1] = 0;
			// Byte 2 starts at 0xfc, and the loop below ORs the optional flags into bytes 2 to 4.
			packet[2] = (byte) 0xfc;
			packet[3] = 0;
			packet[4] = 0;
			packet[5] = 0;
			packet[6] = (byte) out(LeftWheel)[0];
			packet[7] = (byte) out(RightWheel)[0];
			// The value is scaled to hundredths and sent big-endian: 440.0 becomes 44000, sent as
			// 00 00 AB E0.
			int buzzer = Math.round(((float[]) outputs[Buzzer - IdMask])[0] * 100);
			packet[8] = (byte) (buzzer >> 24);
			packet[9] = (byte) (buzzer >> 16);
			packet[10] = (byte) (buzzer >> 8);
			packet[11] = (byte) buzzer;
			packet[12] = (byte) out(OutputA)[0];
			packet[13] = (byte) out(OutputB)[0];
			packet[14] = 0;

			// Each optional field follows a zero byte
			int index = 15;
			for (int i = 0; i < OPTIONAL.length; i++) {
				if ((flags & (1 << i)) != 0) {
					// Bit b goes to byte 2 + (2 - b / 8) at bit b % 8: LeftEye (i=1, bit 16) sets
					// 0x01 of [2], RightEye (bit 15) sets 0x80 of [3], and i=10 (bit 7) sets 0x80
					// of [4].
					int bit = 17 - i;
					packet[2 + (2 - bit / 8)] |= (byte) (1 << (bit % 8));
					packet[index++] = (byte) out(OPTIONAL[i])[0];
				}
				// With all eleven fields set, 15 + 22 = 37 bytes would be needed, so the last
				// trailing zero is dropped to stay within 36.
				if (index < packet.length) {
					packet[index++] = 0;
				}
			}

			// Cleared under writeLock, so a written optional field travels only in the next
			// packet; later packets carry just a zero byte in its place.
			pendingFlags = 0;
		}

		return packet;
	}
}
