package kr.dalbevio.physical.turtle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sytenia.android.bluetooth.BluetoothHardwareDevice;
import org.sytenia.android.bluetooth2.ValueListener;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.core.Device;

/**
 * Turtle's codec (TurtleProtocol) with its model (TurtleModel): element values to the robot's frame, and the
 * robot's config and sensor frames to the item's extras and the element values.
 */
@RunWith(RobolectricTestRunner.class)
public class TurtleCodecTest {
    /**
     * The codec below writes its extras into this item.
     */
    private final HardwareItem item= new TurtleDeviceFactory().create(new BluetoothHardwareDevice("00:11:22:33:44:55"), 0);
    private final TurtleProtocol codec= new TurtleProtocol(this.item);
    private final TurtleModel model= new TurtleModel();

    /**
     * Reads Device's private "input" field by name, because Device has no read method.
     */
    private static int[] read(final Device device) throws Exception {
        final Field input= Device.class.getDeclaredField("input");
        input.setAccessible(true);
        return (int[]) input.get(device);
    }

    @Test
    public void elementValuesMakeTheRobotFrame() {
        // 50 goes out as 50 x 10 x 1.068 = 534, 0x0216; -50 goes out as 0xFDEA.
        this.model.findDevice(0x900000).write(50);
        this.model.findDevice(0x900001).write(-50);
        this.model.findDevice(0x900002).write(new int[] {255, 63, 0});
        // 103 goes out as 17 with the toggle bit: 0x91 is 0x80 | 17.
        this.model.findDevice(0x900006).write(103);
        this.codec.writeRaw(this.model.encodePacket());
        this.codec.onIdle();
        final byte[] frame= new byte[20];
        assertEquals(20, this.codec.encodeRequest(frame, null));
        // header, wheels x10 x1.068, sequence, pulse, tracer, LED RGB, lamp/lock, note, note code, sound 103 -> 17 with toggle, gain/speed
        assertArrayEquals(new byte[] {0x10, 0x02, 0x16, (byte) 0xfd, (byte) 0xea, 0, 0, 0, 0, (byte) 0xff, 0x3f, 0,
                0, 0, 0, 0, 0, (byte) 0x91, 0x44, 0}, frame);
    }

    @Test
    public void aZeroPulseWrittenDuringAMoveReportsItsEnd() {
        final byte[] sensor= new byte[] {0x10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x10};
        // The config comes first; byte 19 of the sensor frame, 0x10, shows the robot moving.
        this.codec.wrapData(new byte[] {(byte) 0xb0, 9, 19, 29, 39, 0, 99, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        this.codec.wrapData(sensor);
        final byte[] frame= new byte[20];
        this.model.findDevice(0x900004).write(100);
        this.codec.writeRaw(this.model.encodePacket());
        this.codec.encodeRequest(frame, null);
        // A zero pulse, written after a pulse of 100 while the robot still reports the move.
        this.model.findDevice(0x900004).write(0);
        this.codec.writeRaw(this.model.encodePacket());
        this.codec.encodeRequest(frame, null);
        // the wheel state reports the move's end (0) though the robot still shows it moving
        final byte[] packet= this.codec.wrapData(sensor);
        // The wrapped packet is longer than the 20-byte frame; byte 43 holds the wheel state.
        assertEquals(0x20, packet[4]& 0x20);
        assertEquals(0, packet[43]);
    }

    @Test
    public void aSavedWheelDistanceReadsBackAsWritten() {
        // 11.5 is offset 5625 (0x15f9): its low byte less one, 248, is a negative byte in the frame
        this.codec.sendValue(4, 2, 0.0f, null, null);
        // (5625 / 10000 + 2.3125) x 4 = 11.5; the high byte 0x15, less one, is the 20 in byte 5.
        this.codec.sendValue(6, 0, 11.5f, null, null);
        final byte[] frame= new byte[20];
        this.codec.encodeRequest(frame, null);
        assertArrayEquals(new byte[] {(byte) 0xc0, 20, (byte) 248}, new byte[] {frame[0], frame[5], frame[6]});
        // The same frame, relabelled as a 0xB0 config, goes through a fresh codec on the same
        // item; 248 must read as unsigned for 5625 to come back.
        frame[0]= (byte) 0xb0;
        new TurtleProtocol(this.item).wrapData(frame);
        assertEquals(5625, this.item.getExtras().getInt("OFFSET"));
    }

    @Test
    public void robotFramesGiveExtrasAndElementValues() throws Exception {
        // the saved config (0xB0): spin/pivot right and left, offset; each byte stored minus one
        this.codec.wrapData(new byte[] {(byte) 0xb0, 9, 19, 29, 39, 0, 99, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        assertEquals(10, this.item.getExtras().getInt("SPIN_RIGHT"));
        assertEquals(40, this.item.getExtras().getInt("PIVOT_LEFT"));
        // Offset bytes 0 and 99, each plus one, give 0x0164 = 356.
        assertEquals(356, this.item.getExtras().getInt("OFFSET"));
        final float[] distance= new float[1];
        this.codec.sendValue(9, 0, 0.0f, null, new ValueListener() {
            @Override
            public void onValue(final int id, final int intValue, final float floatValue) {
                distance[0]= floatValue;
            }
        });
        // (356 / 10000 + 2.3125) x 4 = 9.3924.
        assertEquals((356/ 10000.0f+ 2.3125f)* 4.0f, distance[0], 0.0001f);

        // a sensor frame: colour 10-bit RGB + clear, floor, acceleration, temperature, signal, battery
        final byte[] packet= this.codec.wrapData(new byte[] {0x10, 0x03, (byte) 0xff, 0x02, 0x00, 0, 0, 50, 0, 77, 0, 0, 0,
                0x10, 0, 0x40, 20, -60, (byte) 160, 0});
        assertTrue(this.model.decodeSensoryPacket(packet));
        // Red 0x03FF (1023) reads as 255 and green 0x0200 (512) reads as 127.
        assertArrayEquals(new int[] {255, 127, 0, 50}, read(this.model.findDevice(0x90000e))); // Color
        assertEquals(77, read(this.model.findDevice(0x90000f))[0]);                             // Floor
        assertArrayEquals(new int[] {0x1000, 0, 0x4000}, read(this.model.findDevice(0x900010))); // Acceleration
        // The raw 20 in byte 16 gives 20 / 2 + 24 = 34.
        assertEquals(34, read(this.model.findDevice(0x900011))[0]);                             // Temperature
        assertEquals(-60, read(this.model.findDevice(0x90000d))[0]);                            // SignalStrength
        assertEquals(2, read(this.model.findDevice(0x900016))[0]);                              // ColorNumber
        // Byte 18, 160, is (200 + 160) / 100 = 3.6 V, which is state 0.
        assertEquals(0, read(this.model.findDevice(0x90001d))[0]);                              // BatteryState (3.6 V)
    }
}
