/*
 * Converts between one robot model's binary packets and per-device value buffers.
 * decodeSensoryPacket parses a packet of at least 76 bytes into the sensor read buffers.
 * decodeEffectorPacket parses a packet of at least 1002 bytes into the effector read buffers, and
 * encodePacket builds the outgoing 1002-byte packet from the effector write buffers. The
 * constructor gives every device an ID and an array index, and findDevice, inputs, outputs and the
 * fire and markUpdated calls all use that index: effectors sit at 0 to 12 and sensors at 13 to 49.
 * Decoding records which optional fields arrived in touchFlags, pressFlags and sensorFlags, and
 * the fire methods read those flags later. onWrite sets pendingFlags so that encodePacket includes
 * an optional output field once and then clears the flag.
 */
package kr.dalbevio.physical.albert.ai;

import org.sytenia.android.robot.RobotModel;
import org.sytenia.core.Device;

/**
 * Keeps one read buffer per device in inputs and one write buffer per effector in outputs, both
 * indexed like the inherited devices array. Each ID constant below becomes that index by
 * subtracting DevIdMask or SensorIdMask.
 */
final class AlbertDevice extends RobotModel
{
	// 장치 ID
	static final int Speaker            = 0x00A00000;   // -32768~32767
	static final int Volume             = 0x00A00001;   // 0~300
	static final int Lip                = 0x00A00002;   // 0~100
	static final int LeftWheel          = 0x00A00003;   // -100.0~100.0
	static final int RightWheel         = 0x00A00004;   // -100.0~100.0
	static final int LeftEye            = 0x00A00005;   // 255
	static final int RightEye           = 0x00A00006;   // 255
	static final int MicLed             = 0x00A00007;   // 255
	static final int Buzzer             = 0x00A00008;   // 6553.5
	static final int Pulse              = 0x00A00009;   // 65535
	static final int Note               = 0x00A0000A;   // 88
	static final int Sound              = 0x00A0000B;   // 127
	/**
	 * Effector with two int values, carried as two big-endian 32-bit fields of the effector
	 * packet.
	 */
	static final int BoardSize          = 0x00A0000C;
	static final int SignalStrength     = 0x00A0000E;   // -128~0
	static final int LeftProximity      = 0x00A0000F;   // 0~255
	static final int RightProximity     = 0x00A00010;   // 0~255
	static final int Acceleration       = 0x00A00011;   // -8192~8191
	/**
	 * Sensor with two int values, each decoded from a signed big-endian 32-bit field.
	 */
	static final int Position           = 0x00A00012;
	static final int Orientation        = 0x00A00013;   // -200~180
	static final int Light              = 0x00A00014;   // 0~65535
	static final int Battery            = 0x00A00015;   // 0~100
	static final int MicTouch           = 0x00A00016;   // 0, 1
	static final int VolumeUpTouch		= 0x00A00017;   // 0, 1
	static final int VolumeDownTouch	= 0x00A00018;   // 0, 1
	static final int PlayTouch		    = 0x00A00019;   // 0, 1
	static final int BackTouch		    = 0x00A0001A;   // 0, 1
	/**
	 * These click, long-press and long-long-press IDs, and Tap, are registered with a value count
	 * of 0. They hold no reading and only report that their header bit was set in a sensory
	 * packet.
	 */
	static final int MicClicked         = 0x00A0001B;
	static final int VolumeUpClicked    = 0x00A0001C;
	static final int VolumeDownClicked  = 0x00A0001D;
	static final int PlayClicked        = 0x00A0001E;
	static final int BackClicked        = 0x00A0001F;
	static final int MicLongPressed     = 0x00A00020;
	static final int VolumeUpLongPressed    = 0x00A00021;
	static final int VolumeDownLongPressed  = 0x00A00022;
	static final int PlayLongPressed        = 0x00A00023;
	static final int BackLongPressed        = 0x00A00024;
	static final int MicLongLongPressed     = 0x00A00025;
	static final int VolumeUpLongLongPressed    = 0x00A00026;
	static final int VolumeDownLongLongPressed  = 0x00A00027;
	static final int PlayLongLongPressed        = 0x00A00028;
	static final int BackLongLongPressed        = 0x00A00029;
	static final int Tap				= 0x00A0002A;
	static final int OidMode			= 0x00A0002B;   // 0~15
	static final int Oid	            = 0x00A0002C;
	static final int Lift		        = 0x00A0002D;   // 0, 1
	static final int PulseCount			= 0x00A0002E;   // 0~65535
	static final int WheelState			= 0x00A0002F;   // 0~3
	static final int SoundState         = 0x00A00030;   // 0, 1
	static final int BatteryState       = 0x00A00031;   // 0~2
	static final int Tilt	            = 0x00A00032;   // -3~3

	/**
	 * Subtracting this from an effector ID gives indices 0 to 12, e.g. Buzzer 0x00A00008 gives 8.
	 * Sensor IDs subtract SensorIdMask instead, so SignalStrength 0x00A0000E lands at 13, right
	 * after BoardSize at 12, and Tilt 0x00A00032 lands at 49.
	 */
	private static final int DevIdMask      = 0x00A00000;
	// 0x00A0000D 는 쓰지 않으므로 SignalStrength 부터는 인덱스가 ID 보다 하나 작음
	private static final int SensorIdMask   = 0x00A00001;

	/**
	 * Flag bits of the last accepted sensory packet. Bit 8 comes from byte 3 bit 0 (MicTouch), and
	 * bits 7 to 0 copy byte 4 (four touches, then four clicks). Written at the end of
	 * decodeSensoryPacket and read by fireSensoryEvents.
	 */
	private int touchFlags;
	/**
	 * Bytes 5 and 6 of the last accepted sensory packet, placed in bits 31 to 16, plus the top
	 * four bits of byte 7 in bits 15 to 12. For example, byte 5 = 0x80 sets 0x80000000, which
	 * fires BackClicked.
	 */
	private int pressFlags;
	/**
	 * Optional-field bits of the last accepted effector packet. 0x40000000 means Speaker samples
	 * were present. Byte 2's bits 0x20, 0x10, 0x08 and 0x04, shifted left by 16, stand for Pulse,
	 * Note, Sound and BoardSize.
	 */
	private int sensorFlags;

	/**
	 * Registers all 50 devices in index order. Every device's read buffer goes into inputs; only
	 * the 13 effectors also get a write buffer in outputs. After index, ID and name, each
	 * addDevice call passes two small codes, a value count, then the minimum, maximum and initial
	 * value.
	 */
	AlbertDevice()
	{
		// 50 is the device total: 13 effectors at indices 0 to 12 plus 37 sensors at 13 to 49. It
		// matches the length of inputs.
		super( 0x00A00000, 50 );

		// Field initializers run right after the super call and before this body, so both arrays
		// already exist here.
		final Object[] inputs = this.inputs;
		final Object[] outputs = this.outputs;
		Device dev;

		// dev holds each effector's Device just long enough to fetch both of its buffers.
		// Speaker's value count of 480 matches the 480 samples copied by decodeEffectorPacket and
		// encodePacket.
		inputs[Speaker - DevIdMask] = getReadBuffer( dev = addDevice( Speaker - DevIdMask, Speaker, "Speaker", 1, 4, 480, -32768, 32767, 0 ) );
		outputs[Speaker - DevIdMask] = getWriteBuffer( dev );
		inputs[Volume - DevIdMask] = getReadBuffer( dev = addDevice( Volume - DevIdMask, Volume, "Volume", 1, 4, 1, 0, 300, 100 ) );
		outputs[Volume - DevIdMask] = getWriteBuffer( dev );
		inputs[Lip - DevIdMask] = getReadBuffer( dev = addDevice( Lip - DevIdMask, Lip, "Lip", 1, 4, 1, 0, 100, 0 ) );
		outputs[Lip - DevIdMask] = getWriteBuffer( dev );
		// The second code is 5 instead of 4 only for LeftWheel, RightWheel and Buzzer, the three
		// devices whose buffers the packet code casts to float[]. The wire value is ten times the
		// device value.
		inputs[LeftWheel - DevIdMask] = getReadBuffer( dev = addDevice( LeftWheel - DevIdMask, LeftWheel, "LeftWheel", 1, 5, 1, -100, 100, 0 ) );
		outputs[LeftWheel - DevIdMask] = getWriteBuffer( dev );
		inputs[RightWheel - DevIdMask] = getReadBuffer( dev = addDevice( RightWheel - DevIdMask, RightWheel, "RightWheel", 1, 5, 1, -100, 100, 0 ) );
		outputs[RightWheel - DevIdMask] = getWriteBuffer( dev );
		// LeftEye, RightEye and MicLed each take three values, filled from three consecutive
		// packet bytes.
		inputs[LeftEye - DevIdMask] = getReadBuffer( dev = addDevice( LeftEye - DevIdMask, LeftEye, "LeftEye", 1, 4, 3, 0, 255, 0 ) );
		outputs[LeftEye - DevIdMask] = getWriteBuffer( dev );
		inputs[RightEye - DevIdMask] = getReadBuffer( dev = addDevice( RightEye - DevIdMask, RightEye, "RightEye", 1, 4, 3, 0, 255, 0 ) );
		outputs[RightEye - DevIdMask] = getWriteBuffer( dev );
		inputs[MicLed - DevIdMask] = getReadBuffer( dev = addDevice( MicLed - DevIdMask, MicLed, "MicLed", 1, 4, 3, 0, 255, 0 ) );
		outputs[MicLed - DevIdMask] = getWriteBuffer( dev );
		// 6553.5 is 65535 / 10, the largest unsigned 16-bit wire value after dividing by 10.
		inputs[Buzzer - DevIdMask] = getReadBuffer( dev = addDevice( Buzzer - DevIdMask, Buzzer, "Buzzer", 1, 5, 1, 0, 6553.5f, 0 ) );
		outputs[Buzzer - DevIdMask] = getWriteBuffer( dev );
		// From Pulse to BoardSize the first code is 3 instead of 1. These four effectors are
		// decoded, marked, fired and encoded only when their flag bit is set, while indices 0 to 8
		// are handled on every packet.
		inputs[Pulse - DevIdMask] = getReadBuffer( dev = addDevice( Pulse - DevIdMask, Pulse, "Pulse", 3, 4, 1, 0, 65535, 0 ) );
		outputs[Pulse - DevIdMask] = getWriteBuffer( dev );
		inputs[Note - DevIdMask] = getReadBuffer( dev = addDevice( Note - DevIdMask, Note, "Note", 3, 4, 1, 0, 88, 0 ) );
		outputs[Note - DevIdMask] = getWriteBuffer( dev );
		inputs[Sound - DevIdMask] = getReadBuffer( dev = addDevice( Sound - DevIdMask, Sound, "Sound", 3, 4, 1, 0, 127, 0 ) );
		outputs[Sound - DevIdMask] = getWriteBuffer( dev );
		// The upper bound is 1024 * 1024 * 256 = 268435456.
		inputs[BoardSize - DevIdMask] = getReadBuffer( dev = addDevice( BoardSize - DevIdMask, BoardSize, "BoardSize", 3, 4, 2, 0, 1024 * 1024 * 256, 0 ) );
		outputs[BoardSize - DevIdMask] = getWriteBuffer( dev );

		// Sensors get only a read buffer; outputs has no slot for them. From SignalStrength to
		// Battery (indices 13 to 20) the first code is 0, and these are the sensors fired on every
		// packet.
		inputs[SignalStrength - SensorIdMask] = getReadBuffer( addDevice( SignalStrength - SensorIdMask, SignalStrength, "SignalStrength", 0, 4, 1, -128, 0, 0 ) );
		inputs[LeftProximity - SensorIdMask] = getReadBuffer( addDevice( LeftProximity - SensorIdMask, LeftProximity, "LeftProximity", 0, 4, 1, 0, 255, 0 ) );
		inputs[RightProximity - SensorIdMask] = getReadBuffer( addDevice( RightProximity - SensorIdMask, RightProximity, "RightProximity", 0, 4, 1, 0, 255, 0 ) );
		inputs[Acceleration - SensorIdMask] = getReadBuffer( addDevice( Acceleration - SensorIdMask, Acceleration, "Acceleration", 0, 4, 3, -8192, 8191, 0 ) );
		// Position and Oid start at -1, the bottom of their range, until a packet supplies a
		// value.
		inputs[Position - SensorIdMask] = getReadBuffer( addDevice( Position - SensorIdMask, Position, "Position", 0, 4, 2, -1, 1024 * 1024 * 256, -1 ) );
		// Orientation starts at -200, its minimum.
		inputs[Orientation - SensorIdMask] = getReadBuffer( addDevice( Orientation - SensorIdMask, Orientation, "Orientation", 0, 4, 1, -200, 180, -200 ) );
		inputs[Light - SensorIdMask] = getReadBuffer( addDevice( Light - SensorIdMask, Light, "Light", 0, 4, 1, 0, 65535, 0 ) );
		inputs[Battery - SensorIdMask] = getReadBuffer( addDevice( Battery - SensorIdMask, Battery, "Battery", 0, 4, 1, 0, 100, 0 ) );
		// From MicTouch onward the first code is 2, the group whose marking and events depend on
		// per-packet flag bits.
		inputs[MicTouch - SensorIdMask] = getReadBuffer( addDevice( MicTouch - SensorIdMask, MicTouch, "MicTouch", 2, 4, 1, 0, 1, 0 ) );
		inputs[VolumeUpTouch - SensorIdMask] = getReadBuffer( addDevice( VolumeUpTouch - SensorIdMask, VolumeUpTouch, "VolumeUpTouch", 2, 4, 1, 0, 1, 0 ) );
		inputs[VolumeDownTouch - SensorIdMask] = getReadBuffer( addDevice( VolumeDownTouch - SensorIdMask, VolumeDownTouch, "VolumeDownTouch", 2, 4, 1, 0, 1, 0 ) );
		inputs[PlayTouch - SensorIdMask] = getReadBuffer( addDevice( PlayTouch - SensorIdMask, PlayTouch, "PlayTouch", 2, 4, 1, 0, 1, 0 ) );
		inputs[BackTouch - SensorIdMask] = getReadBuffer( addDevice( BackTouch - SensorIdMask, BackTouch, "BackTouch", 2, 4, 1, 0, 1, 0 ) );

		// Event
		inputs[MicClicked - SensorIdMask] = getReadBuffer( addDevice( MicClicked - SensorIdMask, MicClicked, "MicClicked", 2, 4, 0, 0, 0, 0 ) );
		inputs[VolumeUpClicked - SensorIdMask] = getReadBuffer( addDevice( VolumeUpClicked - SensorIdMask, VolumeUpClicked, "VolumeUpClicked", 2, 4, 0, 0, 0, 0 ) );
		inputs[VolumeDownClicked - SensorIdMask] = getReadBuffer( addDevice( VolumeDownClicked - SensorIdMask, VolumeDownClicked, "VolumeDownClicked", 2, 4, 0, 0, 0, 0 ) );
		inputs[PlayClicked - SensorIdMask] = getReadBuffer( addDevice( PlayClicked - SensorIdMask, PlayClicked, "PlayClicked", 2, 4, 0, 0, 0, 0 ) );
		inputs[BackClicked - SensorIdMask] = getReadBuffer( addDevice( BackClicked - SensorIdMask, BackClicked, "BackClicked", 2, 4, 0, 0, 0, 0 ) );

		// Like the clicks above, these have a value count of 0 and minimum, maximum and initial
		// all 0.
		inputs[MicLongPressed - SensorIdMask] = getReadBuffer( addDevice( MicLongPressed - SensorIdMask, MicLongPressed, "MicLongPressed", 2, 4, 0, 0, 0, 0 ) );
		inputs[VolumeUpLongPressed - SensorIdMask] = getReadBuffer( addDevice( VolumeUpLongPressed - SensorIdMask, VolumeUpLongPressed, "VolumeUpLongPressed", 2, 4, 0, 0, 0, 0 ) );
		inputs[VolumeDownLongPressed - SensorIdMask] = getReadBuffer( addDevice( VolumeDownLongPressed - SensorIdMask, VolumeDownLongPressed, "VolumeDownLongPressed", 2, 4, 0, 0, 0, 0 ) );
		inputs[PlayLongPressed - SensorIdMask] = getReadBuffer( addDevice( PlayLongPressed - SensorIdMask, PlayLongPressed, "PlayLongPressed", 2, 4, 0, 0, 0, 0 ) );
		inputs[BackLongPressed - SensorIdMask] = getReadBuffer( addDevice( BackLongPressed - SensorIdMask, BackLongPressed, "BackLongPressed", 2, 4, 0, 0, 0, 0 ) );

		inputs[MicLongLongPressed - SensorIdMask] = getReadBuffer( addDevice( MicLongLongPressed - SensorIdMask, MicLongLongPressed, "MicLongLongPressed", 2, 4, 0, 0, 0, 0 ) );
		inputs[VolumeUpLongLongPressed - SensorIdMask] = getReadBuffer( addDevice( VolumeUpLongLongPressed - SensorIdMask, VolumeUpLongLongPressed, "VolumeUpLongLongPressed", 2, 4, 0, 0, 0, 0 ) );
		inputs[VolumeDownLongLongPressed - SensorIdMask] = getReadBuffer( addDevice( VolumeDownLongLongPressed - SensorIdMask, VolumeDownLongLongPressed, "VolumeDownLongLongPressed", 2, 4, 0, 0, 0, 0 ) );
		inputs[PlayLongLongPressed - SensorIdMask] = getReadBuffer( addDevice( PlayLongLongPressed - SensorIdMask, PlayLongLongPressed, "PlayLongLongPressed", 2, 4, 0, 0, 0, 0 ) );
		inputs[BackLongLongPressed - SensorIdMask] = getReadBuffer( addDevice( BackLongLongPressed - SensorIdMask, BackLongLongPressed, "BackLongLongPressed", 2, 4, 0, 0, 0, 0 ) );

		// Tap also has no value. Only its flag, byte 6 bit 0x10, is decoded.
		inputs[Tap - SensorIdMask] = getReadBuffer( addDevice( Tap - SensorIdMask, Tap, "Tap", 2, 4, 0, 0, 0, 0 ) );
		inputs[OidMode - SensorIdMask] = getReadBuffer( addDevice( OidMode - SensorIdMask, OidMode, "OidMode", 2, 4, 1, 0, 15, 0 ) );
		inputs[Oid - SensorIdMask] = getReadBuffer( addDevice( Oid - SensorIdMask, Oid, "Oid", 2, 4, 1, -1, 1024 * 1024 * 256, -1 ) );
		inputs[Lift - SensorIdMask] = getReadBuffer( addDevice( Lift - SensorIdMask, Lift, "Lift", 2, 4, 1, 0, 1, 0 ) );
		inputs[PulseCount - SensorIdMask] = getReadBuffer( addDevice( PulseCount - SensorIdMask, PulseCount, "PulseCount", 2, 4, 1, 0, 65535, 0 ) );
		inputs[WheelState - SensorIdMask] = getReadBuffer( addDevice( WheelState - SensorIdMask, WheelState, "WheelState", 2, 4, 1, 0, 3, 0 ) );
		inputs[SoundState - SensorIdMask] = getReadBuffer( addDevice( SoundState - SensorIdMask, SoundState, "SoundState", 2, 4, 1, 0, 1, 0 ) );
		// BatteryState starts at 2, the top of its range, rather than 0.
		inputs[BatteryState - SensorIdMask] = getReadBuffer( addDevice( BatteryState - SensorIdMask, BatteryState, "BatteryState", 2, 4, 1, 0, 2, 2 ) );
		inputs[Tilt - SensorIdMask] = getReadBuffer( addDevice( Tilt - SensorIdMask, Tilt, "Tilt", 2, 4, 1, -3, 3, 0 ) );
	}

	/**
	 * Turns an ID into the index the constructor used and returns that element of devices. Any
	 * other ID returns null, including 0x00A0000D, which lies in the gap between BoardSize and
	 * SignalStrength.
	 */
	@Override
	public Device findDevice( int deviceId )
	{
		final Device[] devices = this.devices;

		switch ( deviceId )
		{
			case Speaker:
				return devices[Speaker - DevIdMask];
			case Volume:
				return devices[Volume - DevIdMask];
			case Lip:
				return devices[Lip - DevIdMask];
			case LeftWheel:
				return devices[LeftWheel - DevIdMask];
			case RightWheel:
				return devices[RightWheel - DevIdMask];
			case LeftEye:
				return devices[LeftEye - DevIdMask];
			case RightEye:
				return devices[RightEye - DevIdMask];
			case MicLed:
				return devices[MicLed - DevIdMask];
			case Buzzer:
				return devices[Buzzer - DevIdMask];
			case Pulse:
				return devices[Pulse - DevIdMask];
			case Note:
				return devices[Note - DevIdMask];
			case Sound:
				return devices[Sound - DevIdMask];
			case BoardSize:
				return devices[BoardSize - DevIdMask];

			// Sensor IDs are one above their index because of the skipped ID, e.g. SignalStrength
			// 0x00A0000E maps to index 13.
			case SignalStrength:
				return devices[SignalStrength - SensorIdMask];
			case LeftProximity:
				return devices[LeftProximity - SensorIdMask];
			case RightProximity:
				return devices[RightProximity - SensorIdMask];
			case Acceleration:
				return devices[Acceleration - SensorIdMask];
			case Position:
				return devices[Position - SensorIdMask];
			case Orientation:
				return devices[Orientation - SensorIdMask];
			case Light:
				return devices[Light - SensorIdMask];
			case Battery:
				return devices[Battery - SensorIdMask];
			case MicTouch:
				return devices[MicTouch - SensorIdMask];
			case VolumeUpTouch:
				return devices[VolumeUpTouch - SensorIdMask];
			case VolumeDownTouch:
				return devices[VolumeDownTouch - SensorIdMask];
			case PlayTouch:
				return devices[PlayTouch - SensorIdMask];
			case BackTouch:
				return devices[BackTouch - SensorIdMask];

			case MicClicked:
				return devices[MicClicked - SensorIdMask];
			case VolumeUpClicked:
				return devices[VolumeUpClicked - SensorIdMask];
			case VolumeDownClicked:
				return devices[VolumeDownClicked - SensorIdMask];
			case PlayClicked:
				return devices[PlayClicked - SensorIdMask];
			case BackClicked:
				return devices[BackClicked - SensorIdMask];
			case MicLongPressed:
				return devices[MicLongPressed - SensorIdMask];
			case VolumeUpLongPressed:
				return devices[VolumeUpLongPressed - SensorIdMask];
			case VolumeDownLongPressed:
				return devices[VolumeDownLongPressed - SensorIdMask];
			case PlayLongPressed:
				return devices[PlayLongPressed - SensorIdMask];
			case BackLongPressed:
				return devices[BackLongPressed - SensorIdMask];
			case MicLongLongPressed:
				return devices[MicLongLongPressed - SensorIdMask];
			case VolumeUpLongLongPressed:
				return devices[VolumeUpLongLongPressed - SensorIdMask];
			case VolumeDownLongLongPressed:
				return devices[VolumeDownLongLongPressed - SensorIdMask];
			case PlayLongLongPressed:
				return devices[PlayLongLongPressed - SensorIdMask];
			case BackLongLongPressed:
				return devices[BackLongLongPressed - SensorIdMask];
			case Tap:
				return devices[Tap - SensorIdMask];
			case OidMode:
				return devices[OidMode - SensorIdMask];
			case Oid:
				return devices[Oid - SensorIdMask];
			case Lift:
				return devices[Lift - SensorIdMask];
			case PulseCount:
				return devices[PulseCount - SensorIdMask];
			case WheelState:
				return devices[WheelState - SensorIdMask];
			case SoundState:
				return devices[SoundState - SensorIdMask];
			case BatteryState:
				return devices[BatteryState - SensorIdMask];
			case Tilt:
				return devices[Tilt - SensorIdMask];
		}
		return null;
	}

	/**
	 * Raises events for what the last accepted sensory packet refreshed. Both flag fields are
	 * copied once before locking, so every test below sees one pair of values even if another
	 * decode stores new flags meanwhile.
	 */
	@Override
	protected void fireSensoryEvents( final long time )
	{
		final int touchFlags = this.touchFlags;
		final int pressFlags = this.pressFlags;

		synchronized ( eventLock )
		{
			// Indices 13 to 20 (SignalStrength through Battery) are filled from every accepted
			// sensory packet, so their events are always fired.
			for ( int i = SignalStrength - SensorIdMask; i <= Battery - SensorIdMask; i++ )
			{
				fireEvent( i, time );
			}

			// Each test uses the same bit that decodeSensoryPacket set for that device. Bits 0x100
			// to 0x10 are the five touches and 0x08 to 0x01 are four of the clicks.
			if ( ( touchFlags & 0x100 ) != 0 )
			{
				fireEvent( MicTouch - SensorIdMask, time );
			}
			if ( ( touchFlags & 0x80 ) != 0 )
			{
				fireEvent( VolumeUpTouch - SensorIdMask, time );
			}
			if ( ( touchFlags & 0x40 ) != 0 )
			{
				fireEvent( VolumeDownTouch - SensorIdMask, time );
			}
			if ( ( touchFlags & 0x20 ) != 0 )
			{
				fireEvent( PlayTouch - SensorIdMask, time );
			}
			if ( ( touchFlags & 0x10 ) != 0 )
			{
				fireEvent( BackTouch - SensorIdMask, time );
			}

			if ( ( touchFlags & 0x08 ) != 0 )
			{
				fireEvent( MicClicked - SensorIdMask, time );
			}
			if ( ( touchFlags & 0x04 ) != 0 )
			{
				fireEvent( VolumeUpClicked - SensorIdMask, time );
			}
			if ( ( touchFlags & 0x02 ) != 0 )
			{
				fireEvent( VolumeDownClicked - SensorIdMask, time );
			}
			if ( ( touchFlags & 0x01 ) != 0 )
			{
				fireEvent( PlayClicked - SensorIdMask, time );
			}

			// BackClicked, the fifth click, lives in pressFlags because it comes from byte 5 bit
			// 7. The order of bits and devices here must stay the same as in decodeSensoryPacket's
			// value and markUpdated blocks.
			if ( ( pressFlags & 0x80000000 ) != 0 )
			{
				fireEvent( BackClicked - SensorIdMask, time );
			}

			if ( ( pressFlags & 0x40000000 ) != 0 )
			{
				fireEvent( MicLongPressed - SensorIdMask, time );
			}
			if ( ( pressFlags & 0x20000000 ) != 0 )
			{
				fireEvent( VolumeUpLongPressed - SensorIdMask, time );
			}
			if ( ( pressFlags & 0x10000000 ) != 0 )
			{
				fireEvent( VolumeDownLongPressed - SensorIdMask, time );
			}
			if ( ( pressFlags & 0x08000000 ) != 0 )
			{
				fireEvent( PlayLongPressed - SensorIdMask, time );
			}
			if ( ( pressFlags & 0x04000000 ) != 0 )
			{
				fireEvent( BackLongPressed - SensorIdMask, time );
			}

			if ( ( pressFlags & 0x02000000 ) != 0 )
			{
				fireEvent( MicLongLongPressed - SensorIdMask, time );
			}
			if ( ( pressFlags & 0x01000000 ) != 0 )
			{
				fireEvent( VolumeUpLongLongPressed - SensorIdMask, time );
			}
			if ( ( pressFlags & 0x00800000 ) != 0 )
			{
				fireEvent( VolumeDownLongLongPressed - SensorIdMask, time );
			}
			if ( ( pressFlags & 0x00400000 ) != 0 )
			{
				fireEvent( PlayLongLongPressed - SensorIdMask, time );
			}
			if ( ( pressFlags & 0x00200000 ) != 0 )
			{
				fireEvent( BackLongLongPressed - SensorIdMask, time );
			}

			// Byte 6's bits appear in pressFlags as 0x00800000 to 0x00010000; from Tap onward they
			// cover Tap, OidMode, Oid, Lift and PulseCount.
			if ( ( pressFlags & 0x00100000 ) != 0 )
			{
				fireEvent( Tap - SensorIdMask, time );
			}
			if ( ( pressFlags & 0x00080000 ) != 0 )
			{
				fireEvent( OidMode - SensorIdMask, time );
			}
			if ( ( pressFlags & 0x00040000 ) != 0 )
			{
				fireEvent( Oid - SensorIdMask, time );
			}
			if ( ( pressFlags & 0x00020000 ) != 0 )
			{
				fireEvent( Lift - SensorIdMask, time );
			}
			if ( ( pressFlags & 0x00010000 ) != 0 )
			{
				fireEvent( PulseCount - SensorIdMask, time );
			}

			// The last four flags come from the top nibble of byte 7.
			if ( ( pressFlags & 0x00008000 ) != 0 )
			{
				fireEvent( WheelState - SensorIdMask, time );
			}
			if ( ( pressFlags & 0x00004000 ) != 0 )
			{
				fireEvent( SoundState - SensorIdMask, time );
			}
			if ( ( pressFlags & 0x00002000 ) != 0 )
			{
				fireEvent( BatteryState - SensorIdMask, time );
			}
			if ( ( pressFlags & 0x00001000 ) != 0 )
			{
				fireEvent( Tilt - SensorIdMask, time );
			}
		}
	}

	/**
	 * Raises events after an effector packet: always for indices 0 to 8 (Speaker through Buzzer),
	 * and for Pulse, Note, Sound and BoardSize only when sensorFlags shows the last decode carried
	 * them. The Speaker bit 0x40000000 is not tested because Speaker already falls in the
	 * unconditional loop.
	 */
	@Override
	protected void fireEffectorEvents( final long time )
	{
		final int sensorFlags = this.sensorFlags;

		synchronized ( eventLock )
		{
			for ( int i = 0; i < 9; i++ )
			{
				fireEvent( i, time );
			}
			if ( ( sensorFlags & 0x00200000 ) != 0 )
			{
				fireEvent( Pulse - DevIdMask, time );
			}
			if ( ( sensorFlags & 0x00100000 ) != 0 )
			{
				fireEvent( Note - DevIdMask, time );
			}
			if ( ( sensorFlags & 0x00080000 ) != 0 )
			{
				fireEvent( Sound - DevIdMask, time );
			}
			if ( ( sensorFlags & 0x00040000 ) != 0 )
			{
				fireEvent( BoardSize - DevIdMask, time );
			}
		}
	}

	/**
	 * Parses a sensory packet into the sensor buffers and returns true. If buffer is null or
	 * shorter than 76 bytes it returns false and changes nothing; 76 covers the last byte read,
	 * Tilt at 0x4B (75). Values are written under readLock, the refreshed devices are then marked
	 * under updateLock, and the new flags are stored after that.
	 */
	@Override
	protected boolean decodeSensoryPacket( final byte[] buffer )
	{
		boolean result = false;

		if ( buffer != null && buffer.length >= 76 )
		{
			// Built in locals and stored only when the packet is accepted, so a rejected packet
			// leaves the previous flags in place.
			int touchFlags = 0;
			int pressFlags = 0;

			synchronized ( readLock )
			{
				// SignalStrength is stored from byte 8 as a signed byte (-128 to 127). The
				// proximity values, Light and Battery are masked with 0xFF so they read as
				// unsigned.
				final Object[] inputs = this.inputs;

				((int[])inputs[SignalStrength - SensorIdMask])[0] = buffer[0x08];
				((int[])inputs[LeftProximity - SensorIdMask])[0] = buffer[0x09] & 0x000000FF;
				((int[])inputs[RightProximity - SensorIdMask])[0] = buffer[0x0A] & 0x000000FF;
				{
					// Three signed 16-bit big-endian values. The high byte is shifted without a
					// mask so its sign extends, and only the low byte is masked. For example,
					// 0xFF, 0x38 gives -256 + 56 = -200. Orientation below is decoded the same
					// way.
					final int[] values = (int[])inputs[Acceleration - SensorIdMask];
					values[0] = ( buffer[0x0B] << 8 ) | ( buffer[0x0C] & 0x000000FF );
					values[1] = ( buffer[0x0D] << 8 ) | ( buffer[0x0E] & 0x000000FF );
					values[2] = ( buffer[0x0F] << 8 ) | ( buffer[0x10] & 0x000000FF );
				}
				{
					final int[] values = (int[])inputs[Position - SensorIdMask];
					// Two signed 32-bit big-endian values from bytes 0x11 to 0x18; only the top
					// byte keeps its sign.
					values[0] = ( buffer[0x11] << 24 ) | ( ( buffer[0x12] & 0x000000FF ) << 16 ) | ( ( buffer[0x13] & 0x000000FF ) << 8 ) | ( buffer[0x14] & 0x000000FF );
					values[1] = ( buffer[0x15] << 24 ) | ( ( buffer[0x16] & 0x000000FF ) << 16 ) | ( ( buffer[0x17] & 0x000000FF ) << 8 ) | ( buffer[0x18] & 0x000000FF );
				}
				((int[])inputs[Orientation - SensorIdMask])[0] = ( buffer[0x19] << 8 ) | ( buffer[0x1A] & 0x000000FF );
				((int[])inputs[Light - SensorIdMask])[0] = ( ( buffer[0x1B] & 0x000000FF ) << 8 ) | ( buffer[0x1C] & 0x000000FF );
				((int[])inputs[Battery - SensorIdMask])[0] = buffer[0x1D] & 0x000000FF;

				// Byte 3 bit 0 is the only flag taken from byte 3. The touch values come from
				// single bytes at 0x23, 0x25, 0x27, 0x1F and 0x21, which are not in ID order. A
				// value is copied only when its flag bit is set; otherwise the buffer keeps its
				// previous reading.
				if ( ( buffer[0x03] & 0x01 ) != 0 )
				{
					((int[])inputs[MicTouch - SensorIdMask])[0] = buffer[0x23] & 0x000000FF;
					touchFlags |= 0x00000100;
				}
				// Byte.MIN_VALUE is -128, so this tests bit 0x80. Byte 4 maps bit for bit onto
				// touchFlags 0x80 down to 0x01.
				if ( ( buffer[0x04] & Byte.MIN_VALUE ) != 0 )
				{
					((int[])inputs[VolumeUpTouch - SensorIdMask])[0] = buffer[0x25] & 0x000000FF;
					touchFlags |= 0x00000080;
				}
				if ( ( buffer[0x04] & 0x40 ) != 0 )
				{
					((int[])inputs[VolumeDownTouch - SensorIdMask])[0] = buffer[0x27] & 0x000000FF;
					touchFlags |= 0x00000040;
				}
				if ( ( buffer[0x04] & 0x20 ) != 0 )
				{
					((int[])inputs[PlayTouch - SensorIdMask])[0] = buffer[0x1F] & 0x000000FF;
					touchFlags |= 0x00000020;
				}
				if ( ( buffer[0x04] & 0x10 ) != 0 )
				{
					((int[])inputs[BackTouch - SensorIdMask])[0] = buffer[0x21] & 0x000000FF;
					touchFlags |= 0x00000010;
				}
				// The four click bits carry no value, only the flag.
				if ( ( buffer[0x04] & 0x08 ) != 0 )
				{
					touchFlags |= 0x00000008;
				}
				if ( ( buffer[0x04] & 0x04 ) != 0 )
				{
					touchFlags |= 0x00000004;
				}
				if ( ( buffer[0x04] & 0x02 ) != 0 )
				{
					touchFlags |= 0x00000002;
				}
				if ( ( buffer[0x04] & 0x01 ) != 0 )
				{
					touchFlags |= 0x00000001;
				}

				// Byte 5 bits 7 to 0 become pressFlags 0x80000000 down to 0x01000000. For example,
				// byte 5 = 0x41 sets 0x40000000 (MicLongPressed) and 0x01000000
				// (VolumeUpLongLongPressed).
				if ( ( buffer[0x05] & Byte.MIN_VALUE ) != 0 )
				{
					pressFlags |= 0x80000000;
				}
				if ( ( buffer[0x05] & 0x40 ) != 0 )
				{
					pressFlags |= 0x40000000;
				}
				if ( ( buffer[0x05] & 0x20 ) != 0 )
				{
					pressFlags |= 0x20000000;
				}
				if ( ( buffer[0x05] & 0x10 ) != 0 )
				{
					pressFlags |= 0x10000000;
				}
				if ( ( buffer[0x05] & 0x08 ) != 0 )
				{
					pressFlags |= 0x08000000;
				}
				if ( ( buffer[0x05] & 0x04 ) != 0 )
				{
					pressFlags |= 0x04000000;
				}
				if ( ( buffer[0x05] & 0x02 ) != 0 )
				{
					pressFlags |= 0x02000000;
				}
				if ( ( buffer[0x05] & 0x01 ) != 0 )
				{
					pressFlags |= 0x01000000;
				}

				// Byte 6 maps onto 0x00800000 to 0x00010000. Its upper four bits are value-less
				// events; the lower four also copy a value.
				if ( ( buffer[0x06] & Byte.MIN_VALUE ) != 0 )
				{
					pressFlags |= 0x00800000;
				}
				if ( ( buffer[0x06] & 0x40 ) != 0 )
				{
					pressFlags |= 0x00400000;
				}
				if ( ( buffer[0x06] & 0x20 ) != 0 )
				{
					pressFlags |= 0x00200000;
				}
				if ( ( buffer[0x06] & 0x10 ) != 0 )
				{
					pressFlags |= 0x00100000;
				}
				// OidMode is a single unsigned byte at 0x39.
				if ( ( buffer[0x06] & 0x08 ) != 0 )
				{
					((int[])inputs[OidMode - SensorIdMask])[0] = buffer[0x39] & 0x000000FF;
					pressFlags |= 0x00080000;
				}
				// Oid is a signed 32-bit big-endian value at 0x3B to 0x3E, so it can hold its -1
				// starting value.
				if ( ( buffer[0x06] & 0x04 ) != 0 )
				{
					((int[])inputs[Oid - SensorIdMask])[0] = ( buffer[0x3B] << 24 ) | ( ( buffer[0x3C] & 0x000000FF ) << 16 ) | ( ( buffer[0x3D] & 0x000000FF ) << 8 ) | ( buffer[0x3E] & 0x000000FF );
					pressFlags |= 0x00040000;
				}
				if ( ( buffer[0x06] & 0x02 ) != 0 )
				{
					((int[])inputs[Lift - SensorIdMask])[0] = buffer[0x40] & 0x000000FF;
					pressFlags |= 0x00020000;
				}
				// PulseCount is unsigned 16-bit at 0x42 and 0x43, e.g. 0x01, 0x00 gives 256.
				if ( ( buffer[0x06] & 0x01 ) != 0 )
				{
					((int[])inputs[PulseCount - SensorIdMask])[0] = ( ( buffer[0x42] & 0x000000FF ) << 8 ) | ( buffer[0x43] & 0x000000FF );
					pressFlags |= 0x00010000;
				}

				// Only the top four bits of byte 7 are tested, giving pressFlags 0x8000 to 0x1000.
				// Tilt at 0x4B is later stored as a signed byte to allow its negative range.
				if ( ( buffer[0x07] & Byte.MIN_VALUE ) != 0 )
				{
					((int[])inputs[WheelState - SensorIdMask])[0] = buffer[0x45] & 0x000000FF;
					pressFlags |= 0x00008000;
				}
				if ( ( buffer[0x07] & 0x40 ) != 0 )
				{
					((int[])inputs[SoundState - SensorIdMask])[0] = buffer[0x47] & 0x000000FF;
					pressFlags |= 0x00004000;
				}
				if ( ( buffer[0x07] & 0x20 ) != 0 )
				{
					((int[])inputs[BatteryState - SensorIdMask])[0] = buffer[0x49] & 0x000000FF;
					pressFlags |= 0x00002000;
				}
				if ( ( buffer[0x07] & 0x10 ) != 0 )
				{
					((int[])inputs[Tilt - SensorIdMask])[0] = buffer[0x4B];
					pressFlags |= 0x00001000;
				}
			}

			// Marking is a second pass under updateLock, after all values are in place under
			// readLock. It uses the same flag tests as fireSensoryEvents.
			synchronized ( updateLock )
			{
				for ( int i = SignalStrength - SensorIdMask; i <= Battery - SensorIdMask; i++ )
				{
					markUpdated( i );
				}

				if ( ( touchFlags & 0x100 ) != 0 )
				{
					markUpdated( MicTouch - SensorIdMask );
				}
				if ( ( touchFlags & 0x80 ) != 0 )
				{
					markUpdated( VolumeUpTouch - SensorIdMask );
				}
				if ( ( touchFlags & 0x40 ) != 0 )
				{
					markUpdated( VolumeDownTouch - SensorIdMask );
				}
				if ( ( touchFlags & 0x20 ) != 0 )
				{
					markUpdated( PlayTouch - SensorIdMask );
				}
				if ( ( touchFlags & 0x10 ) != 0 )
				{
					markUpdated( BackTouch - SensorIdMask );
				}

				if ( ( touchFlags & 0x08 ) != 0 )
				{
					markUpdated( MicClicked - SensorIdMask );
				}
				if ( ( touchFlags & 0x04 ) != 0 )
				{
					markUpdated( VolumeUpClicked - SensorIdMask );
				}
				if ( ( touchFlags & 0x02 ) != 0 )
				{
					markUpdated( VolumeDownClicked - SensorIdMask );
				}
				if ( ( touchFlags & 0x01 ) != 0 )
				{
					markUpdated( PlayClicked - SensorIdMask );
				}

				if ( ( pressFlags & 0x80000000 ) != 0 )
				{
					markUpdated( BackClicked - SensorIdMask );
				}

				if ( ( pressFlags & 0x40000000 ) != 0 )
				{
					markUpdated( MicLongPressed - SensorIdMask );
				}
				if ( ( pressFlags & 0x20000000 ) != 0 )
				{
					markUpdated( VolumeUpLongPressed - SensorIdMask );
				}
				if ( ( pressFlags & 0x10000000 ) != 0 )
				{
					markUpdated( VolumeDownLongPressed - SensorIdMask );
				}
				if ( ( pressFlags & 0x08000000 ) != 0 )
				{
					markUpdated( PlayLongPressed - SensorIdMask );
				}
				if ( ( pressFlags & 0x04000000 ) != 0 )
				{
					markUpdated( BackLongPressed - SensorIdMask );
				}

				if ( ( pressFlags & 0x02000000 ) != 0 )
				{
					markUpdated( MicLongLongPressed - SensorIdMask );
				}
				if ( ( pressFlags & 0x01000000 ) != 0 )
				{
					markUpdated( VolumeUpLongLongPressed - SensorIdMask );
				}
				if ( ( pressFlags & 0x00800000 ) != 0 )
				{
					markUpdated( VolumeDownLongLongPressed - SensorIdMask );
				}
				if ( ( pressFlags & 0x00400000 ) != 0 )
				{
					markUpdated( PlayLongLongPressed - SensorIdMask );
				}
				if ( ( pressFlags & 0x00200000 ) != 0 )
				{
					markUpdated( BackLongLongPressed - SensorIdMask );
				}

				if ( ( pressFlags & 0x00100000 ) != 0 )
				{
					markUpdated( Tap - SensorIdMask );
				}
				if ( ( pressFlags & 0x00080000 ) != 0 )
				{
					markUpdated( OidMode - SensorIdMask );
				}
				if ( ( pressFlags & 0x00040000 ) != 0 )
				{
					markUpdated( Oid - SensorIdMask );
				}
				if ( ( pressFlags & 0x00020000 ) != 0 )
				{
					markUpdated( Lift - SensorIdMask );
				}
				if ( ( pressFlags & 0x00010000 ) != 0 )
				{
					markUpdated( PulseCount - SensorIdMask );
				}

				if ( ( pressFlags & 0x00008000 ) != 0 )
				{
					markUpdated( WheelState - SensorIdMask );
				}
				if ( ( pressFlags & 0x00004000 ) != 0 )
				{
					markUpdated( SoundState - SensorIdMask );
				}
				if ( ( pressFlags & 0x00002000 ) != 0 )
				{
					markUpdated( BatteryState - SensorIdMask );
				}
				if ( ( pressFlags & 0x00001000 ) != 0 )
				{
					markUpdated( Tilt - SensorIdMask );
				}
			}

			// Stored after both locks, so fireSensoryEvents only sees flags for values already
			// written and marked.
			this.touchFlags = touchFlags;
			this.pressFlags = pressFlags;
			result = true;
		}
		return result;
	}

	/**
	 * Parses an effector packet into the effector read buffers, using the same byte layout that
	 * encodePacket writes. It needs at least 1002 bytes because the highest byte read is 0x3E9
	 * (1001). Null or shorter input returns false and leaves the buffers and sensorFlags
	 * unchanged.
	 */
	@Override
	protected boolean decodeEffectorPacket( final byte[] buffer )
	{
		boolean result = false;

		if ( buffer != null && buffer.length >= 1002 )
		{
			int sensorFlags = 0;

			synchronized ( readLock )
			{
				// The fields from 0x3C8 onward are always decoded. Volume is unsigned 16-bit and
				// Lip is one byte. Each wheel is signed 16-bit times 0.1, e.g. 0x01, 0xF4 = 500
				// gives 50.0. Each eye and MicLed take three bytes. Buzzer is unsigned 16-bit
				// divided by 10, so 65535 gives 6553.5.
				final Object[] inputs = this.inputs;

				// Byte 1 bit 0x40 marks Speaker samples: 480 signed 16-bit big-endian values from
				// offset 8. They end at 8 + 480 * 2 = 968 = 0x3C8, exactly where Volume starts.
				// Without the bit, the Speaker buffer keeps its old samples.
				if ( ( buffer[1] & 0x40 ) != 0 )
				{
					// Plain assignment rather than |=, since this is the first bit that can be
					// set.
					sensorFlags = 0x40000000;
					final int[] sounds = (int[])inputs[Speaker - DevIdMask];
					int offset = 8;
					for ( int i = 0; i < 480; i++ )
					{
						sounds[i] = ( buffer[offset] << 8 ) | ( buffer[offset + 1] & 0xFF );
						offset += 2;
					}
				}
				((int[])inputs[Volume - DevIdMask])[0] = ( ( buffer[0x03C8] & 0xFF ) << 8 ) | ( buffer[0x03C9] & 0xFF );
				((int[])inputs[Lip - DevIdMask])[0] = buffer[0x03CA] & 0xFF;
				((float[])inputs[LeftWheel - DevIdMask])[0] = ( ( buffer[0x03CB] << 8 ) | ( buffer[0x03CC] & 0xFF ) ) * 0.1f;
				((float[])inputs[RightWheel - DevIdMask])[0] = ( ( buffer[0x03CD] << 8 ) | ( buffer[0x03CE] & 0xFF ) ) * 0.1f;
				{
					final int[] values = (int[])inputs[LeftEye - DevIdMask];
					values[0] = buffer[0x03CF] & 0xFF;
					values[1] = buffer[0x03D0] & 0xFF;
					values[2] = buffer[0x03D1] & 0xFF;
				}
				{
					final int[] values = (int[])inputs[RightEye - DevIdMask];
					values[0] = buffer[0x03D2] & 0xFF;
					values[1] = buffer[0x03D3] & 0xFF;
					values[2] = buffer[0x03D4] & 0xFF;
				}
				{
					final int[] values = (int[])inputs[MicLed - DevIdMask];
					values[0] = buffer[0x03D5] & 0xFF;
					values[1] = buffer[0x03D6] & 0xFF;
					values[2] = buffer[0x03D7] & 0xFF;
				}
				((float[])inputs[Buzzer - DevIdMask])[0] = ( ( ( buffer[0x03D8] & 0xFF ) << 8 ) | ( buffer[0x03D9] & 0xFF ) ) / 10.0f;
				// Byte 2 bits 0x20, 0x10, 0x08 and 0x04 gate Pulse (unsigned 16-bit at 0x3DB),
				// Note (0x3DE), Sound (0x3E0) and BoardSize (two signed 32-bit values at 0x3E2 and
				// 0x3E6). Each bit shifted left by 16 becomes its sensorFlags bit, e.g. 0x20
				// becomes 0x00200000.
				if ( ( buffer[2] & 0x20 ) != 0 )
				{
					sensorFlags |= 0x00200000;
					((int[])inputs[Pulse - DevIdMask])[0] = ( ( buffer[0x03DB] & 0xFF ) << 8 ) | ( buffer[0x03DC] & 0xFF );
				}
				if ( ( buffer[2] & 0x10 ) != 0 )
				{
					((int[])inputs[Note - DevIdMask])[0] = buffer[0x03DE] & 0xFF;
					sensorFlags |= 0x00100000;
				}
				if ( ( buffer[2] & 0x08 ) != 0 )
				{
					((int[])inputs[Sound - DevIdMask])[0] = buffer[0x03E0] & 0xFF;
					sensorFlags |= 0x00080000;
				}
				if ( ( buffer[2] & 0x04 ) != 0 )
				{
					final int[] values = (int[])inputs[BoardSize - DevIdMask];
					values[0] = ( buffer[0x03E2] << 24 ) | ( ( buffer[0x03E3] & 0xFF ) << 16 ) | ( ( buffer[0x03E4] & 0xFF ) << 8 ) | ( buffer[0x03E5] & 0xFF );
					values[1] = ( buffer[0x03E6] << 24 ) | ( ( buffer[0x03E7] & 0xFF ) << 16 ) | ( ( buffer[0x03E8] & 0xFF ) << 8 ) | ( buffer[0x03E9] & 0xFF );
					sensorFlags |= 0x00040000;
				}
			}

			// Indices 0 to 8 are marked on every accepted packet, Speaker included even when its
			// samples were absent. Pulse through BoardSize are marked only when flagged.
			synchronized ( updateLock )
			{
				for ( int i = 0; i < 9; i++ )
				{
					markUpdated( i );
				}
				if ( ( sensorFlags & 0x00200000 ) != 0 )
				{
					markUpdated( Pulse - DevIdMask );
				}
				if ( ( sensorFlags & 0x00100000 ) != 0 )
				{
					markUpdated( Note - DevIdMask );
				}
				if ( ( sensorFlags & 0x00080000 ) != 0 )
				{
					markUpdated( Sound - DevIdMask );
				}
				if ( ( sensorFlags & 0x00040000 ) != 0 )
				{
					markUpdated( BoardSize - DevIdMask );
				}
			}

			// Stored after both locks so fireEffectorEvents reads flags that match buffers already
			// marked.
			this.sensorFlags = sensorFlags;
			result = true;
		}
		return result;
	}

	/**
	 * Records that a write to Speaker, Pulse, Note, Sound or BoardSize must go into the next
	 * encodePacket. Each bit equals its packet header bit shifted into place: byte 1 bit 0x40
	 * shifted left by 24, byte 2 bits shifted left by 16. Writes to other devices need no flag
	 * because encodePacket copies them every time.
	 */
	@Override
	protected void onWrite( final Device device )
	{
		switch ( device.getId() )
		{
			case Speaker:
				pendingFlags |= 0x40000000;
				break;
			case Pulse:
				pendingFlags |= 0x00200000;
				break;
			case Note:
				pendingFlags |= 0x00100000;
				break;
			case Sound:
				pendingFlags |= 0x00080000;
				break;
			case BoardSize:
				pendingFlags |= 0x00040000;
				break;
		}
	}

	/**
	 * Reused by every encodePacket call and returned directly, so its contents change on the next
	 * encode. 1002 bytes is the same length decodeEffectorPacket requires.
	 */
	private final byte[] outBuffer = new byte[1002];
	/**
	 * Read buffers for all 50 devices, indexed as in the constructor. The packet code casts them
	 * to int[], except LeftWheel, RightWheel and Buzzer, which it casts to float[].
	 */
	private final Object[] inputs = new Object[50];
	/**
	 * Write buffers for the 13 effectors only, at indices 0 to 12.
	 */
	private final Object[] outputs = new Object[13];
	/**
	 * Set by onWrite; read and reset to 0 by encodePacket under writeLock.
	 */
	private int pendingFlags;

	/**
	 * Builds the outgoing packet in outBuffer under writeLock. It resets the eight header bytes
	 * and writes the always-sent fields from 0x3C8 onward. It then adds each pending optional
	 * field together with its header bit and clears pendingFlags.
	 */
	@Override
	protected byte[] encodePacket()
	{
		final byte[] result = this.outBuffer;

		synchronized ( writeLock )
		{
			final Object[] outputs = this.outputs;
			final int pendingFlags = this.pendingFlags;

			result[0] = 0;
			// 0xBF has bit 0x40 clear and 0xC0 has bits 0x20 to 0x04 clear, leaving room for the
			// optional-field bits ORed in below.
			result[1] = (byte)0xBF;
			result[2] = (byte)0xC0;
			result[3] = 0;
			result[4] = 0;
			result[5] = 0;
			result[6] = 0;
			result[7] = 0;

			// When Speaker is not pending, bytes 8 to 967 are not rewritten and still hold the
			// samples of the last packet that carried them; only the header bit differs. Each
			// sample keeps just its low 16 bits.
			if ( ( pendingFlags & 0x40000000 ) != 0 )
			{
				result[1] |= 0x40;
				final int[] sounds = (int[])outputs[Speaker - DevIdMask];
				int offset = 8;
				int sound;
				for ( int i = 0; i < 480; i++ )
				{
					sound = sounds[i];
					result[offset] = (byte)( ( sound >> 8 ) & 0xFF );
					result[offset + 1] = (byte)( sound & 0xFF );
					offset += 2;
				}
			}
			// Volume is written as big-endian 16 bits, e.g. 300 gives 0x01, 0x2C.
			int value = ((int[])outputs[Volume - DevIdMask])[0];
			result[0x03C8] = (byte)( ( value >> 8 ) & 0xFF );
			result[0x03C9] = (byte)( value & 0xFF );
			value = ((int[])outputs[Lip - DevIdMask])[0];
			result[0x03CA] = (byte)( value & 0xFF );
			// Wheel values are scaled by 10 and the int cast truncates toward zero. For example,
			// -50.0 gives -500, sent as 0xFE, 0x0C, and 12.34 gives 123, sent as 0x00, 0x7B.
			value = (int)( ((float[])outputs[LeftWheel - DevIdMask])[0] * 10 );
			result[0x03CB] = (byte)( ( value >> 8 ) & 0xFF );
			result[0x03CC] = (byte)( value & 0xFF );
			value = (int)( ((float[])outputs[RightWheel - DevIdMask])[0] * 10 );
			result[0x03CD] = (byte)( ( value >> 8 ) & 0xFF );
			result[0x03CE] = (byte)( value & 0xFF );
			{
				// Only the low 8 bits of each of the three values are sent, for both eyes and
				// MicLed alike.
				final int[] values = (int[])outputs[LeftEye - DevIdMask];
				result[0x03CF] = (byte)( values[0] & 0xFF );
				result[0x03D0] = (byte)( values[1] & 0xFF );
				result[0x03D1] = (byte)( values[2] & 0xFF );
			}
			{
				final int[] values = (int[])outputs[RightEye - DevIdMask];
				result[0x03D2] = (byte)( values[0] & 0xFF );
				result[0x03D3] = (byte)( values[1] & 0xFF );
				result[0x03D4] = (byte)( values[2] & 0xFF );
			}
			{
				final int[] values = (int[])outputs[MicLed - DevIdMask];
				result[0x03D5] = (byte)( values[0] & 0xFF );
				result[0x03D6] = (byte)( values[1] & 0xFF );
				result[0x03D7] = (byte)( values[2] & 0xFF );
			}
			// Buzzer is scaled by 10 like the wheels, e.g. 440.5 gives 4405, sent as 0x11, 0x35.
			value = (int)( ((float[])outputs[Buzzer - DevIdMask])[0] * 10 );
			result[0x03D8] = (byte)( ( value >> 8 ) & 0xFF );
			result[0x03D9] = (byte)( value & 0xFF );
			// Pulse is sent as two big-endian bytes. Note and Sound below send only the low byte
			// of their value.
			if ( ( pendingFlags & 0x00200000 ) != 0 )
			{
				result[2] |= 0x20;
				value = ((int[])outputs[Pulse - DevIdMask])[0];
				result[0x03DB] = (byte)( ( value >> 8 ) & 0xFF );
				result[0x03DC] = (byte)( value & 0xFF );
			}
			if ( ( pendingFlags & 0x00100000 ) != 0 )
			{
				result[2] |= 0x10;
				value = ((int[])outputs[Note - DevIdMask])[0];
				result[0x03DE] = (byte)( value & 0xFF );
			}
			if ( ( pendingFlags & 0x00080000 ) != 0 )
			{
				result[2] |= 0x08;
				value = ((int[])outputs[Sound - DevIdMask])[0];
				result[0x03E0] = (byte)( value & 0xFF );
			}
			// BoardSize sends both of its values as big-endian 32-bit fields at 0x3E2 and 0x3E6.
			if ( ( pendingFlags & 0x00040000 ) != 0 )
			{
				result[2] |= 0x04;
				final int[] values = (int[])outputs[BoardSize - DevIdMask];
				value = values[0];
				result[0x03E2] = (byte)( ( value >> 24 ) & 0xFF );
				result[0x03E3] = (byte)( ( value >> 16 ) & 0xFF );
				result[0x03E4] = (byte)( ( value >> 8 ) & 0xFF );
				result[0x03E5] = (byte)( value & 0xFF );
				value = values[1];
				result[0x03E6] = (byte)( ( value >> 24 ) & 0xFF );
				result[0x03E7] = (byte)( ( value >> 16 ) & 0xFF );
				result[0x03E8] = (byte)( ( value >> 8 ) & 0xFF );
				result[0x03E9] = (byte)( value & 0xFF );
			}

			// Every pending field has now been sent once. Clearing makes later packets omit it
			// until onWrite sets the bit again.
			this.pendingFlags = 0;
		}

		// The caller receives outBuffer itself, which the next call overwrites.
		return result;
	}
}
