/*
 * Translates between a command block and outgoing device packets, and turns incoming packets into
 * a reused 28-byte status block. writeRaw parses a command block: it accumulates deltas into
 * inputValues, stores settings, and raises update flags. readData re-emits those values in the
 * same layout. onIdle hands inputValues over to pendingValues under lock and zeroes them.
 * encodeRequest packs that snapshot and the settings into a 20-byte packet, stepping a small state
 * machine set by sendValue. wrapData decodes device packets, deriving orientation, battery level
 * and line-tracer progress, and flags their changes in byte 5.
 */
package kr.dalbevio.physical.hamster;

import java.util.Arrays;

import org.sytenia.android.bluetooth2.DeviceProtocol;
import org.sytenia.android.bluetooth2.ValueListener;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareManager;

final class HamsterProtocol extends DeviceProtocol {
    /**
     * Running command values from writeRaw. Slots 0–4 are accumulated and clamped, and slots 5–15
     * hold the last value of each optional setting. onIdle zeroes them.
     */
    private final int[] inputValues = new int[0x10];
    /**
     * Snapshot handed from onIdle to encodeRequest; it is read and written only under lock.
     */
    private final int[] pendingValues = new int[0x10];
    /**
     * encodeRequest's own copy of pendingValues, so packet building runs outside the lock.
     */
    private final int[] outputValues = new int[0x10];

    /**
     * Reused for every wrapData result, so bytes not rewritten on a call, such as 23, 25 and 27,
     * keep their last values.
     */
    private final byte[] sensorBuffer = new byte[0x1c];
    /**
     * Reused for every readData result. 36 bytes is exactly 14 fixed bytes plus eleven
     * separator/value pairs when every flag is set.
     */
    private final byte[] commandBuffer = new byte[0x24];

    private final HamsterDisplay display;

    private final Object lock = new Object();

    /**
     * UPDATE_* bits set by writeRaw and cleared by readData once the flagged fields are emitted.
     */
    private int updateFlags;
    /**
     * Same bits as updateFlags, but consumed by encodeRequest, which tests only the line-tracer
     * mode bit and then clears them all.
     */
    private int changeFlags;
    /**
     * Settings written into each outgoing packet. These initial values must match the ones
     * resetState restores.
     */
    private byte topology = 0;
    private byte leftEye = 0;
    private byte rightEye = 0;
    private byte note = 0;
    private byte lineTracerMode = 0;
    private byte lineTracerSpeed = 5;
    private byte ioModeA = 0;
    private byte ioModeB = 0;
    private byte proximity = 2;
    private byte gravity = 0;
    private byte bandWidth = 3;
    /**
     * Only bit 7 reaches the packet; it flips each time encodeRequest applies a line-tracer mode
     * above 0.
     */
    private byte lineTracerToggle;
    /**
     * 0 is idle, 1 means a mode was just sent, and 2 means wrapData forwards progress reports.
     */
    private byte lineTracerState;
    private byte lastLineTracerState;
    /**
     * Light and temperature are cached because each incoming packet carries either light or
     * temperature with battery, never both.
     */
    private byte lightHigh;
    private byte lightLow;
    /**
     * -4 means no direction seen since reset; the first real direction replaces it without raising
     * the change flag.
     */
    private int lastDirection = -4;
    private byte temperature;
    /**
     * -1 means no battery level seen since reset, used the same way as the direction sentinel.
     */
    private int lastLevel = -1;
    private int batteryLevel = 2;
    /**
     * Step in the button and save-balance sequences; sendValue starts a sequence and encodeRequest
     * advances it.
     */
    private int commandState;
    /**
     * Sent in packet byte 17. It is set by sendValue and cleared at the end of the save sequence
     * or on pause.
     */
    private int balance;

    HamsterProtocol(HardwareItem item) {
        // The item must carry a HamsterDisplay, as items built by HamsterHardwareFactory do; any
        // other icon drawable fails this cast.
        display = (HamsterDisplay) item.getIconDrawable();
    }

    private void applyBatteryLevel(byte[] data, float voltage) {
        final float BATTERY_MIN = 3.6f;
        final float BATTERY_MAX = 3.7f;

        // Raw byte to volts as (200 + raw) / 100. Raw 155 gives 3.55 and level 0, raw 165 gives
        // 3.65 and level 1, and raw 171 gives 3.71 and level 2.
        float volts = (200.0f + voltage) / 100.0f;
        int level = 2;

        if (volts < BATTERY_MIN) {
            level = 0;
        } else if (volts <= BATTERY_MAX) {
            level = 1;
        }

        batteryLevel = level;

        // Byte 27 is written only on a change. Bit 0x04 of byte 5 is raised unless this is the
        // first level since reset.
        if (level != lastLevel) {
            data[27] = (byte) (level & 0xff);

            if (lastLevel != -1) {
                data[5] |= 0x04;
            }
            lastLevel = level;
        }
    }

    /**
     * Restores default settings and both sentinels, so the first direction and battery level after
     * a start or pause are stored without a change flag. commandState and balance are left for
     * onPause.
     */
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
        lastDirection = -4;
        lastLevel = -1;
    }

    /**
     * Rebuilds the command block from inputValues in the layout that writeRaw parses. Bytes 2–4 of
     * the header mark which optional fields follow, bytes 6–13 carry the accumulated values, and
     * then come eleven optional fields.
     */
    @Override
    protected byte[] readData() {
        final int UPDATE_TOPOLOGY = 0x2000000;
        final int UPDATE_LEFT_EYE = 0x1000000;
        final int UPDATE_RIGHT_EYE = 0x800000;
        final int UPDATE_NOTE = 0x400000;
        final int UPDATE_LINE_TRACER_MODE = 0x200000;
        final int UPDATE_LINE_TRACER_SPEED = 0x100000;
        final int UPDATE_IO_MODE_A = 0x80000;
        final int UPDATE_IO_MODE_B = 0x40000;
        final int UPDATE_PROXIMITY = 0x20000;
        final int UPDATE_GRAVITY = 0x10000;
        final int UPDATE_BAND_WIDTH = 0x8000;

        byte[] buffer = commandBuffer;
        int[] values = inputValues;
        int index = 0;

        // The header is rewritten on each call because flag bits are ORed into bytes 2–4 below and
        // the buffer is reused.
        buffer[index++] = 0;
        buffer[index++] = 0;
        buffer[index++] = (byte) 0xfc;
        buffer[index++] = 0;
        buffer[index++] = 0;
        buffer[index++] = 0;
        buffer[index++] = (byte) (values[0] & 0xff);
        buffer[index++] = (byte) (values[1] & 0xff);
        // Slot 2 goes out as four big-endian bytes; e.g. 0x00123456 becomes 00 12 34 56.
        buffer[index++] = (byte) ((values[2] >> 24) & 0xff);
        buffer[index++] = (byte) ((values[2] >> 16) & 0xff);
        buffer[index++] = (byte) ((values[2] >> 8) & 0xff);
        buffer[index++] = (byte) (values[2] & 0xff);
        buffer[index++] = (byte) (values[3] & 0xff);
        buffer[index++] = (byte) (values[4] & 0xff);

        int updates = updateFlags;
        // Every optional field is a zero separator byte, followed by the value when its flag is set
        buffer[index++] = 0;

        // Topology and left eye use the low two bits of byte 2 after its fixed 0xfc. The next
        // eight fields use byte 3 from bit 7 down, and band width uses bit 7 of byte 4.
        if ((updates & UPDATE_TOPOLOGY) != 0) {
            buffer[2] |= 0x02;
            buffer[index++] = (byte) (values[5] & 0xff);
        }

        buffer[index++] = 0;

        if ((updates & UPDATE_LEFT_EYE) != 0) {
            buffer[2] |= 0x01;
            buffer[index++] = (byte) (values[6] & 0xff);
        }

        buffer[index++] = 0;

        if ((updates & UPDATE_RIGHT_EYE) != 0) {
            buffer[3] |= 0x80;
            buffer[index++] = (byte) (values[7] & 0xff);
        }

        buffer[index++] = 0;

        if ((updates & UPDATE_NOTE) != 0) {
            buffer[3] |= 0x40;
            buffer[index++] = (byte) (values[8] & 0xff);
        }

        buffer[index++] = 0;

        if ((updates & UPDATE_LINE_TRACER_MODE) != 0) {
            buffer[3] |= 0x20;
            buffer[index++] = (byte) (values[9] & 0xff);
        }

        buffer[index++] = 0;

        if ((updates & UPDATE_LINE_TRACER_SPEED) != 0) {
            buffer[3] |= 0x10;
            buffer[index++] = (byte) (values[10] & 0xff);
        }

        buffer[index++] = 0;

        if ((updates & UPDATE_IO_MODE_A) != 0) {
            buffer[3] |= 0x08;
            buffer[index++] = (byte) (values[11] & 0xff);
        }

        buffer[index++] = 0;

        if ((updates & UPDATE_IO_MODE_B) != 0) {
            buffer[3] |= 0x04;
            buffer[index++] = (byte) (values[12] & 0xff);
        }

        buffer[index++] = 0;

        if ((updates & UPDATE_PROXIMITY) != 0) {
            buffer[3] |= 0x02;
            buffer[index++] = (byte) (values[13] & 0xff);
        }

        buffer[index++] = 0;

        if ((updates & UPDATE_GRAVITY) != 0) {
            buffer[3] |= 0x01;
            buffer[index++] = (byte) (values[14] & 0xff);
        }

        buffer[index++] = 0;

        if ((updates & UPDATE_BAND_WIDTH) != 0) {
            buffer[4] |= 0x80;
            buffer[index++] = (byte) (values[15] & 0xff);
        }

        // Each flagged field is emitted once; later calls send only separators until writeRaw
        // flags it again.
        updateFlags = 0;

        return buffer;
    }

    @Override
    protected byte[] wrapData(byte[] data) {
        final byte MODE_PREFIX = 0x01;
        final int UPDATE_DIRECTION = 0x08;
        final int UPDATE_LINE_TRACER_STATE = 0x10;
        final byte DIR_NONE = -4;
        final byte ACTION_ACTIVE = 0x40;

        byte[] buffer = sensorBuffer;
        // Bytes 0–5 are reset to defaults on every call. The rest is filled only from a packet of
        // at least 20 bytes whose byte 2 has high nibble 0x10; for any other input, earlier
        // contents stay in place.
        buffer[0] = MODE_PREFIX;
        buffer[1] = 0;
        buffer[2] = -128;
        buffer[3] = 0;
        buffer[4] = 127;
        // Byte 5 starts as 0xe0 on each call, so change bits 0x04, 0x08 and 0x10 report only
        // changes seen in this packet.
        buffer[5] = -32;

        if (data != null && data.length >= 20) {
            if ((data[2] & 0xf0) == 0x10) {
                // Packet bytes 3–13 are copied unchanged to bytes 6–16. Bytes 8–13 are also the
                // three axes read below.
                buffer[1] = data[1];
                buffer[6] = data[3];
                buffer[7] = data[4];
                buffer[8] = data[5];
                buffer[9] = data[6];
                buffer[10] = data[7];
                buffer[11] = data[8];
                buffer[12] = data[9];
                buffer[13] = data[10];
                buffer[14] = data[11];
                buffer[15] = data[12];
                buffer[16] = data[13];

                final int GRAVITY_THRESHOLD = 8192;
                final int HYSTERESIS = 4096;
                final byte DIR_UP = 1;
                final byte DIR_DOWN = -1;
                final byte DIR_LEFT = 2;
                final byte DIR_RIGHT = -2;
                final byte DIR_PALM_DOWN = 3;
                final byte DIR_PALM_UP = -3;

                // Each axis is a signed 16-bit big-endian value: the high byte keeps its sign and
                // the low byte is masked. E.g. bytes E0 00 give -8192.
                int x = (data[8] << 8) | (data[9] & 0xff);
                int y = (data[10] << 8) | (data[11] & 0xff);
                int z = (data[12] << 8) | (data[13] & 0xff);

                // Orientation derived from the accelerometer axes
                byte direction = 0;

                // Rules are tried in order and the first match wins. With z below 8192, an axis
                // beyond ±8192 while the other lies within ±4096 gives up, down, left or right;
                // e.g. x 10000, y 0, z 0 gives 1. The palm rules follow, and anything else gives
                // 0.
                if (z < GRAVITY_THRESHOLD && x > GRAVITY_THRESHOLD && y > -HYSTERESIS && y < HYSTERESIS) {
                    direction = DIR_UP;
                } else if (z < GRAVITY_THRESHOLD && x < -GRAVITY_THRESHOLD && y > -HYSTERESIS && y < HYSTERESIS) {
                    direction = DIR_DOWN;
                } else if (z < GRAVITY_THRESHOLD && y > GRAVITY_THRESHOLD && x > -HYSTERESIS && x < HYSTERESIS) {
                    direction = DIR_LEFT;
                } else if (z < GRAVITY_THRESHOLD && y < -GRAVITY_THRESHOLD && x > -HYSTERESIS && x < HYSTERESIS) {
                    direction = DIR_RIGHT;
                } else if (z > (GRAVITY_THRESHOLD + GRAVITY_THRESHOLD / 2)
                        && x > -GRAVITY_THRESHOLD && x < GRAVITY_THRESHOLD
                        && y > -GRAVITY_THRESHOLD && y < GRAVITY_THRESHOLD) {
                    direction = DIR_PALM_DOWN;
                } else if (z < -(GRAVITY_THRESHOLD + GRAVITY_THRESHOLD / 2)
                        && x > -HYSTERESIS && x < HYSTERESIS
                        && y > -HYSTERESIS && y < HYSTERESIS) {
                    direction = DIR_PALM_UP;
                }

                // Byte 25 changes only when the direction does, and otherwise keeps its last value
                // because the buffer is reused.
                if (direction != lastDirection) {
                    buffer[25] = (byte) (direction & 0xff);
                    if (lastDirection != DIR_NONE) {
                        buffer[5] |= UPDATE_DIRECTION;
                    }
                    lastDirection = direction;
                }

                // Byte 14 selects the packet kind: zero carries two light bytes, and anything else
                // carries temperature and raw battery in bytes 15 and 16.
                if (data[14] == 0) {
                    lightHigh = data[15];
                    lightLow = data[16];
                } else {
                    final float TEMPERATURE_SCALE = 2.0f;
                    final float TEMPERATURE_BASE = 24.0f;
                    // Computed in float and truncated to a byte. E.g. 10 gives 29, and -3 gives
                    // 22.5, which truncates to 22.
                    temperature = (byte) (data[15] / TEMPERATURE_SCALE + TEMPERATURE_BASE);
                    applyBatteryLevel(buffer, data[16] & 0xff);
                }

                // Cached values are written on every call, so both light and temperature stay
                // current whichever kind arrived.
                buffer[17] = lightHigh;
                buffer[18] = lightLow;
                buffer[19] = temperature;
                buffer[20] = data[17];
                buffer[21] = data[18];

                // The value is sign-extended from the byte, but only bit 0x40 is tested first, so
                // values with bit 7 set still qualify.
                int state = data[19];
                buffer[22] = 0;

                // Progress is forwarded only after encodeRequest set state 1. E.g. reports 0x41,
                // 0x42, 0x40: 0x41 moves to state 2 and is forwarded, 0x42 is forwarded, and 0x40
                // is forwarded and ends tracking. Each forwarded value goes to byte 23 with flag
                // 0x10.
                if ((state & 64) != 0) {
                    if (lineTracerState == 1 && state != ACTION_ACTIVE) {
                        lineTracerState = 2;
                    }

                    if (lineTracerState == 2 && state != lastLineTracerState) {
                        lastLineTracerState = (byte) state;
                        buffer[23] = (byte) state;
                        buffer[5] |= UPDATE_LINE_TRACER_STATE;

                        if (state == ACTION_ACTIVE) {
                            lineTracerState = 0;
                        }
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
    protected void onStop() {
    }

    @Override
    protected void onPause() {
        // Unlike onStart, this also drops any pending button or save sequence and the balance
        // value.
        resetState();
        commandState = 0;
        balance = 0;
    }

    /**
     * Hands the accumulated inputValues to encodeRequest through pendingValues, then zeroes them
     * so the next writeRaw deltas start from zero.
     */
    @Override
    protected void onIdle() {
        int[] values = inputValues;

        synchronized (lock) {
            System.arraycopy(values, 0, pendingValues, 0, 16);
        }

        Arrays.fill(values, 0);
    }

    @Override
    protected int getFrameLength() {
        return batteryLevel;
    }

    /**
     * Writes 20 bytes into packet from the latest snapshot and the current settings and returns
     * that length. It returns 0 when the state machine skips a frame.
     */
    @Override
    protected int encodeRequest(byte[] packet, byte[] response) {
        final byte COMMAND_HEADER = 0x10;

        synchronized (lock) {
            System.arraycopy(pendingValues, 0, outputValues, 0, 16);
        }

        // Balance is captured before the switch so the frame sent in state 3 carries it; state 4
        // clears it only after that frame.
        int requestValue = balance;
        int header = COMMAND_HEADER;
        int[] values = outputValues;
        int index = 0;

        // A button press sends one frame with header 0xf0. A save runs over three calls: state 2
        // skips a frame, state 3 sends header 0xe0, and state 4 skips another and clears balance.
        switch (commandState) {
            case 1:
                header = -16;
                commandState = 0;
                break;
            case 3:
                header = -32;
                commandState = 4;
                break;
            case 2:
                commandState = 3;
                return 0;
            case 4:
                balance = 0;
                commandState = 0;
                return 0;
            default:
                break;
        }

        int flags = 0;
        // Byte 0 keeps the topology's low nibble, and byte 2 keeps only the header's high nibble.
        packet[index++] = (byte) (topology & 0x0f);
        packet[index++] = (byte) flags;
        packet[index++] = (byte) (header & 0xf0);
        packet[index++] = (byte) (values[0] & 0xff);
        packet[index++] = (byte) (values[1] & 0xff);

        // While HardwareManager reports ready, the two values chosen by the display replace the
        // eye settings in bytes 5 and 6.
        if (HardwareManager.isReady()) {
            packet[index++] = (byte) (display.getOrderValue(0) & 0xff);
            packet[index++] = (byte) (display.getOrderValue(1) & 0xff);
        } else {
            packet[index++] = (byte) (leftEye & 0xff);
            packet[index++] = (byte) (rightEye & 0xff);
        }

        // Slot 2 is sent as its low 24 bits, matching the 0xffffff clamp in writeRaw.
        packet[index++] = (byte) ((values[2] >> 16) & 0xff);
        packet[index++] = (byte) ((values[2] >> 8) & 0xff);
        packet[index++] = (byte) (values[2] & 0xff);
        packet[index++] = (byte) (note & 0xff);

        // A line-tracer mode change flips the toggle and arms wrapData's progress tracking, but
        // only for a mode above 0; all change flags are cleared either way.
        if ((changeFlags & 0x200000) != 0) {
            if (lineTracerMode > 0) {
                // The XOR value's low byte is 0x80, so once narrowed back to a byte only bit 7
                // flips.
                lineTracerToggle ^= 0xffffff80;
                lineTracerState = 1;
            }
            changeFlags = 0;
        }

        // Packs the toggle in bit 7, mode in bits 3–6 and speed minus 1 in bits 0–2. E.g. toggle
        // set, mode 3 and speed 5 give 0x80 | 0x18 | 0x04 = 0x9c.
        packet[index++] = (byte) (((lineTracerToggle & 0x80) | ((lineTracerMode << 3) & 0x78) | ((lineTracerSpeed - 1) & 7)));
        packet[index++] = (byte) (proximity & 0xff);
        // Each of these bytes holds two 4-bit settings, the first in the high nibble.
        packet[index++] = (byte) ((((gravity << 4) & 0x0f0) | (bandWidth & 0xf)));
        packet[index++] = (byte) ((((ioModeA << 4) & 0x0f0) | (ioModeB & 0xf)));
        packet[index++] = (byte) (values[3] & 0xff);
        packet[index++] = (byte) (values[4] & 0xff);
        packet[index++] = (byte) (requestValue & 0xff);
        packet[index++] = 0;
        packet[index++] = 0;

        return index;
    }

    @Override
    protected void sendValue(int type, int value, float scale, Object extra, ValueListener listener) {
        final int CMD_BUTTON = 2;
        final int CMD_BALANCE = 5;
        final int CMD_SAVE_BALANCE = 6;

        // Only types 2, 5 and 6 change state. scale, extra and listener are not used, and type 5
        // changes only the balance sent in later frames.
        switch (type) {
            case CMD_BUTTON:
                commandState = 1;
                break;
            case CMD_BALANCE:
                balance = value;
                break;
            case CMD_SAVE_BALANCE:
                balance = value;
                commandState = 2;
                break;
            default:
                break;
        }
    }

    @Override
    protected void writeRaw(byte[] data) {
        final int MAX_LEVEL = 100;
        final int ROW_SIZE = 16;
        final int FLAG_MASK_13 = 13;
        final int FLAG_MASK_14 = 14;
        final int FLAG_MASK_15 = 15;
        final int UPDATE_TOPOLOGY_BIT = 0x02;
        final int MIN_STEP = 1;
        final int MAX_STEP = 7;
        final int MIN_IO_MODE = 0;
        final int MAX_IO_MODE = 15;
        final int MIN_NOTE = 0;
        final int MAX_NOTE = 88;
        final int MIN_DURATION = 0;
        final int MAX_DURATION = 15;
        final int MIN_TEMPO = 1;
        final int MAX_TEMPO = 8;
        final int MIN_MODE = 0;
        final int MAX_MODE = 3;
        final int MIN_REPEAT = 1;
        final int MAX_REPEAT = 8;
        final int MAX_WHEEL = 255;
        final int MIN_TOPOLOGY = 0;
        final int MAX_TOPOLOGY = 15;

        final int UPDATE_TOPOLOGY = 0x2000000;
        final int UPDATE_LEFT_EYE = 0x1000000;
        final int UPDATE_RIGHT_EYE = 0x800000;
        final int UPDATE_NOTE = 0x400000;
        final int UPDATE_LINE_TRACER_MODE = 0x200000;
        final int UPDATE_LINE_TRACER_SPEED = 0x100000;
        final int UPDATE_IO_MODE_A = 0x80000;
        final int UPDATE_IO_MODE_B = 0x40000;
        final int UPDATE_PROXIMITY = 0x20000;
        final int UPDATE_GRAVITY = 0x10000;
        final int UPDATE_BAND_WIDTH = 0x8000;

        // Parses a command block in readData's layout. Each present optional field is clamped,
        // then stored in both its slot and its setting field, and flagged. Null input is ignored.
        if (data != null) {
            int flags = 0;
            int[] values = inputValues;
            // Fixed values start after the six header bytes.
            int index = 6;

            // Signed deltas accumulate until onIdle zeroes the slot and are clamped to ±100; e.g.
            // 90 plus 20 gives 100.
            values[0] += data[index++];
            if (values[0] < -MAX_LEVEL) {
                values[0] = -MAX_LEVEL;
            } else if (values[0] > MAX_LEVEL) {
                values[0] = MAX_LEVEL;
            }

            values[1] += data[index++];
            if (values[1] < -MAX_LEVEL) {
                values[1] = -MAX_LEVEL;
            } else if (values[1] > MAX_LEVEL) {
                values[1] = MAX_LEVEL;
            }

            // Big-endian 32-bit value. Zero resets slot 2 to 0; anything else is added and clamped
            // to 1..0xffffff, e.g. 0xfffffa plus 0x10 gives 0xffffff.
            int encoded = (data[index++] << 24) | ((data[index++] & 0xff) << 16);
            encoded |= ((data[index++] & 0xff) << 8) | (data[index++] & 0xff);

            if (encoded == 0) {
                values[2] = 0;
            } else {
                values[2] += encoded;
                if (values[2] < 1) {
                    values[2] = 1;
                } else if (values[2] > 0xffffff) {
                    values[2] = 0xffffff;
                }
            }

            // Unsigned deltas, clamped to 0..255.
            values[3] += data[index++] & 0xff;
            if (values[3] < 0) {
                values[3] = 0;
            } else if (values[3] > MAX_WHEEL) {
                values[3] = MAX_WHEEL;
            }

            values[4] += data[index++] & 0xff;
            if (values[4] < 0) {
                values[4] = 0;
            } else if (values[4] > MAX_WHEEL) {
                values[4] = MAX_WHEEL;
            }

            // Byte 15 holds topology only when bit 0x02 of byte 2 is set. index then ends at 16
            // with topology or at 15 without it, so the increment below skips the next separator
            // in both cases.
            if ((data[2] & UPDATE_TOPOLOGY_BIT) != 0) {
                int value = data[15] & 0xff;
                if (value < MIN_TOPOLOGY) {
                    value = MIN_TOPOLOGY;
                } else if (value > MAX_TOPOLOGY) {
                    value = MAX_TOPOLOGY;
                }
                values[5] = value;
                topology = (byte) (value & 0xff);
                index = ROW_SIZE;
                flags |= UPDATE_TOPOLOGY;
            } else {
                index = 15;
            }

            index += 1;

            // Each later field works alike: skip its separator, read a byte only if its header bit
            // is set, then clamp it. Ranges are 0–7 for eyes, 0–88 for note, 0–15 for mode and IO
            // modes, 1–8 for speed and band width, 1–7 for proximity, and 0–3 for gravity.
            if ((data[2] & 1) != 0) {
                int value = data[index++] & 0xff;
                if (value < 0) {
                    value = 0;
                } else if (value > MAX_STEP) {
                    value = MAX_STEP;
                }
                values[6] = value;
                leftEye = (byte) (value & 0xff);
                flags |= UPDATE_LEFT_EYE;
            }

            index += 1;

            if ((data[3] & 0x80) != 0) {
                int value = data[index++] & 0xff;
                if (value < 0) {
                    value = 0;
                } else if (value > MAX_STEP) {
                    value = MAX_STEP;
                }
                values[7] = value;
                rightEye = (byte) (value & 0xff);
                flags |= UPDATE_RIGHT_EYE;
            }

            index += 1;

            if ((data[3] & 0x40) != 0) {
                int value = data[index++] & 0xff;
                if (value < MIN_NOTE) {
                    value = MIN_NOTE;
                } else if (value > MAX_NOTE) {
                    value = MAX_NOTE;
                }
                values[8] = value;
                note = (byte) (value & 0xff);
                flags |= UPDATE_NOTE;
            }

            index += 1;

            // Mode 0–15 fits the four bits that encodeRequest packs, and a new mode there also
            // flips the line-tracer toggle.
            if ((data[3] & 0x20) != 0) {
                int value = data[index++] & 0xff;
                if (value < MIN_DURATION) {
                    value = MIN_DURATION;
                } else if (value > MAX_DURATION) {
                    value = MAX_DURATION;
                }
                values[9] = value;
                lineTracerMode = (byte) (value & 0xff);
                flags |= UPDATE_LINE_TRACER_MODE;
            }

            index += 1;

            // Speed 1–8 fits the three bits that encodeRequest sends as speed minus 1.
            if ((data[3] & 0x10) != 0) {
                int value = data[index++] & 0xff;
                if (value < MIN_TEMPO) {
                    value = MIN_TEMPO;
                } else if (value > MAX_TEMPO) {
                    value = MAX_TEMPO;
                }
                values[10] = value;
                lineTracerSpeed = (byte) (value & 0xff);
                flags |= UPDATE_LINE_TRACER_SPEED;
            }

            index += 1;

            if ((data[3] & 0x08) != 0) {
                int value = data[index++] & 0xff;
                if (value < MIN_IO_MODE) {
                    value = MIN_IO_MODE;
                } else if (value > MAX_IO_MODE) {
                    value = MAX_IO_MODE;
                }
                values[11] = value;
                ioModeA = (byte) (value & 0xff);
                flags |= UPDATE_IO_MODE_A;
            }

            index += 1;

            if ((data[3] & 0x04) != 0) {
                int value = data[index++] & 0xff;
                if (value < MIN_IO_MODE) {
                    value = MIN_IO_MODE;
                } else if (value > MAX_IO_MODE) {
                    value = MAX_IO_MODE;
                }
                values[12] = value;
                ioModeB = (byte) (value & 0xff);
                flags |= UPDATE_IO_MODE_B;
            }

            index += 1;

            if ((data[3] & 0x02) != 0) {
                int value = data[index++] & 0xff;
                if (value < MIN_STEP) {
                    value = MIN_STEP;
                } else if (value > MAX_STEP) {
                    value = MAX_STEP;
                }
                values[FLAG_MASK_13] = value;
                proximity = (byte) (value & 0xff);
                flags |= UPDATE_PROXIMITY;
            }

            index += 1;

            if ((data[3] & 0x01) != 0) {
                int value = data[index++] & 0xff;
                if (value < MIN_MODE) {
                    value = MIN_MODE;
                } else if (value > MAX_MODE) {
                    value = MAX_MODE;
                }
                values[FLAG_MASK_14] = value;
                gravity = (byte) (value & 0xff);
                flags |= UPDATE_GRAVITY;
            }

            index += 1;

            if ((data[4] & 0x80) != 0) {
                int value = data[index++] & 0xff;
                if (value < MIN_REPEAT) {
                    value = MIN_REPEAT;
                } else if (value > MAX_REPEAT) {
                    value = MAX_REPEAT;
                }
                values[FLAG_MASK_15] = value;
                bandWidth = (byte) (value & 0xff);
                flags |= UPDATE_BAND_WIDTH;
            }

            // Flags accumulate in updateFlags until readData emits the fields, and in changeFlags
            // until encodeRequest checks them.
            updateFlags |= flags;
            changeFlags |= flags;
        }
    }
}
