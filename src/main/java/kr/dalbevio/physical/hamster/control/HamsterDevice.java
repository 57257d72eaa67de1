/*
 * Models a robot as forty numbered devices on top of RobotModel and converts between their value
 * buffers and fixed-layout byte packets. The constructor registers twenty effectors and twenty
 * sensors and keeps each device's read and write buffers in two arrays indexed by slot.
 * decodeSensoryPacket and decodeEffectorPacket copy incoming bytes into the read buffers under
 * readLock, then mark the touched slots under updateLock. They also record which optional fields
 * arrived, and fireSensoryEvents and fireEffectorEvents later fire events for those slots. Writes
 * reported through onWrite set dirty bits that make encodePacket append the matching optional
 * fields, after which the bits are cleared. One bit value links onWrite, encodePacket,
 * decodeEffectorPacket and fireEffectorEvents for each field, so changing a field's bit means
 * changing it in all four.
 */
package kr.dalbevio.physical.hamster.control;

import org.sytenia.android.robot.RobotModel;
import org.sytenia.core.Device;

/**
 * Slots 0 to 19 are effectors and slots 20 to 39 are sensors; every packet offset and bit test
 * below depends on that numbering.
 */
final class HamsterDevice extends RobotModel {

    /**
     * Reused for every encodePacket result. 0x45 (69) bytes is exactly the longest packet: a
     * 25-byte fixed part, 32 bytes when all thirteen optional fields are present, and 12 zero
     * separators between them, so 25 + 32 + 12 = 69.
     */
    private final byte[] packetBuffer = new byte[0x45];
    /**
     * Read buffers for all forty slots, indexed by the first addDevice argument; slot 4 holds a
     * float[] and every other slot an int[], and the decoders cast to those types.
     */
    private final Object[] inputValues = new Object[0x28];
    /**
     * Write buffers for the twenty effector slots only, read by encodePacket.
     */
    private final Object[] outputValues = new Object[0x14];

    /**
     * Bits from the last sensory packet telling which of slots 30 to 39 reported; set only by
     * decodeSensoryPacket and read by fireSensoryEvents. Nothing here clears them, so calling
     * fireSensoryEvents twice without a new decode fires the same events again.
     */
    private int sensorFlagsA;
    private int sensorFlagsB;

    /**
     * Bits from the last effector packet telling which optional fields it carried, using the same
     * bit values as dirtyFlagsA and dirtyFlagsB; read by fireEffectorEvents.
     */
    private int outputFlagsA;
    private int outputFlagsB;

    /**
     * Bits set by onWrite for optional effector fields changed since the last encode; encodePacket
     * reads them and then zeroes them.
     */
    private int dirtyFlagsA;
    private int dirtyFlagsB;

    /**
     * Registers slots 0 to 39 in order and stores each device's read buffer, plus the write buffer
     * for effectors, at the index given as the first addDevice argument. The second argument is
     * the id that findDevice and onWrite switch on. Effectors passed 1 as the fourth argument
     * (slots 0 to 6) are written into every packet, while those passed 3 (slots 7 to 19) are the
     * ones onWrite tracks and encodePacket sends only when dirty.
     */
    HamsterDevice() {
        super(0xe00000, 0x28);

        Device effector;

        effector = addDevice(0x00, 0x400000, "LeftWheel", 1,
                4, 1, -100, 100, 0);
        inputValues[0] = getReadBuffer(effector);
        outputValues[0] = getWriteBuffer(effector);

        effector = addDevice(0x01, 0x400001, "RightWheel", 1,
                4, 1, -100, 100, 0);
        inputValues[1] = getReadBuffer(effector);
        outputValues[1] = getWriteBuffer(effector);

        effector = addDevice(0x02, 0xe00100, "LeftRgb", 1,
                4, 3, 0, 0xff, 0);
        inputValues[2] = getReadBuffer(effector);
        outputValues[2] = getWriteBuffer(effector);

        effector = addDevice(0x03, 0xe00101, "RightRgb", 1,
                4, 3, 0, 0xff, 0);
        inputValues[3] = getReadBuffer(effector);
        outputValues[3] = getWriteBuffer(effector);

        // The buzzer is the only slot built with a float default, and encodePacket and
        // decodeEffectorPacket treat its buffer as float[].
        effector = addDevice(0x04, 0x400002, "Buzzer", 1,
                5, 1, 0, 167746, 0f);
        inputValues[4] = getReadBuffer(effector);
        outputValues[4] = getWriteBuffer(effector);

        effector = addDevice(0x05, 0x400003, "OutputA", 1,
                4, 1, 0, 0xff, 0);
        inputValues[5] = getReadBuffer(effector);
        outputValues[5] = getWriteBuffer(effector);

        effector = addDevice(0x06, 0x400004, "OutputB", 1,
                4, 1, 0, 0xff, 0);
        inputValues[6] = getReadBuffer(effector);
        outputValues[6] = getWriteBuffer(effector);

        // From this slot on, each effector is optional in the packet: onWrite marks it dirty and
        // encodePacket appends it only then.
        effector = addDevice(0x07, 0xe00102, "Pulse", 3,
                4, 1, 0, 65535, 0);
        inputValues[7] = getReadBuffer(effector);
        outputValues[7] = getWriteBuffer(effector);

        effector = addDevice(0x08, 0x400008, "Note", 3,
                4, 1, 0, 88, 0);
        inputValues[8] = getReadBuffer(effector);
        outputValues[8] = getWriteBuffer(effector);

        effector = addDevice(0x09, 0xe00103, "Sound", 3,
                4, 1, 0, 0x7f, 0);
        inputValues[9] = getReadBuffer(effector);
        outputValues[9] = getWriteBuffer(effector);

        effector = addDevice(0x0a, 0x400009, "LineTracerMode", 3,
                4, 1, 0, 15, 0);
        inputValues[10] = getReadBuffer(effector);
        outputValues[10] = getWriteBuffer(effector);

        effector = addDevice(0x0b, 0xe00104, "LineTracerGain", 3,
                4, 1, 1, 10, 4);
        inputValues[11] = getReadBuffer(effector);
        outputValues[11] = getWriteBuffer(effector);

        effector = addDevice(0x0c, 0x40000a, "LineTracerSpeed", 3,
                4, 1, 1, 10, 5);
        inputValues[12] = getReadBuffer(effector);
        outputValues[12] = getWriteBuffer(effector);

        effector = addDevice(0x0d, 0x40000b, "IoModeA", 3,
                4, 1, 0, 255, 0);
        inputValues[13] = getReadBuffer(effector);
        outputValues[13] = getWriteBuffer(effector);

        effector = addDevice(0x0e, 0x40000c, "IoModeB", 3,
                4, 1, 0, 255, 0);
        inputValues[14] = getReadBuffer(effector);
        outputValues[14] = getWriteBuffer(effector);

        // WriteSerial carries 19 values, which matches the 19-byte loops in encodePacket and
        // decodeEffectorPacket.
        effector = addDevice(0x0f, 0xe00105, "WriteSerial", 3,
                4, 19, 0, 255, 0);
        inputValues[15] = getReadBuffer(effector);
        outputValues[15] = getWriteBuffer(effector);

        effector = addDevice(0x10, 0xe00107, "MotorMode", 3,
                4, 1, 0, 3, 0);
        inputValues[16] = getReadBuffer(effector);
        outputValues[16] = getWriteBuffer(effector);

        effector = addDevice(0x11, 0x40000d, "ConfigProximity", 3,
                4, 1, 1, 7, 2);
        inputValues[17] = getReadBuffer(effector);
        outputValues[17] = getWriteBuffer(effector);

        effector = addDevice(0x12, 0x40000e, "ConfigGravity", 3,
                4, 1, 0, 3, 0);
        inputValues[18] = getReadBuffer(effector);
        outputValues[18] = getWriteBuffer(effector);

        effector = addDevice(0x13, 0x40000f, "ConfigBandWidth", 3,
                4, 1, 0, 7, 0);
        inputValues[19] = getReadBuffer(effector);
        outputValues[19] = getWriteBuffer(effector);

        // Sensors get only read buffers, so outputValues has no entries for slots 20 to 39.
        Device sensor;

        // Slots 20 to 29 (fourth argument 0) are refreshed from every sensory packet and fire on
        // every fireSensoryEvents call.
        sensor = addDevice(0x14, 0x400010, "SignalStrength", 0,
                4, 1, -128, 0, 0);
        inputValues[20] = getReadBuffer(sensor);

        sensor = addDevice(0x15, 0x400011, "LeftProximity", 0,
                4, 1, 0, 0xff, 0);
        inputValues[21] = getReadBuffer(sensor);

        sensor = addDevice(0x16, 0x400012, "RightProximity", 0,
                4, 1, 0, 0xff, 0);
        inputValues[22] = getReadBuffer(sensor);

        sensor = addDevice(0x17, 0x400013, "LeftFloor", 0,
                4, 1, 0, 0xff, 0);
        inputValues[23] = getReadBuffer(sensor);

        sensor = addDevice(0x18, 0x400014, "RightFloor", 0,
                4, 1, 0, 0xff, 0);
        inputValues[24] = getReadBuffer(sensor);

        sensor = addDevice(0x19, 0x400015, "Acceleration", 0,
                4, 3, -32768, 32767, 0);
        inputValues[25] = getReadBuffer(sensor);

        sensor = addDevice(0x1a, 0x400016, "Light", 0,
                4, 1, 0, 65535, 0);
        inputValues[26] = getReadBuffer(sensor);

        sensor = addDevice(0x1b, 0x400017, "Temperature", 0,
                4, 1, -41, 87, 0);
        inputValues[27] = getReadBuffer(sensor);

        sensor = addDevice(0x1c, 0x400018, "InputA", 0,
                4, 1, 0, 0xff, 0);
        inputValues[28] = getReadBuffer(sensor);

        sensor = addDevice(0x1d, 0x400019, "InputB", 0,
                4, 1, 0, 0xff, 0);
        inputValues[29] = getReadBuffer(sensor);

        // Slots 30 to 39 (fourth argument 2) are marked and fired only when their status bit is
        // set in the packet. decodeSensoryPacket copies no value for FreeFall, Tap or SerialState,
        // only the bit.
        sensor = addDevice(0x1e, 0xe00200, "FreeFall", 2,
                4, 0, 0, 0, 0);
        inputValues[30] = getReadBuffer(sensor);

        sensor = addDevice(0x1f, 0xe00201, "Tap", 2,
                4, 0, 0, 0, 0);
        inputValues[31] = getReadBuffer(sensor);

        sensor = addDevice(0x20, 0x40001b, "Tilt", 2,
                4, 1, -3, 3, 0);
        inputValues[32] = getReadBuffer(sensor);

        // ReadSerial holds 19 values, filled from bytes 0x21 to 0x33.
        sensor = addDevice(0x21, 0xe00202, "ReadSerial", 2,
                4, 19, 0, 255, 0);
        inputValues[33] = getReadBuffer(sensor);

        sensor = addDevice(0x22, 0xe00203, "PulseCount", 2,
                4, 1, 0, 65535, 0);
        inputValues[34] = getReadBuffer(sensor);

        sensor = addDevice(0x23, 0xe00204, "WheelState", 2,
                4, 1, 0, 3, 0);
        inputValues[35] = getReadBuffer(sensor);

        sensor = addDevice(0x24, 0xe00205, "SoundState", 2,
                4, 1, 0, 1, 0);
        inputValues[36] = getReadBuffer(sensor);

        sensor = addDevice(0x25, 0x40001a, "LineTracerState", 2,
                4, 1, 0, 3, 0);
        inputValues[37] = getReadBuffer(sensor);

        sensor = addDevice(0x26, 0x40001c, "BatteryState", 2,
                4, 1, 0, 2, 2);
        inputValues[38] = getReadBuffer(sensor);

        sensor = addDevice(0x27, 0xe00206, "SerialState", 2,
                4, 0, 0, 0, 0);
        inputValues[39] = getReadBuffer(sensor);

    }

    /**
     * Fires slots 20 to 29 unconditionally, then each of slots 30 to 39 whose bit is set in the
     * flags stored by the last decodeSensoryPacket. The bit tests mirror that method's markUpdated
     * block one for one. The flags are copied to locals once, so all tests see the same snapshot.
     */
    @Override
    protected void fireSensoryEvents(long timestamp) {
        synchronized (eventLock) {
            for (int port = 0x14; port < 0x1e; port++) {
                fireEvent(port, timestamp);
            }

            int flagsA = sensorFlagsA;
            int flagsB = sensorFlagsB;

            if ((flagsB & 0x8000) != 0) {
                fireEvent(0x1e, timestamp);
            }

            if ((flagsB & 0x4000) != 0) {
                fireEvent(0x1f, timestamp);
            }

            // Tilt, LineTracerState and BatteryState use bits of flagsA; the other conditional
            // sensors use flagsB.
            if ((flagsA & 0x08) != 0) {
                fireEvent(0x20, timestamp);
            }

            if ((flagsB & 0x2000) != 0) {
                fireEvent(0x21, timestamp);
            }

            if ((flagsB & 0x1000) != 0) {
                fireEvent(0x22, timestamp);
            }

            if ((flagsB & 0x0800) != 0) {
                fireEvent(0x23, timestamp);
            }

            if ((flagsB & 0x0400) != 0) {
                fireEvent(0x24, timestamp);
            }

            if ((flagsA & 0x10) != 0) {
                fireEvent(0x25, timestamp);
            }

            if ((flagsA & 0x04) != 0) {
                fireEvent(0x26, timestamp);
            }

            if ((flagsB & 0x0200) != 0) {
                fireEvent(0x27, timestamp);
            }
        }
    }

    /**
     * Maps a device id to its slot using the same id-to-slot pairing as the constructor's
     * addDevice calls. Any id not registered there, such as 0x400005, returns null. Cases are
     * ordered by id rather than by slot, so 0x40001a resolves to slot 37 and 0x40001b to slot 32.
     */
    @Override
    public Device findDevice(int port) {
        Device element = null;
        switch (port) {
            case 0x400000:
                element = devices[0];
                break;
            case 0x400001:
                element = devices[1];
                break;
            case 0x400002:
                element = devices[4];
                break;
            case 0x400003:
                element = devices[5];
                break;
            case 0x400004:
                element = devices[6];
                break;
            case 0x400008:
                element = devices[8];
                break;
            case 0x400009:
                element = devices[10];
                break;
            case 0x40000a:
                element = devices[12];
                break;
            case 0x40000b:
                element = devices[13];
                break;
            case 0x40000c:
                element = devices[14];
                break;
            case 0x40000d:
                element = devices[17];
                break;
            case 0x40000e:
                element = devices[18];
                break;
            case 0x40000f:
                element = devices[19];
                break;
            case 0x400010:
                element = devices[20];
                break;
            case 0x400011:
                element = devices[21];
                break;
            case 0x400012:
                element = devices[22];
                break;
            case 0x400013:
                element = devices[23];
                break;
            case 0x400014:
                element = devices[24];
                break;
            case 0x400015:
                element = devices[25];
                break;
            case 0x400016:
                element = devices[26];
                break;
            case 0x400017:
                element = devices[27];
                break;
            case 0x400018:
                element = devices[28];
                break;
            case 0x400019:
                element = devices[29];
                break;
            case 0x40001a:
                element = devices[37];
                break;
            case 0x40001b:
                element = devices[32];
                break;
            case 0x40001c:
                element = devices[38];
                break;
            case 0xe00100:
                element = devices[2];
                break;
            case 0xe00101:
                element = devices[3];
                break;
            case 0xe00102:
                element = devices[7];
                break;
            case 0xe00103:
                element = devices[9];
                break;
            case 0xe00104:
                element = devices[11];
                break;
            case 0xe00105:
                element = devices[15];
                break;
            case 0xe00107:
                element = devices[16];
                break;
            case 0xe00200:
                element = devices[30];
                break;
            case 0xe00201:
                element = devices[31];
                break;
            case 0xe00202:
                element = devices[33];
                break;
            case 0xe00203:
                element = devices[34];
                break;
            case 0xe00204:
                element = devices[35];
                break;
            case 0xe00205:
                element = devices[36];
                break;
            case 0xe00206:
                element = devices[39];
                break;
        }

        return element;
    }

    /**
     * Accepts only packets of at least 0x3f (63) bytes, since the last byte read is 0x3e; null or
     * shorter input returns false and changes nothing. Values are copied under readLock, the
     * touched slots are then marked under updateLock, and the status bits are stored last for
     * fireSensoryEvents.
     */
    @Override
    protected boolean decodeSensoryPacket(byte[] currentData) {
        boolean decoded = false;

        if (currentData != null && currentData.length >= 0x3f) {
            // Bits of byte 8 are shifted up by eight into statusFlagsB (0x80 becomes 0x8000),
            // while bits of byte 5 keep their values in statusFlagsA.
            int statusFlagsA = 0;
            int statusFlagsB = 0;

            synchronized (readLock) {
                // Multi-byte fields are big-endian. A signed high byte keeps the sign:
                // acceleration bytes 0xFF, 0x38 give (-1 << 8) | 0x38 = -200, while light masks
                // both bytes to stay within 0 to 65535. Signal strength, temperature and tilt are
                // copied as signed bytes; the rest are masked to 0 to 255. InputA and InputB
                // divide a 16-bit value by 100 with truncation, so 0x01, 0x2C (300) gives 3, and
                // 399 also gives 3.
                Object[] values = inputValues;

                ((int[]) values[20])[0] = currentData[0x0a];
                ((int[]) values[21])[0] = (0xff & currentData[0x0b]);
                ((int[]) values[22])[0] = (0xff & currentData[0x0c]);
                ((int[]) values[23])[0] = (0xff & currentData[0x0d]);
                ((int[]) values[24])[0] = (0xff & currentData[0x0e]);

                ((int[]) values[25])[0] = currentData[0x0f] << 8 | (currentData[0x10] & 0xff);
                ((int[]) values[25])[1] = currentData[0x11] << 8 | (currentData[0x12] & 0xff);
                ((int[]) values[25])[2] = currentData[0x13] << 8 | (currentData[0x14] & 0xff);

                ((int[]) values[26])[0] = (0xff & currentData[0x15]) << 8 | (0xff & currentData[0x16]);
                ((int[]) values[27])[0] = currentData[0x17];
                ((int[]) values[28])[0] = ((0xff & currentData[0x18]) << 8 | (0xff & currentData[0x19])) / 100;
                ((int[]) values[29])[0] = ((0xff & currentData[0x1a]) << 8 | (0xff & currentData[0x1b])) / 100;

                // Status bits are gathered between value copies. A slot's value is stored whether
                // or not its bit is set, but only the bit decides whether that slot is marked and
                // fired.
                if ((currentData[8] & 0x80) != 0) {
                    statusFlagsB |= 0x8000;
                }

                if ((currentData[8] & 0x40) != 0) {
                    statusFlagsB |= 0x4000;
                }

                if ((currentData[5] & 0x08) != 0) {
                    statusFlagsA |= 0x08;
                }

                ((int[]) values[32])[0] = currentData[0x1f];

                if ((currentData[8] & 0x20) != 0) {
                    statusFlagsB |= 0x2000;
                }

                // Copies nineteen bytes from offset 0x21 to 0x33, each masked to 0 to 255.
                int[] serial = (int[]) values[33];
                for (int i = 0, offset = 0x21; i < 0x13; i++, offset++) {
                    serial[i] = (0xff & currentData[offset]);
                }

                if ((currentData[8] & 0x10) != 0) {
                    statusFlagsB |= 0x1000;
                }

                ((int[]) values[34])[0] = (0xff & currentData[0x35]) << 8 | (0xff & currentData[0x36]);

                if ((currentData[8] & 0x08) != 0) {
                    statusFlagsB |= 0x0800;
                }
                ((int[]) values[35])[0] = (0xff & currentData[0x38]);

                if ((currentData[8] & 0x04) != 0) {
                    statusFlagsB |= 0x0400;
                }
                ((int[]) values[36])[0] = (0xff & currentData[0x3a]);

                if ((currentData[5] & 0x10) != 0) {
                    statusFlagsA |= 0x10;
                }
                ((int[]) values[37])[0] = (0xff & currentData[0x3c]);

                if ((currentData[5] & 0x04) != 0) {
                    statusFlagsA |= 0x04;
                }
                ((int[]) values[38])[0] = (0xff & currentData[0x3e]);

                if ((currentData[8] & 0x02) != 0) {
                    statusFlagsB |= 0x0200;
                }
            }

            // Sensor slots 20 to 29 are marked every time; slots 30 to 39 are marked only when
            // their bit was set, using the same bit-to-slot pairs as fireSensoryEvents.
            synchronized (updateLock) {
                for (int port = 0x14; port < 0x1e; port++) {
                    markUpdated(port);
                }

                if ((statusFlagsB & 0x8000) != 0) {
                    markUpdated(0x1e);
                }

                if ((statusFlagsB & 0x4000) != 0) {
                    markUpdated(0x1f);
                }

                if ((statusFlagsA & 0x08) != 0) {
                    markUpdated(0x20);
                }

                if ((statusFlagsB & 0x2000) != 0) {
                    markUpdated(0x21);
                }

                if ((statusFlagsB & 0x1000) != 0) {
                    markUpdated(0x22);
                }

                if ((statusFlagsB & 0x0800) != 0) {
                    markUpdated(0x23);
                }

                if ((statusFlagsB & 0x0400) != 0) {
                    markUpdated(0x24);
                }

                if ((statusFlagsA & 0x10) != 0) {
                    markUpdated(0x25);
                }

                if ((statusFlagsA & 0x04) != 0) {
                    markUpdated(0x26);
                }

                if ((statusFlagsB & 0x0200) != 0) {
                    markUpdated(0x27);
                }
            }

            // Replaces the previous bits rather than merging with them, so a bit absent from this
            // packet stops events for its slot.
            sensorFlagsA = statusFlagsA;
            sensorFlagsB = statusFlagsB;

            decoded = true;
        }

        return decoded;
    }

    /**
     * Sets one dirty bit per optional effector id so that the next encodePacket appends that
     * field. Ids of slots 0 to 6 and sensor ids fall through with no effect: the former are always
     * encoded and the latter are never sent. Setting a bit twice before an encode changes nothing
     * more, and the field then carries the value current at encode time.
     */
    @Override
    protected void onWrite(Device component) {
        switch (component.getId()) {
            case 0x400008:
                dirtyFlagsA |= 0x400000;
                break;
            case 0x400009:
                dirtyFlagsA |= 0x200000;
                break;
            case 0x40000a:
                dirtyFlagsA |= 0x100000;
                break;
            case 0x40000b:
                dirtyFlagsA |= 0x80000;
                break;
            case 0x40000c:
                dirtyFlagsA |= 0x40000;
                break;
            case 0x40000d:
                dirtyFlagsA |= 0x20000;
                break;
            case 0x40000e:
                dirtyFlagsA |= 0x10000;
                break;
            case 0x40000f:
                dirtyFlagsA |= 0x8000;
                break;
            case 0xe00102:
                dirtyFlagsB |= 0x20000000;
                break;
            case 0xe00103:
                dirtyFlagsB |= 0x10000000;
                break;
            case 0xe00104:
                dirtyFlagsB |= 0x08000000;
                break;
            case 0xe00105:
                dirtyFlagsB |= 0x04000000;
                break;
            case 0xe00107:
                dirtyFlagsB |= 0x01000000;
                break;
        }
    }

    /**
     * Fires slots 0 to 6 every time, and each of slots 7 to 19 only when the last
     * decodeEffectorPacket found that field, as recorded in outputFlagsA and outputFlagsB. The
     * bit-to-slot pairs must match those in decodeEffectorPacket's markUpdated block. Unlike
     * fireSensoryEvents, this method reads the flags before taking eventLock.
     */
    @Override
    protected void fireEffectorEvents(long timestamp) {
        int flagsA = outputFlagsA;
        int flagsB = outputFlagsB;

        synchronized (eventLock) {
            for (int port = 0; port < 7; port++) {
                fireEvent(port, timestamp);
            }

            if ((flagsB & 0x20000000) != 0) {
                fireEvent(7, timestamp);
            }

            if ((flagsA & 0x400000) != 0) {
                fireEvent(8, timestamp);
            }

            if ((flagsB & 0x10000000) != 0) {
                fireEvent(9, timestamp);
            }

            if ((flagsA & 0x200000) != 0) {
                fireEvent(10, timestamp);
            }

            if ((flagsB & 0x08000000) != 0) {
                fireEvent(11, timestamp);
            }

            if ((flagsA & 0x100000) != 0) {
                fireEvent(12, timestamp);
            }

            if ((flagsA & 0x80000) != 0) {
                fireEvent(13, timestamp);
            }

            if ((flagsA & 0x40000) != 0) {
                fireEvent(14, timestamp);
            }

            if ((flagsB & 0x04000000) != 0) {
                fireEvent(15, timestamp);
            }

            if ((flagsB & 0x01000000) != 0) {
                fireEvent(16, timestamp);
            }

            if ((flagsA & 0x20000) != 0) {
                fireEvent(17, timestamp);
            }

            if ((flagsA & 0x10000) != 0) {
                fireEvent(18, timestamp);
            }

            if ((flagsA & 0x8000) != 0) {
                fireEvent(19, timestamp);
            }
        }

    }

    /**
     * Builds the outgoing packet into the shared packetBuffer and returns that same array, so a
     * caller must finish with it before the next call. Under writeLock it writes a fixed 25-byte
     * part carrying slots 0 to 6, then the optional fields for dirty slots 7 to 19. Finally it
     * clears the dirty bits, so each change is sent once.
     */
    @Override
    protected byte[] encodePacket() {

        byte[] packet = packetBuffer;

        synchronized (writeLock) {
            Object[] values = outputValues;

            // Read once; the same bits decide both the header flag bits and which fields are
            // appended.
            int flagsA = dirtyFlagsA;
            int flagsB = dirtyFlagsB;

            // header; bytes 3, 4 and 6 get flag bits for the optional fields that follow
            packet[0x00] = (byte) 0x000;
            packet[0x01] = (byte) 0x000;
            packet[0x02] = (byte) 0x0fc;
            packet[0x03] = (byte) 0x000;
            packet[0x04] = (byte) 0x000;
            packet[0x05] = (byte) 0x000;
            packet[0x06] = (byte) 0x0c0;
            packet[0x07] = (byte) 0x000;
            packet[0x08] = (byte) 0x000;
            packet[0x09] = (byte) 0x000;

            // Wheel values are scaled by ten into a big-endian 16-bit field: -50 becomes -500,
            // written as 0xFE and 0x0C, which decodeEffectorPacket turns back into -50.
            int value = ((int[]) values[0])[0] * 10;
            packet[0x0a] = (byte) ((value >> 8) & 0xff);
            packet[0x0b] = (byte) (value & 0xff);

            value = ((int[]) values[1])[0] * 10;
            packet[0x0c] = (byte) ((value >> 8) & 0xff);
            packet[0x0d] = (byte) (value & 0xff);

            ((byte[]) packet)[0x0e] = (byte) (((int[]) values[2])[0] & 0xff);
            ((byte[]) packet)[0x0f] = (byte) (((int[]) values[2])[1] & 0xff);
            ((byte[]) packet)[0x10] = (byte) (((int[]) values[2])[2] & 0xff);

            ((byte[]) packet)[0x11] = (byte) (((int[]) values[3])[0] & 0xff);
            ((byte[]) packet)[0x12] = (byte) (((int[]) values[3])[1] & 0xff);
            ((byte[]) packet)[0x13] = (byte) (((int[]) values[3])[2] & 0xff);

            // The float buzzer value is scaled by ten and truncated by the int cast, so 440.5
            // becomes 4405, written as 0x11 and 0x35; decodeEffectorPacket multiplies by 0.1f to
            // undo this.
            value = (int) (((float[]) values[4])[0] * 10);
            packet[0x14] = (byte) ((value >> 8) & 0xff);
            packet[0x15] = (byte) (value & 0xff);

            ((byte[]) packet)[0x16] = (byte) (((int[]) values[5])[0] & 0xff);
            ((byte[]) packet)[0x17] = (byte) (((int[]) values[6])[0] & 0xff);

            ((byte[]) packet)[0x18] = (byte) 0x000;

            // every optional field follows a zero separator byte
            int offset = 0x19;

            // Pulse is the only two-byte optional field. When it is absent, the separator lands at
            // 0x19 instead of 0x1b, and every later offset moves back by two.
            if ((flagsB & 0x20000000) != 0) {
                packet[0x06] |= 0x20;
                value = ((int[]) values[7])[0];
                packet[offset] = (byte) ((value >> 8) & 0xff);
                packet[offset + 1] = (byte) (value & 0xff);
                offset += 2;
            }

            // The separator is written even when the field before it is absent. An encode with no
            // dirty bits therefore still has twelve separators and ends at offset 0x24, a length
            // of 0x25 (37) bytes, which is the minimum decodeEffectorPacket accepts.
            packet[offset] = (byte) 0x000;
            offset++;

            // Each present field also sets its own bit in header byte 3, 4 or 6, the same bit
            // decodeEffectorPacket tests to know the field is there. Single-byte fields are masked
            // to 0 to 255.
            if ((flagsA & 0x400000) != 0) {
                packet[0x03] |= 0x40;
                ((byte[]) packet)[offset] = (byte) (((int[]) values[8])[0] & 0xff);
                offset++;
            }

            packet[offset] = (byte) 0x000;
            offset++;

            if ((flagsB & 0x10000000) != 0) {
                packet[0x06] |= 0x10;
                ((byte[]) packet)[offset] = (byte) (((int[]) values[9])[0] & 0xff);
                offset++;
            }

            packet[offset] = (byte) 0x000;
            offset++;

            if ((flagsA & 0x200000) != 0) {
                packet[0x03] |= 0x20;
                ((byte[]) packet)[offset] = (byte) (((int[]) values[10])[0] & 0xff);
                offset++;
            }

            packet[offset] = (byte) 0x000;
            offset++;

            if ((flagsB & 0x08000000) != 0) {
                packet[0x06] |= 0x08;
                ((byte[]) packet)[offset] = (byte) (((int[]) values[11])[0] & 0xff);
                offset++;
            }

            packet[offset] = (byte) 0x000;
            offset++;

            if ((flagsA & 0x100000) != 0) {
                packet[0x03] |= 0x10;
                ((byte[]) packet)[offset] = (byte) (((int[]) values[12])[0] & 0xff);
                offset++;
            }

            packet[offset] = (byte) 0x000;
            offset++;

            if ((flagsA & 0x80000) != 0) {
                packet[0x03] |= 0x08;
                ((byte[]) packet)[offset] = (byte) (((int[]) values[13])[0] & 0xff);
                offset++;
            }

            packet[offset] = (byte) 0x000;
            offset++;

            if ((flagsA & 0x40000) != 0) {
                packet[0x03] |= 0x04;
                ((byte[]) packet)[offset] = (byte) (((int[]) values[14])[0] & 0xff);
                offset++;
            }

            packet[offset] = (byte) 0x000;
            offset++;

            if ((flagsB & 0x04000000) != 0) {
                packet[0x06] |= 0x04;
                // When dirty, WriteSerial writes all 19 values and advances offset by 19.
                for (int i = 0; i < 0x13; i++, offset++) {
                    ((byte[]) packet)[offset] = (byte) (((int[]) values[15])[i] & 0xff);
                }
            }

            packet[offset] = (byte) 0x000;
            offset++;

            if ((flagsB & 0x01000000) != 0) {
                packet[0x06] |= 0x01;
                ((byte[]) packet)[offset] = (byte) (((int[]) values[16])[0] & 0xff);
                offset++;
            }

            packet[offset] = (byte) 0x000;
            offset++;

            if ((flagsA & 0x20000) != 0) {
                packet[0x03] |= 0x02;
                ((byte[]) packet)[offset] = (byte) (((int[]) values[17])[0] & 0xff);
                offset++;
            }

            packet[offset] = (byte) 0x000;
            offset++;

            if ((flagsA & 0x10000) != 0) {
                packet[0x03] |= 0x01;
                ((byte[]) packet)[offset] = (byte) (((int[]) values[18])[0] & 0xff);
                offset++;
            }

            packet[offset] = (byte) 0x000;
            offset++;

            // The last field has no trailing separator and does not advance offset, since nothing
            // follows it.
            if ((flagsA & 0x8000) != 0) {
                packet[0x04] |= 0x80;
                ((byte[]) packet)[offset] = (byte) (((int[]) values[19])[0] & 0xff);
            }

            // Because the bits are cleared here, a field is sent only in the first packet after
            // its write; later packets omit it until onWrite marks it again.
            dirtyFlagsA = 0;
            dirtyFlagsB = 0;
        }

        return packet;
    }

    /**
     * Reads back an effector packet in the layout encodePacket produces, writing into the effector
     * slots of inputValues rather than outputValues. The 0x25 minimum matches a packet with no
     * optional fields. Each optional field is read only when its header bit is set, and offset
     * walks the same separators that encodePacket writes.
     */
    @Override
    protected boolean decodeEffectorPacket(byte[] currentData) {

        boolean decoded = false;

        if (currentData != null && currentData.length >= 0x25) {
            int[] target;
            int flagsA = 0;
            int flagsB = 0;

            synchronized (readLock) {
                Object[] values = inputValues;

                target = (int[]) values[0];
                // The high byte is signed, and the division truncates toward zero: 0xFE, 0x0C give
                // -500 and then -50, and -505 would also give -50.
                target[0] = currentData[0x0a] << 8 | (currentData[0x0b] & 0xff);
                target[0] /= 10;

                target = (int[]) values[1];
                target[0] = currentData[0x0c] << 8 | (currentData[0x0d] & 0xff);
                target[0] /= 10;

                Object array = values[2];
                ((int[]) array)[0] = currentData[0x0e] & 0xff;
                ((int[]) array)[1] = currentData[0x0f] & 0xff;
                ((int[]) array)[2] = currentData[0x10] & 0xff;

                array = values[3];
                ((int[]) array)[0] = currentData[0x11] & 0xff;
                ((int[]) array)[1] = currentData[0x12] & 0xff;
                ((int[]) array)[2] = currentData[0x13] & 0xff;

                // Unlike the wheels, the buzzer field is read unsigned, so 0x11, 0x35 give 4405,
                // which becomes about 440.5 in float arithmetic.
                int buzzer = (currentData[0x14] & 0xff) << 8 | (currentData[0x15] & 0xff);
                ((float[]) values[4])[0] = buzzer * 0.1f;

                ((int[]) values[5])[0] = currentData[0x16] & 0xff;
                ((int[]) values[6])[0] = currentData[0x17] & 0xff;

                // every optional field follows a zero separator byte
                int offset = 0x19;
                // Pulse is read from the fixed offsets 0x19 and 0x1a. When it is absent, offset
                // stays at 0x19, so the increment below steps over the separator in either case.
                if ((currentData[6] & 0x20) != 0) {
                    flagsB |= 0x20000000;
                    target = (int[]) values[7];
                    target[0] = (currentData[0x19] & 0xff) << 8 | (currentData[0x1a] & 0xff);
                    offset = 0x1b;
                }

                // Each increment before a test skips the separator that encodePacket put after the
                // previous field, and a present field advances offset past its own byte.
                offset++;
                if ((currentData[3] & 0x40) != 0) {
                    flagsA |= 0x400000;
                    ((int[]) values[8])[0] = currentData[offset++] & 0xff;
                }

                offset++;
                if ((currentData[6] & 0x10) != 0) {
                    flagsB |= 0x10000000;
                    ((int[]) values[9])[0] = currentData[offset++] & 0xff;
                }

                offset++;
                if ((currentData[3] & 0x20) != 0) {
                    flagsA |= 0x200000;
                    ((int[]) values[10])[0] = currentData[offset++] & 0xff;
                }

                offset++;
                if ((currentData[6] & 0x08) != 0) {
                    flagsB |= 0x08000000;
                    ((int[]) values[11])[0] = currentData[offset++] & 0xff;
                }

                offset++;
                if ((currentData[3] & 0x10) != 0) {
                    flagsA |= 0x100000;
                    ((int[]) values[12])[0] = currentData[offset++] & 0xff;
                }

                offset++;
                if ((currentData[3] & 0x08) != 0) {
                    flagsA |= 0x80000;
                    ((int[]) values[13])[0] = currentData[offset++] & 0xff;
                }

                offset++;
                if ((currentData[3] & 0x04) != 0) {
                    flagsA |= 0x40000;
                    ((int[]) values[14])[0] = currentData[offset++] & 0xff;
                }

                offset++;
                if ((currentData[6] & 0x04) != 0) {
                    flagsB |= 0x04000000;
                    array = values[15];
                    // Reads nineteen bytes, matching the WriteSerial loop in encodePacket.
                    for (int i = 0; i < 0x13; i++) {
                        ((int[]) array)[i] = currentData[offset++] & 0xff;
                    }
                }

                offset++;
                if ((currentData[6] & 0x01) != 0) {
                    flagsB |= 0x01000000;
                    ((int[]) values[16])[0] = currentData[offset++] & 0xff;
                }

                offset++;
                if ((currentData[3] & 0x02) != 0) {
                    ((int[]) values[17])[0] = currentData[offset++] & 0xff;
                    flagsA |= 0x020000;
                }

                offset++;
                if ((currentData[3] & 0x01) != 0) {
                    ((int[]) values[18])[0] = currentData[offset++] & 0xff;
                    flagsA |= 0x010000;
                }

                offset++;
                // The final field is read at offset without advancing, mirroring encodePacket's
                // last field.
                if ((currentData[4] & 0x80) != 0) {
                    ((int[]) values[19])[0] = currentData[offset] & 0xff;
                    flagsA |= 0x8000;
                }
            }

            // Slots 0 to 6 are marked every time because their bytes are always present; slots 7
            // to 19 are marked only when read, using the same bit-to-slot pairs as
            // fireEffectorEvents.
            synchronized (updateLock) {
                for (int port = 0; port < 7; port++) {
                    markUpdated(port);
                }

                if ((flagsB & 0x20000000) != 0) {
                    markUpdated(7);
                }

                if ((flagsA & 0x400000) != 0) {
                    markUpdated(8);
                }

                if ((flagsB & 0x10000000) != 0) {
                    markUpdated(9);
                }

                if ((flagsA & 0x200000) != 0) {
                    markUpdated(10);
                }

                if ((flagsB & 0x08000000) != 0) {
                    markUpdated(11);
                }

                if ((flagsA & 0x100000) != 0) {
                    markUpdated(12);
                }

                if ((flagsA & 0x80000) != 0) {
                    markUpdated(13);
                }

                if ((flagsA & 0x40000) != 0) {
                    markUpdated(14);
                }

                if ((flagsB & 0x04000000) != 0) {
                    markUpdated(15);
                }

                if ((flagsB & 0x01000000) != 0) {
                    markUpdated(16);
                }

                if ((flagsA & 0x020000) != 0) {
                    markUpdated(17);
                }

                if ((flagsA & 0x010000) != 0) {
                    markUpdated(18);
                }

                if ((flagsA & 0x8000) != 0) {
                    markUpdated(19);
                }
            }

            // Replaces the previous flags rather than merging with them, so fields missing from
            // this packet stop firing events for their slots.
            outputFlagsA = flagsA;
            outputFlagsB = flagsB;

            decoded = true;
        }

        return decoded;
    }

}
