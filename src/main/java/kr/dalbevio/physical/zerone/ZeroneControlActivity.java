/*
 * Drives a two-wheeled robot from on-screen buttons: touch handlers set a target mode and speed,
 * and each onExecute call ramps the current speed by steps of 5 toward that target and writes
 * wheel, LED and buzzer values to devices found in onRobotReady. A change of direction first ramps
 * to zero in the old mode, then switches mode. Two LED buttons cycle the left and right colours
 * through a shared ten-entry table, and the two indexes survive state save and restore. The
 * session is created in onCreate, started in onResume and stopped in onPause, and each device
 * write is skipped while that device is null.
 */
package kr.dalbevio.physical.zerone;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import org.sytenia.android.activity.ClosableActivity;
import org.sytenia.android.application.SyteniaApplication;
import org.sytenia.android.robot.RobotRegistry;
import org.sytenia.android.robot.RobotSessionListener;
import org.sytenia.android.robot.RobotSession;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareManager;
import org.sytenia.core.Robot;
import org.sytenia.core.Device;
import org.smartrobot.sytenia.launcher.R;

@SuppressWarnings("deprecation")
public final class ZeroneControlActivity extends ClosableActivity
        implements View.OnClickListener, View.OnTouchListener, RobotSessionListener {
    /**
     * RGB triples indexed in step with leftEyeIcons and rightEyeIcons, so the three arrays must
     * keep the same length and order; index 0 is all off. The rows are shared by reference through
     * leftLedColor and rightLedColor, so writing into those arrays would change this table itself.
     */
    private final static int[][] ledColors = new int[][]{
            {
                    0, 0, 0
            },
            {
                    255, 0, 0
            }, {
            255, 63, 0
    }, {
            255, 255, 0
    }, {
            0, 255, 0
    }, {
            0, 255, 255
    }, {
            0, 0, 255
    }, {
            63, 0, 255
    }, {
            255, 0, 255
    }, {
            255, 255, 255
    }
    };
    /**
     * Button image for each row of ledColors at the same index, for the left LED button;
     * rightEyeIcons does the same for the right.
     */
    private final static int[] leftEyeIcons = new int[]{
            R.drawable.btn_control_left_eye_black, // Black
            R.drawable.btn_control_left_eye_red, // Red
            R.drawable.btn_control_left_eye_orange, // Orange
            R.drawable.btn_control_left_eye_yellow, // Yellow
            R.drawable.btn_control_left_eye_green, // Green
            R.drawable.btn_control_left_eye_cyan, // Cyan
            R.drawable.btn_control_left_eye_blue, // Blue
            R.drawable.btn_control_left_eye_violet, // Violet
            R.drawable.btn_control_left_eye_magenta, // Magenta
            R.drawable.btn_control_left_eye_white // White
    };
    private final static int[] rightEyeIcons = new int[]{
            R.drawable.btn_control_right_eye_black, // Black
            R.drawable.btn_control_right_eye_red, // Red
            R.drawable.btn_control_right_eye_orange, // Orange
            R.drawable.btn_control_right_eye_yellow, // Yellow
            R.drawable.btn_control_right_eye_green, // Green
            R.drawable.btn_control_right_eye_cyan, // Cyan
            R.drawable.btn_control_right_eye_blue, // Blue
            R.drawable.btn_control_right_eye_violet, // Violet
            R.drawable.btn_control_right_eye_magenta, // Magenta
            R.drawable.btn_control_right_eye_white // White
    };
    private ImageButton leftLedButton;
    private ImageButton rightLedButton;
    /**
     * Index into ledColors and the icon arrays, kept in 0 to 9 by the wrap in onClick and the
     * clamp in onRestoreInstanceState.
     */
    private int leftLedIndex;
    private int rightLedIndex;
    private Device leftWheel;
    private Device rightWheel;
    private Device leftLedDisplay;
    private Device rightLedDisplay;
    private Device leftFrontLed;
    private Device rightFrontLed;
    private Device buzzer;
    private RobotSession hardwareConnection;
    private int leftLedColor[] = ledColors[0];
    private int rightLedColor[] = ledColors[0];
    /**
     * Speed magnitude last written to the wheels, with the sign taken from currentMode; it moves
     * by at most 5 per onExecute call toward targetSpeed, which onTouch sets to 50 or 0.
     */
    private int currentSpeed;
    private int targetSpeed;
    /**
     * Modes as in the onExecute switch: 0 stop, 1 forward, 2 backward, 3 left, 4 right. Only
     * onExecute changes currentMode, and only once any pending stop has finished.
     */
    private int currentMode;
    private int targetMode;
    /**
     * Set when the direction changes or a button is released; while true, onExecute ramps down in
     * currentMode and holds off adopting targetMode.
     */
    private boolean stopping;

    @Override
    public void onRobotReady(Robot device) {
        // Devices are looked up only for this robot id; for any other robot the fields stay null
        // and every write below is skipped.
        if (device.getId() == 527) {
            leftWheel = device.findDevice(15728640);
            rightWheel = device.findDevice(15728641);
            leftLedDisplay = device.findDevice(15728642);
            rightLedDisplay = device.findDevice(15728643);
            leftFrontLed = device.findDevice(15728644);
            rightFrontLed = device.findDevice(15728645);
            buzzer = device.findDevice(15728649);
        }
    }

    @Override
    protected void onCloseClicked() {
        finish();
    }

    @Override
    public void onSessionStarted() {
    }

    @Override
    public void onSessionStopped() {
    }

    @Override
    public void onExecute() {
        if (stopping) {
            // Decelerate the speed for next mode
            if (currentSpeed > 0) {
                // The clamp keeps a speed that is not a multiple of 5 from going negative.
                currentSpeed -= 5;
                if (currentSpeed < 0) {
                    currentSpeed = 0;
                }
            }
            if (currentSpeed <= 0) {
                stopping = false;
                currentMode = targetMode;
            }
        }
        // This also runs in the same call that finishes a stop, so the new mode starts at 5, not
        // 0. Example: going forward at 50 and pressing backward, the tenth call reaches 0,
        // switches to mode 2 and sets 5; the nineteenth reaches 50 backward.
        if (!stopping) {
            // Accelerate or deccelerate the speed for current mode
            if (currentSpeed < targetSpeed) {
                currentSpeed += 5;
                if (currentSpeed > targetSpeed) {
                    currentSpeed = targetSpeed;
                }
            } else if (currentSpeed > targetSpeed) {
                currentSpeed -= 5;
                if (currentSpeed < targetSpeed) {
                    currentSpeed = targetSpeed;
                }
            }
            // With no stop pending, targetMode either equals currentMode or was just adopted
            // above, so assigning it here changes nothing else.
            currentMode = targetMode;
        }

        // Update the motor control
        switch (currentMode) {
            // Mode 0 falls through to the forward writes; it is only adopted after the ramp
            // reaches 0 with targetSpeed 0, so both wheels get 0.
            case 0:
                // STOP
            case 1:
                // FORWARD
                if (leftWheel != null) {
                    leftWheel.write(currentSpeed);
                }
                if (rightWheel != null) {
                    rightWheel.write(currentSpeed);
                }
                break;

            case 2:
                // BACKWARD
                if (leftWheel != null) {
                    leftWheel.write(-currentSpeed);
                }
                if (rightWheel != null) {
                    rightWheel.write(-currentSpeed);
                }
                break;

            // Turns in place by giving the wheels opposite signs: left wheel backward for a left
            // turn, right wheel backward for a right turn.
            case 3:
                // LEFT
                if (leftWheel != null) {
                    leftWheel.write(-currentSpeed);
                }
                if (rightWheel != null) {
                    rightWheel.write(currentSpeed);
                }
                break;

            case 4:
                // RIGHT
                if (leftWheel != null) {
                    leftWheel.write(currentSpeed);
                }
                if (rightWheel != null) {
                    rightWheel.write(-currentSpeed);
                }
                break;
        }

        // Update the LED control
        if (leftLedDisplay != null) {
            leftLedDisplay.write(leftLedColor);
        }
        if (rightLedDisplay != null) {
            rightLedDisplay.write(rightLedColor);
        }
        if (leftFrontLed != null) {
            leftFrontLed.write(leftLedColor);
        }
        if (rightFrontLed != null) {
            rightFrontLed.write(rightLedColor);
        }
    }

    @Override
    public void onBackPressed() {
        // Back uses the same close path as the close button, finishing the activity.
        onCloseClicked();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_left_led:
                // Steps to the next colour and wraps after the last: from index 9, 10 is not below
                // the table length of 10, so it returns to 0 (off).
                leftLedIndex++;
                if (leftLedIndex >= ledColors.length) {
                    leftLedIndex = 0;
                }
                leftLedColor = ledColors[leftLedIndex];
                leftLedButton.setImageResource(leftEyeIcons[leftLedIndex]);
                break;

            case R.id.button_right_led:
                rightLedIndex++;
                if (rightLedIndex >= ledColors.length) {
                    rightLedIndex = 0;
                }
                rightLedColor = ledColors[rightLedIndex];
                rightLedButton.setImageResource(rightEyeIcons[rightLedIndex]);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HardwareManager bluetoothManager = ((SyteniaApplication) getApplication()).getBluetoothManager();

        setContentView(R.layout.hamster_control_page);
        leftLedButton = (ImageButton) findViewById(R.id.button_left_led);
        rightLedButton = (ImageButton) findViewById(R.id.button_right_led);
        findViewById(R.id.button_move_forward).setOnTouchListener(this);
        findViewById(R.id.button_move_backward).setOnTouchListener(this);
        findViewById(R.id.button_turn_left).setOnTouchListener(this);
        findViewById(R.id.button_turn_right).setOnTouchListener(this);
        leftLedButton.setOnClickListener(this);
        rightLedButton.setOnClickListener(this);
        findViewById(R.id.button_beep).setOnTouchListener(this);
        findViewById(R.id.button_siren).setOnTouchListener(this);

        // With no current hardware, or a null result from the registry, hardwareConnection stays
        // null, so no listener is set and onResume and onPause do nothing, leaving the controls
        // without effect.
        HardwareItem hardwareItem = bluetoothManager.getCurrentHardware();
        if (hardwareItem != null) {
            hardwareConnection = RobotRegistry.create(this, hardwareItem.getVersion(), hardwareItem.getPrimaryValue());
            if (hardwareConnection != null) {
                // Registers this activity as the session's listener.
                hardwareConnection.setListener(this);
            }
        }

        setStatusBarColor(0xFF3D4F58);
        setTitleBarColor(0xFF607D8B);
        setTitleResource(R.string.title_hardware_control);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stop to listen the communication
        if (hardwareConnection != null) {
            // Pairs with start in onResume so the session runs only between resume and pause.
            hardwareConnection.stop();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // getInt yields 0 when the key is absent; out-of-range values are clamped so the table and
        // icon lookups below stay in bounds.
        leftLedIndex = savedInstanceState.getInt("LeftLed");
        if (leftLedIndex < 0) {
            leftLedIndex = 0;
        } else if (leftLedIndex >= ledColors.length) {
            leftLedIndex = ledColors.length - 1;
        }
        rightLedIndex = savedInstanceState.getInt("RightLed");
        if (rightLedIndex < 0) {
            rightLedIndex = 0;
        } else if (rightLedIndex >= ledColors.length) {
            rightLedIndex = ledColors.length - 1;
        }
        // The buttons already exist here because onCreate runs before state is restored.
        leftLedColor = ledColors[leftLedIndex];
        leftLedButton.setImageResource(leftEyeIcons[leftLedIndex]);
        rightLedColor = ledColors[rightLedIndex];
        rightLedButton.setImageResource(rightEyeIcons[rightLedIndex]);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listen the communication
        if (hardwareConnection != null) {
            hardwareConnection.start();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the LED indexes are saved; speed and mode start again from zero in a new instance.
        outState.putInt("LeftLed", leftLedIndex);
        outState.putInt("RightLed", rightLedIndex);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Direction buttons only set targets; onExecute does the ramping and the wheel writes.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (view.getId()) {
                    case R.id.button_move_forward:
                        targetSpeed = 50;
                        // Compares with currentMode, not targetMode: if the robot is already
                        // moving this way, no stop is needed and the speed ramps straight to 50.
                        if (currentMode != 1) {
                            stopping = true;
                        }
                        targetMode = 1;
                        break;

                    case R.id.button_move_backward:
                        targetSpeed = 50;
                        if (currentMode != 2) {
                            stopping = true;
                        }
                        targetMode = 2;
                        break;

                    case R.id.button_turn_left:
                        targetSpeed = 50;
                        if (currentMode != 3) {
                            stopping = true;
                        }
                        targetMode = 3;
                        break;

                    case R.id.button_turn_right:
                        targetSpeed = 50;
                        if (currentMode != 4) {
                            stopping = true;
                        }
                        targetMode = 4;
                        break;

                    case R.id.button_beep:
                        if (buzzer != null) {
                            // The buzzer value is written once on press and cleared with 0 on
                            // release.
                            buzzer.write(1);
                        }
                        break;

                    case R.id.button_siren:
                        if (buzzer != null) {
                            buzzer.write(103);
                        }
                        break;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // A release, cancel or outside event from any of these buttons, beep and siren
                // included, ramps the wheels down in their current direction before mode 0 is
                // adopted, and silences the buzzer.
                targetSpeed = 0;
                stopping = true;
                targetMode = 0;
                if (buzzer != null) {
                    buzzer.write(0);
                }
                break;

            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
