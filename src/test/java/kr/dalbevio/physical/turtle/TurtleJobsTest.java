package kr.dalbevio.physical.turtle;

import static kr.dalbevio.physical.turtle.RobotRun.touch;
import static kr.dalbevio.physical.turtle.RobotRun.waitFor;
import static kr.dalbevio.physical.turtle.RobotRun.wheel;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.smartrobot.sytenia.launcher.R;

/** Turtle's screens opened from its row menu, run against the stand-in robot through the HardwareService. */
@RunWith(RobolectricTestRunner.class)
public class TurtleJobsTest {
    @Test
    public void controlRampsTheWheelsCyclesTheHeadLedAndSounds() {
        final RobotRun run= new RobotRun(0x09, 0xf158);
        final TurtleControlActivity page= run.open(R.string.menu_control, TurtleControlActivity.class).get();

        touch(page.findViewById(R.id.button_move_forward), MotionEvent.ACTION_DOWN);
        assertTrue(waitFor(() -> wheel(run.robot.getLatestWrittenFrame(), 0)== 534&& wheel(run.robot.getLatestWrittenFrame(), 1)== 534));
        assertTrue(run.robot.getWrittenFrames().stream().anyMatch(f -> f[0]== 0x10&& wheel(f, 0)> 0&& wheel(f, 0)< 534));
        touch(page.findViewById(R.id.button_move_forward), MotionEvent.ACTION_UP);
        assertTrue(waitFor(() -> wheel(run.robot.getLatestWrittenFrame(), 0)== 0));

        final View led= page.findViewById(R.id.button_head_led);
        led.performClick();
        led.performClick();
        assertTrue(waitFor(() -> {
            final byte[] f= run.robot.getLatestWrittenFrame();
            return f[9]== (byte) 0xff&& f[10]== 0x3f&& f[11]== 0;
        }));

        touch(page.findViewById(R.id.button_siren), MotionEvent.ACTION_DOWN);
        assertTrue(waitFor(() -> (run.robot.getLatestWrittenFrame()[17]& 0x7f)== 17));
        touch(page.findViewById(R.id.button_siren), MotionEvent.ACTION_UP);
        assertTrue(waitFor(() -> (run.robot.getLatestWrittenFrame()[17]& 0x7f)== 0));
        touch(page.findViewById(R.id.button_beep), MotionEvent.ACTION_DOWN);
        assertTrue(waitFor(() -> (run.robot.getLatestWrittenFrame()[17]& 0x7f)== 1));
    }
}
