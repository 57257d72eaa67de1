/*
 * Adds a robot advertising type code 0x07 through HamsterRun and opens its control screen. It then
 * checks, byte by byte, the frames the app writes while buttons are touched: wheel speeds, LED
 * bytes and a sound code. Next it starts a RobotSession on the same hardware item and writes 480
 * samples to the robot's Speaker device. Finally it reads the protocol's waveform array through
 * the field helper to find where the samples landed. Each check waits with waitFor, because the
 * frames are written apart from the UI calls.
 */
package kr.dalbevio.physical.albert.audio;

import static kr.dalbevio.physical.albert.ai.AlbertAiJobsTest.field;
import static kr.dalbevio.physical.hamster.HamsterRun.touch;
import static org.sytenia.android.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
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
import org.sytenia.android.AppHost;
import org.sytenia.android.robot.RobotRegistry;
import org.sytenia.android.robot.RobotSession;
import org.sytenia.android.robot.RobotSessionListener;
import org.sytenia.core.Robot;

/**
 * Albert UO added from the robots tab and driven from its control screen while a client's speaker samples play on the
 * phone, against the stand-in robot through the HardwareService, AlbertPrimaryProfile and AlbertUoCodec.
 */
@RunWith(RobolectricTestRunner.class)
public class UoAlbertJobsTest {
	/**
	 * Reads a signed 16-bit big-endian value: the high byte keeps its sign through the shift and
	 * the low byte is masked to 0..255. For example, bytes 0xFE 0x63 give -512 | 99 = -413.
	 */
	private static int wheel(byte[] f, int at) {
		return f[at] << 8 | (f[at + 1] & 0xff);
	}

	@Test
	public void controlAndSpeaker() throws Exception {
		// The same service and characteristic are passed as both the notify pair and the write
		// pair, so the robot offers one characteristic for both.
		UUID service = UUID.fromString("00009001-9c80-11e3-a5e2-0800200c9a66");
		UUID chr = UUID.fromString("0000900a-9c80-11e3-a5e2-0800200c9a66");
		// The robot notifies this 20-byte frame: first byte 0x10, all others zero.
		byte[] frame = new byte[20];
		frame[0] = 0x10;
		HamsterRun run = new HamsterRun(0x07, service, chr, service, chr, frame);
		UoAlbertControlActivity page = run.open(R.string.menu_control, UoAlbertControlActivity.class);
		touch(page.findViewById(R.id.button_turn_left), MotionEvent.ACTION_DOWN);
		// Bytes 1-2 and 3-4 hold the two wheels; a held left turn must settle at equal and
		// opposite values.
		assertTrue(waitFor(() -> wheel(run.last(), 1) == -413 && wheel(run.last(), 3) == 413));	// 50 x 10 x 0.826
		// Some earlier frame must hold a first wheel strictly between 0 and -413, so the value
		// ramps rather than jumping. Frames of length 4 or less are skipped.
		assertTrue(run.robot.getWrittenFrames().stream().anyMatch(f -> f.length > 4 && wheel(f, 1) < 0 && wheel(f, 1) > -413));	// on its way up
		touch(page.findViewById(R.id.button_turn_left), MotionEvent.ACTION_UP);
		assertTrue(waitFor(() -> wheel(run.last(), 1) == 0 && wheel(run.last(), 3) == 0));

		View left = page.findViewById(R.id.button_left_led);
		left.performClick();
		page.findViewById(R.id.button_right_led).performClick();
		page.findViewById(R.id.button_right_led).performClick();
		// One click on the left LED button and two on the right must leave bytes 9 to 14 at FF 00
		// 00 FF 3F 00.
		assertTrue(waitFor(() -> Arrays.equals(Arrays.copyOfRange(run.last(), 9, 15), new byte[] { -1, 0, 0, -1, 63, 0 })));

		touch(page.findViewById(R.id.button_beep), MotionEvent.ACTION_DOWN);
		// The 0x7f mask drops byte 16's top bit, so only its low seven bits are compared: 1 while
		// beep is held, 17 while siren is held.
		assertTrue(waitFor(() -> (run.last()[16] & 0x7f) == 1));
		touch(page.findViewById(R.id.button_beep), MotionEvent.ACTION_UP);
		assertTrue(waitFor(() -> (run.last()[16] & 0x7f) == 0));	// the toggle bit stays
		touch(page.findViewById(R.id.button_siren), MotionEvent.ACTION_DOWN);
		assertTrue(waitFor(() -> (run.last()[16] & 0x7f) == 17));

		// A one-element array, because the anonymous listener can only capture effectively final
		// locals.
		Robot[] robot = new Robot[1];
		// The session is keyed by the primary value of the item the control screen is already
		// driving.
		RobotSession client = RobotRegistry.create(page, 519, run.item.getPrimaryValue());
		client.setListener(new RobotSessionListener() {
			public void onRobotReady(Robot r) { robot[0] = r; }
			public void onSessionStarted() { }
			public void onSessionStopped() { }
			public void onExecute() { }
		});
		client.start();
		assertTrue(waitFor(() -> robot[0] != null));
		int[] samples = new int[480];
		// The samples run -100, -110, ... down to -100 - 10 × 479 = -4890.
		Arrays.setAll(samples, i -> -100 - 10 * i);
		robot[0].findDevice(AlbertSytenia.Speaker).write(samples);
		Object manager = field(AppHost.bindService(), "hardwareManager");
		// played is captured once, so the wait below only sees values written into this same array
		// object.
		short[] played = (short[]) field(field(((Iterable<?>) field(manager, "devices")).iterator().next(), "protocol"), "waveform");
		// The last sample, -4890, must appear at index 881 and the first at index 0.
		assertTrue(waitFor(() -> played[881] == -4890));
		assertEquals(-100, played[0]);
	}
}
