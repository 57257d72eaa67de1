/*
 * Converts between a host-side input record and 20-byte device frames in both directions. writeRaw
 * adds incoming deltas into accumulator, clamping each field, and latches optional settings along
 * with presence bits in four masks. readData rebuilds a record in the same layout from
 * accumulator. onIdle publishes accumulator into committed under lock and then zeroes it.
 * encodeRequest snapshots committed under the same lock and, using the latched settings and a
 * small transmit state machine, fills the outgoing frame. wrapData decodes received frames into a
 * 64-byte report whose bytes 5 and 8 carry change bits; it also completes the heading, flag and
 * sequence handshakes that encodeRequest starts.
 */
package kr.dalbevio.physical.hamster.control;

import java.util.Arrays;

import org.sytenia.android.bluetooth2.DeviceProtocol;
import org.sytenia.android.bluetooth2.ValueListener;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareManager;

final class HamsterCodec extends DeviceProtocol {

    /**
     * Upper clamp for the running sum in accumulator slot 8, the only slot in writeRaw that can
     * exceed 16 bits.
     */
    private static final int MAX_SPEED = 1677460;
    /**
     * Slots 0 to 10 hold fixed fields that are always present. Slots 11 to 41 hold optional
     * fields, and slots 19 to 37 hold the 19-byte extra block.
     */
    private static final int INPUT_COUNT = 42;
    private static final int PAYLOAD_SIZE = 18;
    private static final int REPORT_SIZE = 64;
    /**
     * Matches the largest record readData can build: 25 header and fixed bytes plus 44 more (32
     * field bytes and 12 zero separators) when every optional field is present.
     */
    private static final int REQUEST_SIZE = 69;
    private static final int FRAME_SIZE = 20;

    private static final int CONFIG_MAGIC = 0xA0;
    private static final int PROTOCOL_DAT = 0x10;
    private static final int PROTOCOL_CODDAT = 0x20;

    private static final int VALUE_PAYLOAD = 0x01;
    private static final int VALUE_CONTROL = 0x02;

    /**
     * Payload send sequence is PENDING (one empty frame), then SEND (the frame with the payload),
     * then SENT (one more empty frame), then NONE. CONTROL_FRAME affects only a single frame.
     */
    private static final int TXCMD_NONE = 0;
    private static final int TXCMD_CONTROL_FRAME = 1;
    private static final int TXCMD_PAYLOAD_PENDING = 2;
    private static final int TXCMD_PAYLOAD_SEND = 3;
    private static final int TXCMD_PAYLOAD_SENT = 4;

    static final int MODE_COLOR = 0;
    static final int MODE_IRRANGE = 1;
    static final int MODE_OBSTACLE = 2;
    static final int MODE_TAP = 3;
    static final int MODE_BLOW = 4;
    static final int MODE_LINEWHITE = 5;
    static final int MODE_TEMPERATURE = 6;
    static final int MODE_HUMIDITY = 7;
    static final int MODE_LINERED = 8;
    static final int MODE_LINEGREEN = 9;
    static final int MODE_LINEBLUE = 10;
    static final int MODE_COMPASS = 11;
    static final int MODE_IMU = 12;
    static final int MODE_ACCELX = 13;
    static final int MODE_ACCELY = 14;
    static final int MODE_ACCELZ = 15;
    static final int MODE_ACCEL = 103;

    private final LedMatrixDisplay device;

    /**
     * accumulator collects deltas from writeRaw. onIdle copies it into committed under lock, and
     * encodeRequest copies committed into snapshot under the same lock, so a frame is never built
     * from a half-updated copy.
     */
    private final int[] accumulator = new int[INPUT_COUNT];
    private final int[] committed = new int[INPUT_COUNT];
    private final int[] snapshot = new int[INPUT_COUNT];

    /**
     * Both buffers are reused on every call. Only the header bytes are reset, so any field written
     * only on change keeps its last value in later reports.
     */
    private final byte[] reportBuffer = new byte[REPORT_SIZE];
    private final byte[] requestBuffer = new byte[REQUEST_SIZE];

    /**
     * Created lazily, 18 and 19 bytes long. extraBuffer[0] holds a length and bytes 1 to 18 hold
     * data, as encodeRequest reads it.
     */
    private byte[] payloadBuffer;
    private byte[] extraBuffer;

    private int payloadLength;

    /**
     * writeRaw ORs the same bits into A and C, and into B and D. readData consumes and clears A
     * and B; encodeRequest consumes C and D. Each side therefore sees every update once.
     */
    private int pendingMaskA;
    private int pendingMaskB;
    private int pendingMaskC;
    private int pendingMaskD;

    private int heading;
    private int lightLevel;
    private int mode;
    private int level;
    private int gain = 4;
    private int accelLevel = 5;
    private int command;
    private int subCommand;
    private int extraType;
    private int modeA = 2;
    private int modeC;
    private int speedLevel;

    private int currentHeading;
    /**
     * The -1 sentinels, and -4 for lastPose (no pose takes that value), mark a state as not yet
     * observed. The first value seen is then recorded without raising a change bit.
     */
    private int lastHeading = -1;
    private int headingState;
    private int lastHeadingState;
    private int headingCounter;
    private boolean moving;
    private int stillCounter;
    private int flagState;
    private int lastFlag;
    private int flagCounter;
    private int sequenceState;
    private int lastSequenceState;
    private int sequenceCounter;
    private int sequenceNumber;
    private int flagBits;
    private int sequence;
    private int lastStatusA = -1;
    private int lastStatusB = -1;
    private int lastPose = -4;
    private int lastMode = -1;
    private int lastSensorId = -1;
    private int lastSpeedMode = -1;
    private int lastVisible = -1;
    /**
     * Gates the extended-data frame in encodeRequest. wrapData sets it only when the visible bit
     * toggles while command is between 176 and 183.
     */
    private boolean extendedReady = false;
    private int packetSeq;
    private int dataSeq;
    private int lastDataSeq;
    private int phase;

    private final Object lock = new Object();
    private int commandState = TXCMD_NONE;
    /**
     * Set by wrapData from bits 2 to 1 of rx[19] and returned from getFrameLength. It starts at 2,
     * the same default wrapData uses when that field is 0.
     */
    private int responseLength = 2;

    /**
     * The item's icon drawable must be a LedMatrixDisplay, or the cast fails here. Its cell
     * colours feed frame bytes 3 to 8 once HardwareManager is ready.
     */
    HamsterCodec(final HardwareItem item) {
        super();
        device = (LedMatrixDisplay) item.getIconDrawable();
    }

    /**
     * Resets settings and handshake state. packetSeq, sequenceNumber, sequence, flagBits, the
     * payload and all three input arrays are left alone, so those counters continue across a
     * restart.
     */
    private void clearState() {
        pendingMaskA = 0;
        pendingMaskB = 0;
        pendingMaskC = 0;
        pendingMaskD = 0;
        heading = 0;
        lightLevel = 0;
        mode = 0;
        level = 0;
        gain = 4;
        accelLevel = 5;
        command = 0;
        subCommand = 0;
        // Zeroing instead of dropping the extra buffer keeps the buffer instance in place; a zero
        // length byte means an extended frame carries no data.
        if (extraBuffer != null) {
            Arrays.fill(extraBuffer, (byte) 0);
        }
        extraType = 0;
        modeA = 2;
        modeC = 0;
        speedLevel = 0;

        currentHeading = 0;
        lastHeading = -1;
        headingState = 0;
        lastHeadingState = 0;
        headingCounter = 0;
        moving = false;
        stillCounter = 0;
        flagState = 0;
        lastFlag = 0;
        flagCounter = 0;
        sequenceState = 0;
        lastSequenceState = 0;
        sequenceCounter = 0;
        lastStatusA = -1;
        lastStatusB = -1;
        lastPose = -4;
        lastMode = -1;
        lastSensorId = -1;
        lastSpeedMode = -1;
        lastVisible = -1;
        extendedReady = false;
        dataSeq = 0;
        lastDataSeq = 0;
        phase = 0;
    }

    private byte[] getExtraBuffer() {
        if (extraBuffer == null) {
            extraBuffer = new byte[19];
            java.util.Arrays.fill(extraBuffer, (byte) 0);
        }
        return extraBuffer;
    }

    private byte[] getPayloadBuffer() {
        if (payloadBuffer == null) {
            payloadBuffer = new byte[18];
            Arrays.fill(payloadBuffer, (byte) 0);
        }
        return payloadBuffer;
    }

    @Override
    protected int getFrameLength() {
        return responseLength;
    }

    @Override
    protected int encodeRequest(final byte[] txBuffer, final byte[] txExtraBuffer) {
        // Only the copy is locked. The snapshot is then read without the lock for the rest of the
        // frame.
        synchronized (lock) {
            System.arraycopy(committed, 0, snapshot, 0, INPUT_COUNT);
        }

        // Reads the masks once, so bits that writeRaw ORs in after this point wait for the next
        // frame and are not cleared by the end-of-method reset.
        int maskC = pendingMaskC;
        int maskD = pendingMaskD;

        // Extended-data frame: needs extendedReady, a pending write to the extra block, and a
        // previous frame that was not itself extended. This takes priority over the command state
        // machine. Setting phase to 3 blocks two extended frames in a row.
        if (extendedReady && (maskD & 0x4000000) != 0 && phase != 3) {
            pendingMaskD &= 0xFBFFFFFF;
            phase = 3;
            // Cycles 1 to 255 and never 0, for example 255 % 255 + 1 = 1. wrapData reports each
            // change through bit 0x02 of byte 8.
            dataSeq = dataSeq % 255 + 1;

            byte[] extSrc = getExtraBuffer();
            // Byte 0 of the extra buffer is the length; a value of 30 is cut to 18, so at most
            // bytes 1 to 18 are copied.
            int extLength = extSrc[0] & 255;
            if (extLength > PAYLOAD_SIZE) extLength = PAYLOAD_SIZE;
            else if (extLength < 0) extLength = 0;

            // Frame counter cycling 1 to 15, carried in the low nibble under the 0x20 type nibble.
            // For example, packetSeq 7 gives header 0x27.
            packetSeq = packetSeq % 15 + 1;
            txBuffer[0] = (byte) (packetSeq & 0xF | PROTOCOL_CODDAT);
            txBuffer[1] = (byte) ((extLength) & 0xFF);

            // Data goes to txBuffer[2..extLength+1] and the rest is zero-filled up to index 19, so
            // the whole 20-byte frame is rewritten.
            for(int i=1; i<=extLength; i++) txBuffer[i+1] = extSrc[i];
            for(int i=extLength+1; i<=18; i++) txBuffer[i+1] = 0;

            return 20;
        }

        int cmd;
        // Control frames use the normal layout with 0xF0 as byte 0. Payload states return early
        // and skip the normal layout.
        switch (commandState) {
            case TXCMD_CONTROL_FRAME:
                commandState = TXCMD_NONE;
                cmd = 0xF0;
                break;

            case TXCMD_PAYLOAD_PENDING:
                // skip one frame before the payload goes out
                commandState = TXCMD_PAYLOAD_SEND;
                // Returning 0 sends nothing this round; the payload goes out on the next call.
                return 0;

            case TXCMD_PAYLOAD_SEND:
                // Payload frame: 0xA0, then the clamped length, then that many bytes from the
                // payload buffer starting at index 2.
                txBuffer[0] = (byte) CONFIG_MAGIC;

                int len = payloadLength;
                if (len > PAYLOAD_SIZE) len = PAYLOAD_SIZE;
                else if (len < 0) len = 0;
                txBuffer[1] = (byte) ((len & 0xFF));

                byte[]srcData = getPayloadBuffer();
                System.arraycopy(srcData, 0, txBuffer, 2, len);

                commandState = TXCMD_PAYLOAD_SENT;
                return 20;

            case TXCMD_PAYLOAD_SENT:
                commandState = TXCMD_NONE;
                return 0;

            default: {
                // Normal command byte follows extraType: 1, 2 and 3 give 17, 18 and 19; 0 or any
                // other value gives 16.
                if (extraType == 1) {
                    cmd = 17;
                }
                else if (extraType == 2) {
                    cmd = 18;
                }
                else if (extraType == 3) {
                    cmd = 19;
                }
                else
                    cmd = 16;
            }
        }

        final int[] sn = snapshot;

        final int speedLeft = sn[0];
        final int speedRight = sn[1];

        // Latches the heading that writeRaw most recently stored. wrapData compares this copy
        // against the range 1 to 24.
        currentHeading = heading;

        // moving turns false only on the 6th consecutive frame with both speeds zero. While it is
        // true, wrapData suppresses the status-B change bit.
        if (speedLeft == 0 && speedRight == 0) {
            if (moving) {
                stillCounter++;
                if (stillCounter > 5) {
                    moving = false;
                }
            }
        }
        else {
            moving = true;
            stillCounter = 0;
        }

        // Scales by 0.1 and rounds half away from zero. For example, 123 becomes 12 and -125
        // becomes -13. Sums clamped to ±1000 give at most ±100, which fits a signed byte.
        final int leftScaled = (int) (speedLeft < 0 ? speedLeft * 0.1f - 0.5f : speedLeft * 0.1f + 0.5f);
        final int rightScaled = (int) (speedRight < 0 ? speedRight * 0.1f - 0.5f : speedRight * 0.1f + 0.5f);

        txBuffer[0] = (byte) cmd;
        txBuffer[1] = (byte) ((leftScaled) & 0xFF);
        txBuffer[2] = (byte) ((rightScaled) & 0xFF);

        // LED colour bytes come from the display's first two cells when HardwareManager is ready.
        // Otherwise they come from snapshot slots 2 to 7.
        if (HardwareManager.isReady()) {
            final int[] cell0 = device.colorsForCell(0);
            txBuffer[3] = (byte) ((cell0[0]) & 0xFF);
            txBuffer[4] = (byte) ((cell0[1]) & 0xFF);
            txBuffer[5] = (byte) ((cell0[2]) & 0xFF);

            final int[] cell1 = device.colorsForCell(1);
            txBuffer[6] = (byte) ((cell1[0]) & 0xFF);
            txBuffer[7] = (byte) ((cell1[1]) & 0xFF);
            txBuffer[8] = (byte) ((cell1[2]) & 0xFF);
        }
        else {
            txBuffer[3] = (byte) ((sn[2]) & 0xFF);
            txBuffer[4] = (byte) ((sn[3]) & 0xFF);
            txBuffer[5] = (byte) ((sn[4]) & 0xFF);

            txBuffer[6] = (byte) ((sn[5]) & 0xFF);
            txBuffer[7] = (byte) ((sn[6]) & 0xFF);
            txBuffer[8] = (byte) ((sn[7]) & 0xFF);
        }

        // Runs only when a heading was written this period. The sequence number advances for any
        // nonzero heading, or for a zero that follows a nonzero one. headingState becomes 1 to arm
        // completion tracking, or -1 to cancel an active one; repeated zeros leave it at 0.
        if ((maskD & 0x20000000) != 0) {
            if (currentHeading == 0) {
                if (lastHeading != 0) {
                    sequenceNumber = sequenceNumber % 255 + 1;
                }
            }
            else {
                sequenceNumber = sequenceNumber % 255 + 1;
            }
            headingCounter = 0;
            if (currentHeading > 0)
                headingState = 1;
            else if (headingState != 0)
                headingState = -1;
            lastHeading = currentHeading;
        }

        txBuffer[9] = (byte) ((sequenceNumber) & 0xFF);
        txBuffer[10] = (byte) ((currentHeading >> 8) & 0xFF);
        txBuffer[11] = (byte) ((currentHeading) & 0xFF);

        // Levels 8 and above are shifted up by one. For example, 7 stays 7 and 8 becomes 9.
        int scaledLevel = level & 0xF;
        if (scaledLevel >= 8) scaledLevel++;

        // A level write with a nonzero level advances the 4-bit sequence (1 to 15) and arms
        // sequenceState for wrapData. A zero level disarms it.
        if ((maskC & 0x200000) != 0) {
            sequenceCounter = 0;
            if (scaledLevel > 0) {
                sequence = sequence % 15 + 1;
                sequenceState = 1;
            }
            else {
                sequenceState = 0;
            }
        }

        // Low nibble is the level and high nibble is the sequence. For example, level 3 with
        // sequence 2 gives 0x23.
        txBuffer[12] = (byte) (((scaledLevel | ((sequence & 0xF) << 4))) & 0xFF);
        txBuffer[13] = (byte) (((((accelLevel & 15) << 4) | (gain & 15))) & 0xFF);
        // modeA takes bits 7 to 5, speedLevel bits 4 to 2 and modeC bits 1 to 0. For example, 2, 0
        // and 0 give 0x40.
        txBuffer[14] = (byte) ((((modeA & 7) << 5) | ((speedLevel & 7) << 2) | (modeC & 3)) & 0xFF);

        // Commands below 176 are packed as two nibbles, with 5 sent as 4 in either nibble. For
        // example, command 3 and subCommand 5 give 0x34. Commands from 176 up go out unchanged.
        int cmdHigh = command;
        if (cmdHigh < 176) {
            if (cmdHigh == 5) cmdHigh = 4;
            cmdHigh = cmdHigh & 15;
            cmdHigh = (cmdHigh) << 4;
            if (subCommand == 5) cmdHigh |= 4;
            else cmdHigh |= subCommand & 15;
        }
        txBuffer[15] = (byte) ((cmdHigh) & 0xFF);

        txBuffer[16] = (byte) ((sn[9]) & 0xFF);
        txBuffer[17] = (byte) ((sn[10]) & 0xFF);

        // The mode value stored by writeRaw (0 to 127) maps to a type code. Any value not listed
        // maps to 0, the same as MODE_COLOR.
        int typeValue;
        switch (mode) {
            case MODE_COLOR: typeValue = 0; break;
            case MODE_IRRANGE: typeValue = 1; break;
            case MODE_OBSTACLE: typeValue = 5; break;
            case MODE_TAP: typeValue = 9; break;
            case MODE_BLOW: typeValue = 11; break;
            case MODE_LINEWHITE: typeValue = 32; break;
            case MODE_TEMPERATURE: typeValue = 52; break;
            case MODE_HUMIDITY: typeValue = 53; break;
            case MODE_LINERED: typeValue = 33; break;
            case MODE_LINEGREEN: typeValue = 35; break;
            case MODE_LINEBLUE: typeValue = 7; break;
            case MODE_COMPASS: typeValue = 18; break;
            case MODE_IMU: typeValue = 48; break;
            case MODE_ACCELX: typeValue = 49; break;
            case MODE_ACCELY: typeValue = 50; break;
            case MODE_ACCELZ: typeValue = 51; break;
            case MODE_ACCEL: typeValue = 10; break;
            default: typeValue = 0; break;
        }

        // Each mode write with a nonzero type flips bit 0x80 of flagBits, so repeating the same
        // type still changes byte 19. It also arms flagState for wrapData.
        if ((maskD & 0x10000000) != 0) {
            flagCounter = 0;
            if (typeValue > 0) {
                flagBits ^= 0x80;
                flagState = 1;
            }
            else {
                flagState = 0;
            }
        }

        // Bytes 18 and 19 carry one of three values, in priority order: a nonzero type code
        // (marker 0), a nonzero light level (marker 1), or the encoder-style 16-bit value from
        // slot 8.
        if (typeValue > 0) {
            txBuffer[18] = 0;
            txBuffer[19] = (byte) ((typeValue | flagBits) & 0xFF);
        }
        else if (lightLevel > 0) {
            txBuffer[18] = 1;
            txBuffer[19] = (byte) ((lightLevel) & 0xFF);
        }
        else {
            // Capped at 65000 before adding 512, so the sum stays within 16 bits. For example,
            // 1000 becomes 1512, sent as 0x05 0xE8.
            int encoderValue = sn[8];
            if (encoderValue > 65000) encoderValue = 65000;
            encoderValue += 512;
            txBuffer[18] = (byte) ((encoderValue >> 8) & 0xFF);
            txBuffer[19] = (byte) ((encoderValue) & 0xFF);
        }

        // phase 1 allows the next extended frame. Setting C to 0x80000000 clears every bit tested
        // above. D keeps only the extra-block bit, so a pending extended frame survives ordinary
        // frames until extendedReady allows it.
        phase = 1;
        pendingMaskC = 0x80000000;
        pendingMaskD &= 0x4000000;

        return 20;
    }

    @Override
    protected void sendValue(int command, int length, final float param2, final Object value, final ValueListener valueListener) {
        // VALUE_PAYLOAD requires value to be a byte array of at least the clamped length (0 to
        // 18). Other command codes are ignored.
        switch (command) {
            case VALUE_PAYLOAD:
                if (length > PAYLOAD_SIZE) {
                    length = PAYLOAD_SIZE;
                }
                else if (length < 0) {
                    length = 0;
                }
                payloadLength = length;
                System.arraycopy((byte[])value, 0, getPayloadBuffer(), 0, length);
                commandState = TXCMD_PAYLOAD_PENDING;
                break;

            case VALUE_CONTROL:
                commandState = TXCMD_CONTROL_FRAME;
                break;
        }
    }

    @Override
    protected byte[] wrapData(final byte[] rx) {
        // Default frame length when the speed-mode field is 0.
        int i = 2;
        final byte[] rawData = reportBuffer;

        // Bytes 0 to 9 are rebuilt on every call, which clears all change bits in bytes 5 and 8
        // from the previous report.
        rawData[0] = 0;
        rawData[1] = 0;
        rawData[2] = -128;
        rawData[3] = 0;
        rawData[4] = 127;
        rawData[5] = -32;
        rawData[6] = 0;
        rawData[7] = 0;
        rawData[8] = 0;

        rawData[9] = 0;

        // Frames that are null or shorter than 20 bytes produce only the reset header; state and
        // the dataSeq bit are left unchanged.
        if (rx != null && rx.length >= FRAME_SIZE) {
            final int topNibble = rx[0] & 0xF0;

            if (topNibble == PROTOCOL_DAT) {
                // Raises bit 0x10 of byte 8 only on a real change after the first frame, and
                // copies the new id into bytes 53 and 54.
                final int currentSensorId = ((rx[1] & 0xFF) << 8) | (rx[2] & 0xFF);
                if (currentSensorId != lastSensorId) {
                    rawData[53] = rx[1];
                    rawData[54] = rx[2];

                    if (lastSensorId != -1) {
                        rawData[8] |= 0x10;
                    }
                    lastSensorId = currentSensorId;
                }

                rawData[11] = rx[3];
                rawData[12] = rx[4];

                // Bit 0 of rx[19] selects how bytes 5 and 6 are read. At 0 both bytes are copied.
                // At 1, the signed rx[5] is halved and offset by 23; for example, 10 gives 28 and
                // -10 gives 18.
                if ((rx[19] & 1) == 0) {
                    rawData[21] = rx[5];
                    rawData[22] = rx[6];
                }
                else {
                    rawData[23] = (byte) (rx[5] / 2.0f + 23.0f);
                }

                rawData[13] = rx[7];
                rawData[14] = rx[8];

                rawData[15] = rx[9];
                rawData[16] = rx[10];
                rawData[17] = rx[11];
                rawData[18] = rx[12];
                rawData[19] = rx[13];
                rawData[20] = rx[14];

                // Shifting the signed byte sign-extends, so each axis is a signed 16-bit
                // big-endian value.
                final int rawX = (rx[9] << 8) | (rx[10] & 0xFF);
                final int rawY = (rx[11] << 8) | (rx[12] & 0xFF);
                final int rawZ = (rx[13] << 8) | (rx[14] & 0xFF);

                // Pose uses the thresholds below. Each lying pose needs a low Z, one large axis
                // and a small other axis. ±3 need a large Z magnitude. For example, X 10000, Y 0
                // and Z 0 give pose 1; anything unmatched is 0.
                int currentPose;
                if (rawZ < 8192 && rawX > 8192 && rawY > -4096 && rawY < 4096) {
                    currentPose = 1;
                }
                else if (rawZ < 8192 && rawX < -8192 && rawY > -4096 && rawY < 4096) {
                    currentPose = -1;
                }
                else if (rawZ < 8192 && rawY > 8192 && rawX > -4096 && rawX < 4096) {
                    currentPose = 2;
                }
                else if (rawZ < 8192 && rawY < -8192 && rawX > -4096 && rawX < 4096) {
                    currentPose = -2;
                }
                else if (rawZ > 12288 && rawX > -8192 && rawX < 8192 && rawY > -8192 && rawY < 8192) {
                    currentPose = 3;
                }
                else if (rawZ < -12288 && rawX > -4096 && rawX < 4096 && rawY > -4096 && rawY < 4096) {
                    currentPose = -3;
                }
                else {
                    currentPose = 0;
                }

                // A pose change goes to byte 31 and sets bit 0x8 of byte 5, except on the first
                // frame.
                if (currentPose != lastPose) {
                    rawData[31] = (byte) (currentPose & 0xFF);
                    if (lastPose != -4) rawData[5] |= 0x8;
                    lastPose = currentPose;
                }

                // Each IR byte is scaled by 100 into a big-endian pair. For example, 200 becomes
                // 20000, sent as 0x4E 0x20.
                final int leftIrScaled = (rx[15] & 255) * 100;
                rawData[24] = (byte) ((leftIrScaled >> 8) & 0xFF);
                rawData[25] = (byte) ((leftIrScaled) & 0xFF);

                final int rightIrScaled = (rx[16] & 255) * 100;
                rawData[26] = (byte) ((rightIrScaled >> 8) & 0xFF);
                rawData[27] = (byte) ((rightIrScaled) & 0xFF);

                // Bits 7 to 6 of rx[17]. Any later change sets bit 0x80 of byte 8.
                final int statusA = (rx[17] >> 6) & 3;
                if (statusA != lastStatusA) {
                    if (lastStatusA != -1)
                        rawData[8] |= 0x80;
                    lastStatusA = statusA;
                }

                // Bits 5 to 4. A change is recorded but raises bit 0x40 only while the speed-based
                // moving flag is false.
                final int statusB = (rx[17] >> 4) & 3;
                if (statusB != lastStatusB) {
                    if (lastStatusB != -1) {
                        if (!moving)
                            rawData[8] |= 0x40;
                    }
                    lastStatusB = statusB;
                }

                // Heading handshake, armed by encodeRequest. Status 3 completes it at once. Status
                // 2 with a heading of 1 to 24 completes it after 9 such frames. Any other status
                // leaves it waiting.
                final int statusC = (rx[17] >> 2) & 3;
                if (headingState == 1) {
                    if (statusC == 2) {
                        if (currentHeading > 0 && currentHeading < 25) {
                            headingCounter++;
                            if (headingCounter > 8)
                                headingState = 2;
                        }
                    }
                    else if (statusC == 3) {
                        headingState = 2;
                    }
                }

                // Once complete, a status change (or the counter overflow) is reported in byte 56
                // with bit 0x08. Status 2 ends the handshake; other values keep reporting on later
                // changes.
                if (headingState == 2 && (statusC != lastHeadingState || headingCounter > 8)) {
                    lastHeadingState = statusC;
                    rawData[56] = (byte) (statusC & 0xFF);
                    rawData[8] |= 0x08;
                    if (statusC == 2) {
                        headingState = 0;
                        headingCounter = 0;
                    }
                }

                // A cancelled heading reports status 2 immediately, whatever the device sent, and
                // resets the handshake.
                if (headingState == -1) {
                    lastHeadingState = statusC;
                    rawData[56] = 2;
                    rawData[8] |= 0x08;
                    headingState = 0;
                    headingCounter = 0;
                }

                // Same pattern for bit 1 of rx[17], armed by a mode write: 6 zero readings or one
                // 1 completes it, and a zero reported in byte 58 ends it.
                final int flagValue = (rx[17] >> 1) & 1;
                if (flagState == 1) {
                    if (flagValue == 0) {
                        flagCounter++;
                        if (flagCounter > 5) flagState = 2;
                    }
                    else {
                        flagState = 2;
                    }
                }

                if (flagState == 2 && (flagValue != lastFlag || flagCounter > 5)) {
                    lastFlag = flagValue;
                    rawData[58] = (byte) (flagValue & 0xFF);
                    rawData[8] |= 0x04;
                    if (flagValue == 0) {
                        flagState = 0;
                        flagCounter = 0;
                    }
                }

                rawData[10] = rx[18];

                // Only values 2 and 3 (bit 7 set) drive the sequence handshake. Readings 0 and 1
                // leave it untouched.
                final int sequenceValue = (rx[19] >> 6) & 3;
                if ((sequenceValue & 2) != 0) {
                    if (sequenceState == 1) {
                        if (sequenceValue == 2) {
                            sequenceCounter++;
                            if (sequenceCounter > 5) sequenceState = 2;
                        }
                        else {
                            sequenceState = 2;
                        }
                    }

                    // Reported into the top bits of byte 60, so value 3 gives 0x60, with bit 0x10
                    // of byte 5. Value 2 ends the handshake.
                    if (sequenceState == 2 && (sequenceValue != lastSequenceState || sequenceCounter > 5)) {
                        lastSequenceState = sequenceValue;
                        rawData[60] = (byte) ((sequenceValue << 5) & 0xFF);
                        rawData[5] |= 0x10;
                        if (sequenceValue == 2) {
                            sequenceState = 0;
                            sequenceCounter = 0;
                        }
                    }
                }

                // 0 keeps the default of 2, 1 stays 1, 2 and 3 become 0
                final int speedMode = (rx[19] >> 1) & 3;
                if (speedMode != 0) {
                    if (speedMode >= 2) i = 0;
                    else i = speedMode;
                }

                // Updated on every data frame, so the next getFrameLength call reflects the latest
                // speed mode. Changes after the first go to byte 62 with bit 0x4 of byte 5.
                responseLength = i;
                if (i != lastSpeedMode) {
                    rawData[62] = (byte) (i & 0xFF);
                    if (lastSpeedMode != -1) rawData[5] |= 0x4;
                    lastSpeedMode = i;
                }

                // A toggle of bit 5 after the first frame re-evaluates extendedReady from the
                // current command. Commands 176 to 183 enable extended frames; any other command
                // disables them.
                final int visibleFlag = (rx[19] >> 5) & 1;
                if (visibleFlag != lastVisible) {
                    if (lastVisible != -1) {
                        switch (command) {
                            case 176:
                            case 177:
                            case 178:
                            case 179:
                            case 180:
                            case 181:
                            case 182:
                            case 183:
                                extendedReady = true;
                                break;
                            default:
                                extendedReady = false;
                                break;
                        }
                    }
                    lastVisible = visibleFlag;
                }
            }
            else if (topNibble == PROTOCOL_CODDAT) {
                // In data frames, a change of the low nibble marks a new packet. Its payload is
                // copied to bytes 34 to 51 and zero-padded, with the length in byte 33 and bit
                // 0x20 of byte 8. The first frame only records the nibble.
                final int modeNibble = rx[0] & 0xF;
                if (modeNibble != lastMode) {
                    if (lastMode != -1) {
                        int payloadLen = rx[1] & 0xFF;
                        if (payloadLen > PAYLOAD_SIZE) payloadLen = PAYLOAD_SIZE;

                        rawData[33] = (byte) ((payloadLen & 0xFF));
                        int payloadOffset = 2;
                        int dest = 34;
                        for(int j=1; j<=payloadLen; j++) {
                            rawData[dest] = rx[payloadOffset];
                            payloadOffset++;
                            dest++;
                        }
                        for(int j=payloadLen+1; j<=PAYLOAD_SIZE; j++) {
                            rawData[dest] = 0;
                            dest++;
                        }

                        rawData[8] |= 0x20;
                    }
                    lastMode = modeNibble;
                }
            }

            // Raises bit 0x02 once for each extended frame encodeRequest sent since the last valid
            // report.
            if (dataSeq != lastDataSeq) {
                lastDataSeq = dataSeq;
                rawData[8] |= 0x02;
            }
        }

        return rawData;
    }

    @Override
    protected void onStart() {
        // commandState is kept here, unlike in onPause, so a queued payload or control frame still
        // goes out after a start.
        clearState();
    }

    @Override
    protected void writeRaw(final byte[] rx) {
        // Expects the readData layout: fixed fields at 10 to 23 and optional fields from 25.
        // Presence bits for the optional fields sit in bytes 3, 4 and 6.
        if (rx == null) return;

        final int[] acc = accumulator;
        int value;

        // Signed 16-bit deltas are added to the running speed sums and clamped to ±1000. For
        // example, 900 plus 300 stays at 1000.
        value = acc[0] + ((rx[10] << 8) | (rx[11] & 0xFF));
        if (value < -1000) value = -1000;
        else if (value > 1000) value = 1000;
        acc[0] = value;

        value = acc[1] + ((rx[12] << 8) | (rx[13] & 0xFF));
        if (value < -1000) value = -1000;
        else if (value > 1000) value = 1000;
        acc[1] = value;

        // Unsigned colour deltas saturate at 0 to 255 within one idle period.
        value = acc[2] + (rx[14] & 0xFF);
        if (value < 0) value = 0;
        else if (value > 255) value = 255;
        acc[2] = value;

        value = acc[3] + (rx[15] & 0xFF);
        if (value < 0) value = 0;
        else if (value > 255) value = 255;
        acc[3] = value;

        value = acc[4] + (rx[16] & 0xFF);
        if (value < 0) value = 0;
        else if (value > 255) value = 255;
        acc[4] = value;

        value = acc[5] + (rx[17] & 0xFF);
        if (value < 0) value = 0;
        else if (value > 255) value = 255;
        acc[5] = value;

        value = acc[6] + (rx[18] & 0xFF);
        if (value < 0) value = 0;
        else if (value > 255) value = 255;
        acc[6] = value;

        value = acc[7] + (rx[19] & 0xFF);
        if (value < 0) value = 0;
        else if (value > 255) value = 255;
        acc[7] = value;

        // A zero word resets slot 8 to 0. Any other word is added, with the sum held between 1 and
        // MAX_SPEED, so a nonzero input never yields 0.
        value = (rx[20] & 0xFF) << 8 | (rx[21] & 0xFF);
        if (value == 0) {
            value = 0;
            acc[8] = value;
        }
        else {
            value = acc[8] + value;
            if (value < 1) value = 1;
            else if (value > MAX_SPEED) value = MAX_SPEED;
            acc[8] = value;
        }

        value = acc[9] + (rx[22] & 0xFF);
        if (value < 0) value = 0;
        else if (value > 255) value = 255;
        acc[9] = value;

        value = acc[10] + (rx[23] & 0xFF);
        if (value < 0) value = 0;
        else if (value > 255) value = 255;
        acc[10] = value;

        // Optional fields are read in a fixed order. Each one present advances index by its size,
        // and every slot is followed by one separator byte, so later fields shift when earlier
        // ones are absent.
        int index = 25;
        int maskA = 0, maskB = 0;

        if ((rx[6] & 0x20) != 0) {
            maskB |= 0x20000000;
            value = (rx[index++] & 0xFF) << 8 | (rx[index++] & 0xFF);
            if (value < 0) value = 0;
            else if (value > 65535) value = 65535;
            acc[11] = value;
            heading = value;
        }

        // Skips the separator byte that readData writes as 0 after each optional slot, whether or
        // not the field is present.
        index++;

        if ((rx[3] & 0x40) != 0) {
            maskA |= 0x00400000;
            value = rx[index++] & 0xFF;
            if (value < 0) value = 0;
            else if (value > 88) value = 88;
            acc[12] = value;
            lightLevel = value;
        }

        index++;

        if ((rx[6] & 0x10) != 0) {
            maskB |= 0x10000000;
            value = rx[index++] & 0xFF;
            if (value < 0) value = 0;
            else if (value > 127) value = 127;
            acc[13] = value;
            mode = value;
        }

        index++;

        if ((rx[3] & 0x20) != 0) {
            maskA |= 0x00200000;
            value = rx[index++] & 0xFF;
            if (value < 0) value = 0;
            else if (value > 15) value = 15;
            acc[14] = value;
            level = value;
        }

        index++;

        if ((rx[6] & 8) != 0) {
            maskB |= 0x08000000;
            value = rx[index++] & 0xFF;
            if (value < 1) value = 1;
            else if (value > 10) value = 10;
            acc[15] = value;
            gain = value;
        }

        index++;

        if ((rx[3] & 0x10) != 0) {
            maskA |= 0x00100000;
            value = rx[index++] & 0xFF;
            if (value < 1) value = 1;
            else if (value > 10) value = 10;
            acc[16] = value;
            accelLevel = (byte) (value & 0xFF);
        }

        index++;

        if ((rx[3] & 8) != 0) {
            maskA |= 0x00080000;
            value = rx[index++] & 0xFF;
            if (value < 0) value = 0;
            else if (value > 255) value = 255;
            acc[17] = value;
            command = value;
        }

        index++;

        if ((rx[3] & 0x4) != 0) {
            maskA |= 0x00040000;
            value = rx[index++] & 0xFF;
            if (value < 0) value = 0;
            else if (value > 255) value = 255;
            acc[18] = value;
            subCommand = value;
        }

        index++;

        // The extra block is 19 bytes, stored both in accumulator slots 19 to 37 and in the extra
        // buffer, so byte 0 becomes the length used by encodeRequest.
        if ((rx[6] & 0x4) != 0) {
            maskB |= 0x04000000;
            final byte[] extBuffer = getExtraBuffer();
            for (int i = 0; i < 19; i++) {
                value = rx[index++] & 0xFF;
                if (value < 0) value = 0;
                else if (value > 255) value = 255;
                acc[19 + i] = value;
                extBuffer[i] = (byte) (value & 0xFF);
            }
        }

        index++;

        if ((rx[6] & 1) != 0) {
            maskB |= 0x01000000;
            value = rx[index++] & 0xFF;
            if (value < 0) value = 0;
            else if (value > 3) value = 3;
            acc[38] = value;
            extraType = value;
        }

        index++;

        if ((rx[3] & 2) != 0) {
            maskA |= 0x00020000;
            value = rx[index++] & 0xFF;
            if (value < 1) value = 1;
            else if (value > 7) value = 7;
            acc[39] = value;
            modeA = value;
        }

        index++;

        if ((rx[3] & 1) != 0) {
            maskA |= 0x00010000;
            value = rx[index++] & 0xFF;
            if (value < 0) value = 0;
            else if (value > 3) value = 3;
            acc[40] = value;
            modeC = value;
        }

        index++;

        if ((rx[4] & 0x80) != 0) {
            maskA |= 0x00008000;
            value = rx[index++] & 0xFF;
            if (value < 0) value = 0;
            else if (value > 7) value = 7;
            acc[41] = value;
            speedLevel = value;
        }

        // The same presence bits go to both mask pairs. readData clears A and B, and encodeRequest
        // clears C and D, independently of each other.
        pendingMaskA |= maskA;
        pendingMaskB |= maskB;
        pendingMaskC |= maskA;
        pendingMaskD |= maskB;
    }

    @Override
    protected void onStop() {
    }

    @Override
    protected void onPause() {
        // Unlike onStart, this also cancels any payload or control frame still queued.
        clearState();
        commandState = TXCMD_NONE;
    }

    @Override
    protected byte[] readData() {
        // Builds the record writeRaw parses. It is 37 bytes with no optional field and 69 with all
        // of them; it reads accumulator, which holds zeros after onIdle until writeRaw adds more.
        final byte[] rawData = requestBuffer;
        final int[] acc = accumulator;

        // Base header values. Presence bits for each included field are ORed into bytes 3, 4 and 6
        // below.
        rawData[0] = 0;
        rawData[1] = 0;
        rawData[2] = -4;
        rawData[3] = 0;
        rawData[4] = 0;
        rawData[5] = 0;
        rawData[6] = -64;
        rawData[7] = 0;
        rawData[8] = 0;

        rawData[9] = 0;
        rawData[10] = (byte) ((acc[0] >> 8) & 0xFF);
        rawData[11] = (byte) ((acc[0]) & 0xFF);
        rawData[12] = (byte) ((acc[1] >> 8) & 0xFF);
        rawData[13] = (byte) ((acc[1]) & 0xFF);
        rawData[14] = (byte) ((acc[2]) & 0xFF);
        rawData[15] = (byte) ((acc[3]) & 0xFF);
        rawData[16] = (byte) ((acc[4]) & 0xFF);
        rawData[17] = (byte) ((acc[5]) & 0xFF);
        rawData[18] = (byte) ((acc[6]) & 0xFF);
        rawData[19] = (byte) ((acc[7]) & 0xFF);
        rawData[20] = (byte) ((acc[8] >> 8) & 0xFF);
        rawData[21] = (byte) ((acc[8]) & 0xFF);
        rawData[22] = (byte) ((acc[9]) & 0xFF);
        rawData[23] = (byte) ((acc[10]) & 0xFF);

        final int maskA = pendingMaskA;
        final int maskB = pendingMaskB;

        rawData[24] = 0;

        int index = 25;

        // Each field is written only if its bit is pending, followed by a zero separator, matching
        // the skips in writeRaw.
        if ((maskB & 0x20000000) != 0) {
            rawData[6] |= 0x20;
            rawData[index++] = (byte) ((acc[11] >> 8) & 0xFF);
            rawData[index++] = (byte) ((acc[11]) & 0xFF);
        }

        rawData[index++] = 0;

        if ((maskA & 0x00400000) != 0) {
            rawData[3] |= 0x40;
            rawData[index++] = (byte) ((acc[12]) & 0xFF);
        }

        rawData[index++] = 0;

        if ((maskB & 0x10000000) != 0) {
            rawData[6] |= 0x10;
            rawData[index++] = (byte) ((acc[13]) & 0xFF);
        }

        rawData[index++] = 0;

        if ((maskA & 0x00200000) != 0) {
            rawData[3] |= 0x20;
            rawData[index++] = (byte) ((acc[14]) & 0xFF);
        }

        rawData[index++] = 0;

        if ((maskB & 0x08000000) != 0) {
            rawData[6] |= 0x08;
            rawData[index++] = (byte) ((acc[15]) & 0xFF);
        }

        rawData[index++] = 0;

        if ((maskA & 0x00100000) != 0) {
            rawData[3] |= 0x10;
            rawData[index++] = (byte) ((acc[16]) & 0xFF);
        }

        rawData[index++] = 0;

        if ((maskA & 0x00080000) != 0) {
            rawData[3] |= 0x8;
            rawData[index++] = (byte) ((acc[17]) & 0xFF);
        }

        rawData[index++] = 0;

        if ((maskA & 0x00040000) != 0) {
            rawData[3] |= 0x4;
            rawData[index++] = (byte) ((acc[18]) & 0xFF);
        }

        rawData[index++] = 0;

        if ((maskB & 0x04000000) != 0) {
            rawData[6] |= 0x4;
            for(int i=0; i<19; i++)
                rawData[index++] = (byte) ((acc[19 + i]) & 0xFF);
        }

        rawData[index++] = 0;

        if ((maskB & 0x01000000) != 0) {
            rawData[6] |= 0x1;
            rawData[index++] = (byte) ((acc[38]) & 0xFF);
        }

        rawData[index++] = 0;

        if ((maskA & 0x00020000) != 0) {
            rawData[3] |= 0x2;
            rawData[index++] = (byte) ((acc[39]) & 0xFF);
        }

        rawData[index++] = 0;

        if ((maskA & 0x00010000) != 0) {
            rawData[3] |= 0x1;
            rawData[index++] = (byte) ((acc[40]) & 0xFF);
        }

        rawData[index++] = 0;

        if ((maskA & 0x00008000) != 0) {
            rawData[4] |= 0x80;
            rawData[index++] = (byte) ((acc[41]) & 0xFF);
        }

        // Clears only this consumer's masks; C and D stay pending for encodeRequest.
        pendingMaskA = 0;
        pendingMaskB = 0;

        return rawData;
    }

    @Override
    protected void onIdle() {
        // Publishes this period's sums for encodeRequest, then restarts accumulation from zero.
        // Each committed value is therefore the sum of deltas since the previous idle, not a
        // running total.
        final int[] acc = accumulator;
        synchronized (lock) {
            System.arraycopy(acc, 0, committed, 0, INPUT_COUNT);
        }
        Arrays.fill(acc, 0);
    }
}
