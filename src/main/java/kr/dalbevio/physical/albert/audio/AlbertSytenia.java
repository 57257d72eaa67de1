/*
 * Maps the robot's elements onto 33 device slots and converts between those slots and byte
 * packets. decodeSensoryPacket unpacks a 51-byte sensor packet into the read buffers.
 * decodeEffectorPacket unpacks an effector packet into the same read buffers, and encodePacket
 * packs the write buffers into the reused outBuffer. Each decoder leaves the optional values it
 * found in sensorFlags or effectorFlags, and the matching fire method reads those flags, so a fire
 * call reflects the latest decode of its kind. onWrite gathers change bits in pendingFlags, which
 * encodePacket consumes and clears.
 */
package kr.dalbevio.physical.albert.audio;

import org.sytenia.android.robot.RobotModel;
import org.sytenia.core.Device;

/**
 * Albert UO's device model. It reads AlbertUoCodec's 51-byte sensor packet and writes (and reads back) its
 * variable 1008-byte effector packet, byte for byte. The element slot is the id minus 0x700000.
 */
final class AlbertSytenia extends RobotModel
{
	// Effectors, in the order of the effector packet
	static final int Speaker        = 0x00700000;   // -32768~32767 x 480
	static final int Volume         = 0x00700001;   // 0~300
	static final int Lip            = 0x00700002;   // 0~100
	static final int LeftWheel      = 0x00700003;   // -100.0~100.0
	static final int RightWheel     = 0x00700004;   // -100.0~100.0
	static final int LeftEye        = 0x00700005;   // 0~255 x 3
	static final int RightEye       = 0x00700006;   // 0~255 x 3
	static final int Buzzer         = 0x00700007;   // 0~167772.15
	static final int Pulse          = 0x00700008;   // 0~65535
	static final int Note           = 0x00700009;   // 0~88
	static final int Sound          = 0x0070000A;   // 0~127
	static final int BoardSize      = 0x0070000B;   // width, height
	static final int Enabled        = 0x0070000C;   // 0, 1
	static final int Reverse        = 0x0070000D;   // 0, 1
	static final int Gain           = 0x0070000E;   // 0~15
	// Sensors, in the order of the sensor packet
	static final int SignalStrength = 0x0070000F;   // -128~0
	static final int LeftProximity  = 0x00700010;   // 0~255
	static final int RightProximity = 0x00700011;   // 0~255
	static final int Acceleration   = 0x00700012;   // -8192~8191 x 3
	static final int Position       = 0x00700013;   // cell x, y
	static final int Light          = 0x00700014;   // 0~65535
	static final int Temperature    = 0x00700015;   // -40~88
	static final int Battery        = 0x00700016;   // 0~100
	// Events: present in the sensor packet only when they change
	static final int Button         = 0x00700017;   // 0~255
	static final int Oid            = 0x00700018;   // -1~65535
	static final int PulseCount     = 0x00700019;   // 0~65535
	static final int WheelState     = 0x0070001A;   // 0~3
	static final int SoundState     = 0x0070001B;   // 0, 1
	static final int BatteryState   = 0x0070001C;   // 0~2
	static final int Tilt           = 0x0070001D;   // -3~3
	static final int Clicked        = 0x0070001E;
	static final int DoubleClicked  = 0x0070001F;
	static final int LongPressed    = 0x00700020;

	private static final int IdMask = 0x00700000;
	/**
	 * One slot per id from 0x700000 to 0x700020 (LongPressed), which is 33.
	 */
	private static final int Count = 33;

	// Change bits, the same as AlbertUoCodec's
	private static final int SpeakerChanged   = 0x40000000;
	/**
	 * Pulse through Gain use consecutive bits from 0x400000 down to 0x10000, so PulseChanged >>
	 * (id - Pulse) yields any of them; for example Sound is 0x400000 >> 2 = 0x100000.
	 */
	private static final int PulseChanged     = 0x00400000;
	private static final int NoteChanged      = 0x00200000;
	private static final int SoundChanged     = 0x00100000;
	private static final int BoardSizeChanged = 0x00080000;
	private static final int EnabledChanged   = 0x00040000;
	private static final int ReverseChanged   = 0x00020000;
	private static final int GainChanged      = 0x00010000;

	/**
	 * Read buffer of every slot, from getReadBuffer; the decoders store into these.
	 */
	private final Object[] inputs = new Object[Count];
	/**
	 * Only the effector slots 0 to 14 (Gain - IdMask) get write buffers, so this array has 15
	 * entries.
	 */
	private final Object[] outputs = new Object[Gain - IdMask + 1];
	/**
	 * The largest packet ends at 1004: 5 header bytes, 960 sample bytes, 17 fixed bytes, 7
	 * separators and 15 optional bytes.
	 */
	private final byte[] outBuffer = new byte[1008];
	/**
	 * Bit (id - Button) for each event present in the last sensor packet, read by
	 * fireSensoryEvents.
	 */
	private int sensorFlags;
	/**
	 * Changed bits from the last effector packet, read by fireEffectorEvents.
	 */
	private int effectorFlags;
	/**
	 * Changed bits set by onWrite since the last encodePacket.
	 */
	private int pendingFlags;

	AlbertSytenia()
	{
		super(IdMask, Count);

		// The fourth argument follows the constant sections: 1 for effectors in every packet, 3
		// for flagged effectors, 0 for sensors, 2 for events. LeftWheel, RightWheel and Buzzer,
		// the only type 5 entries, are the buffers the packet code treats as float[].
		add(Speaker, "Speaker", 1, 4, 480, -32768, 32767, 0);
		add(Volume, "Volume", 1, 4, 1, 0, 300, 100);
		add(Lip, "Lip", 1, 4, 1, 0, 100, 0);
		add(LeftWheel, "LeftWheel", 1, 5, 1, -100, 100, 0);
		add(RightWheel, "RightWheel", 1, 5, 1, -100, 100, 0);
		add(LeftEye, "LeftEye", 1, 4, 3, 0, 255, 0);
		add(RightEye, "RightEye", 1, 4, 3, 0, 255, 0);
		add(Buzzer, "Buzzer", 1, 5, 1, 0, 167772.15f, 0);
		add(Pulse, "Pulse", 3, 4, 1, 0, 65535, 0);
		add(Note, "Note", 3, 4, 1, 0, 88, 0);
		add(Sound, "Sound", 3, 4, 1, 0, 127, 0);
		add(BoardSize, "BoardSize", 3, 4, 2, 0, 2147480000, 0);
		add(Enabled, "Enabled", 3, 4, 1, 0, 1, 0);
		add(Reverse, "Reverse", 3, 4, 1, 0, 1, 0);
		add(Gain, "Gain", 3, 4, 1, 0, 15, 2);

		add(SignalStrength, "SignalStrength", 0, 4, 1, -128, 0, 0);
		add(LeftProximity, "LeftProximity", 0, 4, 1, 0, 255, 0);
		add(RightProximity, "RightProximity", 0, 4, 1, 0, 255, 0);
		add(Acceleration, "Acceleration", 0, 4, 3, -8192, 8191, 0);
		add(Position, "Position", 0, 4, 2, -1, 40000, -1);
		add(Light, "Light", 0, 4, 1, 0, 65535, 0);
		add(Temperature, "Temperature", 0, 4, 1, -40, 88, 0);
		add(Battery, "Battery", 0, 4, 1, 0, 100, 0);

		add(Button, "Button", 2, 4, 1, 0, 255, 0);
		add(Oid, "Oid", 2, 4, 1, -1, 65535, -1);
		add(PulseCount, "PulseCount", 2, 4, 1, 0, 65535, 0);
		add(WheelState, "WheelState", 2, 4, 1, 0, 3, 0);
		add(SoundState, "SoundState", 2, 4, 1, 0, 1, 0);
		add(BatteryState, "BatteryState", 2, 4, 1, 0, 2, 2);
		add(Tilt, "Tilt", 2, 4, 1, -3, 3, 0);
		add(Clicked, "Clicked", 2, 4, 0, 0, 0, 0);
		add(DoubleClicked, "DoubleClicked", 2, 4, 0, 0, 0, 0);
		add(LongPressed, "LongPressed", 2, 4, 0, 0, 0, 0);
	}

	private void add(int id, String name, int kind, int dataType, int size, float min, float max, float initial)
	{
		// The slot is the id minus IdMask, so Volume 0x700001 goes to slot 1.
		final int slot = id - IdMask;
		final Device device = addDevice(slot, id, name, kind, dataType, size, min, max, initial);

		inputs[slot] = getReadBuffer(device);
		// Sensor and event slots, 15 and up, get no write buffer.
		if (slot < outputs.length)
			outputs[slot] = getWriteBuffer(device);
	}

	private static int readInt(byte[] buffer, int offset)
	{
		// Big-endian; the first byte needs no mask because its sign bits shift out past bit 31.
		return (buffer[offset] << 24) | ((buffer[offset + 1] & 0xFF) << 16) | ((buffer[offset + 2] & 0xFF) << 8) | (buffer[offset + 3] & 0xFF);
	}

	private static int readShort(byte[] buffer, int offset)
	{
		// Big-endian signed 16-bit: the unmasked high byte sign-extends, so 0xFF 0x38 gives -200;
		// callers mask with 0xFFFF where a field is unsigned.
		return (buffer[offset] << 8) | (buffer[offset + 1] & 0xFF);
	}

	/**
	 * Writes four bytes big-endian and returns the offset after them, so calls chain as offset =
	 * writeInt(...).
	 */
	private static int writeInt(byte[] buffer, int offset, int value)
	{
		buffer[offset++] = (byte) (value >> 24);
		buffer[offset++] = (byte) (value >> 16);
		buffer[offset++] = (byte) (value >> 8);
		buffer[offset++] = (byte) value;
		return offset;
	}

	private static int writeShort(byte[] buffer, int offset, int value)
	{
		// Keeps the low 16 bits only: 40000 goes out as 0x9C 0x40 and reads back through readShort
		// as -25536 unless masked.
		buffer[offset++] = (byte) (value >> 8);
		buffer[offset++] = (byte) value;
		return offset;
	}

	private int[] in(int id)
	{
		// Casts to int[], so it is used only for slots whose buffers are int[]; the wheel and
		// buzzer slots are cast to float[] where they are used.
		return (int[]) inputs[id - IdMask];
	}

	private int[] out(int id)
	{
		// Ids past Gain index beyond the 15 entries and throw ArrayIndexOutOfBoundsException.
		return (int[]) outputs[id - IdMask];
	}

	@Override
	public Device findDevice(int deviceId)
	{
		final int slot = deviceId - IdMask;

		// Ids outside IdMask to IdMask + 32 give null instead of an index error.
		if (slot >= 0 && slot < Count)
			return devices[slot];
		return null;
	}

	@Override
	protected void fireSensoryEvents(long time)
	{
		// One read, so the whole loop uses the flags of a single decode.
		final int flags = sensorFlags;

		synchronized (eventLock)
		{
			for (int id = SignalStrength; id <= LongPressed; id++)
			{
				// Sensors up to Battery fire every time; an event fires only when its bit is set,
				// for example Tilt tests 1 << 6.
				if (id <= Battery || (flags & (1 << (id - Button))) != 0)
					fireEvent(id - IdMask, time);
			}
		}
	}

	@Override
	protected void fireEffectorEvents(long time)
	{
		final int flags = effectorFlags;

		synchronized (eventLock)
		{
			// The speaker fires only after a packet that carried samples, Volume through Buzzer
			// after every packet, and Pulse through Gain by their change bits.
			if ((flags & SpeakerChanged) != 0)
				fireEvent(Speaker - IdMask, time);
			for (int id = Volume; id <= Buzzer; id++)
				fireEvent(id - IdMask, time);
			for (int id = Pulse; id <= Gain; id++)
			{
				if ((flags & (PulseChanged >> (id - Pulse))) != 0)
					fireEvent(id - IdMask, time);
			}
		}
	}

	// The sensor packet: [4] change flags, [5] signal, [6..7] proximity, [8..13] acceleration, [14..21] cell x/y,
	// [22..23] light, [24] temperature, [25] battery, from [26] a zero byte before each changed value, [44] gestures.
	@Override
	protected boolean decodeSensoryPacket(byte[] buffer)
	{
		// Short buffers are rejected before any read buffer or flag is touched.
		if (buffer == null || buffer.length < 51)
			return false;

		// bit (id - Button) set for each event present
		int flags = 0;

		synchronized (readLock)
		{
			// Signal and temperature are signed bytes; proximity, battery and light are masked to
			// unsigned.
			in(SignalStrength)[0] = buffer[5];
			in(LeftProximity)[0] = buffer[6] & 0xFF;
			in(RightProximity)[0] = buffer[7] & 0xFF;
			final int[] acceleration = in(Acceleration);
			acceleration[0] = readShort(buffer, 8);
			acceleration[1] = readShort(buffer, 10);
			acceleration[2] = readShort(buffer, 12);
			final int[] position = in(Position);
			position[0] = readInt(buffer, 14);
			position[1] = readInt(buffer, 18);
			in(Light)[0] = readShort(buffer, 22) & 0xFFFF;
			in(Temperature)[0] = buffer[24];
			in(Battery)[0] = buffer[25] & 0xFF;

			// Bits 7 down to 1 flag Button, Oid, PulseCount, WheelState, SoundState, BatteryState
			// and Tilt in that order.
			final int changed = buffer[4];
			// Event values are read from byte 27 on. Each present field advances offset by its
			// width, and one more byte is skipped before the next field, so Oid alone is read at
			// 28 and at 29 when Button is also present.
			int offset = 27;
			if ((changed & 0x80) != 0)
			{
				in(Button)[0] = buffer[offset++] & 0xFF;
				flags |= 1 << (Button - Button);
			}
			offset++;
			if ((changed & 0x40) != 0)
			{
				in(Oid)[0] = readInt(buffer, offset);
				offset += 4;
				flags |= 1 << (Oid - Button);
			}
			offset++;
			if ((changed & 0x20) != 0)
			{
				in(PulseCount)[0] = readShort(buffer, offset) & 0xFFFF;
				offset += 2;
				flags |= 1 << (PulseCount - Button);
			}
			offset++;
			if ((changed & 0x10) != 0)
			{
				in(WheelState)[0] = buffer[offset++] & 0xFF;
				flags |= 1 << (WheelState - Button);
			}
			offset++;
			if ((changed & 0x08) != 0)
			{
				in(SoundState)[0] = buffer[offset++] & 0xFF;
				flags |= 1 << (SoundState - Button);
			}
			offset++;
			if ((changed & 0x04) != 0)
			{
				in(BatteryState)[0] = buffer[offset++] & 0xFF;
				flags |= 1 << (BatteryState - Button);
			}
			offset++;
			if ((changed & 0x02) != 0)
			{
				// Tilt is the last field, so offset is not advanced; it is a signed byte for -3 to
				// 3.
				in(Tilt)[0] = buffer[offset];
				flags |= 1 << (Tilt - Button);
			}

			// Gesture bits sit at fixed byte 44, not behind the variable fields.
			if ((buffer[44] & 0x80) != 0)
				flags |= 1 << (Clicked - Button);
			if ((buffer[44] & 0x40) != 0)
				flags |= 1 << (DoubleClicked - Button);
			if ((buffer[44] & 0x20) != 0)
				flags |= 1 << (LongPressed - Button);
		}

		// Every value is stored before any slot is marked updated.
		synchronized (updateLock)
		{
			for (int id = SignalStrength; id <= LongPressed; id++)
			{
				if (id <= Battery || (flags & (1 << (id - Button))) != 0)
					markUpdated(id - IdMask);
			}
		}

		// Stored last, for the next fireSensoryEvents.
		sensorFlags = flags;
		return true;
	}

	// The effector packet from offset 5: [960 bytes of samples if [1] & 0x40], volume + 100 (2), lip (1),
	// wheels x 10 (2 + 2), eyes (3 + 3), buzzer x 100 (4), then a zero byte before each field flagged in [2].
	@Override
	protected boolean decodeEffectorPacket(byte[] buffer)
	{
		// The full 1008 bytes are required even when no samples are present.
		if (buffer == null || buffer.length < 1008)
			return false;

		int flags = 0;

		synchronized (readLock)
		{
			int offset = 5;
			// Without samples the 960-byte block is absent and the fixed fields start at 5.
			if ((buffer[1] & 0x40) != 0)
			{
				flags |= SpeakerChanged;
				final int[] samples = in(Speaker);
				for (int i = 0; i < 480; i++)
				{
					samples[i] = readShort(buffer, offset);
					offset += 2;
				}
			}
			in(Volume)[0] = readShort(buffer, offset) & 0xFFFF;
			offset += 2;
			// Lip is one unsigned byte; the wheels after it are signed tenths, so -500 becomes
			// -50.0.
			in(Lip)[0] = buffer[offset++] & 0xFF;
			((float[]) inputs[LeftWheel - IdMask])[0] = readShort(buffer, offset) * 0.1f;
			offset += 2;
			((float[]) inputs[RightWheel - IdMask])[0] = readShort(buffer, offset) * 0.1f;
			offset += 2;
			final int[] leftEye = in(LeftEye);
			final int[] rightEye = in(RightEye);
			for (int i = 0; i < 3; i++)
				leftEye[i] = buffer[offset++] & 0xFF;
			for (int i = 0; i < 3; i++)
				rightEye[i] = buffer[offset++] & 0xFF;
			((float[]) inputs[Buzzer - IdMask])[0] = readInt(buffer, offset) / 100.0f;
			// The buzzer just read is a signed 32-bit count of hundredths: 44000 gives 440.0.
			offset += 4;

			// Bits 6 down to 0 flag Pulse, Note, Sound, BoardSize, Enabled, Reverse and Gain, and
			// one separator byte is skipped before each field.
			final int changed = buffer[2];
			offset++;
			if ((changed & 0x40) != 0)
			{
				in(Pulse)[0] = readShort(buffer, offset) & 0xFFFF;
				offset += 2;
				flags |= PulseChanged;
			}
			offset++;
			if ((changed & 0x20) != 0)
			{
				in(Note)[0] = buffer[offset++] & 0xFF;
				flags |= NoteChanged;
			}
			offset++;
			if ((changed & 0x10) != 0)
			{
				in(Sound)[0] = buffer[offset++] & 0xFF;
				flags |= SoundChanged;
			}
			offset++;
			if ((changed & 0x08) != 0)
			{
				// Two 32-bit values, width then height.
				final int[] size = in(BoardSize);
				size[0] = readInt(buffer, offset);
				size[1] = readInt(buffer, offset + 4);
				offset += 8;
				flags |= BoardSizeChanged;
			}
			offset++;
			if ((changed & 0x04) != 0)
			{
				in(Enabled)[0] = buffer[offset++] & 0xFF;
				flags |= EnabledChanged;
			}
			offset++;
			if ((changed & 0x02) != 0)
			{
				in(Reverse)[0] = buffer[offset++] & 0xFF;
				flags |= ReverseChanged;
			}
			offset++;
			if ((changed & 0x01) != 0)
			{
				in(Gain)[0] = buffer[offset] & 0xFF;
				flags |= GainChanged;
			}
		}

		synchronized (updateLock)
		{
			if ((flags & SpeakerChanged) != 0)
				markUpdated(Speaker - IdMask);
			for (int id = Volume; id <= Buzzer; id++)
				markUpdated(id - IdMask);
			for (int id = Pulse; id <= Gain; id++)
			{
				if ((flags & (PulseChanged >> (id - Pulse))) != 0)
					markUpdated(id - IdMask);
			}
		}

		effectorFlags = flags;
		return true;
	}

	@Override
	protected void onWrite(Device device)
	{
		// Only the speaker and the flagged effectors set a bit; Volume through Buzzer go out in
		// every packet anyway.
		switch (device.getId())
		{
		case Speaker:
			pendingFlags |= SpeakerChanged;
			break;
		case Pulse:
			pendingFlags |= PulseChanged;
			break;
		case Note:
			pendingFlags |= NoteChanged;
			break;
		case Sound:
			pendingFlags |= SoundChanged;
			break;
		case BoardSize:
			pendingFlags |= BoardSizeChanged;
			break;
		case Enabled:
			pendingFlags |= EnabledChanged;
			break;
		case Reverse:
			pendingFlags |= ReverseChanged;
			break;
		case Gain:
			pendingFlags |= GainChanged;
			break;
		}
	}

	@Override
	protected byte[] encodePacket()
	{
		final byte[] result = outBuffer;

		synchronized (writeLock)
		{
			// One snapshot of the flags decides every optional field of this packet.
			final int flags = pendingFlags;

			// Byte 1 starts at 0xBF and becomes 0xFF when samples follow; byte 2 starts at 0x80
			// and gains one bit for each optional field present.
			result[0] = 0;
			result[1] = (byte) 0xBF;
			result[2] = (byte) 0x80;
			result[3] = 0;
			result[4] = 0;

			int offset = 5;
			if ((flags & SpeakerChanged) != 0)
			{
				result[1] |= 0x40;
				final int[] samples = out(Speaker);
				for (int i = 0; i < 480; i++)
					offset = writeShort(result, offset, samples[i]);
			}
			// The fixed fields start at 5, or at 965 after 480 two-byte samples.
			offset = writeShort(result, offset, out(Volume)[0]);
			result[offset++] = (byte) out(Lip)[0];
			// Wheels go out as tenths truncated toward zero, so 12.34 is sent as 123 and -0.05 as
			// 0.
			offset = writeShort(result, offset, (int) (((float[]) outputs[LeftWheel - IdMask])[0] * 10));
			offset = writeShort(result, offset, (int) (((float[]) outputs[RightWheel - IdMask])[0] * 10));
			final int[] leftEye = out(LeftEye);
			final int[] rightEye = out(RightEye);
			for (int i = 0; i < 3; i++)
				result[offset++] = (byte) leftEye[i];
			for (int i = 0; i < 3; i++)
				result[offset++] = (byte) rightEye[i];
			// The buzzer is rounded to hundredths, so 261.63 becomes 26163.
			offset = writeInt(result, offset, Math.round(((float[]) outputs[Buzzer - IdMask])[0] * 100));

			// Each optional field follows a zero byte
			result[offset++] = 0;
			// These flag bits and layouts are the ones decodeEffectorPacket reads, so a packet
			// decodes back to the values written.
			if ((flags & PulseChanged) != 0)
			{
				result[2] |= 0x40;
				offset = writeShort(result, offset, out(Pulse)[0]);
			}
			result[offset++] = 0;
			if ((flags & NoteChanged) != 0)
			{
				result[2] |= 0x20;
				result[offset++] = (byte) out(Note)[0];
			}
			result[offset++] = 0;
			if ((flags & SoundChanged) != 0)
			{
				result[2] |= 0x10;
				result[offset++] = (byte) out(Sound)[0];
			}
			result[offset++] = 0;
			if ((flags & BoardSizeChanged) != 0)
			{
				result[2] |= 0x08;
				final int[] size = out(BoardSize);
				offset = writeInt(result, offset, size[0]);
				offset = writeInt(result, offset, size[1]);
			}
			result[offset++] = 0;
			if ((flags & EnabledChanged) != 0)
			{
				result[2] |= 0x04;
				result[offset++] = (byte) out(Enabled)[0];
			}
			result[offset++] = 0;
			if ((flags & ReverseChanged) != 0)
			{
				result[2] |= 0x02;
				result[offset++] = (byte) out(Reverse)[0];
			}
			result[offset++] = 0;
			if ((flags & GainChanged) != 0)
			{
				result[2] |= 0x01;
				result[offset] = (byte) out(Gain)[0];
			}

			// Cleared inside writeLock, so a flagged field goes out in one packet per write.
			pendingFlags = 0;
		}

		// The same outBuffer array is returned by every call, so its contents change at the next
		// encode.
		return result;
	}
}
