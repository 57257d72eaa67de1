/*
 * Drives the robot from on-screen buttons. Touch handlers only set a target speed and direction;
 * onExecute, called through the RobotSessionListener, ramps the actual speed by 5 per call toward
 * that target, writes signed speeds to both wheels and writes the current LED color. When the
 * direction changes, speed is first brought down to zero under the old direction before the new
 * one takes effect. The LED button cycles through a colour table whose index survives
 * instance-state saving, and the sound buttons write to the sound device directly on press and
 * release.
 */
package kr.dalbevio.physical.brown;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import org.sytenia.android.activity.ClosableActivity;
import org.sytenia.android.application.SyteniaApplication;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareManager;
import org.sytenia.android.robot.RobotSession;
import org.sytenia.android.robot.RobotRegistry;
import org.sytenia.android.robot.RobotSessionListener;
import org.sytenia.core.Device;
import org.sytenia.core.Robot;
import org.smartrobot.sytenia.launcher.R;

public final class BrownControlActivity extends ClosableActivity implements View.OnClickListener, View.OnTouchListener, RobotSessionListener {
    /**
     * This array is indexed in parallel with LED_COLOR_TABLE by ledIndex, so both arrays must keep
     * the same length and order.
     */
    private static final int[] LED_IMAGE_IDS = new int[]{R.drawable.btn_control_led_black, R.drawable.btn_control_led_red, R.drawable.btn_control_led_orange, R.drawable.btn_control_led_yellow, R.drawable.btn_control_led_green, R.drawable.btn_control_led_cyan, R.drawable.btn_control_led_blue, R.drawable.btn_control_led_violet, R.drawable.btn_control_led_magenta, R.drawable.btn_control_led_white};
    // RGB values, one entry per LED image above
    private static final int[][] LED_COLOR_TABLE = new int[][]{{0, 0, 0}, {255, 0, 0}, {255, 63, 0}, {255, 255, 0}, {0, 255, 0}, {0, 255, 255}, {0, 0, 255}, {63, 0, 255}, {255, 0, 255}, {255, 255, 255}};
    /**
     * These stay null until onRobotReady finds robot id 528, which is why every write is
     * null-checked.
     */
    private Device leftWheel;
    private Device rightWheel;
    private Device ledOutput;
    private Device soundOutput;

    private RobotSession lifecycle;

    private ImageButton ledButton;

    private int ledIndex;
    private int[] ledColors;
    /**
     * speed is the value actually written to the wheels. targetSpeed is 50 while a move button is
     * held and 0 after release.
     */
    private int speed;
    private int targetSpeed;
    /**
     * When true, speed must reach zero before currentDirection may take targetDirection.
     */
    private boolean moving;
    /**
     * Directions as set in onTouch are 0 stop, 1 forward, 2 backward, 3 left and 4 right.
     */
    private int currentDirection;
    private int targetDirection;


    public BrownControlActivity() {
        this.ledColors = LED_COLOR_TABLE[this.ledIndex];
    }

    @Override
    public final void onRobotReady(Robot robot) {
        // Robots with any other id leave all devices null.
        if (robot.getId() == 528) {
            this.leftWheel = robot.findDevice(16777216);
            this.rightWheel = robot.findDevice(16777217);
            this.ledOutput = robot.findDevice(16777218);
            this.soundOutput = robot.findDevice(16777222);
        }

    }

    @Override
    protected final void onCloseClicked() {
        this.finish();
    }

    @Override
    public final void onSessionStarted() {
    }

    @Override
    public final void onSessionStopped() {
    }

    @Override
    public final void onExecute() {
        // slow down to zero before switching to a new direction
        if (this.moving) {
            // Example: moving forward at 50 and then pressing left sets moving. Calls 1 to 9 bring
            // the speed down to 5. Call 10 reaches 0, clears moving and switches to direction 3;
            // the block below then raises the speed to 5 in that same call, and 9 more calls reach
            // 50.
            if (this.speed > 0) {
                this.speed -= 5;
                if (this.speed < 0) {
                    this.speed = 0;
                }
            }

            if (this.speed <= 0) {
                this.moving = false;
                this.currentDirection = this.targetDirection;
            }
        }

        // This also runs on the same call in which moving was cleared above. Pressing the current
        // direction again never sets moving, so only the speed is re-targeted here.
        if (!this.moving) {
            if (this.speed < this.targetSpeed) {
                this.speed += 5;
                if (this.speed > this.targetSpeed) {
                    this.speed = this.targetSpeed;
                }
            } else if (this.speed > this.targetSpeed) {
                this.speed -= 5;
                if (this.speed < this.targetSpeed) {
                    this.speed = this.targetSpeed;
                }
            }

            this.currentDirection = this.targetDirection;
        }

        switch (this.currentDirection) {
            case 0:
            // Direction 0 shares the forward case; after a release the speed ramps down to 0
            // there.
            case 1:
                if (this.leftWheel != null) {
                    this.leftWheel.write(this.speed);
                }

                if (this.rightWheel != null) {
                    this.rightWheel.write(this.speed);
                }
                break;
            case 2:
                if (this.leftWheel != null) {
                    this.leftWheel.write(-this.speed);
                }

                if (this.rightWheel != null) {
                    this.rightWheel.write(-this.speed);
                }
                break;
            case 3:
                // The two turns drive the wheels with opposite signs.
                if (this.leftWheel != null) {
                    this.leftWheel.write(-this.speed);
                }

                if (this.rightWheel != null) {
                    this.rightWheel.write(this.speed);
                }
                break;
            case 4:
                if (this.leftWheel != null) {
                    this.leftWheel.write(this.speed);
                }

                if (this.rightWheel != null) {
                    this.rightWheel.write(-this.speed);
                }
        }

        if (this.ledOutput != null) {
            // Rewritten on every call, so a colour picked in onClick takes effect on the next
            // call.
            this.ledOutput.write(this.ledColors);
        }

    }

    @Override
    public final void onBackPressed() {
        this.onCloseClicked();
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.button_led) {
            // Wraps around: from index 9, the last entry, it goes back to 0.
            ++this.ledIndex;
            if (this.ledIndex >= LED_COLOR_TABLE.length) {
                this.ledIndex = 0;
            }

            this.ledColors = LED_COLOR_TABLE[this.ledIndex];
            this.ledButton.setImageResource(LED_IMAGE_IDS[this.ledIndex]);
        }

    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        HardwareManager hardwareManager = ((SyteniaApplication) this.getApplication()).getBluetoothManager();
        this.setContentView(R.layout.brown_control_page);
        this.ledButton = this.findViewById(R.id.button_led);
        this.findViewById(R.id.button_move_forward).setOnTouchListener(this);
        this.findViewById(R.id.button_move_backward).setOnTouchListener(this);
        this.findViewById(R.id.button_turn_left).setOnTouchListener(this);
        this.findViewById(R.id.button_turn_right).setOnTouchListener(this);
        this.ledButton.setOnClickListener(this);
        this.findViewById(R.id.button_beep).setOnTouchListener(this);
        this.findViewById(R.id.button_siren).setOnTouchListener(this);
        HardwareItem item = hardwareManager.getCurrentHardware();
        if (item != null) {
            this.lifecycle = RobotRegistry.create(this, item.getVersion(), item.getPrimaryValue());
            // Without a hardware item, or when create returns null, no session exists and the
            // listener is never registered.
            if (this.lifecycle != null) {
                this.lifecycle.setListener(this);
            }
        }

        this.setStatusBarColor(-12759208);
        this.setTitleBarColor(-10453621);
        this.setTitleResource(R.string.title_hardware_control);
    }

    @Override
    protected final void onPause() {
        super.onPause();
        if (this.lifecycle != null) {
            this.lifecycle.stop();
        }

    }

    @Override
    protected final void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Bundle.getInt returns 0 for a missing key. Out-of-range values are clamped, so 12
        // becomes 9 and -1 becomes 0.
        this.ledIndex = bundle.getInt("Led");
        if (this.ledIndex < 0) {
            this.ledIndex = 0;
        } else if (this.ledIndex >= LED_COLOR_TABLE.length) {
            this.ledIndex = LED_COLOR_TABLE.length - 1;
        }

        this.ledColors = LED_COLOR_TABLE[this.ledIndex];
        this.ledButton.setImageResource(LED_IMAGE_IDS[this.ledIndex]);
    }

    @Override
    protected final void onResume() {
        super.onResume();
        if (this.lifecycle != null) {
            this.lifecycle.start();
        }

    }

    @Override
    protected final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("Led", this.ledIndex);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final boolean onTouch(View view, MotionEvent event) {
        // Action 0 is ACTION_DOWN; 1, 3 and 4 are ACTION_UP, ACTION_CANCEL and ACTION_OUTSIDE.
        switch (event.getAction()) {
            case 0:
                switch (view.getId()) {
                    case R.id.button_move_forward:
                        this.targetSpeed = 50;
                        // The slow-down is requested only when the direction actually differs.
                        if (this.currentDirection != 1) {
                            this.moving = true;
                        }

                        this.targetDirection = 1;
                        break;
                    case R.id.button_turn_left:
                        this.targetSpeed = 50;
                        if (this.currentDirection != 3) {
                            this.moving = true;
                        }

                        this.targetDirection = 3;
                        break;
                    case R.id.button_turn_right:
                        this.targetSpeed = 50;
                        if (this.currentDirection != 4) {
                            this.moving = true;
                        }

                        this.targetDirection = 4;
                        break;
                    case R.id.button_beep:
                        if (this.soundOutput != null) {
                            // The sound values are written unchanged; 0 is written on release.
                            this.soundOutput.write(1);
                        }
                        break;
                    case R.id.button_move_backward:
                        this.targetSpeed = 50;
                        if (this.currentDirection != 2) {
                            this.moving = true;
                        }

                        this.targetDirection = 2;
                        break;
                    case R.id.button_siren:
                        if (this.soundOutput != null) {
                            this.soundOutput.write(103);
                        }
                }
                break;
            case 1:
            case 3:
            case 4:
                // Any release, including from the beep and siren buttons, requests a ramp down to
                // zero and then the stop direction 0.
                this.targetSpeed = 0;
                this.moving = true;
                this.targetDirection = 0;

                if (this.soundOutput != null) {
                    this.soundOutput.write(0);
                }
        }

        return false;
    }
}
