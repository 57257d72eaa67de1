/*
 * Adds a robot with type code 0x04 that notifies FRAME, then drives it from its row menu. The
 * first test checks that bytes 5 and 6 start with the HamsterDisplay icon's order values. It then
 * checks the wheel, LED and 24-bit buzzer bytes the control screen writes. The second test opens
 * calibration and follows the wheel speeds through the speed buttons and the seek bar. It also
 * follows the balance byte through a live change and a save.
 */
package kr.dalbevio.physical.hamster;

import static kr.dalbevio.physical.hamster.HamsterRun.touch;
import static org.sytenia.android.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.smartrobot.sytenia.launcher.R;

/**
 * Hamster added from the robots tab and driven from its row menu's screens, against the stand-in robot through the
 * HardwareService, the Bluetooth driver and Hamster's codec.
 */
@RunWith(RobolectricTestRunner.class)
public class HamsterJobsTest {
	/** a light frame: signal, proximity, floor, lying flat */
	private static final byte[] FRAME = { 0, 0, 0x10, -60, 10, 20, 30, 40, 0, 0, 0, 0, 0x40, 0, 0, 0x01, 0x2C, 0, 0, 0 };

	/**
	 * Each test calls this afresh, so each repeats the scan, add and connect steps.
	 */
	private static HamsterRun run() {
		// the layout of HamsterBleHardware: notify 9001/900a, write a000/a006
		return new HamsterRun(0x04, UUID.fromString("00009001-9c80-11e3-a5e2-0800200c9a66"),
				UUID.fromString("0000900a-9c80-11e3-a5e2-0800200c9a66"), UUID.fromString("0000a000-9c80-11e3-a5e2-0800200c9a66"),
				UUID.fromString("0000a006-9c80-11e3-a5e2-0800200c9a66"), FRAME);
	}

	/**
	 * Reads bytes 7 to 9 as unsigned 24-bit big-endian; 00 AB E0 gives 44000.
	 */
	private static int buzzer(byte[] f) {
		return (f[7] & 0xff) << 16 | (f[8] & 0xff) << 8 | (f[9] & 0xff);
	}

	@Test
	public void identityColoursOnTheRobotsTabThenControl() {
		HamsterRun run = run();
		assertTrue(run.item.getIconDrawable() instanceof HamsterDisplay);
		HamsterDisplay display = (HamsterDisplay) run.item.getIconDrawable();
		// The icon's first two order values must reach bytes 5 and 6 before any screen opens.
		assertTrue(waitFor(() -> run.last()[5] == display.getOrderValue(0) && run.last()[6] == display.getOrderValue(1)));

		HamsterControlActivity page = run.open(R.string.menu_control, HamsterControlActivity.class);
		touch(page.findViewById(R.id.button_move_forward), MotionEvent.ACTION_DOWN);
		assertTrue(waitFor(() -> run.last()[3] == 50 && run.last()[4] == 50));
		touch(page.findViewById(R.id.button_move_forward), MotionEvent.ACTION_UP);
		// Forward is released and left pressed at once, so only the left turn's -50 and 50 are
		// awaited.
		touch(page.findViewById(R.id.button_turn_left), MotionEvent.ACTION_DOWN);
		assertTrue(waitFor(() -> run.last()[3] == -50 && run.last()[4] == 50));
		touch(page.findViewById(R.id.button_turn_left), MotionEvent.ACTION_UP);
		assertTrue(waitFor(() -> run.last()[3] == 0 && run.last()[4] == 0));

		View left = page.findViewById(R.id.button_left_led);
		left.performClick();
		left.performClick();
		page.findViewById(R.id.button_right_led).performClick();
		assertTrue(waitFor(() -> run.last()[5] == 6 && run.last()[6] == 4));	// yellow, red

		touch(page.findViewById(R.id.button_beep), MotionEvent.ACTION_DOWN);
		touch(page.findViewById(R.id.button_beep), MotionEvent.ACTION_UP);
		assertTrue(waitFor(() -> buzzer(run.last()) == 44000));
		assertTrue(waitFor(() -> buzzer(run.last()) == 0));						// ten ticks later, released or not

		touch(page.findViewById(R.id.button_siren), MotionEvent.ACTION_DOWN);
		// The siren must rise above 60000 while held.
		assertTrue(waitFor(() -> buzzer(run.last()) > 60000));
		// Every frame written so far must hold 0, 44000, or a value within 50000..70000.
		assertTrue(run.robot.getWrittenFrames().stream().allMatch(f -> buzzer(f) == 0 || buzzer(f) == 44000 || buzzer(f) >= 50000 && buzzer(f) <= 70000));
		touch(page.findViewById(R.id.button_siren), MotionEvent.ACTION_UP);
		assertTrue(waitFor(() -> buzzer(run.last()) == 0));
	}

	@Test
	public void calibrationDrivesStraightAndSetsTheBalance() {
		HamsterRun run = run();
		HamsterCalibrationActivity page = run.open(R.string.menu_calibration, HamsterCalibrationActivity.class);
		page.findViewById(R.id.button_start).performClick();
		// Start alone must drive both wheels at 30.
		assertTrue(waitFor(() -> run.last()[3] == 30 && run.last()[4] == 30));

		touch(page.findViewById(R.id.button_speed_up), MotionEvent.ACTION_DOWN);
		touch(page.findViewById(R.id.button_speed_up), MotionEvent.ACTION_UP);
		// One press of speed up raises both wheels by one, from 30 to 31.
		assertTrue(waitFor(() -> run.last()[3] == 31 && run.last()[4] == 31));
		SeekBar seek = (SeekBar) page.findViewById(R.id.seek_speed);
		seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, seek.getWidth() - 1, 1, 0));	// to the far end
		seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, seek.getWidth() - 1, 1, 0));
		assertEquals("100", ((TextView) page.findViewById(R.id.speed_value)).getText().toString());
		// The seek bar's far end must both label 100 and drive both wheels at 100.
		assertTrue(waitFor(() -> run.last()[3] == 100 && run.last()[4] == 100));

		touch(page.findViewById(R.id.button_balance_up), MotionEvent.ACTION_DOWN);
		touch(page.findViewById(R.id.button_balance_up), MotionEvent.ACTION_UP);
		assertEquals("+1", ((TextView) page.findViewById(R.id.balance_value)).getText().toString());
		// A balance of +1 goes out in byte 17 while byte 2 stays 0x10.
		assertTrue(waitFor(() -> run.last()[2] == 0x10 && run.last()[17] == 1));	// event 5: live

		page.findViewById(R.id.button_save).performClick();						// event 6: the 0xE0 frame
		assertEquals("0", ((TextView) page.findViewById(R.id.balance_value)).getText().toString());
		// All written frames are searched, because the single 0xE0 frame may already be followed
		// by later frames.
		assertTrue(waitFor(() -> run.robot.getWrittenFrames().stream().anyMatch(f -> f[2] == (byte) 0xE0 && f[17] == 1)));
		// After the save, frames return to byte 2 = 0x10 with byte 17 back at 0, matching the
		// label reset to 0.
		assertTrue(waitFor(() -> run.last()[2] == 0x10 && run.last()[17] == 0));

		page.findViewById(R.id.button_stop).performClick();
		// Stop makes the start button visible again.
		assertEquals(View.VISIBLE, page.findViewById(R.id.button_start).getVisibility());
	}
}
