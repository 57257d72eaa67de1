/*
 * Adds a robot with type code 0x10 through RobotRun and opens its control screen to check a left
 * turn and the LED bytes. It then closes that screen and returns to the main screen. There it
 * opens calibration, checks the turn message, and counts RobotRun.moves over one calibration run.
 */
package kr.dalbevio.physical.brown;

import static kr.dalbevio.physical.turtle.RobotRun.touch;
import static org.sytenia.android.AppHost.waitFor;
import static kr.dalbevio.physical.turtle.RobotRun.wheel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import kr.dalbevio.physical.turtle.RobotRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.smartrobot.sytenia.launcher.R;
import org.sytenia.android.AppHost;

/** Brown (type 10) added from the robots tab: its menu's screens run on Turtle's codec and model under Brown's ids. */
@RunWith(RobolectricTestRunner.class)
public class BrownJobsTest {
    @Test
    public void controlThenTurnCalibrationUntilDone() {
        final RobotRun run= new RobotRun(0x10, 0xf138);
        final ActivityController<BrownControlActivity> control= run.open(R.string.menu_control, BrownControlActivity.class);
        touch(control.get().findViewById(R.id.button_turn_left), MotionEvent.ACTION_DOWN);
        // A held left turn must write -534 and 534 as the two wheel values.
        assertTrue(waitFor(() -> wheel(run.robot.getLatestWrittenFrame(), 0)== -534&& wheel(run.robot.getLatestWrittenFrame(), 1)== 534));
        control.get().findViewById(R.id.button_led).performClick();
        assertTrue(waitFor(() -> {
            final byte[] f= run.robot.getLatestWrittenFrame();
            // One LED click must leave bytes 9 to 11 at FF 00 00.
            return f[9]== (byte) 0xff&& f[10]== 0&& f[11]== 0;
        }));
        // The control screen is torn down and the main screen resumed and idled, so the next menu
        // choice starts from the main screen.
        control.pause().stop().destroy();
        run.main.resume();
        AppHost.idle();

        final BrownCalibrationActivity page= run.open(R.string.menu_calibration, BrownCalibrationActivity.class).get();
        assertEquals(page.getString(R.string.message_hardware_calibration_brown_turn),
                ((TextView) page.findViewById(R.id.message_turn)).getText().toString());
        // Moves are counted from this snapshot. The run is over once the start button shows again,
        // and it must have taken exactly nine moves.
        final int moves= run.moves;
        page.findViewById(R.id.button_start).performClick();
        assertTrue(waitFor(() -> page.findViewById(R.id.button_start).getVisibility()== View.VISIBLE));
        assertEquals(9, run.moves- moves);
    }
}
