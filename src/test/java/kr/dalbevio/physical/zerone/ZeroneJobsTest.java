package kr.dalbevio.physical.zerone;

import static kr.dalbevio.physical.hamster.HamsterRun.touch;
import static org.sytenia.android.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.UUID;

import kr.dalbevio.physical.hamster.HamsterRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.smartrobot.sytenia.launcher.R;
import org.sytenia.android.hardware.HardwareItem;

/**
 * Zerone added from the robots tab and driven from its control screen, against the stand-in robot through the
 * HardwareService, ZeroneGattProfile and ZeroneProtocol; and ZeroneProtocol's rules in both directions.
 */
@RunWith(RobolectricTestRunner.class)
public class ZeroneJobsTest {
	private static final UUID SERVICE = UUID.fromString("00009001-9c80-11e3-a5e2-0800200c9a66");
	private static final UUID CHAR = UUID.fromString("0000900a-9c80-11e3-a5e2-0800200c9a66");
	/** a sensor frame: proximities 10/20, battery 4.0 V */
	private static final byte[] FRAME = { 0x10, 1, 0, 20, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 200 };

	private static byte[] part(byte[] f, int from, int to) {
		return Arrays.copyOfRange(f, from, to);
	}

	@Test
	public void control() {
		// The same service and characteristic are passed for both directions.
		HamsterRun run = new HamsterRun(0x0F, SERVICE, CHAR, SERVICE, CHAR, FRAME);
		ZeroneControlActivity page = run.open(R.string.menu_control, ZeroneControlActivity.class);
		touch(page.findViewById(R.id.button_move_forward), MotionEvent.ACTION_DOWN);
		// The target speed is 50 on both wheels; the next check requires f[2] == f[1], so both
		// wheels ramp together.
		assertTrue(waitFor(() -> run.last()[1] == 50 && run.last()[2] == 50));
		assertTrue(run.robot.getWrittenFrames().stream().anyMatch(f -> f[1] > 0 && f[1] < 50 && f[2] == f[1]));	// on its way up
		touch(page.findViewById(R.id.button_move_forward), MotionEvent.ACTION_UP);
		assertTrue(waitFor(() -> run.last()[1] == 0 && run.last()[2] == 0));

		View left = page.findViewById(R.id.button_left_led);
		left.performClick();
		left.performClick();
		page.findViewById(R.id.button_right_led).performClick();
		byte[] orangeRed = { -1, 63, 0, -1, 0, 0 };	// left head, right head, then left tail, right tail
		assertTrue(waitFor(() -> Arrays.equals(part(run.last(), 6, 12), orangeRed) && Arrays.equals(part(run.last(), 12, 18), orangeRed)));

		touch(page.findViewById(R.id.button_beep), MotionEvent.ACTION_DOWN);
		// While the beep is held, byte 18 is 0 and the low seven bits of byte 19 are 1. The siren
		// uses 10 in the same bits.
		assertTrue(waitFor(() -> run.last()[18] == 0 && (run.last()[19] & 0x7f) == 1));
		touch(page.findViewById(R.id.button_beep), MotionEvent.ACTION_UP);
		assertTrue(waitFor(() -> run.last()[18] == 2 && run.last()[19] == 0));	// buzzer off
		touch(page.findViewById(R.id.button_siren), MotionEvent.ACTION_DOWN);
		assertTrue(waitFor(() -> run.last()[18] == 0 && (run.last()[19] & 0x7f) == 10));
	}

	@Test
	public void codecBothWays() {
		ZeroneProtocol codec = new ZeroneProtocol(new HardwareItem(ZeroneRegistrar.info, new ZeroneDisplay(), null, 0));
		byte[] raw = new byte[30];
		raw[5] = -30;			// left wheel
		raw[6] = 40;			// right wheel
		raw[7] = (byte) 255;	// left head red
		raw[16] = 9;			// right tail red
		raw[2] = 0x20;			// sound element changed:
		raw[24] = 103;			//   siren
		codec.writeRaw(raw);
		codec.writeRaw(raw);	// two clients' values add up, clamped
		codec.onIdle();
		byte[] frame = new byte[20];
		codec.encodeRequest(frame, null);
		// Each client's values are counted twice: left -30 becomes -60, right 40 becomes 80, and
		// right tail 9 becomes 18 at frame[15]. Head red 255+255 is clamped to 255, which shows as
		// the byte -1.
		assertArrayEquals(new byte[] { 0x10, -60, 80, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 18, 0, 0, 0, (byte) 0x8a }, frame);

		// Feeding one frame first means the next frame follows an earlier one.
		codec.wrapData(FRAME);
		byte[] sensors = codec.wrapData(new byte[] { 0x10, 2, 0, 21, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 44, 0, 0, (byte) 200 });
		assertArrayEquals(new byte[] { 11, 21, 0, 0 }, part(sensors, 6, 10));			// proximities, left/right swapped
		// Raw bytes 15 and 16 come out at 19 and 20.
		assertArrayEquals(new byte[] { 1, 44 }, part(sensors, 19, 21));				// pulse count
		assertTrue((sensors[3] & 0x04) != 0);											// its event
	}
}
