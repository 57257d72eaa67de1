/*
 * Adds a robot with type code 0x05 through HamsterRun, with separate notify and write GATT pairs,
 * and checks the frames the app writes. Bytes 5 and 6 first carry the order values of the item's
 * AlbertSchoolIcon. The control screen then sets wheel bytes 3 and 4, LED bytes 5 and 6, and a
 * 24-bit buzzer value in bytes 7 to 9.
 */
package kr.dalbevio.physical.albert.school;

import static kr.dalbevio.physical.hamster.HamsterRun.touch;
import static org.sytenia.android.AppHost.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import java.util.UUID;

import kr.dalbevio.physical.hamster.HamsterRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.smartrobot.sytenia.launcher.R;

/**
 * Albert School found on a scan, added from the robots tab (its icon's eye colours on the robot) and driven from its
 * control screen, against the stand-in robot through the HardwareService, AlbertSchoolServiceProfile and BoardProtocol.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbertSchoolJobsTest {
	/**
	 * Reads bytes 7 to 9 as an unsigned 24-bit big-endian value; for example 00 AB E0 gives 171 ×
	 * 256 + 224 = 44000.
	 */
	private static int buzzer(byte[] f) {
		return (f[7] & 0xff) << 16 | (f[8] & 0xff) << 8 | (f[9] & 0xff);
	}

	@Test
	public void foundShownAndControlled() {
		// AlbertSchoolServiceProfile's layout: notify 9001/900a, write a000/a006
		HamsterRun run = new HamsterRun(0x05, UUID.fromString("00009001-9c80-11e3-a5e2-0800200c9a66"),
				UUID.fromString("0000900a-9c80-11e3-a5e2-0800200c9a66"), UUID.fromString("0000a000-9c80-11e3-a5e2-0800200c9a66"),
				UUID.fromString("0000a006-9c80-11e3-a5e2-0800200c9a66"), new byte[20]);
		AlbertSchoolIcon icon = (AlbertSchoolIcon) run.item.getIconDrawable();
		// Before any screen opens, the written frames already hold the icon's first two order
		// values in bytes 5 and 6.
		assertTrue(waitFor(() -> run.last()[5] == icon.getOrderValue(0) && run.last()[6] == icon.getOrderValue(1)));

		AlbertSchoolControlActivity page = run.open(R.string.menu_control, AlbertSchoolControlActivity.class);
		touch(page.findViewById(R.id.button_turn_right), MotionEvent.ACTION_DOWN);
		// A held right turn writes 50 and -50 as signed bytes.
		assertTrue(waitFor(() -> run.last()[3] == 50 && run.last()[4] == -50));
		touch(page.findViewById(R.id.button_turn_right), MotionEvent.ACTION_UP);
		assertTrue(waitFor(() -> run.last()[3] == 0 && run.last()[4] == 0));

		View left = page.findViewById(R.id.button_left_led);
		left.performClick();
		left.performClick();
		page.findViewById(R.id.button_right_led).performClick();
		// Only the final pair is awaited, after two left clicks and one right click; intermediate
		// frames are not checked.
		assertTrue(waitFor(() -> run.last()[5] == 6 && run.last()[6] == 4));	// yellow, red

		touch(page.findViewById(R.id.button_beep), MotionEvent.ACTION_DOWN);
		touch(page.findViewById(R.id.button_beep), MotionEvent.ACTION_UP);
		// A press and release of beep must still show 44000, and the next wait then needs the
		// value back at 0 without any further touch.
		assertTrue(waitFor(() -> buzzer(run.last()) == 44000));
		assertTrue(waitFor(() -> buzzer(run.last()) == 0));						// ten ticks later

		touch(page.findViewById(R.id.button_siren), MotionEvent.ACTION_DOWN);
		assertTrue(waitFor(() -> buzzer(run.last()) > 65000));
		// Across every frame written so far, the buzzer field may only be 0, the beep's 44000, or
		// within the siren's 50000..70000 band.
		assertTrue(run.robot.getWrittenFrames().stream().allMatch(f -> buzzer(f) == 0 || buzzer(f) == 44000 || buzzer(f) >= 50000 && buzzer(f) <= 70000));
		touch(page.findViewById(R.id.button_siren), MotionEvent.ACTION_UP);
		assertTrue(waitFor(() -> buzzer(run.last()) == 0));
	}
}
