/*
 * Runs end-to-end Robolectric tests of an Albert AI through the HardwareService, using a
 * HamsterRun built from a fixed 20-byte frame. The first test waits for the eye bytes of the last
 * written frame to match the icon panel's colours. It then presses control-screen buttons and
 * checks the wheel, eye and sound bytes of later frames. The second test opens a client
 * RobotSession for model code 522 and writes 480 speaker samples. It then reaches the codec's
 * audio buffer by reflection to check the resampling to 44.1 kHz.
 */
package kr.dalbevio.physical.albert.ai;

import static kr.dalbevio.physical.hamster.HamsterRun.touch;
import static org.sytenia.android.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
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
 * Albert AI added from the robots tab (its icon's colours on its eyes) and driven from its control screen, and a
 * client's speaker samples played on the phone, against the stand-in robot through the HardwareService,
 * AlbertAiBluetoothService and AlbertCodec.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbertAiJobsTest {
	private static final UUID SERVICE = UUID.fromString("00009001-9c80-11e3-a5e2-0800200c9a66");
	private static final UUID CHAR = UUID.fromString("0000900a-9c80-11e3-a5e2-0800200c9a66");

	/**
	 * The 20-byte frame has first byte 0x10 and last byte 200. The same service and characteristic
	 * UUIDs are passed for both pairs.
	 */
	private static HamsterRun run() {
		byte[] frame = new byte[20];
		frame[0] = 0x10;
		frame[19] = (byte) 200;
		return new HamsterRun(0x0A, SERVICE, CHAR, SERVICE, CHAR, frame);
	}

	/**
	 * Bytes 9 to 14 of the last written frame hold the left eye's three bytes, then the right
	 * eye's, in the order the identity array uses.
	 */
	private static byte[] eyes(HamsterRun run) {
		return Arrays.copyOfRange(run.last(), 9, 15);
	}

	@Test
	public void identityColoursThenControl() {
		HamsterRun run = run();
		AlbertAiRandomLedPanel panel = (AlbertAiRandomLedPanel) run.item.getIconDrawable();
		int[] l = panel.getEyeColors(0), r = panel.getEyeColors(1);
		// The casts keep only the low byte, so a channel of 255 compares as -1 with the frame.
		byte[] identity = { (byte) l[0], (byte) l[1], (byte) l[2], (byte) r[0], (byte) r[1], (byte) r[2] };
		assertTrue(waitFor(() -> Arrays.equals(eyes(run), identity)));

		AlbertAiControlActivity page = run.open(R.string.menu_control, AlbertAiControlActivity.class);
		touch(page.findViewById(R.id.button_move_backward), MotionEvent.ACTION_DOWN);
		assertTrue(waitFor(() -> run.last()[1] == -64 && run.last()[2] == -64));	// 50 (x 1.27)
		// At least one written frame must have equal wheel bytes strictly between 0 and -64. This
		// shows the speed ramps up instead of jumping straight to -64.
		assertTrue(run.robot.getWrittenFrames().stream().anyMatch(f -> f[1] < 0 && f[1] > -64 && f[2] == f[1]));	// on the way up
		touch(page.findViewById(R.id.button_move_backward), MotionEvent.ACTION_UP);
		assertTrue(waitFor(() -> run.last()[1] == 0 && run.last()[2] == 0));

		View left = page.findViewById(R.id.button_left_led);
		// With ten colours, eleven clicks wrap once. The expected left eye below is 255, 0, 0,
		// written as bytes -1, 0, 0.
		for (int i = 0; i < 11; i++) {
			left.performClick();	// round the ten colours to red
		}
		page.findViewById(R.id.button_right_led).performClick();
		page.findViewById(R.id.button_right_led).performClick();
		assertTrue(waitFor(() -> Arrays.equals(eyes(run), new byte[] { -1, 0, 0, -1, 63, 0 })));

		touch(page.findViewById(R.id.button_beep), MotionEvent.ACTION_DOWN);
		// The mask drops the top bit. The codec test shows that bit being set on a new effect
		// (0x91 is 0x11 plus 0x80), so only the effect code is compared.
		assertTrue(waitFor(() -> (run.last()[15] & 0x7f) == 0x01));
		touch(page.findViewById(R.id.button_beep), MotionEvent.ACTION_UP);
		// After release, the whole byte, top bit included, must be 0.
		assertTrue(waitFor(() -> run.last()[15] == 0));
		touch(page.findViewById(R.id.button_siren), MotionEvent.ACTION_DOWN);
		assertTrue(waitFor(() -> (run.last()[15] & 0x7f) == 0x11));
	}

	/**
	 * Walks from the object's class up through each superclass until one declares the field, and
	 * reads it even if it is private. The NoSuchFieldException is rethrown only once Object, which
	 * has no superclass, also lacks the field.
	 */
	public static Object field(Object object, String name) throws Exception {
		for (Class<?> type = object.getClass(); ; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				if (type.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	@Test
	public void speakerSamplesPlayOnThePhone() throws Exception {
		HamsterRun run = run();
		Robot[] robot = new Robot[1];
		// create returns null when no module registered 522. The session's requestData answers
		// only for this model code and index pair.
		RobotSession client = RobotRegistry.create(run.main.get(), 522, run.item.getPrimaryValue());
		client.setListener(new RobotSessionListener() {
			public void onRobotReady(Robot r) { robot[0] = r; }
			public void onSessionStarted() { }
			public void onSessionStopped() { }
			public void onExecute() { }
		});
		client.start();
		// onRobotReady fires on the first sensor or echo frame, so this waits until the session is
		// bound and receiving data.
		assertTrue(waitFor(() -> robot[0] != null));
		int[] samples = new int[480];
		// The samples are 100, 110, ..., 4890, a ramp that makes interpolated values easy to
		// predict.
		Arrays.setAll(samples, i -> 100 + 10 * i);
		robot[0].findDevice(AlbertDevice.Speaker).write(samples);

		Object manager = field(AppHost.bindService(), "hardwareManager");
		// Uses the first entry of the manager's devices and its protocol field as the AlbertCodec.
		AlbertCodec codec = (AlbertCodec) field(((Iterable<?>) field(manager, "devices")).iterator().next(), "protocol");
		short[] played = (short[]) field(codec, "audioSamples");
		// Index 881 is the last of 882 output samples. 4890 is the last source sample, 100 + 10 x
		// 479, so both ends line up.
		assertTrue(waitFor(() -> played[881] == 4890));			// 480 samples at 24 kHz -> 882 at 44.1 kHz
		assertEquals(100, played[0]);
		// The step per output sample is 479 / 881 = 0.54370034. Output 441 falls at source
		// position 239.77, giving about 100 + 2397.7 = 2497.7, checked within 1.
		assertEquals(100 + 10 * 441 * 0.54370034f, played[441], 1);	// interpolated between source samples 239 and 240
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, ((AudioTrack) field(codec, "audioTrack")).getPlayState());
	}
}
