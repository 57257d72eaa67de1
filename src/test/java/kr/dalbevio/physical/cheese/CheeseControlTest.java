/*
 * Adds a robot with type code 0x09 through RobotRun, taps its row, closes the dialog that opens,
 * and pauses the main screen. It then builds CheeseControlActivity directly, with no intent, and
 * checks that its buttons change the frames written to that same robot.
 */
package kr.dalbevio.physical.cheese;

import static kr.dalbevio.physical.turtle.RobotRun.touch;
import static org.sytenia.android.AppHost.waitFor;
import static kr.dalbevio.physical.turtle.RobotRun.wheel;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import kr.dalbevio.physical.turtle.RobotRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.smartrobot.sytenia.launcher.R;

/** Cheese's control screen, started with a Turtle chosen, drives it on the same session as Turtle's screen. */
@RunWith(RobolectricTestRunner.class)
public class CheeseControlTest {
    @Test
    public void drivesTheChosenTurtle() {
        final RobotRun run= new RobotRun(0x09, 0xf158);
        run.tapRow();
        // The tap leaves a dialog open; it is dismissed before the control screen is built.
        ShadowDialog.getLatestDialog().dismiss();
        run.main.pause();
        final CheeseControlActivity page= Robolectric.buildActivity(CheeseControlActivity.class).setup().get();

        touch(page.findViewById(R.id.button_turn_right), MotionEvent.ACTION_DOWN);
        // A held right turn must write 534 and -534, the mirror of a left turn.
        assertTrue(waitFor(() -> wheel(run.robot.getLatestWrittenFrame(), 0)== 534&& wheel(run.robot.getLatestWrittenFrame(), 1)== -534));
        page.findViewById(R.id.button_head_led).performClick();
        assertTrue(waitFor(() -> {
            final byte[] f= run.robot.getLatestWrittenFrame();
            // One head-LED click must leave bytes 9 to 11 at FF 00 00.
            return f[9]== (byte) 0xff&& f[10]== 0&& f[11]== 0;
        }));
    }
}
