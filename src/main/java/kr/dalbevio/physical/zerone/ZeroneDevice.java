/*
 * Describes a device with wheel, LED, buzzer, pulse, note, sound and sensor-mode outputs and with
 * signal, proximity, color, gesture, count and state inputs as 23 indexed entries, and converts
 * them to and from fixed byte packets. The constructor registers each entry and keeps its read and
 * write buffers in two arrays. decodeSensoryPacket fills the input buffers and records which
 * optional inputs arrived, and fireSensoryEvents then uses that record. On the output side,
 * onWrite collects flags for optional outputs, encodePacket builds the outgoing packet and clears
 * them, and decodeEffectorPacket reads such a packet back into the read buffers for
 * fireEffectorEvents.
 */
package kr.dalbevio.physical.zerone;

import org.sytenia.android.robot.RobotModel;
import org.sytenia.core.Device;

/**
 * Pairs every KEY constant with an IDX constant; findDevice, onWrite and the codec methods all
 * rely on that pairing and on the index order.
 */
final class ZeroneDevice extends RobotModel {
    /**
     * Keys are the ids matched against Device.getId() and findDevice; from SENSOR_MODE on, the low
     * byte is one more than the index (0x0A is skipped), so an index cannot be computed from a key
     * by subtraction.
     */
    private static final int KEY_LEFT_WHEEL       = 0x00F00000;
    private static final int KEY_RIGHT_WHEEL      = 0x00F00001;
    private static final int KEY_LEFT_HEAD_LED   = 0x00F00002;
    private static final int KEY_RIGHT_HEAD_LED  = 0x00F00003;
    private static final int KEY_LEFT_TAIL_LED    = 0x00F00004;
    private static final int KEY_RIGHT_TAIL_LED   = 0x00F00005;
    private static final int KEY_BUZZER           = 0x00F00006;
    private static final int KEY_PULSE            = 0x00F00007;
    private static final int KEY_NOTE             = 0x00F00008;
    private static final int KEY_SOUND            = 0x00F00009;
    private static final int KEY_SENSOR_MODE     = 0x00F0000B;
    private static final int KEY_SIGNAL_STRENGTH  = 0x00F0000C;
    private static final int KEY_LEFT_PROXIMITY   = 0x00F0000D;
    private static final int KEY_RIGHT_PROXIMITY  = 0x00F0000E;
    private static final int KEY_FRONT_PROXIMITY  = 0x00F0000F;
    private static final int KEY_REAR_PROXIMITY = 0x00F00010;
    private static final int KEY_COLOR            = 0x00F00011;
    private static final int KEY_GESTURE          = 0x00F00012;
    private static final int KEY_COLOR_NUMBER     = 0x00F00013;
    private static final int KEY_PULSE_COUNT      = 0x00F00014;
    private static final int KEY_WHEEL_STATE     = 0x00F00015;
    private static final int KEY_SOUND_STATE      = 0x00F00016;
    private static final int KEY_BATTERY_STATE   = 0x00F00017;

    /**
     * Outputs occupy indices 0 to 10 and inputs 11 to 22; the range loops (LEFT_WHEEL..BUZZER,
     * SIGNAL_STRENGTH..COLOR) depend on these runs staying contiguous.
     */
    private static final int IDX_LEFT_WHEEL      = 0;
    private static final int IDX_RIGHT_WHEEL     = 1;
    private static final int IDX_LEFT_HEAD_LED   = 2;
    private static final int IDX_RIGHT_HEAD_LED  = 3;
    private static final int IDX_LEFT_TAIL_LED   = 4;
    private static final int IDX_RIGHT_TAIL_LED  = 5;
    private static final int IDX_BUZZER          = 6;
    private static final int IDX_PULSE           = 7;
    private static final int IDX_NOTE            = 8;
    private static final int IDX_SOUND           = 9;
    private static final int IDX_SENSOR_MODE    = 10;
    private static final int IDX_SIGNAL_STRENGTH = 11;
    private static final int IDX_LEFT_PROXIMITY  = 12;
    private static final int IDX_RIGHT_PROXIMITY = 13;
    private static final int IDX_FRONT_PROXIMITY = 14;
    private static final int IDX_REAR_PROXIMITY = 15;
    private static final int IDX_COLOR           = 16;
    private static final int IDX_GESTURE         = 17;
    private static final int IDX_COLOR_NUMBER    = 18;
    private static final int IDX_PULSE_COUNT     = 19;
    private static final int IDX_WHEEL_STATE    = 20;
    private static final int IDX_SOUND_STATE     = 21;
    private static final int IDX_BATTERY_STATE  = 22;

    /**
     * Internal bit set kept in recvFlags; these values are not packet bit positions, since
     * decodeSensoryPacket translates bits of packet[3] and packet[4] into them.
     */
    private static final int RECV_FLAG_GESTURE    = 0x00001000;
    private static final int RECV_FLAG_COLOR      = 0x00000800;
    private static final int RECV_FLAG_PULSE_COUNT = 0x00000400;
    private static final int RECV_FLAG_WHEEL_STATE = 0x00000200;
    private static final int RECV_FLAG_SOUND_STATE = 0x00000100;
    private static final int RECV_FLAG_BATTERY    = 0x00000080;

    /**
     * Minimum length both decoders accept; the highest fixed offset decodeSensoryPacket reads is
     * packet[24].
     */
    private static final int RECV_LEN             = 25;

    /**
     * Bits for outputs that go into the packet only when changed; onWrite sets them, encodePacket
     * consumes them, and decodeEffectorPacket rebuilds them into sendFlags.
     */
    private static final int SEND_FLAG_PULSE      = 0x00800000;
    private static final int SEND_FLAG_NOTE       = 0x00400000;
    private static final int SEND_FLAG_SOUND      = 0x00200000;
    private static final int SEND_FLAG_SENSOR_MODE = 0x00080000;

    /**
     * Bits ORed into packet[2] to show an optional field is present: CONNECT goes with pulse,
     * CONNECT_OK with note and FAST_ACK with sound.
     */
    private static final int SEND_CTRL_FAST_ACK   = 0x20;
    private static final int SEND_CTRL_CONNECT_OK  = 0x40;
    private static final int SEND_CTRL_CONNECT     = 0x80;

    /**
     * 22 fixed bytes plus at most 8 optional ones: two pulse bytes, three zero separators, then
     * note, sound and sensor-mode bytes, ending at index 29.
     */
    private static final int SEND_LEN             = 30;

    /**
     * Reused by every encodePacket call, so the returned array is overwritten by the next encode.
     */
    private final byte[] sendPacket = new byte[SEND_LEN];
    /**
     * sensorValues holds read buffers for all 23 indices; outputValues holds write buffers only
     * for the output indices 0 to 10.
     */
    private final Object[] sensorValues = new Object[23];
    private final Object[] outputValues = new Object[11];

    /**
     * Set at the end of decodeSensoryPacket and read by fireSensoryEvents, so events reflect the
     * most recent decoded packet.
     */
    private int recvFlags;
    /**
     * Set at the end of decodeEffectorPacket and read by fireEffectorEvents.
     */
    private int sendFlags;
    /**
     * Accumulates onWrite flags across several writes until the next encodePacket resets it to
     * zero.
     */
    private int modifiedSendFlags;

    ZeroneDevice() {
        // The count 23 matches the number of addDevice calls and the size of sensorValues; the
        // first argument equals KEY_LEFT_WHEEL.
        super(0x00F00000, 23);

        // effectors keep both an input and an output buffer
        Device element;
        // Each output keeps both buffers: the encoder reads outputValues, while
        // decodeEffectorPacket writes sensorValues, and both cast them to int[].
        element = addDevice(IDX_LEFT_WHEEL, KEY_LEFT_WHEEL, "LeftWheel", 1, 4, 1, -100, 100, 0);
        sensorValues[IDX_LEFT_WHEEL] = getReadBuffer(element);
        outputValues[IDX_LEFT_WHEEL] = getWriteBuffer(element);
        element = addDevice(IDX_RIGHT_WHEEL, KEY_RIGHT_WHEEL, "RightWheel", 1, 4, 1, -100, 100, 0);
        sensorValues[IDX_RIGHT_WHEEL] = getReadBuffer(element);
        outputValues[IDX_RIGHT_WHEEL] = getWriteBuffer(element);
        // The decoders and encoder index three entries per LED, matching the 3 passed here.
        element = addDevice(IDX_LEFT_HEAD_LED, KEY_LEFT_HEAD_LED, "LeftHeadLed", 1, 4, 3, 0, 255, 0);
        sensorValues[IDX_LEFT_HEAD_LED] = getReadBuffer(element);
        outputValues[IDX_LEFT_HEAD_LED] = getWriteBuffer(element);
        element = addDevice(IDX_RIGHT_HEAD_LED, KEY_RIGHT_HEAD_LED, "RightHeadLed", 1, 4, 3, 0, 255, 0);
        sensorValues[IDX_RIGHT_HEAD_LED] = getReadBuffer(element);
        outputValues[IDX_RIGHT_HEAD_LED] = getWriteBuffer(element);
        element = addDevice(IDX_LEFT_TAIL_LED, KEY_LEFT_TAIL_LED, "LeftTailLed", 1, 4, 3, 0, 255, 0);
        sensorValues[IDX_LEFT_TAIL_LED] = getReadBuffer(element);
        outputValues[IDX_LEFT_TAIL_LED] = getWriteBuffer(element);
        element = addDevice(IDX_RIGHT_TAIL_LED, KEY_RIGHT_TAIL_LED, "RightTailLed", 1, 4, 3, 0, 255, 0);
        sensorValues[IDX_RIGHT_TAIL_LED] = getReadBuffer(element);
        outputValues[IDX_RIGHT_TAIL_LED] = getWriteBuffer(element);
        // Registered with the float 0f; encodePacket and decodeEffectorPacket cast this entry's
        // buffers to float[], so the initial value's type must stay float.
        element = addDevice(IDX_BUZZER, KEY_BUZZER, "Buzzer", 1, 5, 1, 0, 6500, 0f);
        sensorValues[IDX_BUZZER] = getReadBuffer(element);
        outputValues[IDX_BUZZER] = getWriteBuffer(element);
        // Pulse, note, sound and sensor mode are the only outputs that onWrite flags, so they
        // travel in the optional tail of the packet.
        element = addDevice(IDX_PULSE, KEY_PULSE, "Pulse", 3, 4, 1, 0, 0xFFFF, 0);
        sensorValues[IDX_PULSE] = getReadBuffer(element);
        outputValues[IDX_PULSE] = getWriteBuffer(element);
        element = addDevice(IDX_NOTE, KEY_NOTE, "Note", 3, 4, 1, 0, 88, 0);
        sensorValues[IDX_NOTE] = getReadBuffer(element);
        outputValues[IDX_NOTE] = getWriteBuffer(element);
        element = addDevice(IDX_SOUND, KEY_SOUND, "Sound", 3, 4, 1, 0, 127, 0);
        sensorValues[IDX_SOUND] = getReadBuffer(element);
        outputValues[IDX_SOUND] = getWriteBuffer(element);
        element = addDevice(IDX_SENSOR_MODE, KEY_SENSOR_MODE, "SensorMode", 3, 4, 1, 0, 1, 0);
        sensorValues[IDX_SENSOR_MODE] = getReadBuffer(element);
        outputValues[IDX_SENSOR_MODE] = getWriteBuffer(element);

        // Input-only entries keep just a read buffer; the -128..0 range fits the signed byte that
        // decodeSensoryPacket copies unmasked from packet[5].
        sensorValues[IDX_SIGNAL_STRENGTH] = getReadBuffer(addDevice(IDX_SIGNAL_STRENGTH, KEY_SIGNAL_STRENGTH, "SignalStrength", 0, 4, 1, -128, 0, 0));
        sensorValues[IDX_LEFT_PROXIMITY] = getReadBuffer(addDevice(IDX_LEFT_PROXIMITY, KEY_LEFT_PROXIMITY, "LeftProximity", 0, 4, 1, 0, 255, 0));
        sensorValues[IDX_RIGHT_PROXIMITY] = getReadBuffer(addDevice(IDX_RIGHT_PROXIMITY, KEY_RIGHT_PROXIMITY, "RightProximity", 0, 4, 1, 0, 255, 0));
        sensorValues[IDX_FRONT_PROXIMITY] = getReadBuffer(addDevice(IDX_FRONT_PROXIMITY, KEY_FRONT_PROXIMITY, "FrontProximity", 0, 4, 1, 0, 255, 0));
        sensorValues[IDX_REAR_PROXIMITY] = getReadBuffer(addDevice(IDX_REAR_PROXIMITY, KEY_REAR_PROXIMITY, "RearProximity", 0, 4, 1, 0, 255, 0));
        // Color holds four entries, filled from packet[10] to packet[13].
        sensorValues[IDX_COLOR] = getReadBuffer(addDevice(IDX_COLOR, KEY_COLOR, "Color", 0, 4, 4, 0, 255, 0));
        // Gesture and color number start at -1 and are copied as signed bytes, so a byte of 0xFF
        // also reads back as -1.
        sensorValues[IDX_GESTURE] = getReadBuffer(addDevice(IDX_GESTURE, KEY_GESTURE, "Gesture", 2, 4, 1, -1, 0x7, -1));
        sensorValues[IDX_COLOR_NUMBER] = getReadBuffer(addDevice(IDX_COLOR_NUMBER, KEY_COLOR_NUMBER, "ColorNumber", 2, 4, 1, -1, 0x6, -1));
        sensorValues[IDX_PULSE_COUNT] = getReadBuffer(addDevice(IDX_PULSE_COUNT, KEY_PULSE_COUNT, "PulseCount", 2, 4, 1, 0, 65535, 0));
        // Wheel and sound state are registered with 0 entries; decodeSensoryPacket writes no value
        // for them and only marks them updated when their bits are set.
        sensorValues[IDX_WHEEL_STATE] = getReadBuffer(addDevice(IDX_WHEEL_STATE, KEY_WHEEL_STATE, "WheelState", 2, 4, 0, 0, 0, 0));
        sensorValues[IDX_SOUND_STATE] = getReadBuffer(addDevice(IDX_SOUND_STATE, KEY_SOUND_STATE, "SoundState", 2, 4, 0, 0, 0, 0));
        sensorValues[IDX_BATTERY_STATE] = getReadBuffer(addDevice(IDX_BATTERY_STATE, KEY_BATTERY_STATE, "BatteryState", 2, 4, 1, 0, 0x2, 0x2));
    }

    @Override
    public Device findDevice(int key) {
        // Returns null for any key not listed. Example: KEY_SENSOR_MODE (0x00F0000B) selects
        // devices[10], not devices[11], which is why a switch is used here.
        Device element = null;
        switch (key) {
            case KEY_LEFT_WHEEL:
                element = devices[IDX_LEFT_WHEEL];
                break;
            case KEY_RIGHT_WHEEL:
                element = devices[IDX_RIGHT_WHEEL];
                break;
            case KEY_LEFT_HEAD_LED:
                element = devices[IDX_LEFT_HEAD_LED];
                break;
            case KEY_RIGHT_HEAD_LED:
                element = devices[IDX_RIGHT_HEAD_LED];
                break;
            case KEY_LEFT_TAIL_LED:
                element = devices[IDX_LEFT_TAIL_LED];
                break;
            case KEY_RIGHT_TAIL_LED:
                element = devices[IDX_RIGHT_TAIL_LED];
                break;
            case KEY_BUZZER:
                element = devices[IDX_BUZZER];
                break;
            case KEY_PULSE:
                element = devices[IDX_PULSE];
                break;
            case KEY_NOTE:
                element = devices[IDX_NOTE];
                break;
            case KEY_SOUND:
                element = devices[IDX_SOUND];
                break;
            case KEY_SENSOR_MODE:
                element = devices[IDX_SENSOR_MODE];
                break;
            case KEY_SIGNAL_STRENGTH:
                element = devices[IDX_SIGNAL_STRENGTH];
                break;
            case KEY_LEFT_PROXIMITY:
                element = devices[IDX_LEFT_PROXIMITY];
                break;
            case KEY_RIGHT_PROXIMITY:
                element = devices[IDX_RIGHT_PROXIMITY];
                break;
            case KEY_FRONT_PROXIMITY:
                element = devices[IDX_FRONT_PROXIMITY];
                break;
            case KEY_REAR_PROXIMITY:
                element = devices[IDX_REAR_PROXIMITY];
                break;
            case KEY_COLOR:
                element = devices[IDX_COLOR];
                break;
            case KEY_GESTURE:
                element = devices[IDX_GESTURE];
                break;
            case KEY_COLOR_NUMBER:
                element = devices[IDX_COLOR_NUMBER];
                break;
            case KEY_PULSE_COUNT:
                element = devices[IDX_PULSE_COUNT];
                break;
            case KEY_WHEEL_STATE:
                element = devices[IDX_WHEEL_STATE];
                break;
            case KEY_SOUND_STATE:
                element = devices[IDX_SOUND_STATE];
                break;
            case KEY_BATTERY_STATE:
                element = devices[IDX_BATTERY_STATE];
                break;
        }
        return element;
    }

    @Override
    protected void fireSensoryEvents(long time) {
        // Meant to run after decodeSensoryPacket, whose recvFlags decides which optional inputs
        // get events.
        synchronized(eventLock) {
            int i;
            int df;
            for (i = IDX_SIGNAL_STRENGTH; i <= IDX_COLOR; i++) fireEvent(i, time); // sensors reported in every packet
            // Copies recvFlags once so that every test below uses the same value, even if a new
            // packet is decoded meanwhile.
            df = recvFlags;
            if ((df & RECV_FLAG_GESTURE) != 0) fireEvent(IDX_GESTURE, time);
            if ((df & RECV_FLAG_COLOR) != 0) fireEvent(IDX_COLOR_NUMBER, time);
            if ((df & RECV_FLAG_PULSE_COUNT) != 0) fireEvent(IDX_PULSE_COUNT, time);
            if ((df & RECV_FLAG_WHEEL_STATE) != 0) fireEvent(IDX_WHEEL_STATE, time);
            if ((df & RECV_FLAG_SOUND_STATE) != 0) fireEvent(IDX_SOUND_STATE, time);
            if ((df & RECV_FLAG_BATTERY) != 0) fireEvent(IDX_BATTERY_STATE, time);
        }
    }

    @Override
    protected void onWrite(Device element) {
        // Writes to wheels, LEDs and buzzer set no flag because encodePacket puts them in every
        // packet; unknown ids leave the flags unchanged.
        switch (element.getId()) {
            case KEY_PULSE:
                modifiedSendFlags |= SEND_FLAG_PULSE;
                break;
            case KEY_NOTE:
                modifiedSendFlags |= SEND_FLAG_NOTE;
                break;
            case KEY_SOUND:
                modifiedSendFlags |= SEND_FLAG_SOUND;
                break;
            case KEY_SENSOR_MODE:
                modifiedSendFlags |= SEND_FLAG_SENSOR_MODE;
                break;
        }
    }

    @Override
    protected boolean decodeSensoryPacket(byte[] packet) {
        // Null or short packets are rejected before any buffer changes, and recvFlags keeps its
        // previous value.
        if (packet == null || packet.length < RECV_LEN) return false;
        int flags = 0;
        // All values are copied under readLock. Signal strength keeps the sign of packet[5], so
        // 0xF6 becomes -10, while proximity and color bytes are masked to 0..255.
        synchronized(readLock) {
            ((int[])sensorValues[IDX_SIGNAL_STRENGTH])[0] = packet[5];

            ((int[])sensorValues[IDX_LEFT_PROXIMITY])[0] = packet[6] & 0xFF;
            ((int[])sensorValues[IDX_RIGHT_PROXIMITY])[0] = packet[7] & 0xFF;
            ((int[])sensorValues[IDX_FRONT_PROXIMITY])[0] = packet[8] & 0xFF;
            ((int[])sensorValues[IDX_REAR_PROXIMITY])[0] = packet[9] & 0xFF;

            ((int[])sensorValues[IDX_COLOR])[0] = packet[10] & 0xFF;
            ((int[])sensorValues[IDX_COLOR])[1] = packet[11] & 0xFF;
            ((int[])sensorValues[IDX_COLOR])[2] = packet[12] & 0xFF;
            ((int[])sensorValues[IDX_COLOR])[3] = packet[13] & 0xFF;

            // Bits of packet[3] say which optional inputs are new; gesture and the other fields
            // are copied either way, but only flagged ones are marked updated and fired.
            if ((packet[3] & 0x10) != 0) flags |= RECV_FLAG_GESTURE;
            ((int[])sensorValues[IDX_GESTURE])[0] = packet[15];

            if ((packet[3] & 0x08) != 0) flags |= RECV_FLAG_COLOR;
            ((int[])sensorValues[IDX_COLOR_NUMBER])[0] = packet[17];

            if ((packet[3] & 0x04) != 0) flags |= RECV_FLAG_PULSE_COUNT;
            // Big-endian 16-bit value: bytes 0x01 and 0x2C give 256 + 44 = 300.
            int pulseCount = (packet[19] & 0xFF) << 8 | (packet[20] & 0xFF);
            ((int[])sensorValues[IDX_PULSE_COUNT])[0] = pulseCount;

            // These two bits only flag state changes; no byte is copied for them.
            if ((packet[3] & 0x02) != 0) flags |= RECV_FLAG_WHEEL_STATE;
            if ((packet[3] & 0x01) != 0) flags |= RECV_FLAG_SOUND_STATE;

            // The battery flag comes from packet[4] rather than packet[3], while the value comes
            // from packet[24].
            if ((packet[4] & 0x80) != 0) flags |= RECV_FLAG_BATTERY;
            ((int[])sensorValues[IDX_BATTERY_STATE])[0] = packet[24] & 0xFF;
        }

        // Marking happens under updateLock after the readLock section, so an entry is only marked
        // after its new value has been stored.
        synchronized(updateLock) {
            int i;
            for (i = IDX_SIGNAL_STRENGTH; i <= IDX_COLOR; i++) markUpdated(i); // sensors reported in every packet
            if ((flags & RECV_FLAG_GESTURE) != 0) markUpdated(IDX_GESTURE);
            if ((flags & RECV_FLAG_COLOR) != 0) markUpdated(IDX_COLOR_NUMBER);
            if ((flags & RECV_FLAG_PULSE_COUNT) != 0) markUpdated(IDX_PULSE_COUNT);
            if ((flags & RECV_FLAG_WHEEL_STATE) != 0) markUpdated(IDX_WHEEL_STATE);
            if ((flags & RECV_FLAG_SOUND_STATE) != 0) markUpdated(IDX_SOUND_STATE);
            if ((flags & RECV_FLAG_BATTERY) != 0) markUpdated(IDX_BATTERY_STATE);
        }
        // Stored last, so fireSensoryEvents sees the flags of a packet whose values are already in
        // place.
        recvFlags = flags;
        return true;
    }

    @Override
    protected byte[] encodePacket() {
        // The caller gets the shared sendPacket array, not a copy.
        byte[] packet = sendPacket;
        synchronized(writeLock) {
            Object[] values = outputValues;
            int flags = modifiedSendFlags;

            // Bytes 0 to 4 are rewritten on each call, so packet[2] starts with no control bits
            // before the optional fields add theirs.
            packet[0] = 0x00;
            packet[1] = (byte) 0xFF;
            packet[2] = 0x00;
            packet[3] = 0x00;
            packet[4] = 0x00;

            // Wheel speeds go out as two's-complement bytes: -100 becomes 0x9C, which
            // decodeEffectorPacket reads back as -100.
            packet[5] = (byte)(((int[])values[IDX_LEFT_WHEEL])[0] & 0xFF);
            packet[6] = (byte)(((int[])values[IDX_RIGHT_WHEEL])[0] & 0xFF);

            // Each LED takes three consecutive bytes, from its buffer entries 0, 1 and 2, in the
            // order left head, right head, left tail, right tail.
            packet[7] = (byte)(((int[])values[IDX_LEFT_HEAD_LED])[0] & 0xFF);
            packet[8] = (byte)(((int[])values[IDX_LEFT_HEAD_LED])[1] & 0xFF);
            packet[9] = (byte)(((int[])values[IDX_LEFT_HEAD_LED])[2] & 0xFF);

            packet[10] = (byte)(((int[])values[IDX_RIGHT_HEAD_LED])[0] & 0xFF);
            packet[11] = (byte)(((int[])values[IDX_RIGHT_HEAD_LED])[1] & 0xFF);
            packet[12] = (byte)(((int[])values[IDX_RIGHT_HEAD_LED])[2] & 0xFF);

            packet[13] = (byte)(((int[])values[IDX_LEFT_TAIL_LED])[0] & 0xFF);
            packet[14] = (byte)(((int[])values[IDX_LEFT_TAIL_LED])[1] & 0xFF);
            packet[15] = (byte)(((int[])values[IDX_LEFT_TAIL_LED])[2] & 0xFF);

            packet[16] = (byte)(((int[])values[IDX_RIGHT_TAIL_LED])[0] & 0xFF);
            packet[17] = (byte)(((int[])values[IDX_RIGHT_TAIL_LED])[1] & 0xFF);
            packet[18] = (byte)(((int[])values[IDX_RIGHT_TAIL_LED])[2] & 0xFF);

            // Scaling by ten keeps one decimal digit: 440.5f becomes 4405, sent as 0x11 then 0x35;
            // the cast drops any further fraction.
            int buzzer = (int)(((float[])values[IDX_BUZZER])[0] * 10f);   // 6500 > 65000
            packet[19] = (byte)((buzzer >> 8) & 0xFF);
            packet[20] = (byte)(buzzer & 0xFF);
            // Byte 21 always ends the fixed part as zero; the optional fields start at 22.
            packet[21] = 0;

            // Each present field is followed by a zero byte. With pulse and sound flagged, pulse
            // fills 22–23, zeros go to 24 and 25, sound goes to 26 and a zero to 27; with no flags
            // only 22–24 are written.
            int offset = 22;
            if ((flags & SEND_FLAG_PULSE) != 0) {
                packet[2] |= SEND_CTRL_CONNECT;
                int p = ((int[])values[IDX_PULSE])[0];
                packet[offset++] = (byte)((p >> 8) & 0xFF);
                packet[offset++] = (byte)(p & 0xFF);
            }
            packet[offset++] = 0;

            if ((flags & SEND_FLAG_NOTE) != 0) {
                packet[2] |= SEND_CTRL_CONNECT_OK;
                packet[offset++] = (byte)(((int[])values[IDX_NOTE])[0] & 0xFF);
            }
            packet[offset++] = 0;

            if ((flags & SEND_FLAG_SOUND) != 0) {
                packet[2] |= SEND_CTRL_FAST_ACK;
                packet[offset++] = (byte)(((int[])values[IDX_SOUND])[0] & 0xFF);
            }
            packet[offset++] = 0;

            if ((flags & SEND_FLAG_SENSOR_MODE) != 0) {
                // This bit of packet[2] marks the sensor-mode byte and is the same bit
                // decodeEffectorPacket tests.
                packet[2] |= 0x08;
                packet[offset++] = (byte)(((int[])values[IDX_SENSOR_MODE])[0] & 0xFF);
            }

            // Clearing here means each optional output is sent once per change, not in every
            // packet.
            modifiedSendFlags = 0;
        }
        return packet;
    }

    @Override
    protected void fireEffectorEvents(long time) {
        // Reads the flags that decodeEffectorPacket recorded, not modifiedSendFlags, so events
        // follow the last decoded output packet.
        int flags = sendFlags;
        synchronized(eventLock) {
            int i;
            // Wheels, LEDs and buzzer are always present in the packet, so each gets an event
            // every time.
            for (i = IDX_LEFT_WHEEL; i <= IDX_BUZZER; i++) fireEvent(i, time);
            if ((flags & SEND_FLAG_PULSE) != 0) fireEvent(IDX_PULSE, time);
            if ((flags & SEND_FLAG_NOTE) != 0) fireEvent(IDX_NOTE, time);
            if ((flags & SEND_FLAG_SOUND) != 0) fireEvent(IDX_SOUND, time);
            if ((flags & SEND_FLAG_SENSOR_MODE) != 0) fireEvent(IDX_SENSOR_MODE, time);
        }
    }

    @Override
    protected boolean decodeEffectorPacket(byte[] packet) {
        // Reverses encodePacket: it reads the same layout back into the read buffers of the output
        // entries and records which optional fields packet[2] marks.
        if (packet == null || packet.length < RECV_LEN) return false;
        int flags = 0, offset;
        synchronized(readLock) {
            ((int[])sensorValues[IDX_LEFT_WHEEL])[0] = packet[5];
            ((int[])sensorValues[IDX_RIGHT_WHEEL])[0] = packet[6];

            ((int[])sensorValues[IDX_LEFT_HEAD_LED])[0] = packet[7] & 0xFF;
            ((int[])sensorValues[IDX_LEFT_HEAD_LED])[1] = packet[8] & 0xFF;
            ((int[])sensorValues[IDX_LEFT_HEAD_LED])[2] = packet[9] & 0xFF;

            ((int[])sensorValues[IDX_RIGHT_HEAD_LED])[0] = packet[10] & 0xFF;
            ((int[])sensorValues[IDX_RIGHT_HEAD_LED])[1] = packet[11] & 0xFF;
            ((int[])sensorValues[IDX_RIGHT_HEAD_LED])[2] = packet[12] & 0xFF;

            ((int[])sensorValues[IDX_LEFT_TAIL_LED])[0] = packet[13] & 0xFF;
            ((int[])sensorValues[IDX_LEFT_TAIL_LED])[1] = packet[14] & 0xFF;
            ((int[])sensorValues[IDX_LEFT_TAIL_LED])[2] = packet[15] & 0xFF;

            ((int[])sensorValues[IDX_RIGHT_TAIL_LED])[0] = packet[16] & 0xFF;
            ((int[])sensorValues[IDX_RIGHT_TAIL_LED])[1] = packet[17] & 0xFF;
            ((int[])sensorValues[IDX_RIGHT_TAIL_LED])[2] = packet[18] & 0xFF;

            // Undoes the encoder's scaling: bytes 0x11 and 0x35 give 4405, stored as 440.5f.
            int buzzer = (packet[19] & 0xFF) << 8 | (packet[20] & 0xFF);
            ((float[])sensorValues[IDX_BUZZER])[0] = ((float)buzzer / 10f);

            // each optional field is followed by a zero byte, as in the encoded packet
            offset = 22;
            // The offset walk mirrors encodePacket: a field is read only when its bit in packet[2]
            // is set, and the zero byte after it is stepped over in any case.
            if ((packet[2] & SEND_CTRL_CONNECT) != 0) {
                flags |= SEND_FLAG_PULSE;
                ((int[])sensorValues[IDX_PULSE])[0] = ((packet[offset++] & 0xFF) << 8) | (packet[offset++] & 0xFF);
            }
            // Skips the separator byte even when no pulse was present, matching the zero the
            // encoder always writes.
            offset++;

            if ((packet[2] & SEND_CTRL_CONNECT_OK) != 0) {
                flags |= SEND_FLAG_NOTE;
                ((int[])sensorValues[IDX_NOTE])[0] = packet[offset++] & 0xFF;
            }
            offset++;

            if ((packet[2] & SEND_CTRL_FAST_ACK) != 0) {
                flags |= SEND_FLAG_SOUND;
                ((int[])sensorValues[IDX_SOUND])[0] = packet[offset++] & 0xFF;
            }
            offset++;

            if ((packet[2] & 0x08) != 0) {
                flags |= SEND_FLAG_SENSOR_MODE;
                ((int[])sensorValues[IDX_SENSOR_MODE])[0] = packet[offset++] & 0xFF;
            }
        }

        // Only the fields found in the packet are marked updated, besides the always-present range
        // from LEFT_WHEEL to BUZZER.
        synchronized(updateLock) {
            int i;
            for (i = IDX_LEFT_WHEEL; i <= IDX_BUZZER; i++) markUpdated(i);
            if ((flags & SEND_FLAG_PULSE) != 0) markUpdated(IDX_PULSE);
            if ((flags & SEND_FLAG_NOTE) != 0) markUpdated(IDX_NOTE);
            if ((flags & SEND_FLAG_SOUND) != 0) markUpdated(IDX_SOUND);
            if ((flags & SEND_FLAG_SENSOR_MODE) != 0) markUpdated(IDX_SENSOR_MODE);
        }
        // Saved after decoding so that fireEffectorEvents fires only the optional outputs present
        // in this packet.
        sendFlags = flags;
        return true;
    }
}
