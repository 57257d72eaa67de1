/*
 * Drives a Hamster-S end to end through the robots tab. HamsterRun builds and connects the robot,
 * and its row menu opens either the control screen or the rename dialog. Each check reads the
 * frames the robot recorded as written. Checks poll with waitFor, because frames reach the robot
 * only after the main looper and the service's threads have run.
 */
package kr.dalbevio.physical.hamster.control;

import static kr.dalbevio.physical.hamster.HamsterRun.touch;
import static org.sytenia.android.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import kr.dalbevio.physical.hamster.HamsterRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.smartrobot.sytenia.launcher.R;

/**
 * Hamster-S added from the robots tab, driven from its control screen and renamed from its row menu, against the
 * stand-in robot through the HardwareService, the Bluetooth driver and HamsterCodec.
 */
@RunWith(RobolectricTestRunner.class)
public class HamsterSJobsTest {
	/** a light frame: proximity, floor, lying flat, signal */
	private static final byte[] FRAME = { 0x10, 0, 0, 10, 20, 0x01, 0x2C, 30, 40, 0, 0, 0, 0, 0x40, 0, 0, 0, 0, -60, 0 };

	/**
	 * Each test calls this for a fresh run, passing the same UUID pair for both directions and
	 * handing FRAME to the run.
	 */
	private static HamsterRun run() {
		// the layout of HamsterGattProfile: 9001/900a for both ways
		UUID service = UUID.fromString("00009001-9c80-11e3-a5e2-0800200c9a66");
		UUID characteristic = UUID.fromString("0000900a-9c80-11e3-a5e2-0800200c9a66");
		return new HamsterRun(0x0E, service, characteristic, service, characteristic, FRAME);
	}

	@Test
	public void controlRampsTheWheelsColoursTheEyesAndSounds() {
		HamsterRun run = run();
		HamsterSControlActivity page = run.open(R.string.menu_control, HamsterSControlActivity.class);
		touch(page.findViewById(R.id.button_move_forward), MotionEvent.ACTION_DOWN);
		// The wheels are bytes 1 and 2 of the written frame, and holding forward must bring both
		// to 50.
		assertTrue(waitFor(() -> run.last()[1] == 50 && run.last()[2] == 50));
		touch(page.findViewById(R.id.button_move_forward), MotionEvent.ACTION_UP);
		// Frames written before this index belong to the forward move, so only later ones are
		// checked for the reversal.
		int from = run.robot.getWrittenFrames().size();
		touch(page.findViewById(R.id.button_move_backward), MotionEvent.ACTION_DOWN);
		assertTrue(waitFor(() -> run.last()[1] == -50 && run.last()[2] == -50));
		// down to 0 and up again backwards, in steps
		List<byte[]> frames = run.robot.getWrittenFrames();
		frames = frames.subList(from, frames.size());
		for (int i = 1; i < frames.size(); i++) {
			// The left wheel may only fall or stay from frame to frame, so going from 50 to -50
			// never steps back up.
			assertTrue(frames.get(i)[1] <= frames.get(i - 1)[1]);
		}
		// Values strictly between 0 and 50, and between -50 and 0, prove the speed passed through
		// intermediate steps instead of jumping straight across zero.
		assertTrue(frames.stream().anyMatch(f -> f[1] > 0 && f[1] < 50));
		assertTrue(frames.stream().anyMatch(f -> f[1] < 0 && f[1] > -50));
		touch(page.findViewById(R.id.button_move_backward), MotionEvent.ACTION_UP);

		// Each click advances an LED colour: one click gives red (255, 0, 0) and a second gives
		// orange (255, 63, 0), read back as signed bytes 3 to 8.
		View left = page.findViewById(R.id.button_left_led);
		left.performClick();
		left.performClick();
		page.findViewById(R.id.button_right_led).performClick();
		// orange and red onto LeftRgb and RightRgb
		assertTrue(waitFor(() -> Arrays.equals(Arrays.copyOfRange(run.last(), 3, 9), new byte[] { -1, 63, 0, -1, 0, 0 })));

		touch(page.findViewById(R.id.button_beep), MotionEvent.ACTION_DOWN);
		// Masking byte 19 with 0x7f ignores its top bit, so only the sound number is compared: 1
		// while beep is held and 10 while the siren is held.
		assertTrue(waitFor(() -> run.last()[18] == 0 && (run.last()[19] & 0x7f) == 1));
		touch(page.findViewById(R.id.button_beep), MotionEvent.ACTION_UP);
		touch(page.findViewById(R.id.button_siren), MotionEvent.ACTION_DOWN);
		assertTrue(waitFor(() -> run.last()[18] == 0 && (run.last()[19] & 0x7f) == 10));
		touch(page.findViewById(R.id.button_siren), MotionEvent.ACTION_UP);
		assertTrue(waitFor(() -> run.last()[18] == 2 && run.last()[19] == 0));		// no sound: buzzer 0 Hz
	}

	@Test
	public void renameSendsTheNameFramesAndKeepsTheName() {
		HamsterRun run = run();
		// The row menu's rename item shows a dialog, and the latest dialog is the one that takes
		// the new name.
		run.choose(R.string.menu_edit_name);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.name)).setText("Hamster-S in the kitchen");
		dialog.findViewById(R.id.button_ok).performClick();

		// The 24 typed characters are cut to 18 bytes: the 0xA0 header, a length byte and 18 name
		// bytes fill a 20-byte frame.
		byte[] name = "Hamster-S in the k".getBytes();	// cut to the product's 18 bytes, the codec's payload
		assertTrue(waitFor(() -> run.robot.getWrittenFrames().stream().anyMatch(f -> f[0] == (byte) 0xA0)));
		byte[] frame = run.robot.getWrittenFrames().stream().filter(f -> f[0] == (byte) 0xA0).findFirst().get();
		assertEquals(18, frame[1]);
		assertArrayEquals(name, Arrays.copyOfRange(frame, 2, 20));

		ListView list = run.list();
		View row = list.getAdapter().getView(0, null, list);
		// The list row shows the cut name, so the name kept after renaming is the 18 bytes sent,
		// not the typed text.
		assertEquals("Hamster-S in the k", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
	}
}
