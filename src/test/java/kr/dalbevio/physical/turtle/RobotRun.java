package kr.dalbevio.physical.turtle;

import static org.sytenia.android.AppHost.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.smartrobot.sytenia.launcher.R;
import org.sytenia.android.AppHost;
import org.sytenia.android.activity.MainActivity;
import org.sytenia.android.activity.ScanningActivity;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.stub.robot.StandInRobot;

/**
 * A robot of Turtle's family run as a user runs it: the stand-in robot is switched on, added from the robots tab,
 * connected, and its row menu opens the module's screens. The stand-in answers as the robot does: a 0xB0 request
 * with its saved config (a 0xC0 frame overwrites it), and a new move (sequence with a pulse count) by reporting
 * its wheels busy for a few frames.
 */
public final class RobotRun {
    private static final UUID SERVICE= UUID.fromString("00009001-9c80-11e3-a5e2-0800200c9a66");
    private static final UUID CHAR= UUID.fromString("0000900a-9c80-11e3-a5e2-0800200c9a66");
    private static final UUID CCCD= UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final StandInRobot robot;
    public final ActivityController<MainActivity> main;
    public final HardwareItem item;
    /** the robot's saved config: spin right 10, pivot right 20, spin left 30, pivot left 40, offset 356 */
    public final byte[] config= {(byte) 0xb0, 9, 19, 29, 39, 0, 99, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /** moves the robot was told to make */
    public volatile int moves;
    /**
     * The last move sequence seen in a written 0x10 frame; it starts at 0, so a first frame with
     * sequence 0 counts as no move.
     */
    private int sequence;
    /**
     * The number of frames that still report busy wheels.
     */
    private int busy;

    public RobotRun(final int typeCode, final int uuid16) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        // Every frame the robot notifies is built by answer from the app's latest write.
        this.robot= new StandInRobot("00:11:22:33:44:55", typeCode, 1, uuid16).gatt(SERVICE, CHAR, CCCD, SERVICE, CHAR).singleDelivery();
        this.robot.setFrames(this::answer);
        this.main= AppHost.start();
        this.main.get().findViewById(R.id.button_hardwares).performClick();
        AppHost.idle();
        this.main.get().findViewById(R.id.button_add).performClick();
        this.main.pause();
        final ActivityController<ScanningActivity> scanning= Robolectric.buildActivity(ScanningActivity.class,
                shadowOf(this.main.get()).getNextStartedActivity()).setup();
        scanning.get().findViewById(R.id.button_start).performClick();
        AppHost.idle();
        this.robot.advertise();
        AppHost.idle();
        final ListView found= (ListView) scanning.get().findViewById(R.id.items);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        AppHost.idle();
        scanning.pause();
        this.main.resume();
        scanning.stop().destroy();
        AppHost.idle();
        this.robot.advertise();
        assertTrue(this.robot.waitUntilConnected(5000));
        this.item= AppHost.app().getBluetoothManager().findHardware("00:11:22:33:44:55");
        // Also waits for OFFSET, which the 0xB0 config answer supplies, so screens open with the
        // config already read.
        assertTrue(waitFor(() -> this.item.getSecondaryValue()== 2&& this.item.getExtras().containsKey("OFFSET")));
    }

    private byte[] answer() {
        final byte[] written= this.robot.getLatestWrittenFrame();
        if (written!= null&& written[0]== (byte) 0xc0) {
            // Bytes 1 to 6 of a written 0xC0 frame replace the saved config; byte 0 stays 0xB0, so
            // the answer below is still a config frame.
            System.arraycopy(written, 1, this.config, 1, 6);
        }
        // Config values are stored one less: spin right 9 reads as 10, and offset bytes 0, 99 read
        // as 1, 100, that is 0x0164 = 356.
        if (written!= null&& written[0]== (byte) 0xb0) {
            // A copy, so the codec never holds the array that later 0xC0 writes change.
            return this.config.clone();
        }
        // A sequence byte that differs from the last one starts a move; the byte is sign-extended
        // on both sides of the comparison, so negative bytes compare correctly too.
        if (written!= null&& written[0]== 0x10&& written[5]!= this.sequence) {
            this.sequence= written[5];
            this.moves++;
            this.busy= 5;
        }
        final byte[] frame= new byte[20];
        frame[0]= 0x10;
        frame[18]= (byte) 180;
        if (this.busy> 0) {
            this.busy--;
            // 0x10 in byte 19 reports the wheels busy, for the five frames after a move starts.
            frame[19]= 0x10;
        }
        return frame;
    }

    /** Taps the robot's row and chooses the menu item; returns the screen it starts, resumed over the paused main screen. */
    public <T extends Activity> ActivityController<T> open(final int label, final Class<T> type) {
        tapRow();
        choose(label);
        final Intent next= shadowOf(this.main.get()).getNextStartedActivity();
        this.main.pause();
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Taps the robot's row: it becomes the current robot and its menu shows. */
    public void tapRow() {
        View tab= this.main.get().findViewById(R.id.button_add);
        // The same climb to the robots tab's list, starting from the add button.
        while (!(tab.findViewById(R.id.items) instanceof ListView)) {
            tab= (View) tab.getParent();
        }
        final ListView list= (ListView) tab.findViewById(R.id.items);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppHost.idle();
    }

    /** Chooses the item with this label in the menu dialog shown last. */
    public static void choose(final int label) {
        final ListView items= (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.items);
        for (int i= 0; i< items.getAdapter().getCount(); i++) {
            final View row= items.getAdapter().getView(i, null, items);
            final TextView text= (TextView) row.findViewById(R.id.label);
            if (text.getText().toString().equals(items.getContext().getString(label))) {
                row.performClick();
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no menu item "+ label);
    }

    public static void touch(final View view, final int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    /** The wheel speeds (left, right) of a frame written to the robot. */
    public static int wheel(final byte[] frame, final int side) {
        // Signed big-endian 16 bits, left in bytes 1-2 and right in 3-4; the & 255 keeps the low
        // byte unsigned, so 0xFD 0xEA gives -534.
        return (short) ((frame[1+ 2* side]<< 8)| (frame[2+ 2* side]& 255));
    }
}
