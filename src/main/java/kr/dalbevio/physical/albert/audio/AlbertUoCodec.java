/*
 * Converts between a host packet layout and a 20-byte robot frame, and plays received audio.
 * writeRaw parses a host packet into params, which holds 480 samples plus 19 settings, and marks
 * the changes in three masks. readData echoes params back in the same layout. onIdle publishes
 * params to sharedParams under the lock, resamples any new samples into the AudioTrack, then
 * zeroes params. encodeRequest builds each outgoing robot frame from that snapshot and the latest
 * settings. wrapData parses an incoming robot frame into a 51-byte packet that reports most values
 * only when they change, raising a flag for each.
 */
package kr.dalbevio.physical.albert.audio;

import android.media.AudioTrack;

import java.util.Arrays;

import kr.dalbevio.physical.util.ToggleState;
import org.sytenia.android.bluetooth2.DeviceProtocol;
import org.sytenia.android.bluetooth2.ValueListener;
import org.sytenia.android.compat.AudioUtils;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareManager;

final class AlbertUoCodec extends DeviceProtocol {
    /**
     * Taken from the hardware item's icon drawable. encodeRequest reads the two LED colors from it
     * whenever HardwareManager reports ready.
     */
    private final FaceLedMatrix sensors;
    /**
     * Filled by writeRaw. Slots 0–479 are samples, 480 volume, 481 level, 482–483 left and right
     * outputs, 484–489 two RGB colors and 490 step. Slots 491–498 are target, speed, effect,
     * width, height, enabled, reverse and gain.
     */
    private final int[] params;
    /**
     * onIdle copies params here under the lock. encodeRequest copies it again into encodeParams so
     * its values cannot change partway through building a frame.
     */
    private final int[] sharedParams;
    private final int[] encodeParams;
    /**
     * Reused output of wrapData. Every call returns this same array, so any byte a call does not
     * rewrite keeps its earlier value.
     */
    private final byte[] controlPacket;
    /**
     * Reused output of readData. The largest layout reaches index 1003 of its 1008 bytes.
     */
    private final byte[] statusPacket;
    private AudioTrack audioTrack;
    /**
     * sendValue sets this to 2. encodeRequest then sends one frame with header 0xF0 and clears it.
     */
    private int pendingCommand;
    /**
     * writeRaw sets the same change bits in all three masks, and each mask has its own consumer.
     * readData clears outChanges, onIdle clears synthChanges only when samples arrived, and
     * encodeRequest clears changeFlags. Bit 0x40000000 marks new samples; bits 0x400000 down to
     * 0x10000 mark target, speed, effect, size, enabled, reverse and gain.
     */
    private int outChanges;
    private int synthChanges;
    private int changeFlags;
    private int targetValue;
    private int speed;
    private int effect;
    private int width;
    private int height;
    private int enabled;
    private int reverse;
    private int gainLevel;
    private boolean streaming;
    /**
     * Ring buffers of the last ten scaled axis readings. The running sums in sumX, sumY and sumZ
     * let each average be taken without a loop.
     */
    private final int[] recentX;
    private final int[] recentY;
    private final int[] recentZ;
    private int sumX;
    private int sumY;
    private int sumZ;
    private int historyIndex;
    private int historyCount;
    /**
     * Counter from 1 to 255 sent in request byte 5. It advances on each new target value.
     */
    private int sequence;
    private int currentValue;
    private int previousValue;
    /**
     * Tracks reporting of the robot's command byte after a target is sent. 0 is idle, 1 waits for
     * a response, 2 reports changes, and -1 means a one-off zero report is pending.
     */
    private int valueState;
    private int lastCommand;
    private int stableCount;
    /**
     * Bit 0x80 is ORed into the effect byte. It flips on each new nonzero effect, so sending the
     * same effect twice still gives a different byte.
     */
    private byte toggleBit;
    /**
     * Uses the same 0/1/2 scheme as valueState, applied to the phase byte after an effect is sent.
     */
    private int phaseState;
    private int lastPhase;
    private int phaseCount;
    /**
     * Sentinels mean nothing has been reported yet: -1 for mode, bits and band, -2 for card and -4
     * for direction. The first report after a sentinel writes the value but does not raise its
     * flag in byte 4, except for the card.
     */
    private int lastMode;
    private int lastCode;
    private int lastBits;
    private int lastBand;
    private int lastDirection;
    private boolean lastFlagA;
    private boolean lastFlagB;
    private boolean lastFlagC;
    /**
     * Grid cell of the last card that mapped into the width × height grid. Stays -1 until one
     * does.
     */
    private int cellX;
    private int cellY;
    private final ToggleState toggle;
    /**
     * Guards both copies between params and sharedParams, made in onIdle and in encodeRequest.
     */
    private final Object lock;
    /**
     * wrapData sets this to 0, 1 or 2 from the battery voltage, and getFrameLength returns it. It
     * starts at 2.
     */
    private int band;
    /**
     * 882 samples (the char literal 0x372). onIdle writes one resampled block of this size to the
     * AudioTrack per pass.
     */
    private short[] waveform;

    AlbertUoCodec(final HardwareItem item) {
        super();
        this.params = new int[499];
        this.sharedParams = new int[499];
        this.encodeParams = new int[499];
        this.controlPacket = new byte[51];
        this.statusPacket = new byte[1008];
        this.gainLevel = 2;
        this.recentX = new int[10];
        this.recentY = new int[10];
        this.recentZ = new int[10];
        this.sumX = 0;
        this.sumY = 0;
        this.sumZ = 0;
        this.historyIndex = 0;
        this.historyCount = 0;
        this.sequence = 0;
        this.currentValue = 0;
        this.previousValue = -1;
        this.valueState = 0;
        this.lastCommand = 0;
        this.stableCount = 0;
        this.toggleBit = 0;
        this.phaseState = 0;
        this.lastPhase = 0;
        this.phaseCount = 0;
        this.lastMode = -1;
        this.lastCode = -2;
        this.lastBits = -1;
        this.lastBand = -1;
        this.lastDirection = -4;
        this.lastFlagA = false;
        this.lastFlagB = false;
        this.lastFlagC = false;
        this.cellX = -1;
        this.cellY = -1;
        this.toggle = new ToggleState();
        this.lock = new Object();
        this.band = 2;
        this.waveform = new short['\u0372'];
        // The cast throws ClassCastException if the item's drawable is not a FaceLedMatrix.
        this.sensors = (FaceLedMatrix)item.getIconDrawable();
    }

    // Maps the battery voltage to a percentage
    private byte toBatteryPercent(final float voltage) {
        // The curve is piecewise linear: 3.55–4.25 V maps to 90–100, 3.5–3.55 V to 10–90, and
        // 2.44–3.5 V to 0–10. For example, 3.0 V gives 10 × 0.56 / 1.06 ≈ 5.3, which is truncated
        // to 5.
        if (voltage >= 4.25f) {
            return 100;
        }
        if (voltage >= 3.55f) {
            return (byte)(90.0f + 10.0f * (voltage - 3.55f) / 0.70000005f);
        }
        if (voltage >= 3.5f) {
            return (byte)(10.0f + 80.0f * (voltage - 3.5f) / 0.049999952f);
        }
        if (voltage >= 2.44f) {
            return (byte)(10.0f * (voltage - 2.44f) / 1.06f);
        }
        return 0;
    }

    // Returns the card id, -1 for an invalid id, or -2 when no card is present
    private int decodeCardId(final byte high, final byte middle, final byte low) {
        // A card is read only when bit 0x40 of high is set and bit 0x20 is clear. The 18-bit id is
        // the low two bits of high, then middle, then low. Ids below 65536 are returned;
        // 65536–262127 and 262140–262143 give -1; 262128–262139 fall through to -2. Example: 0x40,
        // 0x01, 0x2C gives 300, while 0x41, 0x02, 0x03 gives 66051 and so -1.
        if ((high & 0x40) != 0x0 && (high & 0x20) == 0x0) {
            final int id = (high & 0x3) << 16 | (middle & 0xFF) << 8 | (low & 0xFF);
            if (id < 65536) {
                return id;
            }
            if (id < 262128) {
                return -1;
            }
            if (id > 262139 && id < 262144) {
                return -1;
            }
        }
        return -2;
    }

    /**
     * Keeps the parameter arrays, sequence, toggleBit, axis history, band and pendingCommand.
     * onPause clears pendingCommand itself.
     */
    private void resetState() {
        this.outChanges = 0;
        this.synthChanges = 0;
        this.changeFlags = 0;
        this.targetValue = 0;
        this.speed = 0;
        this.effect = 0;
        this.width = 0;
        this.height = 0;
        this.enabled = 0;
        this.reverse = 0;
        this.gainLevel = 2;
        this.currentValue = 0;
        this.previousValue = -1;
        this.valueState = 0;
        this.lastCommand = 0;
        this.stableCount = 0;
        this.phaseState = 0;
        this.lastPhase = 0;
        this.phaseCount = 0;
        this.lastMode = -1;
        this.lastCode = -2;
        this.lastBits = -1;
        this.lastBand = -1;
        this.lastDirection = -4;
        this.lastFlagA = false;
        this.lastFlagB = false;
        this.lastFlagC = false;
        this.cellX = -1;
        this.cellY = -1;
        this.streaming = false;
        this.toggle.reset();
    }

    @Override
    protected int getFrameLength() {
        // Returns the battery band that wrapData last computed, so the result is 0, 1 or 2.
        return this.band;
    }

    @Override
    protected int encodeRequest(final byte[] dest, final byte[] input) {
        // Copied under the lock so onIdle cannot replace the snapshot while it is being read.
        synchronized (this.lock) {
            System.arraycopy(this.sharedParams, 0, this.encodeParams, 0, 499);
        }
        int header = 16;
        // A normal frame gets header nibble 0x1. A pending command 2 sends 0xF0 once and is then
        // cleared.
        switch (this.pendingCommand) {
            default: {
                header = 16;
                break;
            }
            case 2: {
                header = -16;
                this.pendingCommand = 0;
                break;
            }
        }
        final int[] encodeParams = this.encodeParams;
        dest[0] = (byte)(header & 0xF0);
        // The target value that writeRaw last set is what gets sent. currentValue keeps it for the
        // sequence logic below.
        this.currentValue = this.targetValue;
        float leftOutput;
        // Outputs in -1000..1000 are scaled by 0.826 and rounded half away from zero before
        // truncation, then sent big-endian. For example, 1000 becomes 826.5 and then 826, and
        // -1000 becomes -826.
        if (encodeParams[482] < 0) {
            leftOutput = encodeParams[482] * 0.826f - 0.5f;
        }
        else {
            leftOutput = encodeParams[482] * 0.826f + 0.5f;
        }
        dest[1] = (byte)((int)leftOutput >> 8 & 0xFF);
        dest[2] = (byte)((int)leftOutput & 0xFF);
        float rightOutput;
        if (encodeParams[483] < 0) {
            rightOutput = encodeParams[483] * 0.826f - 0.5f;
        }
        else {
            rightOutput = encodeParams[483] * 0.826f + 0.5f;
        }
        dest[3] = (byte)((int)rightOutput >> 8 & 0xFF);
        dest[4] = (byte)((int)rightOutput & 0xFF);
        // Only a new target reaches this block, and repeated zeros (current and previous both 0)
        // do not advance the sequence. After 255 the sequence wraps to 1. A positive target arms
        // valueState 1 so wrapData waits for the robot's response. A zero while valueState is
        // nonzero sets -1 so wrapData reports one zero.
        if ((this.changeFlags & 0x400000) != 0x0) {
            if (this.currentValue != 0 || this.previousValue != 0) {
                this.sequence = this.sequence % 255 + 1;
            }
            this.stableCount = 0;
            if (this.currentValue > 0) {
                this.valueState = 1;
            }
            else if (this.valueState != 0) {
                this.valueState = -1;
            }
            this.previousValue = this.currentValue;
        }
        dest[5] = (byte)(this.sequence & 0xFF);
        dest[6] = (byte)(this.currentValue >> 8 & 0xFF);
        dest[7] = (byte)(this.currentValue & 0xFF);
        // Bit 4 is enabled, bit 5 is reverse, and the low nibble is gain. For example, enabled 1,
        // reverse 0 and gain 2 give 0x12.
        dest[8] = (byte)((this.enabled << 4 & 0x10) | (this.reverse << 5 & 0x20) | (this.gainLevel & 0xF));
        // When HardwareManager is ready, the two LED colors come from matrix pixels 0 and 1.
        // Otherwise they come from params 484–489.
        if (HardwareManager.isReady()) {
            final int[] pixelColors = this.sensors.getPixelColors(0);
            dest[9] = (byte)(pixelColors[0] & 0xFF);
            dest[10] = (byte)(pixelColors[1] & 0xFF);
            dest[11] = (byte)(pixelColors[2] & 0xFF);
            final int[] pixelColors2 = this.sensors.getPixelColors(1);
            dest[12] = (byte)(pixelColors2[0] & 0xFF);
            dest[13] = (byte)(pixelColors2[1] & 0xFF);
            dest[14] = (byte)(pixelColors2[2] & 0xFF);
        }
        else {
            dest[9] = (byte)(encodeParams[484] & 0xFF);
            dest[10] = (byte)(encodeParams[485] & 0xFF);
            dest[11] = (byte)(encodeParams[486] & 0xFF);
            dest[12] = (byte)(encodeParams[487] & 0xFF);
            dest[13] = (byte)(encodeParams[488] & 0xFF);
            dest[14] = (byte)(encodeParams[489] & 0xFF);
        }
        dest[15] = (byte)(this.speed & 0xFF);
        // Maps effect numbers to wire codes, and any unmapped value sends 0. Effect 102 maps to
        // 17; writeRaw caps effect at 127, so 102 can arrive.
        int effectCode = 0;
        switch (this.effect) {
            default: {
                effectCode = 0;
                break;
            }
            case 0: {
                effectCode = 0;
                break;
            }
            case 1: {
                effectCode = 1;
                break;
            }
            case 2: {
                effectCode = 16;
                break;
            }
            case 102: {
                effectCode = 17;
                break;
            }
            case 3: {
                effectCode = 32;
                break;
            }
            case 4: {
                effectCode = 48;
                break;
            }
            case 5: {
                effectCode = 64;
                break;
            }
            case 6: {
                effectCode = 65;
                break;
            }
            case 7: {
                effectCode = 66;
                break;
            }
        }
        // Only a new effect from writeRaw restarts phase tracking. A nonzero code arms phaseState
        // 1 for wrapData.
        if ((this.changeFlags & 0x100000) != 0x0) {
            this.phaseCount = 0;
            if (effectCode > 0) {
                // Flip the top bit so the robot sees a new effect request
                this.toggleBit ^= (byte)0x80;
                this.phaseState = 1;
            }
            else {
                this.phaseState = 0;
            }
        }
        dest[16] = (byte)((effectCode | this.toggleBit) & 0xFF);
        // Step is sent as a 24-bit big-endian value. writeRaw limits it to 0..16777215 so it fits.
        dest[17] = (byte)(encodeParams[490] >> 16 & 0xFF);
        dest[18] = (byte)(encodeParams[490] >> 8 & 0xFF);
        dest[19] = (byte)(encodeParams[490] & 0xFF);
        // Clearing the flags here means each change drives the sequence and toggle logic in at
        // most one frame. The frame is always 20 bytes.
        this.changeFlags = 0;
        return 20;
    }

    @Override
    protected void sendValue(final int command, final int index, final float value, final Object payload, final ValueListener valueListener) {
        // Only command 2 is acted on, and all other arguments are ignored.
        switch (command) {
            default: {
                break;
            }
            case 2: {
                this.pendingCommand = 2;
                break;
            }
        }
    }

    @Override
    protected byte[] wrapData(final byte[] data) {
        final byte[] controlPacket = this.controlPacket;
        // These are the fixed header bytes. Byte 4 starts at 0 and collects the change flags
        // below, and byte 44 collects the toggle flags.
        controlPacket[0] = 1;
        controlPacket[1] = -128;
        controlPacket[2] = 0;
        controlPacket[3] = -1;
        controlPacket[4] = 0;
        controlPacket[44] = 0;
        controlPacket[45] = 0;
        controlPacket[46] = 0;
        controlPacket[47] = 0;
        // Only a robot frame of at least 20 bytes with header nibble 0x1 is parsed. Anything else
        // returns the packet with only the header and flag bytes reset; the rest stays as the
        // previous call left it.
        if (data != null && data.length >= 20 && (data[0] & 0xF0) == 0x10) {
            controlPacket[5] = data[16];
            controlPacket[6] = data[1];
            controlPacket[7] = data[2];
            // Moving average over the last ten samples of each axis
            if (this.historyCount < 10) {
                ++this.historyCount;
            }
            else {
                // Once ten samples are held, the slot about to be overwritten is first subtracted
                // from the sums. historyIndex wraps only here, after reaching 10 on the tenth
                // sample.
                this.historyIndex %= 10;
                this.sumX -= this.recentX[this.historyIndex];
                this.sumY -= this.recentY[this.historyIndex];
                this.sumZ -= this.recentZ[this.historyIndex];
            }
            // The signed byte is scaled by 64: 40 becomes 2560 and -128 becomes -8192.
            this.recentX[this.historyIndex] = data[8] << 6;
            this.sumX += this.recentX[this.historyIndex];
            this.recentY[this.historyIndex] = data[9] << 6;
            this.sumY += this.recentY[this.historyIndex];
            this.recentZ[this.historyIndex] = data[10] << 6;
            this.sumZ += this.recentZ[this.historyIndex];
            ++this.historyIndex;
            // Divides by the number of samples held so far, so the first averages use fewer than
            // ten.
            final float count = this.historyCount;
            final int averageX = Math.round(this.sumX / count);
            controlPacket[8] = (byte)(averageX >> 8 & 0xFF);
            controlPacket[9] = (byte)(averageX & 0xFF);
            final int averageY = Math.round(this.sumY / count);
            controlPacket[10] = (byte)(averageY >> 8 & 0xFF);
            controlPacket[11] = (byte)(averageY & 0xFF);
            final int averageZ = Math.round(this.sumZ / count);
            controlPacket[12] = (byte)(averageZ >> 8 & 0xFF);
            // This yields the same low byte as averageZ & 0xFF.
            controlPacket[13] = (byte)((averageZ << 16) >> 16 & 0xFF);
            int direction;
            // Direction is ±1 when X is beyond ±2048 and ±2 when Y is; in both cases Z must be
            // below 2048 and the other axis within ±1024. It is +3 when Z is above 3072 with X and
            // Y within ±2048, and -3 when Z is below -3072 with X and Y within ±1024; otherwise 0.
            // Example: X 2560, Y 0, Z 500 gives 1.
            if (averageZ < 2048 && averageX > 2048 && averageY > -1024 && averageY < 1024) {
                direction = 1;
            }
            else if (averageZ < 2048 && averageX < -2048 && averageY > -1024 && averageY < 1024) {
                direction = -1;
            }
            else if (averageZ < 2048 && averageY > 2048 && averageX > -1024 && averageX < 1024) {
                direction = 2;
            }
            else if (averageZ < 2048 && averageY < -2048 && averageX > -1024 && averageX < 1024) {
                direction = -2;
            }
            else if (averageZ > 3072 && averageX > -2048 && averageX < 2048 && averageY > -2048 && averageY < 2048) {
                direction = 3;
            }
            else if (averageZ < -3072 && averageX > -1024 && averageX < 1024 && averageY > -1024 && averageY < 1024) {
                direction = -3;
            }
            else {
                direction = 0;
            }
            controlPacket[22] = data[3];
            controlPacket[23] = data[4];
            // The signed data[15] is halved and offset by 24: 10 gives 29 and -10 gives 19.
            controlPacket[24] = (byte)(24.0f + data[15] / 2.0f);
            // The raw byte 0..255 maps to 2.00..4.55 V; for example, 150 gives 3.5 V.
            final float voltage = ((data[17] & 0xFF) + 200.0f) / 100.0f;
            controlPacket[25] = this.toBatteryPercent(voltage);
            // Each changed value follows a zero separator byte
            int offset = 26;
            controlPacket[26] = 0;
            final int mode = data[5] & 0xFF;
            final int modeOffset = offset + 1;
            // Mode is written only when it differs from lastMode, and its flag 0x80 is not raised
            // on the first report.
            if (mode != this.lastMode) {
                offset = modeOffset + 1;
                controlPacket[modeOffset] = (byte)(mode & 0xFF);
                if (this.lastMode != -1) {
                    controlPacket[4] |= 0x80;
                }
                this.lastMode = mode;
            }
            else {
                offset = modeOffset;
            }
            // The toggle is told each frame whether mode equals 1. Its click results are read at
            // the end of this method.
            this.toggle.update(mode == 1);
            controlPacket[offset++] = 0;
            // A missing card (-2) is replaced by the last card id, or by -1 if none has been seen,
            // and nothing is written. The cell mapping below then keeps using the last card. A new
            // id, including -1, is written as four big-endian bytes with flag 0x40.
            int cardId = this.decodeCardId(data[12], data[13], data[14]);
            if (cardId == -2) {
                if (this.lastCode == -2) {
                    cardId = -1;
                }
                else {
                    cardId = this.lastCode;
                }
            }
            else if (cardId != this.lastCode) {
                controlPacket[offset++] = (byte)(cardId >> 24 & 0xFF);
                controlPacket[offset++] = (byte)(cardId >> 16 & 0xFF);
                controlPacket[offset++] = (byte)(cardId >> 8 & 0xFF);
                controlPacket[offset++] = (byte)(cardId & 0xFF);
                controlPacket[4] |= 0x40;
                this.lastCode = cardId;
            }
            controlPacket[offset++] = 0;
            // Bytes 6 and 7 form a 16-bit big-endian value. It is reported when it changes, with
            // flag 0x20 after the first report.
            final int bitsHigh = data[6] << 8 & 0xFF00;
            final int bits = bitsHigh | (data[7] & 0xFF);
            if (bits != this.lastBits) {
                controlPacket[offset++] = (byte)(bits >> 8 & 0xFF);
                controlPacket[offset++] = (byte)(bits & 0xFF);
                if (this.lastBits != -1) {
                    controlPacket[4] |= 0x20;
                }
                this.lastBits = bits;
            }
            controlPacket[offset++] = 0;
            // In state 1, valueState moves to 2 when the robot sends a nonzero command or after
            // more than five zero frames. In state 2 the command is written with flag 0x10 when it
            // changes or after that timeout, and a zero command ends the cycle. Example: if the
            // robot answers 0 six times, the sixth frame raises stableCount to 6 and a 0 is
            // reported.
            final int command = data[11] & 0xFF;
            if (this.valueState == 1) {
                if (command != 0) {
                    this.valueState = 2;
                }
                else if (++this.stableCount > 5) {
                    this.valueState = 2;
                }
            }
            if (this.valueState == 2 && (command != this.lastCommand || this.stableCount > 5)) {
                this.lastCommand = command;
                controlPacket[offset++] = (byte)(command & 0xFF);
                controlPacket[4] |= 0x10;
                if (command == 0) {
                    this.valueState = 0;
                    this.stableCount = 0;
                }
            }
            // A zero target sets state -1, which writes a zero command with flag 0x10 immediately,
            // without the wait.
            if (this.valueState == -1) {
                this.lastCommand = command;
                controlPacket[offset] = 0;
                controlPacket[4] |= 0x10;
                this.valueState = 0;
                this.stableCount = 0;
                offset++;
            }
            controlPacket[offset++] = 0;
            // Any nonzero phase byte counts as 1. Phase uses the same wait-then-report scheme as
            // the command, through phaseState and phaseCount, with flag 0x08.
            byte phase = data[18];
            if (phase != 0) {
                phase = 1;
            }
            if (this.phaseState == 1) {
                if (phase == 0) {
                    if (++this.phaseCount > 5) {
                        this.phaseState = 2;
                    }
                }
                else {
                    this.phaseState = 2;
                }
            }
            if (this.phaseState == 2 && (phase != this.lastPhase || this.phaseCount > 5)) {
                this.lastPhase = phase;
                controlPacket[offset++] = (byte)(phase & 0xFF);
                controlPacket[4] |= 0x8;
                if (this.lastPhase == 0) {
                    this.phaseState = 0;
                    this.phaseCount = 0;
                }
            }
            final int width = this.width;
            final int height = this.height;
            // Card ids are numbered row by row starting from the bottom row
            if (width > 0 && height > 0 && cardId > 0 && cardId <= 40000) {
                int cellX = (cardId - 1) % width;
                int cellY = (cardId - 1) / width;
                cellY = height - cellY - 1;
                if (cellX >= 0 && cellX < width) {
                    this.cellX = cellX;
                }
                if (cellY >= 0 && cellY < height) {
                    this.cellY = cellY;
                }
            }
            // Both cell coordinates are written every frame as big-endian 32-bit values, and are
            // -1 until a card maps.
            controlPacket[14] = (byte)(this.cellX >> 24 & 0xFF);
            controlPacket[15] = (byte)(this.cellX >> 16 & 0xFF);
            controlPacket[16] = (byte)(this.cellX >> 8 & 0xFF);
            controlPacket[17] = (byte)(this.cellX & 0xFF);
            controlPacket[18] = (byte)(this.cellY >> 24 & 0xFF);
            controlPacket[19] = (byte)(this.cellY >> 16 & 0xFF);
            controlPacket[20] = (byte)(this.cellY >> 8 & 0xFF);
            controlPacket[21] = (byte)(this.cellY & 0xFF);
            // The band uses the battery curve's boundaries: up to 3.5 V is band 0, up to 3.55 V is
            // band 1, and higher is 2. A changed band is reported with flag 0x04 and also becomes
            // the frame length.
            if (voltage <= 3.5f) {
                this.band = 0;
            }
            else if (voltage <= 3.55f) {
                this.band = 1;
            }
            else {
                this.band = 2;
            }
            controlPacket[offset++] = 0;
            if (this.band != this.lastBand) {
                controlPacket[offset++] = (byte)(this.band & 0xFF);
                if (this.lastBand != -1) {
                    controlPacket[4] |= 0x4;
                }
                this.lastBand = this.band;
            }
            controlPacket[offset++] = 0;
            // Direction is written last, without advancing offset, and gets flag 0x02 after its
            // first report.
            if (direction != this.lastDirection) {
                controlPacket[offset] = (byte)(direction & 0xFF);
                if (this.lastDirection != -4) {
                    controlPacket[4] |= 0x2;
                }
                this.lastDirection = direction;
            }
            // Bytes 48–50 are zeroed every frame. Click, double-click and long-press set bits
            // 0x80, 0x40 and 0x20 of byte 44, but only on the frame where each turns true.
            controlPacket[48] = 0;
            final boolean clicked = this.toggle.isClicked();
            if (clicked != this.lastFlagA) {
                if (clicked) {
                    controlPacket[44] |= (byte)128;
                }
                this.lastFlagA = clicked;
            }
            controlPacket[49] = 0;
            final boolean doubleClicked = this.toggle.isDoubleClicked();
            if (doubleClicked != this.lastFlagB) {
                if (doubleClicked) {
                    controlPacket[44] |= 64;
                }
                this.lastFlagB = doubleClicked;
            }
            controlPacket[50] = 0;
            final boolean longPressed = this.toggle.isLongPressed();
            if (longPressed != this.lastFlagC) {
                if (longPressed) {
                    controlPacket[44] |= 32;
                }
                this.lastFlagC = longPressed;
            }
        }
        return controlPacket;
    }

    @Override
    protected void onStart() {
        this.resetState();
    }

    @Override
    protected void writeRaw(final byte[] data) {
        // A null array is ignored. A shorter array than the layout its flag bits call for throws
        // ArrayIndexOutOfBoundsException.
        if (data == null) {
            return;
        }
        // Every field is added to what params already holds and then clamped, so writes between
        // two onIdle passes add up. Example: two writes of volume byte pair 150 before an idle
        // give params[480] 50 + 50 = 100.
        final int[] params = this.params;
        int offset = 5;
        int changes;
        // Bit 0x40 of byte 1 means 480 big-endian signed 16-bit samples follow from byte 5. Each
        // is clamped to the 16-bit range after adding.
        if ((data[1] & 0x40) != 0x0) {
            changes = 1073741824;
            for (int i = 0; i < 480; ++i) {
                int sample = (data[offset] << 8 | (data[offset + 1] & 0xFF)) + params[i];
                offset += 2;
                if (sample < -32768) {
                    sample = -32768;
                }
                else if (sample > 32767) {
                    sample = 32767;
                }
                params[i] = sample;
            }
        }
        else {
            changes = 0;
        }
        // Volume travels with a +100 offset, so wire values 0..300 stand for -100..200 after
        // clamping. readData adds the 100 back.
        final int volume = (((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF)) - 100 + params[480];
        offset += 2;
        if (volume < -100) {
            params[480] = -100;
        }
        else if (volume > 200) {
            params[480] = 200;
        }
        else {
            params[480] = volume;
        }
        final int level = (data[offset] & 0xFF) + params[481];
        offset++;
        if (level < 0) {
            params[481] = 0;
        }
        else if (level > 100) {
            params[481] = 100;
        }
        else {
            params[481] = level;
        }
        // A signed 16-bit value, clamped to ±1000.
        final int leftOutput = ((data[offset] << 8) | (data[offset + 1] & 0xFF)) + params[482];
        offset += 2;
        if (leftOutput < -1000) {
            params[482] = -1000;
        }
        else if (leftOutput > 1000) {
            params[482] = 1000;
        }
        else {
            params[482] = leftOutput;
        }
        final int rightOutput = ((data[offset] << 8) | (data[offset + 1] & 0xFF)) + params[483];
        offset += 2;
        if (rightOutput < -1000) {
            params[483] = -1000;
        }
        else if (rightOutput > 1000) {
            params[483] = 1000;
        }
        else {
            params[483] = rightOutput;
        }
        // Six color channels, each held to 0..255, go into params 484–489.
        int color = (data[offset++] & 0xFF) + params[484];
        if (color < 0) {
            params[484] = 0;
        }
        else if (color > 255) {
            params[484] = 255;
        }
        else {
            params[484] = color;
        }
        color = (data[offset++] & 0xFF) + params[485];
        if (color < 0) {
            params[485] = 0;
        }
        else if (color > 255) {
            params[485] = 255;
        }
        else {
            params[485] = color;
        }
        color = (data[offset++] & 0xFF) + params[486];
        if (color < 0) {
            params[486] = 0;
        }
        else if (color > 255) {
            params[486] = 255;
        }
        else {
            params[486] = color;
        }
        color = (data[offset++] & 0xFF) + params[487];
        if (color < 0) {
            params[487] = 0;
        }
        else if (color > 255) {
            params[487] = 255;
        }
        else {
            params[487] = color;
        }
        color = (data[offset++] & 0xFF) + params[488];
        if (color < 0) {
            params[488] = 0;
        }
        else if (color > 255) {
            params[488] = 255;
        }
        else {
            params[488] = color;
        }
        color = (data[offset++] & 0xFF) + params[489];
        if (color < 0) {
            params[489] = 0;
        }
        else if (color > 255) {
            params[489] = 255;
        }
        else {
            params[489] = color;
        }
        // A signed 32-bit step. Zero resets params[490] to 0; any other value is added and held to
        // 1..16777215 so it fits the 24-bit request field.
        final int step = (data[offset] << 24) | ((data[offset + 1] & 0xFF) << 16) | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
        offset += 4;
        if (step == 0) {
            params[490] = 0;
        }
        else {
            final int total = step + params[490];
            if (total < 1) {
                params[490] = 1;
            }
            else if (total > 16777215) {
                params[490] = 16777215;
            }
            else {
                params[490] = total;
            }
        }
        // Each optional field follows a separator byte
        offset++;
        // Bits 0x40 down to 0x01 of byte 2 gate target, speed, effect, size, enabled, reverse and
        // gain, in that order. Each sets its change bit and updates the field that encodeRequest
        // sends.
        if ((data[2] & 0x40) != 0x0) {
            changes |= 0x400000;
            // Read as unsigned 16-bit, so it always falls within 0..65535.
            final int target = (data[offset] & 0xFF) << 8 | (data[offset + 1] & 0xFF);
            offset += 2;
            if (target < 0) {
                params[491] = 0;
            }
            else if (target > 65535) {
                params[491] = 65535;
            }
            else {
                params[491] = target;
            }
            this.targetValue = params[491];
        }
        offset++;
        if ((data[2] & 0x20) != 0x0) {
            changes |= 0x200000;
            final int speed = data[offset++] & 0xFF;
            if (speed < 0) {
                params[492] = 0;
            }
            else if (speed > 88) {
                params[492] = 88;
            }
            else {
                params[492] = speed;
            }
            this.speed = params[492];
        }
        offset++;
        if ((data[2] & 0x10) != 0x0) {
            changes |= 0x100000;
            final int effect = data[offset++] & 0xFF;
            if (effect < 0) {
                params[493] = 0;
            }
            else if (effect > 127) {
                params[493] = 127;
            }
            else {
                params[493] = effect;
            }
            this.effect = params[493];
        }
        offset++;
        if ((data[2] & 0x8) != 0x0) {
            changes |= 0x80000;
            final int width = data[offset] << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | (data[offset + 3] & 0xFF);
            offset += 4;
            if (width < 0) {
                params[494] = 0;
            }
            else if (width > 2147480000) {
                params[494] = 2147480000;
            }
            else {
                params[494] = width;
            }
            final int height = data[offset] << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | (data[offset + 3] & 0xFF);
            offset += 4;
            if (height < 0) {
                params[495] = 0;
            }
            else if (height > 2147480000) {
                params[495] = 2147480000;
            }
            else {
                params[495] = height;
            }
            // Width and height reach the card-cell mapping only when both are positive; otherwise
            // the earlier grid stays.
            if (params[494] > 0 && params[495] > 0) {
                this.width = params[494];
                this.height = params[495];
            }
        }
        offset++;
        if ((data[2] & 0x4) != 0x0) {
            changes |= 0x40000;
            final int enabled = data[offset++] & 0xFF;
            if (enabled < 0) {
                params[496] = 0;
            }
            else if (enabled > 1) {
                params[496] = 1;
            }
            else {
                params[496] = enabled;
            }
            this.enabled = params[496];
        }
        offset++;
        if ((data[2] & 0x2) != 0x0) {
            changes |= 0x20000;
            final int reverse = data[offset++] & 0xFF;
            if (reverse < 0) {
                params[497] = 0;
            }
            else if (reverse > 1) {
                params[497] = 1;
            }
            else {
                params[497] = reverse;
            }
            this.reverse = params[497];
        }
        offset++;
        if ((data[2] & 0x1) != 0x0) {
            changes |= 0x10000;
            final int gain = data[offset] & 0xFF;
            if (gain < 0) {
                params[498] = 0;
            }
            else if (gain > 15) {
                params[498] = 15;
            }
            else {
                params[498] = gain;
            }
            this.gainLevel = params[498];
        }
        // All three masks receive the same bits, so readData, onIdle and encodeRequest each see
        // every change.
        this.outChanges |= changes;
        this.synthChanges |= changes;
        this.changeFlags |= changes;
    }

    @Override
    protected void onStop() {
    }

    @Override
    protected void onPause() {
        this.resetState();
        // Also drops a pending command 2 so it is not sent after the pause.
        this.pendingCommand = 0;
    }

    @Override
    protected byte[] readData() {
        final byte[] statusPacket = this.statusPacket;
        final int[] params = this.params;
        // In this header, byte 2 collects the optional-field bits in the same positions that
        // writeRaw reads from data[2].
        statusPacket[0] = 0;
        statusPacket[1] = -65;
        statusPacket[2] = -128;
        statusPacket[3] = 0;
        statusPacket[4] = 0;
        final int changes = this.outChanges;
        int offset = 5;
        // Samples are echoed only when new ones arrived since the last readData. The fixed fields
        // always follow, with volume's +100 offset restored.
        if ((changes & 0x40000000) != 0x0) {
            statusPacket[1] |= 0x40;
            for (int i = 0; i < 480; ++i) {
                final int sample = params[i];
                statusPacket[offset++] = (byte)(sample >> 8 & 0xFF);
                statusPacket[offset++] = (byte)(sample & 0xFF);
            }
        }
        final int volume = params[480] + 100;
        statusPacket[offset++] = (byte)(volume >> 8 & 0xFF);
        statusPacket[offset++] = (byte)(volume & 0xFF);
        statusPacket[offset++] = (byte)(params[481] & 0xFF);
        final int leftOutput = params[482];
        statusPacket[offset++] = (byte)(leftOutput >> 8 & 0xFF);
        statusPacket[offset++] = (byte)(leftOutput & 0xFF);
        final int rightOutput = params[483];
        statusPacket[offset++] = (byte)(rightOutput >> 8 & 0xFF);
        statusPacket[offset++] = (byte)(rightOutput & 0xFF);
        statusPacket[offset++] = (byte)(params[484] & 0xFF);
        statusPacket[offset++] = (byte)(params[485] & 0xFF);
        statusPacket[offset++] = (byte)(params[486] & 0xFF);
        statusPacket[offset++] = (byte)(params[487] & 0xFF);
        statusPacket[offset++] = (byte)(params[488] & 0xFF);
        statusPacket[offset++] = (byte)(params[489] & 0xFF);
        final int step = params[490];
        statusPacket[offset++] = (byte)(step >> 24 & 0xFF);
        statusPacket[offset++] = (byte)(step >> 16 & 0xFF);
        statusPacket[offset++] = (byte)(step >> 8 & 0xFF);
        statusPacket[offset++] = (byte)(step & 0xFF);
        // A separator byte comes before each optional field whether or not the field is present,
        // matching the layout writeRaw parses.
        statusPacket[offset++] = 0;
        if ((changes & 0x400000) != 0x0) {
            statusPacket[2] |= 0x40;
            final int target = params[491];
            statusPacket[offset++] = (byte)(target >> 8 & 0xFF);
            statusPacket[offset++] = (byte)(target & 0xFF);
        }
        statusPacket[offset++] = 0;
        if ((changes & 0x200000) != 0x0) {
            statusPacket[2] |= 0x20;
            statusPacket[offset++] = (byte)(params[492] & 0xFF);
        }
        statusPacket[offset++] = 0;
        if ((changes & 0x100000) != 0x0) {
            statusPacket[2] |= 0x10;
            statusPacket[offset++] = (byte)(params[493] & 0xFF);
        }
        statusPacket[offset++] = 0;
        if ((changes & 0x80000) != 0x0) {
            statusPacket[2] |= 0x8;
            final int width = params[494];
            statusPacket[offset++] = (byte)(width >> 24 & 0xFF);
            statusPacket[offset++] = (byte)(width >> 16 & 0xFF);
            statusPacket[offset++] = (byte)(width >> 8 & 0xFF);
            statusPacket[offset++] = (byte)(width & 0xFF);
            final int height = params[495];
            statusPacket[offset++] = (byte)(height >> 24 & 0xFF);
            statusPacket[offset++] = (byte)(height >> 16 & 0xFF);
            statusPacket[offset++] = (byte)(height >> 8 & 0xFF);
            statusPacket[offset++] = (byte)(height & 0xFF);
        }
        statusPacket[offset++] = 0;
        if ((changes & 0x40000) != 0x0) {
            statusPacket[2] |= 0x4;
            statusPacket[offset++] = (byte)(params[496] & 0xFF);
        }
        statusPacket[offset++] = 0;
        if ((changes & 0x20000) != 0x0) {
            statusPacket[2] |= 0x2;
            statusPacket[offset++] = (byte)(params[497] & 0xFF);
        }
        statusPacket[offset++] = 0;
        if ((changes & 0x10000) != 0x0) {
            statusPacket[2] |= 0x1;
            statusPacket[offset] = (byte)(params[498] & 0xFF);
        }
        // Clearing outChanges means each change appears in only one status packet.
        this.outChanges = 0;
        return statusPacket;
    }

    @Override
    protected void onIdle() {
        final int[] params = this.params;
        synchronized (this.lock) {
            // Publishes the parameters for encodeRequest before they are zeroed at the end of this
            // pass.
            System.arraycopy(params, 0, this.sharedParams, 0, 499);
        }
        // When samples arrived, this builds one 882-sample block scaled by volume as a percentage,
        // where params[480] of 0 means 100, or unity.
        if ((this.synthChanges & 0x40000000) != 0x0) {
            this.synthChanges = 0;
            this.streaming = true;
            final int volume = params[480] + 100;
            this.waveform[0] = (short)(params[0] * volume / 100);
            // Linear interpolation of the 480 received samples onto 882 output samples
            float position = 0.54370034f;
            // The step 0.54370034 is about 479/881, so i = 881 would land on the last sample. The
            // endpoints are set directly, and the loop reads at most index 478 and its neighbor
            // 479.
            for (int i = 1; i < 881; ++i) {
                final int index = (int)position;
                final int base = params[index];
                this.waveform[i] = (short)((base + (params[index + 1] - base) * (position - index)) * volume / 100.0f);
                position += 0.54370034f;
            }
            this.waveform[881] = (short)(params[479] * volume / 100);
            // 882 samples at 44100 Hz are 20 ms of audio.
            if (this.audioTrack != null) {
                this.audioTrack.write(this.waveform, 0, 882);
            }
        }
        else if (this.streaming) {
            // The first idle pass without samples flushes the track, once.
            this.streaming = false;
            if (this.audioTrack != null) {
                this.audioTrack.flush();
            }
        }
        // Zeroing makes the next writeRaw start from nothing, and readData sees zeros until new
        // data arrives.
        Arrays.fill(params, 0);
    }

    @Override
    protected void onResume() {
        // In Android's constants, 4 is mono output and 2 is 16-bit PCM. A new track is created and
        // started on each resume.
        int minBufferSize = AudioTrack.getMinBufferSize(44100, 4, 2);
        this.audioTrack = AudioUtils.createAudioTrack(3, 44100, 4, 2, minBufferSize, 1);
        this.audioTrack.play();
    }

    @Override
    protected void onSuspend() {
        if (this.audioTrack != null) {
            // Releases the track that onResume created.
            this.audioTrack.release();
        }
    }
}
