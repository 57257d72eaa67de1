/*
 * Translates between app-side commands and 20-byte device packets for a device driven by left and
 * right speed values. writeRaw parses a command packet into accumulated configValues, with
 * presence bits in pendingFlags and changeFlags; onIdle publishes those values under lock and
 * zeroes them; encodeRequest snapshots the published values and builds the outgoing packet;
 * readData echoes the accumulated values in the command layout. wrapData decodes each device reply
 * into the reused 52-byte outputFrame and raises change bits in its bytes 3 and 4 when decoded
 * values move. The state field ties encodeRequest to wrapData: states 2 to 4 load calibration
 * before normal traffic in state 0, and sendValue commands drive a scripted movement (state 5) and
 * a calibration write and reload (states 6 to 11).
 */
package kr.dalbevio.physical.turtle;

import java.util.Arrays;

import org.sytenia.android.bluetooth2.DeviceProtocol;
import org.sytenia.android.bluetooth2.ValueListener;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareManager;

final class TurtleProtocol extends DeviceProtocol {
    /**
     * Fixed 20-byte request built in the static block with byte 0 set to 112 and byte 18 set to
     * 68; sent while in states 4 and 10.
     */
    private static final byte[] IDLE_FRAME;
    /**
     * Same layout as IDLE_FRAME but with byte 0 set to -80, the value wrapData also expects at the
     * start of a calibration reply; sent in states 3 and 8.
     */
    private static final byte[] HEADER_FRAME;
    /**
     * Counts replies in states 2 and 3 that are not calibration replies; on counts 0, 10, 20 and
     * so on the state is set to 3 so the header request goes out again.
     */
    private int retryCount;
    /**
     * Selected by sendValue command 4; 0 and 1 choose which calibration pair the script and the
     * calibration write use, 2 chooses the offset path.
     */
    private int mode;
    /**
     * Position in the scripted movement of state 5: steps 1 to 18 for modes 0 and 1, steps 101 to
     * 108 for mode 2, and 0 when idle. Odd steps load a new move in encodeRequest; even steps hold
     * it until wrapData sees the move end and advances.
     */
    private int stepIndex;
    /**
     * Reply counter shared by state 7 (waits for 13 replies) and state 9 (resends the header every
     * tenth miss).
     */
    private int timeoutCounter;
    /**
     * The four calibration values below are filled by applyConfig as a signed device byte plus
     * one, so each lies in -127..128, and state 6 writes them back minus one.
     */
    private int spinRightValue;
    private int pivotRightValue;
    private int spinLeftValue;
    private int pivotLeftValue;
    /**
     * Signed composite built by applyConfig from two device bytes; also drives scale.
     */
    private int offsetValue;
    /**
     * Adjustment set by commands 5 and 6; added to one calibration value in the spin formula and
     * in the state-6 write, and cleared by applyConfig.
     */
    private int angleOffset;
    /**
     * Listener from the most recent sendValue; told code 1 when a script finishes and code 2 when
     * a calibration reload completes, then cleared so it fires at most once.
     */
    private ValueListener listener;
    /**
     * Counts encodeRequest calls while HardwareManager.isReady(); drives a 40-call cycle between
     * two painter patterns.
     */
    private int idleTicks;
    /**
     * Presence bits (1<<19 to 1<<26) accumulated by writeRaw and consumed, then cleared, by
     * readData.
     */
    private int pendingFlags;
    /**
     * The same presence bits, consumed and cleared by the normal branch of encodeRequest so each
     * received field triggers its toggle or sequence step once.
     */
    private int changeFlags;
    /**
     * Turn amount from writeRaw's turn field or from the script; copied into turnRate at each
     * normal request.
     */
    private int pulse;
    /**
     * note, sound and lineTracerMode hold raw values from writeRaw; encodeRequest sends note
     * directly and maps the other two through lookup tables.
     */
    private int note;
    private int sound;
    private int lineTracerMode;
    /**
     * Fourteen accumulated values from writeRaw: 0 and 1 left and right within ±4000, 2 to 4 RGB
     * within 0..255, 5 a 24-bit buzzer value, 6 to 13 the optional fields.
     */
    private final int[] configValues;
    /**
     * Copy of configValues published by onIdle; read only inside lock.
     */
    private final int[] pendingConfigValues;
    /**
     * Private copy taken from pendingConfigValues at the start of each encodeRequest so the packet
     * is built from one consistent publication.
     */
    private final int[] snapshotValues;
    /**
     * Reused 52-byte result of wrapData; bytes not rewritten on a call keep their previous
     * contents.
     */
    private final byte[] outputFrame;
    /**
     * Reused 33-byte result of readData, laid out like the command packets writeRaw parses.
     */
    private final byte[] configFrame;
    /**
     * Gain and speed range 1..8 with default 5; encodeRequest packs each minus one into a nibble
     * of byte 18, so 5 and 5 give 0x44 = 68.
     */
    private int lineTracerGain;
    private int lineTracerSpeed;
    /**
     * Lamp is 0 or 1 with default 1 and is sent inverted in bit 0 of byte 12.
     */
    private int lamp;
    /**
     * Sent in bit 4 of byte 12.
     */
    private int lockBit;
    /**
     * Ring buffers of the last ten accelerometer samples per axis; sumX, sumY and sumZ hold their
     * running totals so averaging needs no loop.
     */
    private final int[] historyX;
    private final int[] historyY;
    private final int[] historyZ;
    private int sumX;
    private int sumY;
    private int sumZ;
    /**
     * Next ring slot, wrapped lazily by wrapData once sampleCount reaches 10.
     */
    private int historyIndex;
    /**
     * Number of samples in the buffers, capped at 10; divisor for the averages.
     */
    private int sampleCount;
    /**
     * -1 means no reading yet, so the first reading is stored without raising a change bit.
     */
    private int lastModeA;
    private int lastModeB;
    /**
     * Move counter sent in byte 5; each step uses sequence % 255 + 1, so it runs 1..255 and 255
     * wraps to 1, skipping 0 after the first step.
     */
    private int sequence;
    /**
     * turnRate is the turn sent in the current request; lastTurnRate lets a repeated zero turn
     * leave the sequence unchanged.
     */
    private int turnRate;
    private int lastTurnRate;
    /**
     * Button reporting state: 0 idle, 1 move started, 2 ready to report, -1 report a release once.
     */
    private int buttonState;
    private int lastButtonA;
    /**
     * Counts replies with the button bit clear while a short move runs; above 8 the move is
     * treated as done.
     */
    private int debounceCount;
    /**
     * Bit 7 flips each time a nonzero sound code is sent, so two identical successive commands
     * still differ in byte 17.
     */
    private byte lightToggle;
    /**
     * 0 idle, 1 armed after a new sound code, 2 ready to report.
     */
    private int lightChanged;
    private int lastLightA;
    /**
     * Counts replies with light clear while armed; above 5 the report is forced.
     */
    private int lightDebounce;
    /**
     * Bit 7 flips each time a nonzero line-tracer code is sent, the byte-8 counterpart of
     * lightToggle.
     */
    private int motionToggle;
    /**
     * 0 idle, 1 armed after a new line-tracer code, 2 ready to report.
     */
    private int motionChanged;
    private int lastMotionB;
    private int motionDebounce;
    /**
     * Sentinels sit outside each value's range so the first reading is always written: shape uses
     * -2 because -1 is a real shape, and direction uses -4 because directions span -3..3.
     */
    private int lastFlagA;
    private int lastShape;
    private int lastSpeed;
    private int lastRaw;
    private int lastDirection;
    /**
     * -1 until the first battery reading.
     */
    private int lastBatteryLevel;
    /**
     * Guards pendingConfigValues between onIdle and encodeRequest.
     */
    private final Object lock;
    /**
     * Protocol state; starts at 2 so calibration is requested before normal traffic.
     */
    private int state;
    /**
     * Derived from offsetValue in applyConfig; command 9 reports it multiplied by 4.
     */
    private float scale;
    /**
     * Battery band 0, 1 or 2 from updateBatteryLevel.
     */
    private int batteryLevel;
    private final HardwareItem hardware;
    /**
     * Supplies the color patterns sent while HardwareManager.isReady().
     */
    private final TurtlePatternPainter controller;

    /**
     * Field defaults match those restored by resetState, with the handshake starting in state 2.
     */
    TurtleProtocol(HardwareItem hardware) {
        this.configValues = new int[14];
        this.pendingConfigValues = new int[14];
        this.snapshotValues = new int[14];
        this.outputFrame = new byte[52];
        this.configFrame = new byte[33];
        this.lineTracerGain = 5;
        this.lineTracerSpeed = 5;
        this.lamp = 1;
        this.lockBit = 0;
        this.historyX = new int[10];
        this.historyY = new int[10];
        this.historyZ = new int[10];
        // The chained assignment zeroes all three running sums and historyIndex.
        this.sumX = sumY = sumZ = (this.historyIndex = 0);
        this.sampleCount = 0;
        this.lastModeA = -1;
        this.lastModeB = -1;
        this.sequence = 0;
        this.turnRate = 0;
        this.lastTurnRate = -1;
        this.buttonState = 0;
        this.lastButtonA = 0;
        this.debounceCount = 0;
        this.lightToggle = 0;
        this.lightChanged = 0;
        this.lastLightA = 0;
        this.lightDebounce = 0;
        this.motionToggle = 0;
        this.motionChanged = 0;
        this.lastMotionB = 0;
        this.motionDebounce = 0;
        this.lastFlagA = -1;
        this.lastShape = -2;
        this.lastSpeed = -1;
        this.lastRaw = -1;
        this.lastDirection = -4;
        this.lastBatteryLevel = -1;
        this.lock = new Object();
        this.state = 2;
        this.scale = 2.3125f;
        this.batteryLevel = 2;
        this.hardware = hardware;
        // The cast requires the item's icon drawable to be a TurtlePatternPainter; any other type
        // makes construction throw ClassCastException.
        this.controller = (TurtlePatternPainter) hardware.getIconDrawable();
    }

    /**
     * Converts the raw byte to volts as (200 + raw) / 100, so 160 gives 3.60 V and level 0, 170
     * gives 3.70 V and level 1, and 180 gives 3.80 V and level 2.
     */
    private void updateBatteryLevel(byte[] data, float voltage) {
        float volts = (200.0F + voltage) / 100.0F;
        int level = 2;
        if (volts < 3.65f) {
            level = 0;
        } else if (volts < 3.75f) {
            level = 1;
        }

        this.batteryLevel = level;
        // Byte 51 is written only on change; bit 2 of byte 4 is raised only when there was an
        // earlier level, so the first reading is silent.
        if (level != this.lastBatteryLevel) {
            data[51] = (byte) (level & 255);
            if (this.lastBatteryLevel != -1) {
                data[4] |= 2;
            }

            this.lastBatteryLevel = level;
        }
    }

    /**
     * Reads a calibration reply: bytes 1 to 4 are signed, so each value is the byte plus one, in
     * -127..128.
     */
    private void applyConfig(byte[] data) {
        this.spinRightValue = data[1] + 1;
        this.pivotRightValue = data[2] + 1;
        this.spinLeftValue = data[3] + 1;
        this.pivotLeftValue = data[4] + 1;
        // Bytes 5 and 6 form the offset, high byte signed; for example bytes 0 and 99 give 1 * 256
        // + 99 + 1 = 356, and scale becomes 0.0356 + 2.3125 = 2.3481.
        this.offsetValue = (data[5] + 1) * 256 + (data[6] & 255) + 1;
        this.scale = this.offsetValue / 10000.0F + 2.3125f;
        // A large negative offset can push scale to zero or below, for example a high byte of -128
        // gives about -3.25 + 2.3125, so the default is restored.
        if (this.scale <= 0.0F) {
            this.scale = 2.3125F;
        }

        // A fresh calibration makes any earlier adjustment stale.
        this.angleOffset = 0;
        HardwareItem hardware = this.hardware;
        // Publishes the values on the hardware item under these keys.
        hardware.putExtra("SPIN_RIGHT", this.spinRightValue);
        hardware.putExtra("PIVOT_RIGHT", this.pivotRightValue);
        hardware.putExtra("SPIN_LEFT", this.spinLeftValue);
        hardware.putExtra("PIVOT_LEFT", this.pivotLeftValue);
        hardware.putExtra("OFFSET", this.offsetValue);
    }

    /**
     * Clears command values and the edge-detection state and restores every sentinel; the protocol
     * state, mode, script position, calibration values, toggle bits and accelerometer history are
     * left as they are.
     */
    private void resetState() {
        this.pendingFlags = 0;
        this.changeFlags = 0;
        this.pulse = 0;
        this.note = 0;
        this.sound = 0;
        this.lineTracerMode = 0;
        this.lineTracerGain = 5;
        this.lineTracerSpeed = 5;
        this.lamp = 1;
        this.lockBit = 0;
        this.lastModeA = -1;
        this.lastModeB = -1;
        this.turnRate = 0;
        this.lastTurnRate = -1;
        this.buttonState = 0;
        this.lastButtonA = 0;
        this.debounceCount = 0;
        this.lightChanged = 0;
        this.lastLightA = 0;
        this.lightDebounce = 0;
        this.motionChanged = 0;
        this.lastMotionB = 0;
        this.motionDebounce = 0;
        this.lastFlagA = -1;
        this.lastShape = -2;
        this.lastSpeed = -1;
        this.lastRaw = -1;
        this.lastDirection = -4;
        this.lastBatteryLevel = -1;
    }

    @Override
    protected int getFrameLength() {
        return this.batteryLevel;
    }

    @Override
    protected int encodeRequest(byte[] in, byte[] out) {
        // Default for the line-tracer byte (code 62 keeps it) and the right speed the script uses
        // where a step leaves it unset.
        int value = 50;
        synchronized (this.lock) {
            System.arraycopy(this.pendingConfigValues, 0, this.snapshotValues, 0, 14);
        }

        // Normal packets start with 0x10; state 1 sends 0xF0 once.
        int header = 16;
        switch (this.state) {
            // Falls through into the normal packet after returning to state 0, so exactly one
            // packet carries the 0xF0 header.
            case 1:
                header = -16;
                this.state = 0;
            default: {
                int flags = this.changeFlags;
                int[] snapshot = this.snapshotValues;
                in[0] = (byte) (header & 240);
                int leftInput = snapshot[0];
                int rightInput = snapshot[1];
                this.turnRate = this.pulse;
                int leftSpeed;
                // Scales by 1.068 and rounds half away from zero, so 100 becomes 107 and -100
                // becomes -107.
                if (leftInput < 0) {
                    leftSpeed = (int) (leftInput * 1.068F - 0.5F);
                } else {
                    leftSpeed = (int) (leftInput * 1.068F + 0.5F);
                }

                int rightSpeed;
                if (rightInput < 0) {
                    rightSpeed = (int) (rightInput * 1.068F - 0.5F);
                } else {
                    rightSpeed = (int) (rightInput * 1.068F + 0.5F);
                }

                in[1] = (byte) (leftSpeed >> 8 & 255);
                // Bytes 1 to 4 carry the two speeds as big-endian 16-bit values.
                in[2] = (byte) (leftSpeed & 255);
                in[3] = (byte) (rightSpeed >> 8 & 255);
                in[4] = (byte) (rightSpeed & 255);
                // Only when writeRaw received a turn field (bit 26) since the last packet: the
                // sequence steps unless both this turn and the previous one are zero, a positive
                // turn starts button tracking, and a zero turn after an active move schedules a
                // release report.
                if ((67108864 & flags) != 0) {
                    if (this.turnRate != 0 || this.lastTurnRate != 0) {
                        this.sequence = this.sequence % 255 + 1;
                    }

                    this.debounceCount = 0;
                    if (this.turnRate > 0) {
                        this.buttonState = 1;
                    } else if (this.buttonState != 0) {
                        this.buttonState = -1;
                    }

                    this.lastTurnRate = this.turnRate;
                }

                in[5] = (byte) (this.sequence & 255);
                // Bytes 5 to 7 carry the sequence and the 16-bit turn.
                int turn = this.turnRate;
                in[6] = (byte) (turn >> 8 & 255);
                in[7] = (byte) (turn & 255);
                // Maps the line-tracer value to the code sent in byte 8; 0 sends 0, 10 sends 8, 20
                // sends 16, and so on.
                switch (this.lineTracerMode) {
                    case 0:
                        value = 0;
                        break;
                    case 10:
                        value = 8;
                        break;
                    case 11:
                        value = 9;
                        break;
                    case 13:
                        value = 11;
                        break;
                    case 15:
                        value = 13;
                        break;
                    case 17:
                        value = 15;
                        break;
                    case 20:
                        value = 16;
                        break;
                    case 30:
                        value = 24;
                        break;
                    case 40:
                        value = 32;
                        break;
                    case 50:
                        value = 40;
                        break;
                    case 61:
                        value = 49;
                        break;
                    case 62:
                        break;
                    case 63:
                        value = 51;
                        break;
                    case 64:
                        value = 52;
                        break;
                    case 65:
                        value = 53;
                        break;
                    case 66:
                        value = 54;
                        break;
                    case 67:
                        value = 55;
                        break;
                    case 71:
                        value = 57;
                        break;
                    case 73:
                        value = 59;
                        break;
                    case 75:
                        value = 61;
                        break;
                    case 77:
                        value = 63;
                        break;
                    default:
                        value = turn;
                        break;
                }

                // Bit 23 means a new line-tracer value arrived; a nonzero code flips bit 7 and
                // arms reporting, zero disarms it.
                if ((8388608 & flags) != 0) {
                    this.motionDebounce = 0;
                    if (value > 0) {
                        this.motionToggle ^= 128;
                        this.motionChanged = 1;
                    } else {
                        this.motionChanged = 0;
                    }
                }

                in[8] = (byte) ((value | this.motionToggle) & 255);
                // While HardwareManager.isReady(), bytes 9 to 11 come from the painter: pattern 0
                // for calls 1 to 20, pattern 1 for 21 to 40, then the counter restarts; otherwise
                // the snapshot RGB is sent.
                if (HardwareManager.isReady()) {
                    ++this.idleTicks;
                    int[] color;
                    if (this.idleTicks <= 20) {
                        color = this.controller.patternAt(0);
                    } else {
                        color = this.controller.patternAt(1);
                        if (this.idleTicks >= 40) {
                            this.idleTicks = 0;
                        }
                    }

                    in[9] = (byte) (color[0] & 255);
                    in[10] = (byte) (color[1] & 255);
                    in[11] = (byte) (color[2] & 255);
                } else {
                    this.idleTicks = 0;
                    in[9] = (byte) (snapshot[2] & 255);
                    in[10] = (byte) (snapshot[3] & 255);
                    in[11] = (byte) (snapshot[4] & 255);
                }

                in[12] = (byte) (((this.lockBit & 1) << 4 | 1 - this.lamp & 1) & 255);
                // Byte 12 holds lockBit in bit 4 and the inverse of lamp in bit 0, so lamp 1 sends
                // 0; bytes 13 to 15 carry the 24-bit buzzer value big-endian.
                int buzzer = snapshot[5];
                in[13] = (byte) (buzzer >> 16 & 255);
                in[14] = (byte) (buzzer >> 8 & 255);
                in[15] = (byte) (buzzer & 255);
                in[16] = (byte) (this.note & 255);
                int lightValue;
                // Maps the sound value to the byte-17 code; unlisted values send 0.
                switch (this.sound) {
                    case 0:
                        lightValue = 0;
                        break;
                    case 1:
                        lightValue = 1;
                        break;
                    case 2:
                        lightValue = 5;
                        break;
                    case 3:
                        lightValue = 16;
                        break;
                    case 4:
                        lightValue = 32;
                        break;
                    case 5:
                        lightValue = 48;
                        break;
                    case 6:
                        lightValue = 64;
                        break;
                    case 7:
                        lightValue = 65;
                        break;
                    case 8:
                        lightValue = 66;
                        break;
                    case 9:
                        lightValue = 67;
                        break;
                    case 103:
                        lightValue = 17;
                        break;
                    default:
                        lightValue = 0;
                        break;
                }

                // Bit 24 means a new sound value arrived; a nonzero code flips bit 7 and arms
                // reporting.
                if ((16777216 & flags) != 0) {
                    this.lightDebounce = 0;
                    if (lightValue > 0) {
                        this.lightToggle ^= 128;
                        this.lightChanged = 1;
                    } else {
                        this.lightChanged = 0;
                    }
                }

                in[17] = (byte) ((lightValue | this.lightToggle) & 255);
                // Gain minus one in the high nibble and speed minus one in the low nibble;
                // defaults 5 and 5 give 68, the same byte 18 as the fixed frames.
                in[18] = (byte) (this.lineTracerGain - 1 << 4 & 240 | this.lineTracerSpeed - 1 & 15);
                in[19] = 0;
                // Clearing here makes each received field step the sequence or flip a toggle only
                // once.
                this.changeFlags = 0;
                break;
            }
            // The state is left unchanged, so the header request repeats until wrapData leaves
            // state 3.
            case 3:
                System.arraycopy(HEADER_FRAME, 0, in, 0, 20);
                break;
            case 4:
                System.arraycopy(IDLE_FRAME, 0, in, 0, 20);
                break;
            case 5: {
                // scripted movement: odd steps start a new move, even steps keep driving it
                int leftSpeed;
                // Odd steps load a pulse, step the sequence, arm button tracking and fall through
                // into the matching even step that sets the speeds. Steps 1 to 18 alternate
                // straight moves (both 50, pulse 534) with spins; mode 0 spins 50 and -50, mode 1
                // spins -50 and 50; any other mode sends zeros.
                switch (this.stepIndex) {
                    case 1:
                    case 5:
                    case 9:
                    case 13:
                    case 17:
                        ++this.stepIndex;
                        this.pulse = Math.round(534.0F);
                        this.sequence = this.sequence % 255 + 1;
                        this.debounceCount = 0;
                        this.buttonState = 1;
                    case 2:
                    case 6:
                    case 10:
                    case 14:
                    case 18:
                        leftSpeed = 50;
                        break;
                    case 3:
                    case 7:
                    case 11:
                    case 15:
                        ++this.stepIndex;
                        if (this.mode == 0) {
                            // Integer multiply before the float divide: spinRightValue 1 and
                            // angleOffset 0 give 1571 * 144 / 360 = 628.4, rounded to 628.
                            this.pulse = Math.round((this.spinRightValue + 1570 + this.angleOffset) * 144 / 360.0F);
                        } else if (this.mode == 1) {
                            this.pulse = Math.round((this.spinLeftValue + 1570 + this.angleOffset) * 144 / 360.0F);
                        }

                        this.sequence = this.sequence % 255 + 1;
                        this.debounceCount = 0;
                        this.buttonState = 1;
                    case 4:
                    case 8:
                    case 12:
                    case 16:
                        if (this.mode == 0) {
                            leftSpeed = 50;
                            value = -50;
                            break;
                        }
                        if (this.mode == 1) {
                            leftSpeed = -50;
                            break;
                        }
                    default:
                        value = 0;
                        leftSpeed = 0;
                        break;
                    // Mode 2 script: 101 runs both wheels at -50 for pulse 107, 103 pivots on the
                    // left wheel, 105 on the right wheel, and 107 runs both at 50 for pulse 107.
                    case 101:
                        ++this.stepIndex;
                        this.pulse = Math.round(106.8F);
                        this.sequence = this.sequence % 255 + 1;
                        this.debounceCount = 0;
                        this.buttonState = 1;
                    case 102:
                        leftSpeed = -50;
                        value = -50;
                        break;
                    case 103:
                        ++this.stepIndex;
                        // pivotRightValue 1 gives 3141 * 180 / 360 = 1570.5, rounded to 1571.
                        this.pulse = Math.round((this.pivotRightValue + 3140) * 180 / 360.0F);
                        this.sequence = this.sequence % 255 + 1;
                        this.debounceCount = 0;
                        this.buttonState = 1;
                    case 104:
                        leftSpeed = 50;
                        value = 0;
                        break;
                    case 105:
                        ++this.stepIndex;
                        this.pulse = Math.round((this.pivotLeftValue + 3140) * 180 / 360.0F);
                        this.sequence = this.sequence % 255 + 1;
                        this.debounceCount = 0;
                        this.buttonState = 1;
                    case 106:
                        value = -50;
                        leftSpeed = 0;
                        break;
                    case 107:
                        ++this.stepIndex;
                        this.pulse = Math.round(106.8F);
                        this.sequence = this.sequence % 255 + 1;
                        this.debounceCount = 0;
                        this.buttonState = 1;
                    case 108:
                        leftSpeed = 50;
                        break;
                }

                in[0] = 16;
                // Script speeds scale by 10.68, so 50 becomes 534 and matches the straight-move
                // pulse.
                int leftOutput = (int) (leftSpeed * 10.68F + 0.5F);
                in[1] = (byte) (leftOutput >> 8 & 255);
                in[2] = (byte) (leftOutput & 255);
                int rightOutput = (int) (value * 10.68F + 0.5F);
                in[3] = (byte) (rightOutput >> 8 & 255);
                in[4] = (byte) (rightOutput & 255);
                in[5] = (byte) (this.sequence & 255);
                in[6] = (byte) (this.pulse >> 8 & 255);
                in[7] = (byte) (this.pulse & 255);

                // Bytes 8 to 19 are cleared and byte 18 gets the same 68 as the fixed frames.
                for (int index = 8; index < 20; ++index) {
                    in[index] = 0;
                }

                in[18] = 68;
                break;
            }
            case 6: {
                // write the adjusted calibration values to the device
                this.state = 7;
                int offset;
                int pivotLeft;
                int spinLeft;
                int pivotRight;
                int spinRight;
                // The mode picks the value that takes angleOffset: mode 0 adds it to spinRight and
                // twice it to pivotRight, mode 1 does the same on the left, mode 2 replaces the
                // offset; any other mode writes zeros.
                switch (this.mode) {
                    case 0:
                        spinRight = this.spinRightValue + this.angleOffset;
                        pivotRight = this.pivotRightValue + this.angleOffset * 2;
                        spinLeft = this.spinLeftValue;
                        pivotLeft = this.pivotLeftValue;
                        offset = this.offsetValue;
                        break;
                    case 1:
                        spinRight = this.spinRightValue;
                        pivotRight = this.pivotRightValue;
                        spinLeft = this.spinLeftValue + this.angleOffset;
                        pivotLeft = this.angleOffset * 2 + this.pivotLeftValue;
                        offset = this.offsetValue;
                        break;
                    case 2:
                        spinRight = this.spinRightValue;
                        pivotRight = this.pivotRightValue;
                        spinLeft = this.spinLeftValue;
                        pivotLeft = this.pivotLeftValue;
                        offset = this.angleOffset;
                        break;
                    default:
                        offset = 0;
                        pivotLeft = 0;
                        spinLeft = 0;
                        pivotRight = 0;
                        spinRight = 0;
                        break;
                }

                // Splits the offset and subtracts one from each part, the inverse of applyConfig:
                // 356 gives parts 1 and 100, sent as 0 and 99, which applyConfig turns back into
                // 356.
                int offsetHigh = offset / 256;
                int offsetLow = offset % 256;
                // Header -64 (0xC0); bytes 7 to 19 are filled with -1.
                in[0] = -64;
                in[1] = (byte) (spinRight - 1 & 255);
                in[2] = (byte) (pivotRight - 1 & 255);
                in[3] = (byte) (spinLeft - 1 & 255);
                in[4] = (byte) (pivotLeft - 1 & 255);
                in[5] = (byte) (offsetHigh - 1 & 255);
                in[6] = (byte) (offsetLow - 1 & 255);

                for (int index = 7; index < 20; ++index) {
                    in[index] = -1;
                }
                break;
            }
            case 8:
                // Sends the header request once, then waits in state 9.
                this.state = 9;
                System.arraycopy(HEADER_FRAME, 0, in, 0, 20);
                break;
            case 10:
                // Sends the idle frame once, then waits in state 11 for a normal reply.
                this.state = 11;
                System.arraycopy(IDLE_FRAME, 0, in, 0, 20);
                break;
        }

        return 20;
    }

    @Override
    protected void sendValue(int command, int intValue, float floatValue, Object extra, ValueListener listener) {
        switch (command) {
            case 2:
                this.state = 1;
                break;
            case 3:
                this.state = 0;
                this.stepIndex = 0;
                this.timeoutCounter = 0;
                this.angleOffset = 0;
                this.mode = 0;
                this.debounceCount = 0;
                this.buttonState = 0;
                break;
            case 4:
                this.mode = intValue;
                break;
            case 5:
                this.angleOffset = intValue;
                break;
            case 6:
                if (this.mode == 2) {
                    // Inverse of command 9: with scale = offset / 10000 + 2.3125 and a reported
                    // value of 4 * scale, the offset is 2500 * value - 23125, so 9.25 gives 0 and
                    // 10 gives 1875; results outside ±32000 are ignored.
                    float offset = 2500.0F * floatValue - 23125.0F;
                    if (offset > -32000.0F && offset < 32000.0F) {
                        this.angleOffset = (int) offset;
                    }
                } else {
                    this.angleOffset = intValue;
                }

                this.timeoutCounter = 0;
                this.state = 6;
                break;
            case 7:
                if (this.mode == 2) {
                    // Mode 2 runs the 101..108 script; every other mode runs 1..18.
                    this.stepIndex = 101;
                } else {
                    this.stepIndex = 1;
                }

                this.state = 5;
                break;
            case 8:
                this.stepIndex = 0;
                this.debounceCount = 0;
                this.buttonState = 0;
                this.state = 0;
                break;
            case 9:
                if (listener != null) {
                    // Code 3 carries 4 * scale, 9.25 for the default scale.
                    listener.onValue(3, 0, this.scale * 4.0F);
                }
                break;
            default:
                break;
        }

        // Replaced on every call, so a later command with a null listener drops a pending
        // notification.
        this.listener = listener;
    }

    @Override
    protected byte[] wrapData(byte[] data) {
        byte[] frame = this.outputFrame;
        frame[0] = 1;
        frame[1] = -128;
        frame[2] = 3;
        frame[3] = -32;
        frame[4] = 0;
        if (data != null && data.length >= 20) {
            switch (this.state) {
                case 2:
                case 3:
                    // A -80 reply is calibration; on the first miss and every tenth one after it,
                    // the header request is queued again.
                    if (data[0] == -80) {
                        this.applyConfig(data);
                        this.state = 4;
                    } else {
                        if (this.retryCount % 10 == 0) {
                            this.state = 3;
                        }
                        ++this.retryCount;
                    }
                    return frame;
                case 4:
                    // Further calibration replies refresh the values; a normal reply (high nibble
                    // 1) ends the handshake and is decoded below.
                    if (data[0] == -80) {
                        this.applyConfig(data);
                        this.state = 4;
                    } else if ((data[0] & 240) == 16) {
                        this.state = 0;
                        break;
                    }
                    return frame;
                case 7:
                    // The counter starts at 0 from command 6, so the 13th reply moves on to
                    // reloading calibration.
                    if (++this.timeoutCounter > 12) {
                        this.timeoutCounter = 0;
                        this.state = 8;
                    }
                    return frame;
                case 9:
                    // Same retry pattern as states 2 and 3, counted with timeoutCounter.
                    if (data[0] == -80) {
                        this.applyConfig(data);
                        this.state = 10;
                    } else {
                        if (this.timeoutCounter % 10 == 0) {
                            this.state = 8;
                        }
                        ++this.timeoutCounter;
                    }
                    return frame;
                case 11:
                    if (data[0] == -80) {
                        this.applyConfig(data);
                        this.state = 10;
                    } else if ((data[0] & 240) == 16) {
                        this.state = 0;
                        if (this.listener != null) {
                            this.listener.onValue(2, 0, 0.0F);
                        }
                        this.listener = null;
                        break;
                    }
                    return frame;
                default:
                    break;
            }

            // Only replies with high nibble 1 carry sensor data. Bytes 5 to 16 echo the
            // calibration values big-endian, the offset as 32 bits.
            if ((data[0] & 240) == 16) {
                frame[5] = (byte) (this.spinRightValue >> 8 & 255);
                frame[6] = (byte) (this.spinRightValue & 255);
                frame[7] = (byte) (this.pivotRightValue >> 8 & 255);
                frame[8] = (byte) (this.pivotRightValue & 255);
                frame[9] = (byte) (this.spinLeftValue >> 8 & 255);
                frame[10] = (byte) (this.spinLeftValue & 255);
                frame[11] = (byte) (this.pivotLeftValue >> 8 & 255);
                frame[12] = (byte) (this.pivotLeftValue & 255);
                frame[13] = (byte) (this.offsetValue >> 24 & 255);
                frame[14] = (byte) (this.offsetValue >> 16 & 255);
                frame[15] = (byte) (this.offsetValue >> 8 & 255);
                frame[16] = (byte) (this.offsetValue & 255);
                frame[17] = data[17];
                // Each channel is 16 bits scaled from 0..1023 to 0..255: 1023 gives 255 and 512
                // gives 127. Larger raw values such as 2046 would give 510, so results are
                // clamped.
                int red = (data[1] & 255) << 8 | data[2] & 255;
                int green = (data[3] & 255) << 8 | data[4] & 255;
                int blue = (data[5] & 255) << 8 | data[6] & 255;
                int clear = data[7] & 255;
                int redByte = (int) (red * 255 / 1023.0F);
                int greenByte = (int) (green * 255 / 1023.0F);
                int blueByte = (int) (blue * 255 / 1023.0F);
                if (redByte < 0) {
                    redByte = 0;
                } else if (redByte > 255) {
                    redByte = 255;
                }

                if (greenByte < 0) {
                    greenByte = 0;
                } else if (greenByte > 255) {
                    greenByte = 255;
                }

                if (blueByte < 0) {
                    blueByte = 0;
                } else if (blueByte > 255) {
                    blueByte = 255;
                }

                frame[18] = (byte) (redByte & 255);
                frame[19] = (byte) (greenByte & 255);
                frame[20] = (byte) (blueByte & 255);
                frame[21] = (byte) (clear & 255);
                frame[22] = data[9];

                // moving average over the last 10 acceleration samples
                if (this.sampleCount < 10) {
                    ++this.sampleCount;
                } else {
                    this.historyIndex %= 10;
                    int oldest = this.historyIndex;
                    this.sumX -= this.historyX[oldest];
                    this.sumY -= this.historyY[oldest];
                    this.sumZ -= this.historyZ[oldest];
                }

                int slot = this.historyIndex;
                // Each sample is a signed byte times 256, so it spans -32768..32512.
                int sampleX = data[13] * 256;
                this.sumX += sampleX;
                this.historyX[slot] = sampleX;
                int sampleY = data[14] * 256;
                this.sumY += sampleY;
                this.historyY[slot] = sampleY;
                int sampleZ = data[15] * 256;
                this.sumZ += sampleZ;
                this.historyZ[slot] = sampleZ;
                ++this.historyIndex;
                // Dividing by the current count makes the first average equal the first sample.
                float count = this.sampleCount;
                int averageX = Math.round(this.sumX / count);
                frame[23] = (byte) (averageX >> 8 & 255);
                frame[24] = (byte) (averageX & 255);
                int averageY = Math.round(this.sumY / count);
                frame[25] = (byte) (averageY >> 8 & 255);
                frame[26] = (byte) (averageY & 255);
                int averageZ = Math.round(this.sumZ / count);
                frame[27] = (byte) (averageZ >> 8 & 255);
                frame[28] = (byte) (averageZ & 255);
                // 8192 is a byte value of 32 times 256. One axis must dominate while the others
                // stay small; for example averages X 10240, Y 0, Z 0 give direction 1. Anything
                // unmatched gives 0.
                int direction = 0;
                if (averageZ < 8192 && averageX > 8192 && averageY > -4096 && averageY < 4096) {
                    direction = 1;
                } else if (averageZ < 8192 && averageX < -8192 && averageY > -4096 && averageY < 4096) {
                    direction = -1;
                } else if (averageZ < 8192 && averageY > 8192 && averageX > -4096 && averageX < 4096) {
                    direction = 2;
                } else if (averageZ < 8192 && averageY < -8192 && averageX > -4096 && averageX < 4096) {
                    direction = -2;
                } else if (averageZ > 12288 && averageX > -8192 && averageX < 8192 && averageY > -8192 && averageY < 8192) {
                    direction = 3;
                } else if (averageZ < -12288 && averageX > -4096 && averageX < 4096 && averageY > -4096 && averageY < 4096) {
                    direction = -3;
                }

                // Byte 49 is written only on change; bit 4 of byte 4 is skipped for the first
                // reading.
                if (direction != this.lastDirection) {
                    frame[49] = (byte) (direction & 255);
                    if (this.lastDirection != -4) {
                        frame[4] |= 4;
                    }

                    this.lastDirection = direction;
                }

                // Byte 16 is signed, halved and offset by 24: 10 gives 29 and -10 gives 19.
                frame[29] = (byte) (int) (data[16] / 2.0F + 24.0F);
                this.updateBatteryLevel(frame, data[18] & 255);
                frame[30] = 0;
                // Bit 0 of reply byte 10; a change after the first reading raises bit 16 of byte
                // 3.
                int flagA = data[10] & 1;
                if (flagA != this.lastFlagA) {
                    frame[31] = (byte) (flagA & 255);
                    if (this.lastFlagA != -1) {
                        frame[3] |= 16;
                    }

                    this.lastFlagA = flagA;
                }

                frame[32] = 0;
                frame[33] = 0;
                frame[34] = 0;
                // Reply byte 8 packs a kind in bits 0-1, value A in bits 2-3 and value B in bits
                // 4-5. A change of A raises bit 8 for kind 1 or bit 4 for kind 2, a change of B
                // raises bit 2; the values themselves are not copied into the frame.
                int modeBits = data[8] & 255;
                int modeA = modeBits >> 2 & 3;
                int modeB = modeBits >> 4 & 3;
                if (this.lastModeA < 0) {
                    this.lastModeA = modeA;
                } else if (modeA != this.lastModeA) {
                    this.lastModeA = modeA;
                    int kind = modeBits & 3;
                    if (kind == 1) {
                        frame[3] |= 8;
                    } else if (kind == 2) {
                        frame[3] |= 4;
                    }
                }

                if (this.lastModeB < 0) {
                    this.lastModeB = modeB;
                } else if (modeB != this.lastModeB) {
                    this.lastModeB = modeB;
                    frame[3] |= 2;
                }

                frame[35] = 0;
                // Classified only when clear is below 75, otherwise -1; the first matching test
                // wins. For example red 700, green 100, blue 100 pass the second test, since both
                // are below 210 and red exceeds 350, and give 1.
                int shape = -1;
                if (clear < 75) {
                    if (red > 600 && green > 600 && blue > 600) {
                        shape = 8;
                    } else if (green < red * 0.3F && blue < red * 0.3F && red > 350) {
                        shape = 1;
                    } else if (blue < red * 0.5F && blue < green * 0.6F && red > 300 && green > 250) {
                        if (green < red * 0.75F) {
                            shape = 2;
                        } else {
                            shape = 3;
                        }
                    } else if (red < green * 0.6F && blue < green * 0.6F && green > 300) {
                        shape = 4;
                    } else if (red < blue * 0.6F && green < blue * 0.7F && blue > 250) {
                        shape = 6;
                    } else if (red < green * 0.6F && red < blue * 0.6F && blue > 250 && green > 250) {
                        shape = 5;
                    } else if (green < red * 0.7F && green < blue * 0.7F && red > 250) {
                        shape = 7;
                    } else if (red < 300 && green < 300 && blue < 250) {
                        shape = 0;
                    }
                }

                // -2 as sentinel keeps -1 reportable as a real shape.
                if (shape != this.lastShape) {
                    frame[36] = (byte) (shape & 255);
                    if (this.lastShape != -2) {
                        frame[3] |= 1;
                    }

                    this.lastShape = shape;
                }

                frame[37] = 0;
                // Bits 1-7 of reply byte 10; the first reading is stored silently. On change, each
                // three-bit digit above 1 is raised by one: 19 splits into 2 and 3, becomes 3 and
                // 4, and is sent as 34 with bit 128 of byte 4.
                int speed = (data[10] & 255) >> 1 & 127;
                if (this.lastSpeed < 0) {
                    this.lastSpeed = speed;
                } else if (speed != this.lastSpeed) {
                    this.lastSpeed = speed;
                    int tens = speed >> 3 & 7;
                    if (tens > 1) {
                        tens++;
                    }
                    int ones = speed & 7;
                    frame[38] = (byte) ((ones > 1 ? ones + 1 : ones) + tens * 10 & 255);
                    frame[4] |= 128;
                }

                frame[39] = 0;
                // Reply bytes 11-12 as an unsigned 16-bit value, 0..65535, so -1 can serve as the
                // sentinel.
                int raw = (data[11] & 255) << 8 | data[12] & 255;
                if (raw != this.lastRaw) {
                    frame[40] = (byte) (raw >> 8 & 255);
                    frame[41] = (byte) (raw & 255);
                    if (this.lastRaw != -1) {
                        frame[4] |= 64;
                    }

                    this.lastRaw = raw;
                }

                frame[42] = 0;
                // Bit 4 of reply byte 19. While a move is tracked, a set bit makes it reportable
                // at once; a clear bit counts only for turns of 1 to 19 and makes it reportable
                // after nine such replies.
                int button = (data[19] & 255) >> 4 & 1;
                if (this.buttonState == 1) {
                    if (button == 0) {
                        if (this.turnRate > 0 && this.turnRate < 20 && ++this.debounceCount > 8) {
                            this.buttonState = 2;
                        }
                    } else {
                        this.buttonState = 2;
                    }
                }

                // A report goes out when the bit changed or the count passed 8. A release ends
                // tracking and, during a script, moves an even step to the next odd step, which
                // encodeRequest then loads; steps 18 and 108 end the script with code 1.
                if (this.buttonState == 2 && (button != this.lastButtonA || this.debounceCount > 8)) {
                    this.lastButtonA = button;
                    frame[43] = (byte) (button & 255);
                    frame[4] |= 32;
                    if (button == 0) {
                        this.buttonState = 0;
                        this.debounceCount = 0;
                        if (this.state == 5 && this.stepIndex > 0) {
                            switch (this.stepIndex) {
                                case 2:
                                case 4:
                                case 6:
                                case 8:
                                case 10:
                                case 12:
                                case 14:
                                case 16:
                                    ++this.stepIndex;
                                    break;
                                case 18:
                                    this.stepIndex = 0;
                                    if (this.listener != null) {
                                        this.listener.onValue(1, 0, 0.0F);
                                    }
                                    this.listener = null;
                                    break;
                                case 102:
                                case 104:
                                case 106:
                                    ++this.stepIndex;
                                    break;
                                case 108:
                                    this.stepIndex = 0;
                                    if (this.listener != null) {
                                        this.listener.onValue(1, 0, 0.0F);
                                    }
                                    this.listener = null;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }

                // Set by encodeRequest when a zero turn follows an active move; reports 0 once.
                if (this.buttonState == -1) {
                    this.lastButtonA = button;
                    frame[43] = 0;
                    frame[4] |= 32;
                    this.buttonState = 0;
                    this.debounceCount = 0;
                }

                frame[44] = 0;
                // Bits 0-1 of reply byte 19 collapsed to 0 or 1; same scheme as the button, with
                // more than five clear replies forcing the report.
                int light = data[19] & 3;
                if (light > 1) {
                    light = 1;
                }

                if (this.lightChanged == 1) {
                    if (light == 0) {
                        if (++this.lightDebounce > 5) {
                            this.lightChanged = 2;
                        }
                    } else {
                        this.lightChanged = 2;
                    }
                }

                if (this.lightChanged == 2 && (light != this.lastLightA || this.lightDebounce > 5)) {
                    this.lastLightA = light;
                    frame[45] = (byte) (light & 255);
                    frame[4] |= 16;
                    if (light == 0) {
                        this.lightChanged = 0;
                        this.lightDebounce = 0;
                    }
                }

                frame[46] = 0;
                // Bits 2-3 of reply byte 19, handled only when bit 3 is set: 2 counts as idle and
                // 3 as active, with the same five-reply threshold.
                int motion = (data[19] & 255) >> 2 & 3;
                if ((motion & 2) != 0) {
                    if (this.motionChanged == 1) {
                        if (motion == 2) {
                            if (++this.motionDebounce > 5) {
                                this.motionChanged = 2;
                            }
                        } else {
                            this.motionChanged = 2;
                        }
                    }

                    if (this.motionChanged == 2 && (motion != this.lastMotionB || this.motionDebounce > 5)) {
                        this.lastMotionB = motion;
                        frame[47] = (byte) (motion & 255);
                        frame[4] |= 8;
                        if (motion == 2) {
                            this.motionChanged = 0;
                            this.motionDebounce = 0;
                        }
                    }
                }
            }
        }

        return frame;
    }

    @Override
    protected void onStart() {
        this.resetState();
    }

    @Override
    protected void writeRaw(byte[] data) {
        if (data != null) {
            int[] values = this.configValues;
            // data[5] is sign-extended by the shift, so bytes 0xFF and 0x9C give -100.
            int left = (data[5] << 8 | data[6] & 255) + values[0];
            if (left < -4000) {
                left = -4000;
            } else if (left > 4000) {
                left = 4000;
            }

            values[0] = left;
            int right = (data[7] << 8 | data[8] & 255) + values[1];
            if (right < -4000) {
                right = -4000;
            } else if (right > 4000) {
                right = 4000;
            }

            values[1] = right;
            int red = (data[9] & 255) + values[2];
            if (red < 0) {
                red = 0;
            } else if (red > 255) {
                red = 255;
            }

            values[2] = red;
            int green = (data[10] & 255) + values[3];
            if (green < 0) {
                green = 0;
            } else if (green > 255) {
                green = 255;
            }

            values[3] = green;
            int blue = (data[11] & 255) + values[4];
            if (blue < 0) {
                blue = 0;
            } else if (blue > 255) {
                blue = 255;
            }

            values[4] = blue;
            // A zero buzzer clears slot 5; any other value is added and clamped to 1..16777215,
            // the largest value bytes 13 to 15 of the request can carry.
            int buzzer = data[12] << 24 | (data[13] & 255) << 16 | (data[14] & 255) << 8 | data[15] & 255;
            if (buzzer == 0) {
                values[5] = 0;
            } else {
                int sum = buzzer + values[5];
                if (sum < 1) {
                    sum = 1;
                } else if (sum > 16777215) {
                    sum = 16777215;
                }

                values[5] = sum;
            }

            // optional fields follow, each preceded by one skipped byte
            int flags;
            int index;
            // Bit 2 of data[1] announces a turn at bytes 17-18, which also sets pulse and presence
            // bit 26; without it the optional fields start at 17.
            if ((data[1] & 4) != 0) {
                int turn = (data[17] & 255) << 8 | data[18] & 255;
                if (turn < 0) {
                    turn = 0;
                } else if (turn > 65535) {
                    turn = 65535;
                }

                values[6] = turn;
                this.pulse = turn;
                flags = 67108864;
                index = 19;
            } else {
                index = 17;
                flags = 0;
            }

            // Each optional field is preceded by one skipped byte, matching the zero separators
            // readData writes. With only the sound field present, index goes 17, 18, 19 and sound
            // is read from data[19].
            index++;
            // Bit 1 of data[1]: note, clamped to 0..88.
            if ((data[1] & 2) != 0) {
                flags |= 33554432;
                int speed = data[index++] & 255;
                if (speed < 0) {
                    speed = 0;
                } else if (speed > 88) {
                    speed = 88;
                }

                values[7] = speed;
                this.note = speed;
            }

            index++;
            // Bit 0 of data[1]: sound value, clamped to 0..127.
            if ((data[1] & 1) != 0) {
                flags |= 16777216;
                int light = data[index++] & 255;
                if (light < 0) {
                    light = 0;
                } else if (light > 127) {
                    light = 127;
                }

                values[8] = light;
                this.sound = light;
            }

            index++;
            // Bit 7 of data[2]: line-tracer value, clamped to 0..127.
            if ((data[2] & 128) != 0) {
                flags |= 8388608;
                int motion = data[index++] & 255;
                if (motion < 0) {
                    motion = 0;
                } else if (motion > 127) {
                    motion = 127;
                }

                values[9] = motion;
                this.lineTracerMode = motion;
            }

            index++;
            // Bit 6 of data[2]: gain, clamped to 1..8, so 0 becomes 1.
            if ((data[2] & 64) != 0) {
                flags |= 4194304;
                int columns = data[index++] & 255;
                if (columns < 1) {
                    columns = 1;
                } else if (columns > 8) {
                    columns = 8;
                }

                values[10] = columns;
                this.lineTracerGain = columns;
            }

            index++;
            // Bit 5 of data[2]: speed, clamped to 1..8.
            if ((data[2] & 32) != 0) {
                flags |= 2097152;
                int rows = data[index++] & 255;
                if (rows < 1) {
                    rows = 1;
                } else if (rows > 8) {
                    rows = 8;
                }

                values[11] = rows;
                this.lineTracerSpeed = rows;
            }

            index++;
            // Bit 4 of data[2]: lamp; any nonzero byte becomes 1.
            if ((data[2] & 16) != 0) {
                flags |= 1048576;
                int reverse = data[index++] & 255;
                if (reverse < 0) {
                    reverse = 0;
                } else if (reverse > 1) {
                    reverse = 1;
                }

                values[12] = reverse;
                this.lamp = reverse;
            }

            index++;
            // Bit 3 of data[2]: lockBit, the last field, read without advancing index.
            if ((data[2] & 8) != 0) {
                flags |= 524288;
                int flag = data[index] & 255;
                if (flag < 0) {
                    flag = 0;
                } else if (flag > 1) {
                    flag = 1;
                }

                values[13] = flag;
                this.lockBit = flag;
            }

            // Both sets are ORed so fields from several packets accumulate until readData and
            // encodeRequest clear their own copy.
            this.pendingFlags |= flags;
            this.changeFlags = flags | this.changeFlags;
        }
    }

    @Override
    protected void onStop() {
        this.idleTicks = 0;
    }

    @Override
    protected void onPause() {
        this.resetState();
        this.state = 0;
        this.mode = 0;
        this.stepIndex = 0;
        this.timeoutCounter = 0;
        this.angleOffset = 0;
        this.listener = null;
    }

    @Override
    protected byte[] readData() {
        byte[] frame = this.configFrame;
        int[] values = this.configValues;
        frame[0] = 0;
        frame[1] = -8;
        frame[2] = 0;
        frame[3] = 0;
        frame[4] = 0;
        int left = values[0];
        frame[5] = (byte) (left >> 8 & 255);
        frame[6] = (byte) (left & 255);
        int right = values[1];
        frame[7] = (byte) (right >> 8 & 255);
        frame[8] = (byte) (right & 255);
        frame[9] = (byte) (values[2] & 255);
        frame[10] = (byte) (values[3] & 255);
        frame[11] = (byte) (values[4] & 255);
        int buzzer = values[5];
        frame[12] = (byte) (buzzer >> 24 & 255);
        frame[13] = (byte) (buzzer >> 16 & 255);
        frame[14] = (byte) (buzzer >> 8 & 255);
        frame[15] = (byte) (buzzer & 255);
        int flags = this.pendingFlags;
        int index = 17;
        frame[16] = 0;
        // Presence bit 26 adds the 16-bit turn at bytes 17-18 and moves the next separator to 19.
        if ((67108864 & flags) != 0) {
            frame[1] |= 4;
            int turn = values[6];
            frame[17] = (byte) (turn >> 8 & 255);
            index = 19;
            frame[18] = (byte) (turn & 255);
        }

        frame[index++] = 0;
        if ((33554432 & flags) != 0) {
            frame[1] |= 2;
            frame[index++] = (byte) (values[7] & 255);
        }

        frame[index++] = 0;
        if ((16777216 & flags) != 0) {
            frame[1] |= 1;
            frame[index++] = (byte) (values[8] & 255);
        }

        frame[index++] = 0;
        if ((8388608 & flags) != 0) {
            frame[2] |= 128;
            frame[index++] = (byte) (values[9] & 255);
        }

        frame[index++] = 0;
        if ((4194304 & flags) != 0) {
            frame[2] |= 64;
            frame[index++] = (byte) (values[10] & 255);
        }

        frame[index++] = 0;
        if ((2097152 & flags) != 0) {
            frame[2] |= 32;
            frame[index++] = (byte) (values[11] & 255);
        }

        frame[index++] = 0;
        if ((1048576 & flags) != 0) {
            frame[2] |= 16;
            frame[index++] = (byte) (values[12] & 255);
        }

        frame[index++] = 0;
        if ((524288 & flags) != 0) {
            frame[2] |= 8;
            frame[index] = (byte) (values[13] & 255);
        }

        // Clearing makes each announced field appear in one echoed frame only.
        this.pendingFlags = 0;
        return frame;
    }

    @Override
    protected void onIdle() {
        int[] values = this.configValues;
        synchronized (this.lock) {
            System.arraycopy(values, 0, this.pendingConfigValues, 0, 14);
        }

        Arrays.fill(values, 0);
    }

    static {
        // Both fixed frames set byte 18 to 68, the same value the normal packet sends for gain and
        // speed 5.
        byte[] frame = new byte[20];
        frame[0] = 112;
        frame[18] = 68;
        IDLE_FRAME = frame;
        frame = new byte[20];
        frame[0] = -80;
        frame[18] = 68;
        HEADER_FRAME = frame;
    }
}
