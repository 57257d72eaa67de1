/*
 * Translates between the app's value stream and the device's 20-byte frames. writeRaw adds
 * incoming deltas into stagedValues and notes which optional fields arrived, readData serialises
 * the staged values back in that same layout, and onIdle commits them to committedValues under the
 * lock and zeroes the stage. encodeRequest builds each outgoing frame from the committed copy plus
 * the pulse, note, sound and display state. wrapData decodes device frames into a 25-byte report
 * whose bytes 3 and 4 carry event bits, using the pending and last-seen fields so a sent pulse or
 * sound raises an event once the device's status bits change.
 */
package kr.dalbevio.physical.zerone;

import java.util.Arrays;

import org.sytenia.android.bluetooth2.DeviceProtocol;
import org.sytenia.android.bluetooth2.ValueListener;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareManager;

final class ZeroneProtocol extends DeviceProtocol
{
	private int pulse;
	private int sound;
	/**
	 * Field bits set by writeRaw and cleared by readData; pendingFlags holds the same bits until
	 * encodeRequest consumes them, so each reader sees every update once.
	 */
	private int changedFlags;
	private int sensorMode;
	private int note;
	/**
	 * Guards the stagedValues→committedValues copy in onIdle against the
	 * committedValues→sendValues copy in encodeRequest.
	 */
	private final Object lock;
	private final int[] stagedValues;
	private final int[] committedValues;
	private int pendingFlags;
	private final int[] sendValues;
	private final byte[] responseBuffer;
	private final byte[] requestBuffer;
	/**
	 * Cycles 1–255 and is advanced only when a new pulse field is sent.
	 */
	private int sequence;
	private int counterValue;
	private int lastCounter;
	/**
	 * 1 while waiting for the device to report a wheel-state change after a positive pulse was
	 * sent; 0 otherwise.
	 */
	private int counterState;
	/**
	 * Level 0, 1 or 2 as set by wrapData; it starts at 2 and is what getFrameLength returns.
	 */
	private int batteryLevel;
	private int resetPending;
	private int lastWheelState;
	/**
	 * Either 0 or 0x80, flipped for each newly sent sound so the same sound code sent twice
	 * produces a different byte.
	 */
	private byte toggleBit;
	private int toggleRequest;
	private int lastSoundState;
	/**
	 * These last-seen fields use -1 for "not yet seen", so the first frame only records a baseline
	 * and raises no event.
	 */
	private int lastIdA;
	private int lastIdB;
	private int lastPulseCount;
	private int lastBatteryLevel;
	private int lastByte13;
	private final ZeroneDisplay display;
	
	ZeroneProtocol(final HardwareItem item) {
		this.stagedValues = new int[19];
		this.committedValues = new int[19];
		this.sendValues = new int[19];
		this.responseBuffer = new byte[25];
		this.requestBuffer = new byte[30];
		this.sequence = 0;
		this.counterValue = 0;
		this.lastCounter = -1;
		this.counterState = 0;
		this.lastWheelState = -1;
		this.toggleBit = 0;
		this.toggleRequest = 0;
		this.lastSoundState = -1;
		this.lastIdA = -1;
		this.lastIdB = -1;
		this.lastPulseCount = -1;
		this.lastBatteryLevel = -1;
		this.lastByte13 = -1;
		this.batteryLevel = 2;
		this.lock = new Object();
		this.display = (ZeroneDisplay)item.getIconDrawable();
	}
	
	/**
	 * Restores the no-baseline state, but leaves the value arrays, sequence, toggleBit,
	 * batteryLevel and resetPending as they are.
	 */
	private void resetState() {
		this.pulse = 0;
		this.changedFlags = 0;
		this.sensorMode = 0;
		this.note = 0;
		this.pendingFlags = 0;
		this.sound = 0;
		this.counterValue = 0;
		this.lastCounter = -1;
		this.counterState = 0;
		this.lastWheelState = -1;
		this.toggleRequest = 0;
		this.lastSoundState = -1;
		this.lastIdA = -1;
		this.lastIdB = -1;
		this.lastPulseCount = -1;
		this.lastBatteryLevel = -1;
		this.lastByte13 = -1;
	}
	
	@Override
	protected int getFrameLength() {
		// Returns the battery level last computed by wrapData, not a count of bytes.
		return this.batteryLevel;
	}
	
	@Override
	protected int encodeRequest(final byte[] sendBuffer, final byte[] receiveBuffer) {
		synchronized (this.lock) {
			System.arraycopy(this.committedValues, 0, this.sendValues, 0, 19);
		}
		// A pending reset sends head 0xF0 once and takes precedence over sensor mode 1 (head 17);
		// otherwise the head is 16.
		int head = 16;
		if (this.resetPending == 1) {
			head = -16;
			this.resetPending = 0;
		}
		else if (this.sensorMode == 1) {
			head = 17;
		}
		final int flags = this.pendingFlags;
		final int[] values = this.sendValues;
		sendBuffer[0] = (byte)(head & 0xFF);
		// Set from the latest pulse on every call, even when no new pulse field arrived.
		this.counterValue = this.pulse;
		sendBuffer[1] = (byte)(values[0] & 0xFF);
		sendBuffer[2] = (byte)(values[1] & 0xFF);
		// Only a newly arrived pulse advances the sequence, and repeated zero pulses do not; 255 %
		// 255 + 1 wraps 255 back to 1.
		if ((flags & 0x800000) != 0x0) {
			if (this.counterValue != 0 || this.lastCounter != 0) {
				this.sequence = this.sequence % 255 + 1;
			}
			if (this.counterValue > 0) {
				this.counterState = 1;
			}
			else if (this.counterState != -1) {
				this.counterState = 0;
			}
			this.lastCounter = this.counterValue;
		}
		sendBuffer[3] = (byte)(this.sequence & 0xFF);
		sendBuffer[4] = (byte)(this.counterValue >> 8 & 0xFF);
		sendBuffer[5] = (byte)(this.counterValue & 0xFF);
		int code;
		// Once HardwareManager is ready, bytes 6–11 carry the display's row and column colour
		// triples; before that they carry staged values 2–7.
		if (HardwareManager.isReady()) {
			final int[] first = this.display.getCellColors(0);
			sendBuffer[6] = (byte)(first[0] & 0xFF);
			sendBuffer[7] = (byte)(first[1] & 0xFF);
			sendBuffer[8] = (byte)(first[2] & 0xFF);
			final int[] second = this.display.getCellColors(1);
			sendBuffer[9] = (byte)(second[0] & 0xFF);
			sendBuffer[10] = (byte)(second[1] & 0xFF);
			sendBuffer[11] = (byte)(second[2] & 0xFF);
		}
		else {
			sendBuffer[6] = (byte)(values[2] & 0xFF);
			sendBuffer[7] = (byte)(values[3] & 0xFF);
			sendBuffer[8] = (byte)(values[4] & 0xFF);
			sendBuffer[9] = (byte)(values[5] & 0xFF);
			sendBuffer[10] = (byte)(values[6] & 0xFF);
			sendBuffer[11] = (byte)(values[7] & 0xFF);
		}
		sendBuffer[12] = (byte)(values[8] & 0xFF);
		sendBuffer[13] = (byte)(values[9] & 0xFF);
		sendBuffer[14] = (byte)(values[10] & 0xFF);
		sendBuffer[15] = (byte)(values[11] & 0xFF);
		sendBuffer[16] = (byte)(values[12] & 0xFF);
		sendBuffer[17] = (byte)(values[13] & 0xFF);
		// Maps the sound index to a device code; any unlisted index, such as 16–102 or anything
		// above 103, gives 0 and falls through to note or buzzer.
		switch (this.sound) {
			case 0: {
				code = 0;
				break;
			}
			case 1: {
				code = 1;
				break;
			}
			case 2: {
				code = 5;
				break;
			}
			case 3: {
				code = 9;
				break;
			}
			case 4: {
				code = 11;
				break;
			}
			case 5: {
				code = 20;
				break;
			}
			case 6: {
				code = 28;
				break;
			}
			case 7: {
				code = 29;
				break;
			}
			case 8: {
				code = 21;
				break;
			}
			case 9: {
				code = 23;
				break;
			}
			case 10: {
				code = 7;
				break;
			}
			case 11: {
				code = 18;
				break;
			}
			case 12: {
				code = 24;
				break;
			}
			case 13: {
				code = 25;
				break;
			}
			case 14: {
				code = 26;
				break;
			}
			case 15: {
				code = 27;
				break;
			}
			case 103: {
				code = 10;
				break;
			}
			default: {
				code = 0;
				break;
			}
		}
		if ((flags & 0x200000) != 0x0) {
			if (code > 0) {
				// After the cast only bit 7 changes, so the value alternates 0 → 0x80 → 0.
				this.toggleBit = (byte)(this.toggleBit ^ 0xFFFFFF80);
				this.toggleRequest = 1;
			}
			else {
				this.toggleRequest = 0;
			}
		}
		// A sound code takes priority over a note, and a note over the buzzer; byte 18 is 0 for a
		// sound and 1 for a note.
		if (code > 0) {
			sendBuffer[18] = 0;
			sendBuffer[19] = (byte)((code | this.toggleBit) & 0xFF);
		}
		else if (this.note > 0) {
			sendBuffer[18] = 1;
			sendBuffer[19] = (byte)(this.note & 0xFF);
		}
		else {
			// A buzzer value of 0 becomes 512, sent as 0x02 0x00; the largest, 65000, becomes
			// 65512, so the high byte is always at least 2 and never collides with the 0 and 1
			// markers.
			final int v = values[14] + 512;
			sendBuffer[18] = (byte)(v >> 8 & 0xFF);
			sendBuffer[19] = (byte)(v & 0xFF);
		}
		// Cleared so the next frame neither advances the sequence again nor re-toggles the sound.
		this.pendingFlags = 0;
		return 20;
	}
	
	@Override
	protected void sendValue(final int type, final int code, final float value, final Object object, final ValueListener listener) {
		switch (type) {
			case 2: {
				// Only type 2 is acted on; it requests a one-shot 0xF0 head in the next
				// encodeRequest.
				this.resetPending = 1;
				break;
			}
		}
	}
	
	@Override
	protected byte[] wrapData(final byte[] data) {
		final byte[] out = this.responseBuffer;
		// Fixed header; bytes 3 and 4 then collect the event bits set below.
		out[0] = 0;
		out[1] = -128;
		out[2] = 7;
		out[3] = -32;
		out[4] = 0;
		// Only frames of at least 20 bytes whose head has high nibble 1 are parsed. For any other
		// frame, bytes 5–24 keep what the last parsed frame wrote, because the buffer is reused.
		if (data != null && data.length >= 20 && (data[0] & 0xF0) == 0x10) {
			out[5] = data[18];
			// Bit 0 of the head selects between the two payload layouts.
			if ((data[0] & 0x1) == 0x0) {
				final int v = data[1] & 0xFF;
				// A new id in byte 1 signals a fresh gesture. Codes 1–6 are remapped to 1, 0, 3,
				// 2, 4, 5, any other code reports 0xFF, and bit 0x10 is raised.
				if (v != this.lastIdA) {
					if (this.lastIdA != -1) {
						int gesture = -1;
						switch (data[2] & 0xFF) {
							case 1: {
								gesture = 1;
								break;
							}
							case 2: {
								gesture = 0;
								break;
							}
							case 3: {
								gesture = 3;
								break;
							}
							case 4: {
								gesture = 2;
								break;
							}
							case 5: {
								gesture = 4;
								break;
							}
							case 6: {
								gesture = 5;
								break;
							}
						}
						out[14] = 0;
						out[15] = (byte)(gesture & 0xFF);
						out[3] |= 16;
					}
					this.lastIdA = v;
				}
				// Swaps the byte order of two 16-bit values.
				out[6] = data[4];
				out[7] = data[3];
				out[8] = data[6];
				out[9] = data[5];
				out[10] = 0;
				out[11] = 0;
				out[12] = 0;
				out[13] = 0;
				out[16] = 0;
				out[17] = -1;
			}
			else {
				final int v = data[1] & 0xFF;
				if (v != this.lastIdB) {
					if (this.lastIdB != -1) {
						// In this layout, an id change only raises event bit 0x08.
						out[3] |= 8;
					}
					this.lastIdB = v;
				}
				out[6] = 0;
				out[7] = 0;
				out[8] = 0;
				out[9] = 0;
				final int lv = (data[3] & 0xFF) << 8 | (data[4] & 0xFF);
				final int av = (data[5] & 0xFF) << 8 | (data[6] & 0xFF);
				final int bv = (data[7] & 0xFF) << 8 | (data[8] & 0xFF);
				final int rv = (data[9] & 0xFF) << 8 | (data[10] & 0xFF);
				// Scales a 0–1023 reading to 0–255, so 512 × 255 / 1023 gives 127; larger 16-bit
				// readings are clamped to 255.
				int p5 = lv * 255 / 1023;
				int p6 = av * 255 / 1023;
				int p7 = bv * 255 / 1023;
				int p8 = rv * 255 / 1023;
				if (p5 > 255) {
					p5 = 255;
				}
				else if (p5 < 0) {
					p5 = 0;
				}
				if (p6 > 255) {
					p6 = 255;
				}
				else if (p6 < 0) {
					p6 = 0;
				}
				if (p7 > 255) {
					p7 = 255;
				}
				else if (p7 < 0) {
					p7 = 0;
				}
				if (p8 > 255) {
					p8 = 255;
				}
				else if (p8 < 0) {
					p8 = 0;
				}
				out[10] = (byte)(p5 & 0xFF);
				out[11] = (byte)(p6 & 0xFF);
				out[12] = (byte)(p7 & 0xFF);
				out[13] = (byte)(p8 & 0xFF);
				int colorNumber = -1;
				// Colour codes 1–6 pass through unchanged; 0 or any other code reports 0xFF.
				switch (data[2] & 0xFF) {
					case 0: {
						colorNumber = -1;
						break;
					}
					case 1: {
						colorNumber = 1;
						break;
					}
					case 2: {
						colorNumber = 2;
						break;
					}
					case 3: {
						colorNumber = 3;
						break;
					}
					case 4: {
						colorNumber = 4;
						break;
					}
					case 5: {
						colorNumber = 5;
						break;
					}
					case 6: {
						colorNumber = 6;
						break;
					}
				}
				out[14] = 0;
				out[15] = -1;
				out[16] = 0;
				out[17] = (byte)(colorNumber & 0xFF);
			}
			final int v = data[13] & 0xFF;
			// A change in byte 13 with byte 14 equal to 6 or 4 reports gesture 6 or 7, overwriting
			// bytes 14–15 written above.
			if (v != this.lastByte13) {
				if (this.lastByte13 != -1) {
					final int v2 = data[14] & 0xFF;
					if (v2 == 6) {
						out[14] = 0;
						out[15] = 6;
						out[3] |= 16;
					}
					else if (v2 == 4) {
						out[14] = 0;
						out[15] = 7;
						out[3] |= 16;
					}
				}
				this.lastByte13 = v;
			}
			out[18] = 0;
			final int pulseCount = (data[15] & 0xFF) << 8 | (data[16] & 0xFF);
			// Bytes 19–20 are written only on a change, but the buffer is reused, so they always
			// hold the latest count.
			if (pulseCount != this.lastPulseCount) {
				out[19] = (byte)(pulseCount >> 8 & 0xFF);
				out[20] = (byte)(pulseCount & 0xFF);
				if (this.lastPulseCount != -1) {
					out[3] |= 0x4;
				}
				this.lastPulseCount = pulseCount;
			}
			out[21] = 0;
			final int status = data[17] & 0xFF;
			// Status bits 7–6 hold the wheel state and bits 5–4 the sound state.
			final int wheelState = status >> 6 & 0x3;
			// After a positive pulse, the first wheel-state change raises 0x02 and ends the wait.
			if (this.counterState == 1) {
				if (wheelState != this.lastWheelState && this.lastWheelState != -1) {
					out[3] |= 2;
					this.counterState = 0;
				}
			}
			else if (this.counterState == -1 && this.lastWheelState != -1) {
				out[3] |= 2;
				this.counterState = 0;
			}
			this.lastWheelState = wheelState;
			out[22] = 0;
			final int soundState = status >> 4 & 0x3;
			// Raises 0x01 once per toggled sound, when the device's sound state next changes.
			if (this.toggleRequest == 1 && soundState != this.lastSoundState && this.lastSoundState != -1) {
				out[3] |= 1;
				this.toggleRequest = 0;
			}
			this.lastSoundState = soundState;
			final int batt = data[19] & 0xFF;
			int level = 1;
			// Status bit 0 forces level 0; otherwise a raw byte of 160 gives 3.60 V and level 2,
			// while 159 gives 3.59 V and level 1.
			if ((status & 0x1) == 0x0) {
				// battery voltage in volts from the raw byte
				final float volts = (batt + 200) / 100.0f;
				if (!(volts < 3.6f)) {
					level = 2;
				}
			}
			else {
				level = 0;
			}
			this.batteryLevel = level;
			out[23] = 0;
			if (level != this.lastBatteryLevel) {
				out[24] = (byte)(level & 0xFF);
				if (this.lastBatteryLevel != -1) {
					// Bit 0x80 of byte 4 reports a change in battery level.
					out[4] |= -128;
				}
				this.lastBatteryLevel = level;
			}
		}
		return out;
	}
	
	@Override
	protected void onStart() {
		this.resetState();
	}
	
	@Override
	protected void writeRaw(final byte[] rawData) {
		if (rawData == null) {
			return;
		}
		// Each byte is a delta added to the staged value and then clamped; a staged 90 plus 30
		// gives 100.
		final int[] v = this.stagedValues;
		int n = 0;
		// Bytes 5–6 are read signed and clamped to -100..100; bytes 7–18 are read unsigned and
		// clamped to 0..255.
		n = v[0] + rawData[5];
		if (n < -100) {
			n = -100;
		}
		else if (n > 100) {
			n = 100;
		}
		v[0] = n;
		n = v[1] + rawData[6];
		if (n < -100) {
			n = -100;
		}
		else if (n > 100) {
			n = 100;
		}
		v[1] = n;
		n = (rawData[7] & 0xFF) + v[2];
		if (n < 0) {
			n = 0;
		}
		else if (n > 255) {
			n = 255;
		}
		v[2] = n;
		n = (rawData[8] & 0xFF) + v[3];
		if (n < 0) {
			n = 0;
		}
		else if (n > 255) {
			n = 255;
		}
		v[3] = n;
		n = (rawData[9] & 0xFF) + v[4];
		if (n < 0) {
			n = 0;
		}
		else if (n > 255) {
			n = 255;
		}
		v[4] = n;
		n = (rawData[10] & 0xFF) + v[5];
		if (n < 0) {
			n = 0;
		}
		else if (n > 255) {
			n = 255;
		}
		v[5] = n;
		n = (rawData[11] & 0xFF) + v[6];
		if (n < 0) {
			n = 0;
		}
		else if (n > 255) {
			n = 255;
		}
		v[6] = n;
		n = (rawData[12] & 0xFF) + v[7];
		if (n < 0) {
			n = 0;
		}
		else if (n > 255) {
			n = 255;
		}
		v[7] = n;
		n = (rawData[13] & 0xFF) + v[8];
		if (n < 0) {
			n = 0;
		}
		else if (n > 255) {
			n = 255;
		}
		v[8] = n;
		n = (rawData[14] & 0xFF) + v[9];
		if (n < 0) {
			n = 0;
		}
		else if (n > 255) {
			n = 255;
		}
		v[9] = n;
		n = (rawData[15] & 0xFF) + v[10];
		if (n < 0) {
			n = 0;
		}
		else if (n > 255) {
			n = 255;
		}
		v[10] = n;
		n = (rawData[16] & 0xFF) + v[11];
		if (n < 0) {
			n = 0;
		}
		else if (n > 255) {
			n = 255;
		}
		v[11] = n;
		n = (rawData[17] & 0xFF) + v[12];
		if (n < 0) {
			n = 0;
		}
		else if (n > 255) {
			n = 255;
		}
		v[12] = n;
		n = (rawData[18] & 0xFF) + v[13];
		if (n < 0) {
			n = 0;
		}
		else if (n > 255) {
			n = 255;
		}
		v[13] = n;
		final int buzzer = (rawData[19] & 0xFF) << 8 | (rawData[20] & 0xFF);
		// A buzzer delta of 0 clears the value; any other delta accumulates and is clamped to
		// 1–65000, so a nonzero value stays nonzero.
		if (buzzer == 0) {
			v[14] = 0;
		}
		else {
			n = buzzer + v[14];
			if (n < 1) {
				n = 1;
			}
			else if (n > 65000) {
				n = 65000;
			}
			v[14] = n;
		}
		int flags = 0;
		// Bits 0x80, 0x40, 0x20 and 0x08 of byte 2 mark pulse (two bytes), note, sound and sensor
		// mode. Each field follows a separator byte that the ++idx steps skip, matching the layout
		// readData writes, and absent fields take no bytes. These fields replace the previous
		// value rather than accumulate.
		int idx = 22;
		if ((rawData[2] & 0x80) != 0x0) {
			n = (rawData[idx++] & 0xFF) << 8 | (rawData[idx++] & 0xFF);
			if (n < 0) {
				n = 0;
			}
			else if (n > 65535) {
				n = 65535;
			}
			v[15] = n;
			this.pulse = n;
			flags |= 0x800000;
		}
		++idx;
		if ((rawData[2] & 0x40) != 0x0) {
			n = rawData[idx++] & 0xFF;
			if (n < 0) {
				n = 0;
			}
			else if (n > 88) {
				n = 88;
			}
			v[16] = n;
			this.note = n;
			flags |= 0x400000;
		}
		++idx;
		if ((rawData[2] & 0x20) != 0x0) {
			n = rawData[idx++] & 0xFF;
			if (n < 0) {
				n = 0;
			}
			else if (n > 127) {
				n = 127;
			}
			v[17] = n;
			this.sound = n;
			flags |= 0x200000;
		}
		++idx;
		if ((rawData[2] & 0x8) != 0x0) {
			n = rawData[idx++] & 0xFF;
			if (n < 0) {
				n = 0;
			}
			else if (n > 1) {
				n = 1;
			}
			v[18] = n;
			this.sensorMode = n;
			flags |= 0x80000;
		}
		// Set in both masks so that readData and encodeRequest each see the update.
		this.changedFlags |= flags;
		this.pendingFlags |= flags;
	}
	
	@Override
	protected void onStop() {
	}
	
	@Override
	protected void onPause() {
		this.resetState();
		// Unlike onStart, this also drops a pending reset.
		this.resetPending = 0;
	}
	
	@Override
	protected byte[] readData() {
		// Writes the layout writeRaw reads; with every optional field present the last byte is
		// index 29, which fits the 30-byte buffer.
		final byte[] data = this.requestBuffer;
		final int[] v = this.stagedValues;
		data[0] = 0;
		data[1] = -1;
		data[2] = 0;
		data[3] = 0;
		data[4] = 0;
		data[5] = (byte)(v[0] & 0xFF);
		data[6] = (byte)(v[1] & 0xFF);
		data[7] = (byte)(v[2] & 0xFF);
		data[8] = (byte)(v[3] & 0xFF);
		data[9] = (byte)(v[4] & 0xFF);
		data[10] = (byte)(v[5] & 0xFF);
		data[11] = (byte)(v[6] & 0xFF);
		data[12] = (byte)(v[7] & 0xFF);
		data[13] = (byte)(v[8] & 0xFF);
		data[14] = (byte)(v[9] & 0xFF);
		data[15] = (byte)(v[10] & 0xFF);
		data[16] = (byte)(v[11] & 0xFF);
		data[17] = (byte)(v[12] & 0xFF);
		data[18] = (byte)(v[13] & 0xFF);
		final int n = v[14];
		data[19] = (byte)(n >> 8 & 0xFF);
		data[20] = (byte)(n & 0xFF);
		final int flags = this.changedFlags;
		int idx = 21;
		data[idx++] = 0;
		if ((flags & 0x800000) != 0x0) {
			data[2] |= -128;
			final int speed = v[15];
			data[idx++] = (byte)(speed >> 8 & 0xFF);
			data[idx++] = (byte)(speed & 0xFF);
		}
		data[idx++] = 0;
		if ((flags & 0x400000) != 0x0) {
			data[2] |= 64;
			data[idx++] = (byte)(v[16] & 0xFF);
		}
		data[idx++] = 0;
		if ((flags & 0x200000) != 0x0) {
			data[2] |= 32;
			data[idx++] = (byte)(v[17] & 0xFF);
		}
		data[idx++] = 0;
		if ((flags & 0x80000) != 0x0) {
			data[2] |= 8;
			data[idx++] = (byte)(v[18] & 0xFF);
		}
		// Cleared so each optional field is echoed only once.
		this.changedFlags = 0;
		return data;
	}
	
	@Override
	protected void onIdle() {
		final int[] staged = this.stagedValues;
		synchronized (this.lock) {
			System.arraycopy(staged, 0, this.committedValues, 0, 19);
		}
		// Zeroed after the commit so the next writeRaw deltas start from zero.
		Arrays.fill(staged, 0);
	}
}
