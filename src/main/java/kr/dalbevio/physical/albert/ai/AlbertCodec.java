/*
 * Translates between three forms of the same data: a 1002-byte request layout, an int table of 499
 * values, and 20-byte device frames. writeRaw folds a request into the values table as clamped
 * increments and raises pending flags. readData serializes the table back into that layout. onIdle
 * snapshots the table for encodeRequest, plays its 480 samples as resampled PCM on an AudioTrack,
 * then zeroes it. encodeRequest packs the snapshot plus motor, volume and effect fields into a
 * 20-byte frame, while wrapData expands each received 20-byte sensor packet into a 76-byte
 * response whose bytes 4 to 7 hold one change bit per reported field. remoteMode, faceShowState,
 * isPlay and batteryValue link the sending and receiving sides.
 */
package kr.dalbevio.physical.albert.ai;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.Arrays;

import kr.dalbevio.physical.common.ToggleState;
import org.sytenia.android.bluetooth2.DeviceProtocol;
import org.sytenia.android.bluetooth2.ValueListener;
import org.sytenia.android.compat.AudioUtils;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareManager;

/**
 * Every method except the constructor, getBatteryValue and initControlValues overrides
 * DeviceProtocol, which decides when each one runs.
 */
final class AlbertCodec extends DeviceProtocol
{
	/**
	 * Supplies per-eye RGB colors to encodeRequest when HardwareManager reports ready; the
	 * constructor gets it by casting the item's icon drawable, so any other drawable type throws
	 * ClassCastException there.
	 */
	private final AlbertAiRandomLedPanel device;

	/**
	 * Slot map: 0..479 audio samples, 480 amplitude, 481..493 scalar fields, 494 motor speed, 495
	 * volume, 496 effect mode, 497 and 498 two 28-bit values.
	 */
	private static final int VALUE_COUNT = 481 + 18;

	// status flags
	private static final int HAS_AUDIO_DATA = 0x4000_0000;
	/**
	 * Each status flag is its request[2] bit shifted left by 16 (0x20 becomes 0x0020_0000), so
	 * none overlaps HAS_AUDIO_DATA.
	 */
	private static final int HAS_STATUS0 = 0x0020_0000;
	private static final int HAS_STATUS1 = 0x0010_0000;
	private static final int HAS_STATUS2 = 0x0008_0000;
	private static final int HAS_STATUS3 = 0x0004_0000;

	// request data size
	private static final int RECEIVE_DATA_SIZE = 20, REQUEST_DATA_SIZE = 1002;

	// state
	private int sendFlags, readFlags, writeFlags;
	/**
	 * Snapshot taken by onIdle under bufferLock; encodeRequest reads it under the same lock
	 * instead of values, which onIdle zeroes right after copying.
	 */
	private final int[] escapedValues = new int[VALUE_COUNT];

	/**
	 * fx_mode, speaker_volume and motor_speed are set by writeRaw and read directly by
	 * encodeRequest rather than through the snapshot, so they keep their last value after onIdle
	 * clears values.
	 */
	private int fx_mode;
	private int speaker_volume;
	private int motor_speed;
	/**
	 * prevMotorSpeed starts at -1, so the first motor write always advances motorCmdState, even
	 * for speed 0.
	 */
	private int sentMotorSpeed = 0;
	private int prevMotorSpeed = -1;

	private final int[] values = new int[VALUE_COUNT];
	private final int[] outputValues = new int[VALUE_COUNT];
	private int commandCode;

	/**
	 * Reused across wrapData calls: value bytes are written only when their field changes, so
	 * between changes they keep the last reported value, while the change bits in bytes 4..7 are
	 * rebuilt on every call.
	 */
	private final byte[] response = new byte[76];
	private final byte[] request = new byte[REQUEST_DATA_SIZE];
	/**
	 * Ring buffers of the last 10 accelerometer readings scaled by 64, with running totals so the
	 * average needs no loop.
	 */
	private final int[] sensorXHistory = new int[10];
	private final int[] sensorYHistory = new int[10];
	private final int[] sensorZHistory = new int[10];
	private int sensorXTotal = 0;
	private int sensorYTotal = 0;
	private int sensorZTotal = 0;
	private int sensorHistoryIndex = 0;
	private int sensorHistoryCount = 0;

	/**
	 * Only its 0x80 bit ever toggles, so two successive sends of the same effect differ in
	 * buffer[15].
	 */
	private byte keyFrameNo = 0;
	/**
	 * 0 idle, 1 armed after a positive motor speed was sent, 2 reporting the device's mode bits,
	 * -1 forces one report of 2.
	 */
	private int remoteMode = 0;
	private int motorCmdState = 0;
	private int beforeModeValue = 0;
	private int beforeModeCount = 0;
	/**
	 * True while encodeRequest sends nonzero values from slots 482/483; while it is true, wrapData
	 * suppresses the module-change bit.
	 */
	private boolean isPlay = false;
	private int idleTime = 0;
	private int faceShowState = 0;
	private int beforeFaceShow = 0;
	private int beforeFaceCount = 0;
	/**
	 * prev_* start at sentinels outside their field's range (-1, -2, -4), so the first packet
	 * stores each value without raising its change bit.
	 */
	private int prev_front_sw2 = -1;
	private int prev_front_sw1 = -1;
	private int prev_low_sensor = -1;
	private int prev_front_sw4 = -1;
	private int prev_front_sw3 = -1;
	/**
	 * after_* latch the last edge output per toggle, so a change bit fires once when the output
	 * turns true, not on every packet where it stays true.
	 */
	private boolean after_front_sw_D1 = false;
	private boolean after_front_sw_D2 = false;
	private boolean after_front_sw_D3 = false;
	private boolean after_front_sw_U1 = false;
	private boolean after_front_sw_U2 = false;
	private boolean after_front_sw_U3 = false;
	private boolean after_front_sw_DU1 = false;
	private boolean after_front_sw_DU2 = false;
	private boolean after_front_sw_DU3 = false;
	private boolean after_low_sensor_D = false;
	private boolean after_low_sensor_U = false;
	private boolean after_on_D1 = false;
	private boolean after_on_D2 = false;
	private boolean after_on_D3 = false;
	private boolean after_on_U3 = false;
	private int prev_MotionModule_id = -1;
	private int prev_btn_type = -1;
	private int prev_Motion_value = -2;
	private int prev_MainButtonCommand = -1;
	private int prev_vol_etc = -1;
	private int prev_battery_level = -1;
	private int prev_orientation = -4;
	private int orient_x = -1;
	private int orient_y = -1;
	/**
	 * Decoding yields at least -179, so -200 marks that no angle is known.
	 */
	private int remote_Orient_angle = -200;
	/**
	 * L1, L2 and L3 follow front_sw2, front_sw1 and low_sensor; R1 and R2 follow front_sw4 and
	 * front_sw3.
	 */
	private final ToggleState button_L1 = new ToggleState();
	private final ToggleState button_L2 = new ToggleState();
	private final ToggleState button_L3 = new ToggleState();
	private final ToggleState button_R1 = new ToggleState();
	private final ToggleState button_R2 = new ToggleState();

	/**
	 * Guards only the copies from values into escapedValues and from escapedValues into
	 * outputValues.
	 */
	private final Object bufferLock = new Object();
	private AudioTrack audioTrack;
	private boolean audioPlaying;
	/**
	 * Level 0..2 derived from voltage in wrapData and returned by getFrameLength; starts at 2.
	 */
	private int batteryValue = 2;
	/**
	 * 882 samples at 44100 Hz make 20 ms of audio per idle cycle.
	 */
	private short[] audioSamples = new short[882];

	AlbertCodec(HardwareItem item)
	{
		device = (AlbertAiRandomLedPanel)item.getIconDrawable();
	}

	/**
	 * Maps the ±1000 range of slots 482/483 onto a signed byte: 1000 × 0.127 = 127.
	 */
	private static final float UNIT = 0.127f;

	// converts the battery voltage to a percentage
	private byte getBatteryValue(float value)
	{
		// Piecewise linear from volts to percent: 3.53..3.55 maps to 0..10, 3.55..3.59 to 10..90,
		// 3.59..4.11 to 90..100; e.g. 3.60 V gives 0.01 × 10 / 0.52 + 90 ≈ 90.19, truncated to 90.
		if(value >= 4.11f)
			return (byte)100;
		else if(value >= 3.59f)
			return (byte)(int)((value - 3.59f) * 10 / 0.5200002f + 90);
		else if(value >= 3.55f)
			return (byte)(int)(80 * (value - 3.55f) / 0.03999996f + 10);
		else if(value >= 3.53f)
			return (byte)(int)((value - 3.53f) * 10 / 0.01999998f);
		else
			return (byte)0;
	}

	/**
	 * Returns counters, sentinels and edge latches to their start values, so the first packet
	 * after a start or pause raises no change bits; sensor averages, keyFrameNo, motorCmdState and
	 * batteryValue are not reset here.
	 */
	private void initControlValues()
	{
		// state
		sendFlags = 0;
		readFlags = 0;
		writeFlags = 0;

		// attribute input
		motor_speed = 0;
		speaker_volume = 0;
		fx_mode = 0;
		sentMotorSpeed = 0;
		prevMotorSpeed = -1;

		remoteMode = 0;
		beforeModeValue = 0;
		beforeModeCount = 0;
		isPlay = false;
		idleTime = 0;
		faceShowState = 0;
		beforeFaceShow = 0;
		beforeFaceCount = 0;
		prev_front_sw2 = -1;
		prev_front_sw1 = -1;
		prev_low_sensor = -1;
		prev_front_sw4 = -1;
		prev_front_sw3 = -1;

		after_front_sw_D2 = false;
		after_front_sw_D1 = false;
		after_low_sensor_D = false;
		after_front_sw_D3 = false;
		after_on_D3 = false;
		after_front_sw_U2 = false;
		after_front_sw_U1 = false;
		after_low_sensor_U = false;
		after_front_sw_U3 = false;
		after_on_U3 = false;
		after_front_sw_DU2 = false;
		after_front_sw_DU1 = false;
		after_front_sw_DU3 = false;
		after_on_D1 = false;
		after_on_D2 = false;

		prev_MotionModule_id = -1;
		prev_btn_type = -1;
		prev_Motion_value = -2;
		prev_MainButtonCommand = -1;
		prev_vol_etc = -1;
		prev_battery_level = -1;
		prev_orientation = -4;

		orient_x = -1;
		orient_y = -1;
		remote_Orient_angle = -200;

		audioPlaying = false;

		button_L1.reset();
		button_L2.reset();
		button_L3.reset();
		button_R1.reset();
		button_R2.reset();
	}

	@Override
	protected void onStart()
	{
		initControlValues();
	}

	@Override
	protected void onPause()
	{
		initControlValues();
		// encodeRequest acts only on commandCode 2, so clearing it here drops any pending command.
		commandCode = 0;
	}

	@Override
	protected void onResume()
	{
		// Stream-mode mono 16-bit track at 44100 Hz with the minimum buffer, matching the
		// 882-sample blocks onIdle writes.
		audioTrack = AudioUtils.createAudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
		audioTrack.play();
	}

	@Override
	protected void onSuspend()
	{
		// Releases the track built in onResume; each resume builds a new one.
		if(audioTrack != null)
			audioTrack.release();
	}

	@Override
	protected void onStop()
	{
	}

	@Override
	protected int getFrameLength()
	{
		// Returns the battery level 0, 1 or 2 that wrapData last derived.
		return batteryValue;
	}

	// write cmd
	@Override
	protected void writeRaw(byte[] data)
	{
		// Same layout readData produces: bit 0x40 of data[1] marks samples at bytes 8..967, and
		// bits of data[2] mark optional fields from byte 987 on. Bytes 968..985 are always read,
		// so data needs at least 986 bytes, and 1002 when bit 0x04 of data[2] is set.
		if(data == null)
			return;

		int uidata;
		int flags = 0;

		// int arr
		if((data[1] & 0x40) != 0)
		{
			// Each sample is a signed big-endian 16-bit value (the high byte keeps its sign),
			// added to the slot and clamped to the short range; e.g. bytes 0xFF 0x38 add -200.
			int uidata32;
			int idx1=8;
			for(int i=0;i<480;i++)
			{
				uidata32 = (data[idx1+0]<<8 | data[idx1+1]&0xFF);

				uidata32 = uidata32 + values[i];
				if(uidata32<-32768)
					uidata32 = -32768;
				else if(uidata32>32767)
					uidata32 = 32767;
				values[i] = uidata32;

				idx1+=2;
			}
			flags = HAS_AUDIO_DATA;
		}

		// value + offset
		uidata = ((data[968]&0xFF)<<8 | (data[969]&0xFF)) - 100;
		// The amplitude is sent offset by 100, so bytes 0x00 0x64 add 0; the sum is held in
		// -100..200, which onIdle turns into 0..300 percent.
		uidata += values[480]; //480
		if(uidata < -100)
			uidata = -100;
		else if(uidata > 200)
			uidata = 200;
		values[480] = uidata;

		// Each scalar is added to its slot, so several writes before one onIdle sum, and every sum
		// is clamped to its own range.
		uidata = (data[970]&0xFF);
		uidata += values[481]; // 481
		if(uidata < 0)
			uidata = 0;
		else if(uidata > 100)
			uidata = 100;
		values[481] = uidata;

		// Signed 16-bit values held in ±1000; encodeRequest scales them down to a signed byte.
		uidata = (data[971]<<8 | data[972]&0xFF);
		uidata += values[482]; // 482
		if(uidata < -1000)
			uidata = -1000;
		else if(uidata > 1000)
			uidata = 1000;
		values[482] = uidata;

		uidata = (data[973]<<8 | data[974]&0xFF);
		uidata += values[483]; // 483
		if(uidata < -1000)
			uidata = -1000;
		else if(uidata > 1000)
			uidata = 1000;
		values[483] = uidata;

		// rgb color
		uidata = (data[975]&0xff);
		uidata += values[484]; // 484
		if(uidata < 0)  	uidata = 0;
		else if(uidata > 255) uidata = 255;
		values[484] = uidata;

		uidata = (data[976]&0xff);
		uidata += values[485]; //485
		if(uidata < 0)  	uidata = 0;
		else if(uidata > 255) uidata = 255;
		values[485] = uidata;

		uidata = (data[977]&0xff);
		uidata += values[486]; // 486
		if(uidata < 0)  	uidata = 0;
		else if(uidata > 255) uidata = 255;
		values[486] = uidata;

		uidata = (data[978]&0xff);
		uidata += values[487]; // 487
		if(uidata < 0)  	uidata = 0;
		else if(uidata > 255) uidata = 255;
		values[487] = uidata;

		uidata = (data[979]&0xff);
		uidata += values[488]; // 488
		if(uidata < 0)  	uidata = 0;
		else if(uidata > 255) uidata = 255;
		values[488] = uidata;

		uidata = (data[980]&0xff);
		uidata += values[489]; // 489
		if(uidata < 0)  	uidata = 0;
		else if(uidata > 255) uidata = 255;
		values[489] = uidata;

		uidata = (data[981]&0xff);
		uidata += values[490]; // 490
		if(uidata < 0)  	uidata = 0;
		else if(uidata > 255) uidata = 255;
		values[490] = uidata;

		uidata = (data[982]&0xff);
		uidata += values[491]; // 491
		if(uidata < 0)  	uidata = 0;
		else if(uidata > 255) uidata = 255;
		values[491] = uidata;

		uidata = (data[983]&0xff);
		uidata += values[492]; // 492
		if(uidata < 0)  	uidata = 0;
		else if(uidata > 255) uidata = 255;
		values[492] = uidata;

		// zero clears the value, anything else is added
		uidata = (data[984]&0xff)<<8 | data[985]&0xff;
		if( uidata == 0 )
		{
			values[493] = 0;
		}
		else
		{
			uidata += values[493];
			if(uidata < 1)  	uidata = 1;
			else if(uidata > 65535) uidata = 65535;
			values[493] = uidata;
		}

		// Optional fields replace their slot instead of adding to it, and update the field
		// encodeRequest reads directly; the flag tells readData and encodeRequest to emit them.
		if( (data[2]&0x20) != 0 )
		{
			flags |= HAS_STATUS0;
			uidata = (data[987]&0xff)<<8 | data[988]&0xff;
			if(uidata < 0)  	uidata = 0;
			else if(uidata > 65535) uidata = 65535;
			values[494] = uidata;
			motor_speed = uidata;
		}

		if( (data[2]&0x10) != 0 )
		{
			flags |= HAS_STATUS1;
			uidata = (data[990]&0xff);
			if(uidata < 0)  	uidata = 0;
			else if(uidata > 88) 	uidata = 88;
			values[495] = uidata;
			speaker_volume = uidata;
		}

		if( (data[2]&0x08) != 0 )
		{
			flags |= HAS_STATUS2;
			uidata = (data[992]&0xff);
			if(uidata < 0)  	uidata = 0;
			else if(uidata > 127) 	uidata = 127;
			values[496] = uidata;
			fx_mode = uidata;
		}

		if( (data[2]&0x04) != 0 )
		{
			flags |= HAS_STATUS3;
			// Big-endian 32-bit values: a set top bit makes the value negative and clamps it to 0,
			// and anything above 0x0FFF_FFFF is cut to that.
			uidata = (data[994]<<24 | (data[995]&0xff)<<16 | (data[996]&0xff)<<8 | data[997]&0xff);
			if(uidata < 0)  	uidata = 0;
			else if(uidata > 0x0FFF_FFFF) 	uidata = 0x0FFF_FFFF;
			values[497] = uidata;

			uidata = (data[998]<<24 | (data[999]&0xff)<<16 | (data[1000]&0xff)<<8 | data[1001]&0xff);
			if(uidata < 0)  	uidata = 0;
			else if(uidata > 0x0FFF_FFFF) 	uidata = 0x0FFF_FFFF;
			values[498] = uidata;
		}

		// Three consumers share these flags: readData clears readFlags, encodeRequest clears
		// sendFlags, and onIdle clears writeFlags when it plays audio.
		readFlags |= flags;
		writeFlags |= flags;
		sendFlags |= flags;
	}

	// read cmd
	@Override
	protected byte[] readData()
	{
		// Header starts with every optional bit clear (0xBF lacks 0x40; 0xC0 lacks 0x20..0x04),
		// and a bit is set only for sections whose flag is pending. The buffer is reused, so
		// sections left unflagged keep bytes from earlier calls, and only the header bits say
		// which bytes are current.
		request[0] = request[3] = request[4] = request[5] = request[6] = request[7] = 0;
		request[1] = (byte)0xBF;
		request[2] = (byte)0xC0;

		if ((readFlags & 0x4000_0000) != 0)
		{
			request[1] |= 0x40;
			int idx1=8;
			for( int i=0; i<480; i++)
			{
				request[idx1+0] = (byte) ((values[i] >> 8)&0xff);
				request[idx1+1] = (byte) (values[i] & 0xff);
				idx1+=2;
			}
		}

		// Adds back the 100 that writeRaw subtracts, so slot value 0 goes out as 0x00 0x64.
		request[968] = (byte) (((values[480]+100) >> 8)&0xff); 	//480
		request[969] = (byte) ((values[480]+100) & 0xff);

		request[970] = (byte) (values[481] & 0xff); 	//481

		request[971] = (byte) (((values[482]) >> 8)&0xff); 	//482
		request[972] = (byte) ((values[482]) & 0xff);

		request[973] = (byte) (((values[483]) >> 8)&0xff); 	//483
		request[974] = (byte) ((values[483]) & 0xff);

		request[975] = (byte) (values[484] & 0xff); 	//484
		request[976] = (byte) (values[485] & 0xff); 	//485
		request[977] = (byte) (values[486] & 0xff); 	//486
		request[978] = (byte) (values[487] & 0xff); 	//487
		request[979] = (byte) (values[488] & 0xff); 	//488
		request[980] = (byte) (values[489] & 0xff); 	//489
		request[981] = (byte) (values[490] & 0xff); 	//490
		request[982] = (byte) (values[491] & 0xff); 	//491
		request[983] = (byte) (values[492] & 0xff); 	//492

		request[984] = (byte) (((values[493]) >> 8)&0xff);	//493
		request[985] = (byte) ((values[493]) & 0xff);

		request[986] = 0;

		if( (readFlags & 0x0020_0000) != 0 )
		{
			request[2] |= 0x20;
			request[987] = (byte) ((values[494] >> 8)&0xff);//494
			request[988] = (byte) (values[494] & 0xff);
		}

		request[989] = 0;

		if( (readFlags & 0x0010_0000) != 0 )
		{
			request[2] |= 0x10;
			request[990] = (byte) (values[495] & 0xff);	  //495
		}

		request[991] = 0;

		if( (readFlags & 0x0008_0000) != 0 )
		{
			request[2] |= 0x08;
			request[992] = (byte) (values[496] & 0xff);	  //496
		}

		request[993] = 0;

		if( (readFlags & 0x0004_0000) != 0 )
		{
			request[2] |= 0x04;
			request[994] = (byte) ((values[497]>>24));			//497
			request[995] = (byte) ((values[497]>>16)&0xff);
			request[996] = (byte) ((values[497]>>8)&0xff);
			request[997] = (byte) (values[497] & 0xff);
			request[998] = (byte) ((values[498]>>24));		//498
			request[999] = (byte) ((values[498]>>16)&0xff);
			request[1000] = (byte) ((values[498]>>8)&0xff);
			request[1001] = (byte) (values[498] & 0xff);
		}

		// Pending flags are consumed, so a later call without a new writeRaw emits no samples or
		// optional fields.
		readFlags = 0;
		return request;
	}

	// process received data
	@Override
	protected byte[] wrapData(byte[] data)
	{
		int idx0, dist_idx;
		int idata = 0;
		boolean edge;

		// Bytes 0..3 are fixed (byte 3 may gain bit 0x01 below), and bytes 4..7 start empty and
		// collect change bits; null or packets shorter than 20 bytes refresh only this header.
		response[0] = 0;
		response[1] = (byte)0x80;
		response[2] = 1;
		response[3] = (byte)0xFE;
		response[4] = response[5] = response[6] = response[7] = 0;

		if( (data != null) && (data.length >= RECEIVE_DATA_SIZE) )
		{
			// Packets whose first byte's high nibble is not 1 return before touching any state.
			if((data[0] & 0xf0) != 0x10)
				return response;

			// Bit 0x04 of data[0] is the module id; a switch raises bit 0x10 of response[6],
			// except on the first packet or while isPlay is true.
			int modNo = data[0] & 0x04;
			if (modNo != prev_MotionModule_id) {
				if( (prev_MotionModule_id != -1 ) && (isPlay == false) )
					response[6] |= 0x10;
				prev_MotionModule_id = modNo;	//check Module ID
			}
			response[8] = data[18];

			response[9] = data[1];
			response[10] = data[2];


			// The count grows to 10, after which the index wraps and the oldest reading leaves the
			// total before being overwritten; e.g. X bytes 10, 10, 16 total 2304 and average
			// round(2304/3) = 768.
			if(sensorHistoryCount < 10)	//10sample
				sensorHistoryCount++;
			else
			{
				sensorHistoryIndex = sensorHistoryIndex % 10;

				sensorXTotal -= sensorXHistory[sensorHistoryIndex];
				sensorYTotal -= sensorYHistory[sensorHistoryIndex];
				sensorZTotal -= sensorZHistory[sensorHistoryIndex];
			}

			// Signed bytes times 64 span -8192..8128, which fits the two-byte fields below.
			sensorXTotal += (sensorXHistory[sensorHistoryIndex] = data[8] * 64);
			sensorYTotal += (sensorYHistory[sensorHistoryIndex] = data[9] * 64);
			sensorZTotal += (sensorZHistory[sensorHistoryIndex] = data[10] * 64);
			sensorHistoryIndex++;

			int accelX = Math.round(sensorXTotal / (float)sensorHistoryCount);
			response[11] = (byte) ((accelX >> 8) & 0xff); //11
			response[12] = (byte) ((accelX) & 0xff);		//12
			int accelY = Math.round(sensorYTotal / (float)sensorHistoryCount);
			response[13] = (byte) ((accelY >> 8) & 0xff); //13
			response[14] = (byte) ((accelY) & 0xff);		//14
			int accelZ = Math.round(sensorZTotal / (float)sensorHistoryCount);
			response[15] = (byte) ((accelZ >> 8) & 0xff); //15
			response[16] = (byte) ((accelZ) & 0xff);		//16

			response[27] = data[3];
			response[28] = data[4];

//battery
			dist_idx = data[19]&0xFF;
			// Byte 19 is hundredths of a volt above 3.00: 60 gives 3.60 V, which getBatteryValue
			// turns into 90.
			float batVoltage = (float)(300.f + dist_idx) / 100.f;
			response[29] = getBatteryValue(batVoltage);

//front_sw4
			response[30] = 0;
			// Switch bits of data[5]: bit 7 front_sw4, bit 6 front_sw3, bit 2 front_sw2, bit 1
			// front_sw1, bit 0 low_sensor. Each new state goes to odd bytes 31..39 and raises its
			// change bit unless it is the first reading; masking after the shift removes any sign
			// extension.
			idata = (data[5]>>7)&0x01;
			if( idata != prev_front_sw4 )
			{
				response[31] = (byte)idata;
				if( prev_front_sw4 != -1 )
					response[4] |= 0x20;
				prev_front_sw4 = idata;
			}
//front_sw3
			response[32] = 0;
			idata = (data[5]>>6)&0x01;
			if( idata != prev_front_sw3 )
			{
				response[33] = (byte)idata;
				if( prev_front_sw3 != -1 )
					response[4] |= 0x10;
				prev_front_sw3 = idata;
			}

//front_sw2
			response[34] = 0;
			idata = (data[5]>>2)&0x01;
			if( idata != prev_front_sw2 )
			{
				response[35] = (byte)idata;
				if( prev_front_sw2 != -1 )
					response[3] |= 0x1;
				prev_front_sw2 = idata;
			}

//front_sw1
			response[36] = 0;
			idata = (data[5]>>1)&0x01;
			if( idata != prev_front_sw1 )
			{
				response[37] = (byte)idata;
				if( prev_front_sw1 != -1 )
					response[4] |= 0x80;
				prev_front_sw1 = idata;
			}

//low_sensor
			response[38] = 0;
			idata = data[5]&0x01;
			if( idata != prev_low_sensor )
			{
				response[39] = (byte)idata;
				if( prev_low_sensor != -1 )
					response[4] |= 0x40;
				prev_low_sensor = idata;
			}

			//toggle activation
			button_L1.set_button(prev_front_sw2==1);
			button_L2.set_button(prev_front_sw1==1);
			button_L3.set_button(prev_low_sensor==1);
			button_R1.set_button(prev_front_sw4==1);
			button_R2.set_button(prev_front_sw3==1);

			response[40] = 0;
			// Rising edges map to bits 0x08, 0x04, 0x02 and 0x01 of response[4] for L1, L2, L3 and
			// R1, and to bit 0x80 of response[5] for R2. A bit is raised only when the output goes
			// from false to true; falling back to false only updates the latch.
			edge = button_L1.get_RisingEdge();
			if( edge != after_front_sw_D2 )
			{
				if(edge) response[4] |= 0x8;
				after_front_sw_D2 = edge;
			}

			response[41] = 0;
			edge = button_L2.get_RisingEdge();
			if( edge != after_front_sw_D1 )
			{
				if( edge ) response[4] |= 0x4;
				after_front_sw_D1 = edge;
			}

			response[42] = 0;
			edge = button_L3.get_RisingEdge();
			if( edge != after_low_sensor_D )
			{
				if( edge ) response[4] |= 0x2;
				after_low_sensor_D = edge;
			}

			response[43] = 0;
			edge = button_R1.get_RisingEdge();
			if( edge != after_front_sw_D3 )
			{
				if(edge) response[4] |= 0x1;
				after_front_sw_D3 = edge;
			}

			response[44] = 0;
			edge = button_R2.get_RisingEdge();
			if( edge != after_on_D3 )
			{
				if( edge ) response[5] |= 0x80;
				after_on_D3 = edge;
			}

			response[45] = 0;
			// Falling edges map L1..R2 to bits 0x40 down to 0x04 of response[5].
			edge = button_L1.get_FallingEdge();//OFF condition
			if( edge != after_front_sw_U2 )
			{
				if(edge) response[5] |= 0x40;
				after_front_sw_U2 = edge;
			}

			response[46] = 0;
			edge = button_L2.get_FallingEdge();
			if( edge != after_front_sw_U1 )
			{
				if(edge) response[5] |= 0x20;
				after_front_sw_U1 = edge;
			}

			response[47] = 0;
			edge = button_L3.get_FallingEdge();
			if( edge != after_low_sensor_U )
			{
				if(edge) response[5] |= 0x10;
				after_low_sensor_U = edge;
			}

			response[48] = 0;
			edge = button_R1.get_FallingEdge();//OFF condition
			if( edge != after_front_sw_U3 )
			{
				if(edge) response[5] |= 0x08;
				after_front_sw_U3 = edge;
			}

			response[49] = 0;
			edge = button_R2.get_FallingEdge();
			if( edge != after_on_U3 )
			{
				if(edge) response[5] |= 0x04;
				after_on_U3 = edge;
			}

			response[50] = 0;
			// Dual outputs map L1 and L2 to bits 0x02 and 0x01 of response[5], and L3, R1 and R2
			// to bits 0x80, 0x40 and 0x20 of response[6].
			edge = button_L1.get_Dual();
			if( edge != after_front_sw_DU2 )
			{
				if(edge) response[5] |= 0x02;
				after_front_sw_DU2 = edge;
			}

			response[51] = 0;
			edge = button_L2.get_Dual();
			if( edge != after_front_sw_DU1 )
			{
				if(edge) response[5] |= 0x01;
				after_front_sw_DU1 = edge;
			}

			response[52] = 0;
			edge = button_L3.get_Dual();
			if( edge != after_front_sw_DU3 )
			{
				if(edge) response[6] |= 0x80;
				after_front_sw_DU3 = edge;
			}

			response[53] = 0;
			edge = button_R1.get_Dual();
			if( edge != after_on_D1 )
			{
				if(edge) response[6] |= 0x40;
				after_on_D1 = edge;
			}

			response[54] = 0;
			edge = button_R2.get_Dual();
			if( edge != after_on_D2 )
			{
				if( edge ) response[6] |= 0x20;
				after_on_D2 = edge;
			}

//MainButton IR data
			response[55] = 0;
			response[56] = 0;
			// The high nibble of data[15] is the button type, sent in byte 57 with bit 0x08 of
			// response[6] on change.
			int btnValue = data[15];
			idx0 = (btnValue>>4)&0x0F;
			idx0 &= 0x0F;
			int btn_type = idx0;
			if( btn_type != prev_btn_type )
			{
				response[57] = (byte)btn_type;
				if( prev_btn_type != -1 )
					response[6] |= 0x08;
				prev_btn_type = btn_type;
			}

			response[58] = 0;
			// The low nibble chooses how bytes 11..17 are read. 0 clears orientation and angle and
			// gives command 1. 0x0F keeps them and gives command 0. 1 carries two 16-bit
			// orientation values. 2 and 3 carry a motion value, and 4..14 count as errors. Motion
			// is -1 whenever it is not carried.
			idx0 = data[15]&0x0F;
			int buttonCommand;
			if( idx0==0 )
			{
				idata = -1;
				buttonCommand = 1;
				orient_x = -1;
				orient_y = -1;
				remote_Orient_angle = -200;
			}
			else if (idx0==0x0F)
			{
				idata = -1;
				buttonCommand = 0;
			}
			else
			{
				if (idx0==1)
				{
					idata = -1;
					int value = (int)(data[11]&0xff);	//11
					orient_x = value<<8;
					value = (int)(data[12]&0xff);	//12
					orient_x = orient_x | value;
					value = (int)(data[13]&0xff);	//13
					orient_y = value<<8;
					value = (int)(data[14]&0xff);	//14
					orient_y = orient_y | value;
				}
				else
				{
					int idx1 = (int)(data[11]&0xff);//11
					int idx2 = (int)(data[12]&0xff);//12
					int idx3 = (int)(data[13]&0xff);//13
					int idx4 = (int)(data[14]&0xff);//14
					if( idx0==2 )
					{
						// Joystick data needs byte 11 zero and byte 12 with bit 0x40 set and 0x20
						// clear; byte 12's low two bits become the top of an 18-bit value.
						if( (idx1==0) && (idx2&0x40)!=0 && (idx2&0x20)==0 ) //joystic mode
						{
							idata = ((idx2&0x03)<<16)|(idx3<<8)|(idx4);

							// values in these ranges count as no input
							if(idata>=0x10000)
							{
								// Only values below 0x10000 or within 0x03FFF0..0x03FFFB survive;
								// e.g. 0x020000 becomes -1.
								if(idata < 0x03FFF0) idata = -1;
								else if(idata > 0x03FFFB && idata < 0x040000) idata = -1;
							}
						}
						else
						{
							idata = -2;
						}
					}
					else if( idx0==3 )
					{
						// A 28-bit value is accepted when byte 11's high nibble is zero: bytes
						// 0x01 0x02 0x03 0x04 give 0x01020304.
						if( (idx1&0xF0)==0 )
							idata = ((idx1&0x0F)<<24)|(idx2<<16)|(idx3<<8)|(idx4);
						else
							idata = -2;
					}
					else
					{
						idata = -2;
					}
					//Check error
					if(idata == -2)
					{
						// A malformed motion packet repeats the last reported value, or -1 if
						// nothing has been reported since reset.
						if(prev_Motion_value == -2)
							idata = -1;
						else
							idata = prev_Motion_value;
					}

					orient_x = -1;
					orient_y = -1;
				}

				// Big-endian angle; values above 180 fold negative, so 270 becomes -90.
				remote_Orient_angle = (data[16]&0xff)<<8;
				remote_Orient_angle |= data[17]&0xff;
				if(remote_Orient_angle > 180)
					remote_Orient_angle -= 360;
				buttonCommand = 0;
			}

			// Written as 32-bit big-endian, so -1 reads 0xFFFFFFFF; idata is never -2 here, so the
			// -2 sentinel only suppresses the first change bit.
			if( idata != prev_Motion_value )
			{
				response[59] = (byte)((idata>>24));
				response[60] = (byte)((idata>>16)&0xff);
				response[61] = (byte)((idata>>8)&0xff);
				response[62] = (byte)(idata & 0xff);
				if( prev_Motion_value != -2 )
					response[6] |= 0x04;
				prev_Motion_value = idata;
			}

			response[63] = 0;
			// Command 1 (nibble 0) or 0 goes to byte 64, with change bit 0x02 of response[6].
			if( buttonCommand != prev_MainButtonCommand )
			{
				response[64] = (byte)(buttonCommand);	//CheckCommand
				if( prev_MainButtonCommand != -1 )
					response[6] |= 0x02;
				prev_MainButtonCommand = buttonCommand;
			}

			response[65] = 0;
			// Bytes 6..7 form one 16-bit value copied to bytes 66..67, with change bit 0x01 of
			// response[6].
			int vol_etc = (int)(data[6]&0xff)<<8 | (data[7]&0xff);
			if( vol_etc != prev_vol_etc )
			{
				response[66] = (byte)((vol_etc>>8)&0xff);
				response[67] = (byte)(vol_etc & 0xff);
				if( prev_vol_etc != -1 )
					response[6] |= 0x01;
				prev_vol_etc = vol_etc;
			}

			response[68] = 0;

			// Bits 4..5 of data[5] give a mode 0..3. In remoteMode 1 a reading of 3 moves to state
			// 2 at once, while readings of 2 are counted and move it there on the sixth. State 2
			// reports a new reading, or any reading once the count passed 5, in byte 69 with bit
			// 0x80 of response[7]. A reported 2 returns to state 0; e.g. six readings of 2 end
			// with 2 reported and state 0.
			idata = (data[5]>>4)&0x03;

			if(remoteMode == 1)
			{
				if(idata == 2)
				{
					beforeModeCount++;
					if(beforeModeCount > 5)
						remoteMode = 2;
				}
				else if(idata == 3)
				{
					remoteMode = 2;
				}
			}


			if( remoteMode == 2 ) //0-3
			{
				if((idata != beforeModeValue) || ( beforeModeCount > 5))
				{
					beforeModeValue = idata;
					response[69] = (byte)(idata);
					response[7] |= 0x80;
					if( idata == 2)
					{
						remoteMode = 0;
						beforeModeCount = 0;
					}
				}
			}
			// State -1 reports 2 at once, whatever the reading, and returns to 0.
			if( remoteMode == -1 )
			{
				beforeModeValue = idata;
				response[69] = (byte)(2);
				response[7] |= 0x80;
				remoteMode = 0;
				beforeModeCount = 0;
			}

			response[70] = 0;

			// Bit 3 of data[5] follows the same pattern: faceShowState 1, set by encodeRequest
			// when an effect is sent, waits for a 1 or six 0 readings. State 2 then reports
			// changes in byte 71 with bit 0x40 of response[7] until a reported 0 returns it to
			// state 0.
			idata = (data[5]>>3)&0x01;

			if( faceShowState == 1)
			{
				if( idata==0 )
				{
					beforeFaceCount++;
					if(beforeFaceCount > 5)
						faceShowState = 2;
				}
				else
				{
					faceShowState = 2;
				}
			}

			if( faceShowState == 2 )//0-1
			{
				if((idata != beforeFaceShow) || ( beforeFaceCount > 5))
				{
					beforeFaceShow = idata;
					response[71] = (byte)(idata);
					response[7] |= 0x40;
					if( idata == 0)
					{
						faceShowState = 0;
						beforeFaceCount = 0;
					}
				}
			}

			// Orientation and angle are written on every packet, not only on change, with
			// orientation as 32-bit big-endian where -1 means none.
			response[17] = (byte)((orient_x>>24));
			response[18] = (byte)((orient_x>>16)&0xff);
			response[19] = (byte)((orient_x>>8)&0xff);
			response[20] = (byte)(orient_x & 0xff);
			response[21] = (byte)((orient_y>>24));
			response[22] = (byte)((orient_y>>16)&0xff);
			response[23] = (byte)((orient_y>>8)&0xff);
			response[24] = (byte)(orient_y & 0xff);
			response[25] = (byte)((remote_Orient_angle>>8)&0xff);
			response[26] = (byte)(remote_Orient_angle & 0xff);

//Battery check
			idata = 2;
			// Level 0 at or below 3.55 V, 1 up to 3.59 V, else 2; the level also becomes
			// getFrameLength's result, and a change raises bit 0x20 of response[7].
			if(batVoltage <= 3.55f)
				idata = 0;
			else if(batVoltage <= 3.59f)
				idata = 1;
			this.batteryValue = idata;

			response[72] = 0;

			if( idata != prev_battery_level )
			{
				response[73] = (byte)(idata);
				if( prev_battery_level != -1 )
					response[7] |= 0x20;
				prev_battery_level = idata;
			}

			response[74] = 0;

			// Classifies the averaged acceleration, first match wins: ±1 when X passes ±2048, ±2
			// for Y, 3 when Z exceeds 3072, -3 below -3072, 0 otherwise. E.g. X = 0, Y = 0, Z =
			// 4096 (raw Z byte 64) gives 3. A change raises bit 0x10 of response[7].
			idata = 0;
			if(accelZ < 2048 && accelX > 2048 && (accelY > -1024 && accelY < 1024))
				idata = 1;
			else if(accelZ < 2048 && accelX < -2048 && (accelY > -1024 && accelY < 1024))
				idata = -1;
			else if(accelZ < 2048 && accelY > 2048 && (accelX > -1024 && accelX < 1024))
				idata = 2;
			else if(accelZ < 2048 && accelY < -2048 && (accelX > -1024 && accelX < 1024))
				idata = -2;
			else if(accelZ > 3072 && (accelX > -2048 && accelX < 2048) && (accelY > -2048 && accelY < 2048))
				idata = 3;
			else if(accelZ < -3072 && (accelX > -1024 && accelX < 1024) && (accelY > -1024 && accelY < 1024))
				idata = -3;

			if( idata != prev_orientation )
			{
				response[75] = (byte)(idata);
				if( prev_orientation != -4 )
					response[7] |= 0x10;

				prev_orientation = idata;
			}

		}
		return response;
	}

	/**
	 * Does nothing; every value in this class enters through writeRaw.
	 */
	@Override
	protected void sendValue(int port, int function, float value, Object tag, ValueListener listener) {}

	// for write operation
	@Override
	protected int encodeRequest(byte[] buffer, byte[] extra)
	{
		// copy buffer to request buffer
		synchronized(bufferLock)
		{
			// Copies the onIdle snapshot under the same lock, so one frame never mixes two idle
			// cycles.
			System.arraycopy(escapedValues, 0, outputValues, 0, VALUE_COUNT);
		}

		int cmd = 0x10;

		// commandCode 2 sends header nibble 0xF0 once and then falls back to the default 0x10.
		switch(commandCode)
		{
			case 2:
				cmd = 0xf0;
				commandCode = 0;
				break;
		}


		int uidata;
		int idata, idx0, idx1;
		int[] values = outputValues;

		buffer[0] = (byte)(cmd & 0xF0);

		// Scaled by UNIT, rounded half away from zero, clamped to ±127 and sent as a
		// two's-complement byte; e.g. 100 gives 12.7 + 0.5, truncated to 13, and -1000 gives -127,
		// sent as 0x81.
		idata = values[482];
		if(idata<0) uidata = (int)(idata*UNIT -0.5f);
		else 		uidata = (int)(idata*UNIT +0.5f);
		if(uidata > 127) 	uidata = 127;
		else if(uidata < -127) uidata = -127;
		idx1 = (int)(uidata&0xff);

		idata = values[483];
		if(idata<0) uidata = (int)(idata*UNIT -0.5f);
		else 		uidata = (int)(idata*UNIT +0.5f);
		if(uidata > 127) 	uidata = 127;
		else if(uidata < -127) uidata = -127;
		idx0 = (int)(uidata&0xff);

		// More than five consecutive zero frames after motion clear isPlay; any nonzero value
		// restarts the count.
		if(idx1==0 && idx0==0)
		{
			if(isPlay == true)
			{
				idleTime++;
				if(idleTime>5)
					isPlay = false;
			}
		}
		else
		{
			isPlay = true;
			idleTime = 0;
		}



		buffer[1] = (byte)(idx1&0xff);
		buffer[2] = (byte)(idx0&0xff);

		// motor_speed is sent in every frame, but motorCmdState advances only when a motor write
		// is pending and this or the previous speed is nonzero. It cycles 1..255 (255 % 255 + 1 =
		// 1), so repeated stops do not count as new commands. The same write arms remoteMode for
		// wrapData.
		sentMotorSpeed = motor_speed;
		// motor cmd
		if( (sendFlags & 0x0020_0000) != 0 )
		{
			if(sentMotorSpeed != 0 || prevMotorSpeed != 0)
				motorCmdState = motorCmdState % 255 + 1;

			beforeModeCount = 0;
			if(sentMotorSpeed > 0)
				remoteMode = 1;
			else if(remoteMode != -1)
				remoteMode = 0;
			prevMotorSpeed = sentMotorSpeed;
		}

		buffer[3] = (byte)(( motorCmdState )&0xff);
		buffer[4] = (byte)(((sentMotorSpeed)>>8)&0xff);
		buffer[5] = (byte)((sentMotorSpeed)&0xff);

		buffer[6] = (byte)(values[490]&0xFF);
		buffer[7] = (byte)(values[491]&0xFF);
		buffer[8] = (byte)(values[492]&0xFF);

		// When HardwareManager is ready, eye colors come from the device in RGB order, eye 0 to
		// bytes 9..11 and eye 1 to bytes 12..14; otherwise they come from slots 484..489.
		if(HardwareManager.isReady())
		{
			int[] eyeColors = this.device.getEyeColors(0);
			buffer[9] = (byte)(eyeColors[0] & 0xFF);
			buffer[10] = (byte)(eyeColors[1] & 0xFF);
			buffer[11] = (byte)(eyeColors[2] & 0xFF);

			eyeColors = this.device.getEyeColors(1);
			buffer[12] = (byte)(eyeColors[0] & 0xFF);
			buffer[13] = (byte)(eyeColors[1] & 0xFF);
			buffer[14] = (byte)(eyeColors[2] & 0xFF);
		}
		else
		{
			buffer[9] = (byte)(values[484]&0xFF);
			buffer[10] = (byte)(values[485]&0xFF);
			buffer[11] = (byte)(values[486]&0xFF);

			buffer[12] = (byte)(values[487]&0xFF);
			buffer[13] = (byte)(values[488]&0xFF);
			buffer[14] = (byte)(values[489]&0xFF);
		}

		int led_mode;
		// Unlisted fx_mode values send 0, the same as off.
		switch(fx_mode)
		{
			case 0x00: led_mode = 0x00; break;
			case 0x01: led_mode = 0x01; break;
			case 0x02: led_mode = 0x05; break;
			case 0x03: led_mode = 0x10; break;
			case 0x04: led_mode = 0x20; break;
			case 0x05: led_mode = 0x30; break;
			case 0x0a: led_mode = 0x07; break;
			case 0x67: led_mode = 0x11; break;
			default:
				led_mode = 0x00;
				break;
		}

//Effect value
		if( (sendFlags & 0x0008_0000) != 0 )
		{
			beforeFaceCount = 0;
			// On a pending effect write, a nonzero mode flips keyFrameNo's 0x80 bit and arms
			// faceShowState for wrapData, and mode 0 clears both; e.g. fx_mode 3 sends 0x90, then
			// 0x10 on the next effect write.
			if(led_mode > 0)
			{
				keyFrameNo ^= 0x80;
				faceShowState = 1;
			}
			else
			{
				keyFrameNo = 0;
				faceShowState = 0;
			}
		}

		// keyFrameNo is a byte, so 0x80 sign-extends; the mask keeps only the low eight bits.
		int send_decBytes = (led_mode|keyFrameNo)&0xff;

		buffer[15] = (byte)(send_decBytes&0xff);
		buffer[16] = (byte)(speaker_volume & 0xff);				// volume
		buffer[17] = (byte)((values[493]>>8)&0xFF);
		buffer[18] = (byte)((values[493])&0xFF);

		buffer[19] = (byte)(0&0xFF);

		// Pending send flags are consumed; the frame is always 20 bytes.
		sendFlags = 0;
		return 20;
	}

	/**
	 * Each cycle snapshots the table, plays any pending samples, then clears the table.
	 */
	@Override
	protected void onIdle()
	{
		int idx;

		synchronized(bufferLock)
		{
			// The snapshot is taken before values is zeroed, so encodeRequest keeps the data from
			// the cycle that just ended.
			System.arraycopy(values,0, escapedValues,0, VALUE_COUNT);
		}

		// Clearing writeFlags drops every pending write flag, not only the audio one.
		if( (writeFlags & HAS_AUDIO_DATA) != 0 )
		{
			writeFlags = 0;
			audioPlaying = true;

			// Slot 480 holds -100..200, so iAmp is 0..300 percent, and 100 leaves the samples at
			// their level.
			int iAmp = values[480]+100;
			int dist_samplerate = 882;
			// step through the 480 source samples per output sample
			float norm_samplerate = 0.54370034f;
			// Stretches 480 samples to 882 by linear interpolation with a step of about 479/881,
			// so the last interpolated position (880 × step ≈ 478.46) still has a next sample at
			// 479; both endpoints are copied directly.
			float dist_sample_position = 0.0f;

			audioSamples[0] = (short) (values[0]*iAmp/100);
			dist_sample_position += norm_samplerate;
			for(idx=1;idx<(dist_samplerate-1);idx++)
			{
				int cur_idx = (int)dist_sample_position;

				// 현재 인덱스의 샘플과 다음 인덱스의 샘플값을 가져온다.
				int sample0 = values[cur_idx];
				// E.g. at idx 1 the position is 0.5437, so values[0] = 0, values[1] = 1000 and
				// iAmp 100 give 543.
				int sample1 = values[cur_idx + 1];

				// 샘플간의 오차 구하기
				float d = dist_sample_position - cur_idx;

				// 중간의 샘플값은 보동식을 통해 구해준다.
				audioSamples[idx] = (short)(int)((sample0 + d * (sample1 - sample0)) * iAmp / 100.0f);

				dist_sample_position += norm_samplerate;
			}

			audioSamples[dist_samplerate - 1] = (short) (values[479]*iAmp/100);

			// Queues 20 ms of audio on the track for each cycle that carries samples.
			if(audioTrack != null)
				audioTrack.write(audioSamples, 0, dist_samplerate);
		}
		else if( audioPlaying)
		{
			// The first cycle without samples after playback flushes audio still queued in the
			// track.
			audioPlaying = false;
			if(audioTrack != null) audioTrack.flush();
		}

		// Zeroing makes writeRaw's additions relative to this point: each slot holds the sum of
		// the writes since the last idle cycle.
		Arrays.fill(values, 0);
	}
}
