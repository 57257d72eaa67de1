/*
 * Runs Turtle's control and calibration screens against a RobotRun, checking the frames the robot
 * receives and the values read back. The control test holds and releases buttons, then polls the
 * latest written frame for ramped wheel speeds, the head LED colour and the sound number. The
 * calibration test reads the saved config, then adjusts and saves a left-turn balance. It checks
 * the result in the item's extras and the apps' config Bundle, then starts and stops the
 * wheel-distance run counted by RobotRun's moves.
 */
package kr.dalbevio.physical.turtle;

import static kr.dalbevio.physical.turtle.RobotRun.touch;
import static org.sytenia.android.AppHost.waitFor;
import static kr.dalbevio.physical.turtle.RobotRun.wheel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.smartrobot.sytenia.launcher.R;
import org.sytenia.android.AppHost;

/** Turtle's screens opened from its row menu, run against the stand-in robot through the HardwareService. */
@RunWith(RobolectricTestRunner.class)
public class TurtleJobsTest {
    @Test
    public void controlRampsTheWheelsCyclesTheHeadLedAndSounds() {
        final RobotRun run= new RobotRun(0x09, 0xf158);
        final TurtleControlActivity page= run.open(R.string.menu_control, TurtleControlActivity.class).get();

        touch(page.findViewById(R.id.button_move_forward), MotionEvent.ACTION_DOWN);
        // Both wheels must end at 534, the codec's scaling of 50 (×10 ×1.068 = 0x0216).
        assertTrue(waitFor(() -> wheel(run.robot.getLatestWrittenFrame(), 0)== 534&& wheel(run.robot.getLatestWrittenFrame(), 1)== 534));
        // An earlier 0x10 frame with a left wheel between 0 and 534 shows the speed ramped up
        // instead of jumping.
        assertTrue(run.robot.getWrittenFrames().stream().anyMatch(f -> f[0]== 0x10&& wheel(f, 0)> 0&& wheel(f, 0)< 534));
        touch(page.findViewById(R.id.button_move_forward), MotionEvent.ACTION_UP);
        assertTrue(waitFor(() -> wheel(run.robot.getLatestWrittenFrame(), 0)== 0));

        final View led= page.findViewById(R.id.button_head_led);
        // Two clicks step the head LED to orange, so bytes 9 to 11 must hold 255, 63 and 0.
        led.performClick();
        led.performClick();
        assertTrue(waitFor(() -> {
            final byte[] f= run.robot.getLatestWrittenFrame();
            return f[9]== (byte) 0xff&& f[10]== 0x3f&& f[11]== 0;
        }));

        touch(page.findViewById(R.id.button_siren), MotionEvent.ACTION_DOWN);
        // Masking with 0x7f drops the toggle bit, leaving 17 while the siren is held, 0 after
        // release and 1 for beep.
        assertTrue(waitFor(() -> (run.robot.getLatestWrittenFrame()[17]& 0x7f)== 17));
        touch(page.findViewById(R.id.button_siren), MotionEvent.ACTION_UP);
        assertTrue(waitFor(() -> (run.robot.getLatestWrittenFrame()[17]& 0x7f)== 0));
        touch(page.findViewById(R.id.button_beep), MotionEvent.ACTION_DOWN);
        assertTrue(waitFor(() -> (run.robot.getLatestWrittenFrame()[17]& 0x7f)== 1));
    }

    @Test
    public void calibrationReadsChoosesBalancesSavesDrivesAndStops() {
        final RobotRun run= new RobotRun(0x09, 0xf158);
        final TurtleCalibrationActivity page= run.open(R.string.menu_calibration, TurtleCalibrationActivity.class).get();
        // Runs what the new screen queued on the main looper before its texts are checked.
        AppHost.idle();
        final TextView balance= (TextView) page.findViewById(R.id.balance_value);
        // Offset 356 comes from config bytes 0 and 99, each plus one: 1 × 256 + 100. The distance
        // is (356 / 10000 + 2.3125) × 4, compared as the float's String.valueOf text.
        assertEquals(String.valueOf((356/ 10000.0f+ 2.3125f)* 4.0f), ((TextView) page.findViewById(R.id.distance)).getText().toString());

        // The type button shows a menu dialog, and choosing turn left shows the turn panel and
        // labels the type.
        page.findViewById(R.id.button_type).performClick();
        RobotRun.choose(R.string.menu_hardware_calibration_turn_left);
        assertEquals(View.VISIBLE, page.findViewById(R.id.turn_panel).getVisibility());
        assertEquals(page.getString(R.string.menu_hardware_calibration_turn_left), ((TextView) page.findViewById(R.id.type)).getText().toString());

        // held: one step at once, then one each 100 ms after half a second
        touch(page.findViewById(R.id.button_balance_up), MotionEvent.ACTION_DOWN);
        // Holding for 750 ms of looper time gives +4: one step on touch, then repeats at 500, 600
        // and 700 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        touch(page.findViewById(R.id.button_balance_up), MotionEvent.ACTION_UP);
        assertEquals("+4", balance.getText().toString());

        // save: spin left 30+4, pivot left 40+2*4 written (each minus one), read back into the extras and the apps' Bundle
        page.findViewById(R.id.button_save).performClick();
        // Save resets the balance to 0 once the written config has been read back.
        assertTrue(waitFor(() -> "0".equals(balance.getText().toString())));
        // The left values are bytes 3 and 4, each minus one: spin left 30 + 4 = 34 is sent as 33,
        // and pivot left 40 + 2 × 4 = 48 is sent as 47.
        assertTrue(run.robot.getWrittenFrames().stream().anyMatch(f -> f[0]== (byte) 0xc0&& f[3]== 33&& f[4]== 47));
        assertEquals(34, run.item.getExtras().getInt("SPIN_LEFT"));
        // The same values reach the config Bundle handed to apps, under a key made of 521_ and the
        // item's primary value.
        final Bundle apps= AppHost.app().getDeviceScanner().getHardwareConfig(0).getBundle("org.sytenia.intent.extra.HARDWARE_CONFIG");
        assertEquals(48, apps.getBundle("521_"+ run.item.getPrimaryValue()).getInt("PIVOT_LEFT"));

        page.findViewById(R.id.button_type).performClick();
        RobotRun.choose(R.string.menu_hardware_calibration_wheel_distance);
        assertEquals(View.GONE, page.findViewById(R.id.turn_panel).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.distance_panel).getVisibility());
        // moves counts each new sequence byte in a written 0x10 frame, so the difference counts
        // only the moves this run makes.
        final int moves= run.moves;
        page.findViewById(R.id.button_start).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.button_stop).getVisibility());
        // Start shows again when the run ends. The robot reports its wheels busy for five frames
        // after each new move, and this run makes four moves.
        assertTrue(waitFor(() -> page.findViewById(R.id.button_start).getVisibility()== View.VISIBLE));
        assertEquals(4, run.moves- moves);
        assertEquals(View.GONE, page.findViewById(R.id.button_stop).getVisibility());

        // A second run is stopped early: the wheels must first go nonzero, then both return to 0
        // after stop.
        page.findViewById(R.id.button_start).performClick();
        assertTrue(waitFor(() -> wheel(run.robot.getLatestWrittenFrame(), 0)!= 0));
        page.findViewById(R.id.button_stop).performClick();
        assertTrue(waitFor(() -> wheel(run.robot.getLatestWrittenFrame(), 0)== 0&& wheel(run.robot.getLatestWrittenFrame(), 1)== 0));
    }
}
