/*
 * Provides a remote-control screen for a turtle robot. Four held buttons drive the two motors, one
 * button cycles the head LED colour and two held buttons sound the buzzer. The touch handlers only
 * set the target direction and speed. onExecute, a RobotSessionListener callback, moves speed 5
 * toward the target per call and writes both motors and the LED each time. A change of direction
 * first ramps the speed down to 0, then switches and ramps back up. Devices are found in
 * onRobotReady; for a robot whose id is not 521 they stay null and all writes are skipped.
 */
package kr.dalbevio.physical.turtle;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import org.sytenia.android.activity.ClosableActivity;
import org.sytenia.android.application.SyteniaApplication;
import org.sytenia.android.robot.RobotSessionListener;
import org.sytenia.android.robot.RobotRegistry;
import org.sytenia.android.robot.RobotSession;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareManager;
import org.sytenia.core.Device;
import org.sytenia.core.Robot;
import org.smartrobot.sytenia.launcher.R;

/**
 * The hardware control page.
 */
public final class TurtleControlActivity extends ClosableActivity implements View.OnClickListener, View.OnTouchListener, RobotSessionListener {
    /**
     * Each row is an RGB triple written to the LED device as one array. Row i matches ledIcons[i],
     * so both tables must keep the same length and order.
     */
    private static final int[][] ledColors= new int[][] {
        {0x00, 0x00, 0x00},
        {0xff, 0x00, 0x00},
        {0xff, 0x3f, 0x00},
        {0xff, 0xff, 0x00},
        {0x00, 0xff, 0x00},
        {0x00, 0xff, 0xff},
        {0x00, 0x00, 0xff},
        {0x3f, 0x00, 0xff},
        {0xff, 0x00, 0xff},
        {0xff, 0xff, 0xff},
    };
    private static final int[] ledIcons= new int[] {
        R.drawable.btn_control_head_black,      //  0 Black
        R.drawable.btn_control_head_red,        //  1 Red
        R.drawable.btn_control_head_orange,     //  2 Orange
        R.drawable.btn_control_head_yellow,     //  3 Yellow
        R.drawable.btn_control_head_green,      //  4 Green
        R.drawable.btn_control_head_cyan,       //  5 Cyan
        R.drawable.btn_control_head_blue,       //  6 Blue
        R.drawable.btn_control_head_violet,     //  7 Violet
        R.drawable.btn_control_head_magenta,    //  8 Magenta
        R.drawable.btn_control_head_white,      //  9 White
    };
    private ImageButton headLedButton;

    /**
     * The session is created only when hardware is current and RobotRegistry returns one. It is
     * started in onResume and stopped in onPause.
     */
    private RobotSession connection;
    private Device leftMotor;
    private Device rightMotor;
    private Device ledPort;
    private Device buzzer;

    /**
     * Direction codes are 0 after release, 1 forward, 2 backward, 3 left and 4 right; onTouch and
     * onExecute use the same codes.
     */
    private int targetDirection;
    private int targetSpeed;
    private int currentDirection;
    /**
     * This is true while a stop or direction change is pending. Speed must reach 0 before
     * currentDirection takes targetDirection.
     */
    private boolean moving;
    /**
     * Holds the magnitude written to the motors, from 0 up to the 50 that onTouch targets. The
     * sign comes from the direction.
     */
    private int speed;
    private int[] currentLedColor= ledColors[0];
    private int headLedIndex;

    // RobotSessionListener
    @Override
    public void onRobotReady(final Robot device) {
        // Only id 521, the same number TurtleProductInfo.getVersion returns, gets its devices
        // bound. For any other robot, all four stay null.
        if (device.getId()== 521) {
            this.leftMotor= device.findDevice(0x900000);
            this.rightMotor= device.findDevice(0x900001);
            this.ledPort= device.findDevice(0x900002);
            this.buzzer= device.findDevice(0x900006);
        }
    }

    // Inherited Methods
    @Override
    protected void onCloseClicked() {
        this.finish();
    }

    @Override
    public void onSessionStarted() {
    }

    @Override
    public void onSessionStopped() {
    }

    @Override
    public void onExecute() {
        // Phase 1: while a change is pending, brake by 5 per call. Once speed reaches 0, adopt the
        // target direction and clear moving so phase 2 runs in the same call.
        if (this.moving) {
            if (this.speed> 0) {
                this.speed-= 5;
                if (this.speed< 0) {
                    this.speed= 0;
                }
            }
            if (this.speed<= 0) {
                this.moving= false;
                this.currentDirection= this.targetDirection;
            }
        }
        // Phase 2 steps speed by 5 toward targetSpeed without overshoot. Forward from rest gives
        // 5, 10 and so on up to 50 over ten calls. Pressing backward at 50 gives 45 down to 5, and
        // on the tenth call speed hits 0, the direction flips, and that same call writes 5
        // backward.
        if (!this.moving) {
            if (this.speed< this.targetSpeed) {
                this.speed+= 5;
                if (this.speed> this.targetSpeed) {
                    this.speed= this.targetSpeed;
                }
            } else if (this.speed> this.targetSpeed) {
                this.speed-= 5;
                if (this.speed< this.targetSpeed) {
                    this.speed= this.targetSpeed;
                }
            }
            this.currentDirection= this.targetDirection;
        }
        // Both motors get the same magnitude, and the direction only sets the signs; opposite
        // signs spin the robot in place. Direction 0 is reached only after a release has ramped
        // speed to 0, so it writes 0 to both motors until the next press.
        switch (this.currentDirection) {
            case 1: // Forward
            case 0: {
                if (this.leftMotor != null) {
                    this.leftMotor.write(this.speed);
                }
                if (this.rightMotor != null) {
                    this.rightMotor.write(this.speed);
                }
                break;
            }
            case 2: // Backward
                if (this.leftMotor != null) {
                    this.leftMotor.write(-this.speed);
                }
                if (this.rightMotor != null) {
                    this.rightMotor.write(-this.speed);
                }
                break;
            case 3: // Left
                if (this.leftMotor != null) {
                    this.leftMotor.write(-this.speed);
                }
                if (this.rightMotor != null) {
                    this.rightMotor.write(this.speed);
                }
                break;
            case 4: // Right
                if (this.leftMotor != null) {
                    this.leftMotor.write(this.speed);
                }
                if (this.rightMotor != null) {
                    this.rightMotor.write(-this.speed);
                }
                break;
            default: {
                break;
            }
        }
        // The LED is rewritten on every call, so a colour picked in onClick shows on the next
        // call.
        if (this.ledPort != null) {
            this.ledPort.write(this.currentLedColor);
        }
    }

    @Override
    public void onBackPressed() {
        this.onCloseClicked();
    }

    @Override
    public void onClick(final View sender) {
        switch (sender.getId()) {
            case R.id.button_head_led: {
                // Cycles through the ten colours and wraps: after 9 (white), the next click goes
                // back to 0 (black).
                ++this.headLedIndex;
                if (this.headLedIndex>= ledColors.length) {
                    this.headLedIndex= 0;
                }
                this.currentLedColor= ledColors[this.headLedIndex];
                this.headLedButton.setImageResource(ledIcons[this.headLedIndex]);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hardware
        final HardwareManager bluetoothManager= ((SyteniaApplication) this.getApplication()).getBluetoothManager();
        this.setContentView(R.layout.turtle_control_page);

        // Control
        // Menu Setup
        this.headLedButton= (ImageButton) this.findViewById(R.id.button_head_led);
        // The drive and buzzer buttons need touch listeners to see both press and release. The LED
        // button only needs a click.
        this.findViewById(R.id.button_move_forward).setOnTouchListener(this);
        this.findViewById(R.id.button_move_backward).setOnTouchListener(this);
        this.findViewById(R.id.button_turn_left).setOnTouchListener(this);
        this.findViewById(R.id.button_turn_right).setOnTouchListener(this);
        this.headLedButton.setOnClickListener(this);
        this.findViewById(R.id.button_beep).setOnTouchListener(this);
        this.findViewById(R.id.button_siren).setOnTouchListener(this);

        // Drivers
        final HardwareItem hardwareItem = bluetoothManager.getCurrentHardware();
        // Without current hardware or a session, connection stays null and no listener is set
        // here, so presses only change fields.
        if (hardwareItem != null) {
            this.connection = RobotRegistry.create(this, hardwareItem.getVersion(), hardwareItem.getPrimaryValue());
            if (this.connection != null) {
                this.connection.setListener(this);
            }
        }

        // Action Bar
        this.setStatusBarColor(0xff3d4f58);
        this.setTitleBarColor(0xff607d8b);
        this.setTitleResource(R.string.title_hardware_control);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.connection != null) {
            this.connection.stop();
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 when the key is missing. Saved values outside the table are clamped
        // before both tables are indexed, e.g. 12 becomes 9 and -3 becomes 0. This runs after
        // onCreate, so headLedButton is already bound.
        this.headLedIndex= savedInstanceState.getInt("HeadLed");
        if (this.headLedIndex< 0) {
            this.headLedIndex= 0;
        } else if (this.headLedIndex>= ledColors.length) {
            this.headLedIndex= ledColors.length- 1;
        }
        this.currentLedColor= ledColors[this.headLedIndex];
        this.headLedButton.setImageResource(ledIcons[this.headLedIndex]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.connection != null) {
            this.connection.start();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("HeadLed", this.headLedIndex);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(final View sender, final MotionEvent event) {
        // Every drive button sets the same target speed of 50. moving is set only when the
        // direction differs from the current one, so pressing the current direction again does not
        // brake.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                switch (sender.getId()) {
                    case R.id.button_move_forward: {
                        this.targetSpeed= 50;
                        if (this.currentDirection!= 1) {
                            this.moving= true;
                        }
                        this.targetDirection= 1;
                        break;
                    }
                    case R.id.button_move_backward: {
                        this.targetSpeed= 50;
                        if (this.currentDirection!= 2) {
                            this.moving= true;
                        }
                        this.targetDirection= 2;
                        break;
                    }
                    case R.id.button_turn_left: {
                        this.targetSpeed= 50;
                        if (this.currentDirection!= 3) {
                            this.moving= true;
                        }
                        this.targetDirection= 3;
                        break;
                    }
                    case R.id.button_turn_right: {
                        this.targetSpeed= 50;
                        if (this.currentDirection!= 4) {
                            this.moving= true;
                        }
                        this.targetDirection= 4;
                        break;
                    }
                    case R.id.button_beep: {
                        if (this.buzzer != null) {
                            this.buzzer.write(1);
                        }
                        break;
                    }
                    case R.id.button_siren: {
                        if (this.buzzer != null) {
                            this.buzzer.write(103);
                        }
                        break;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // Any release, cancel or outside touch brakes to 0 and silences the buzzer, whichever
            // button it came from. Direction 0 is adopted only after the ramp down.
            case MotionEvent.ACTION_OUTSIDE: {
                this.targetSpeed= 0;
                this.moving= true;
                this.targetDirection= 0;
                if (this.buzzer != null) {
                    this.buzzer.write(0);
                }
                break;
            }
        }
        // Returning false lets the view's own touch handling run as well.
        return false;
    }
}
