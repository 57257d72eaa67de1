/*
 * Checks that Sally's control and calibration screens, opened from its row menu, write
 * Turtle-format frames. Wheel speeds go out as signed 16-bit values and the siren as sound 17. On
 * save, a 0xC0 config frame is written, and RobotRun answers it back into the item's extras.
 */
package kr.dalbevio.physical.sally;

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

/** Sally (type 11) added from the robots tab: its menu's screens run on Turtle's codec and model under Sally's ids. */
@RunWith(RobolectricTestRunner.class)
public class SallyJobsTest {
    @Test
    public void controlThenTurnRightBalanceSaved() {
        final RobotRun run= new RobotRun(0x11, 0xf138);
        final ActivityController<SallyControlActivity> control= run.open(R.string.menu_control, SallyControlActivity.class);
        touch(control.get().findViewById(R.id.button_move_backward), MotionEvent.ACTION_DOWN);
        // -534 matches the codec's scaling of 50 to 534 (×10 ×1.068, 0x0216), and wheel() reads
        // bytes 1-2 and 3-4 as signed shorts.
        assertTrue(waitFor(() -> wheel(run.robot.getLatestWrittenFrame(), 0)== -534&& wheel(run.robot.getLatestWrittenFrame(), 1)== -534));
        touch(control.get().findViewById(R.id.button_siren), MotionEvent.ACTION_DOWN);
        // Byte 17 carries a toggle in its top bit; masking with 0x7f leaves 17, the number the
        // codec gives siren code 103.
        assertTrue(waitFor(() -> (run.robot.getLatestWrittenFrame()[17]& 0x7f)== 17));
        // open() paused the main screen, so the control screen is torn down and main resumed
        // before the row menu is tapped again.
        control.pause().stop().destroy();
        run.main.resume();
        AppHost.idle();

        final SallyCalibrationActivity page= run.open(R.string.menu_calibration, SallyCalibrationActivity.class).get();
        assertEquals(page.getString(R.string.message_hardware_calibration_sally_turn),
                ((TextView) page.findViewById(R.id.message_turn)).getText().toString());
        final View down= page.findViewById(R.id.button_balance_down);
        touch(down, MotionEvent.ACTION_DOWN);
        touch(down, MotionEvent.ACTION_UP);
        final TextView balance= (TextView) page.findViewById(R.id.balance_value);
        // One press and release steps the balance by exactly one.
        assertEquals("-1", balance.getText().toString());
        page.findViewById(R.id.button_save).performClick();
        assertTrue(waitFor(() -> "0".equals(balance.getText().toString())));
        // Config bytes are stored minus one: spin right 10 - 1 = 9 is sent as 8, and pivot right
        // 20 + 2 × (-1) = 18 is sent as 17.
        assertTrue(run.robot.getWrittenFrames().stream().anyMatch(f -> f[0]== (byte) 0xc0&& f[1]== 8&& f[2]== 17));
        // RobotRun copies the 0xC0 bytes into its config and answers the next 0xB0 request with
        // them, so the extras read back 9.
        assertEquals(9, run.item.getExtras().getInt("SPIN_RIGHT"));
    }
}
