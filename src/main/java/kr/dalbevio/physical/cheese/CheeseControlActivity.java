/*
 * Drives a robot's two motors, head LED and sound device from on-screen buttons. Touch handlers
 * only record a target speed and a requested movement mode. Each onExecute call from the robot
 * session then moves the current speed by steps of 5 and writes signed speeds to both motors,
 * slowing to zero before any change of direction. onRobotReady fills the device fields that
 * onExecute and onTouch write to, and the head LED button cycles a colour index that survives
 * state save and restore.
 */
package kr.dalbevio.physical.cheese;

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

/**
 * 【치즈】 하드웨어 제어 페이지
 */
public final class CheeseControlActivity extends ClosableActivity
                                        implements View.OnClickListener,
                                                   View.OnTouchListener,
                                                   RobotSessionListener {

    /**
     * Ten rows of three values. The row picked by headLedIndex is written as is to the head LED,
     * so this table and headIconIds must keep the same length and order.
     */
    private static final int [][] ledColorTable = { { 0, 0, 0 }, { 255, 0, 0 }, { 255, 63, 0 }, { 255, 255, 0 }, { 0, 255, 0 }, { 0, 255, 255 },
                                                   { 0, 0, 255 }, { 63, 0, 255 }, { 255, 0, 255 }, { 255, 255, 255 } };

    /**
     * Button image for each row of ledColorTable, looked up with the same index so the button
     * matches the row being sent.
     */
    private static final int [] headIconIds = { R.drawable.btn_control_head_black, R.drawable.btn_control_head_red,
                                                R.drawable.btn_control_head_orange, R.drawable.btn_control_head_yellow,
                                                R.drawable.btn_control_head_green, R.drawable.btn_control_head_cyan,
                                                R.drawable.btn_control_head_blue, R.drawable.btn_control_head_violet,
                                                R.drawable.btn_control_head_magenta, R.drawable.btn_control_head_white };

    /**
     * The four device fields stay null until onRobotReady runs for robot id 521. Every write
     * checks for null first, so with any other robot nothing is sent.
     */
    private Device leftMotor;

    private Device rightMotor;

	private Device headLed;

	private Device sound;

	/**
	 * Null when no hardware is current or RobotRegistry.create returns null; each lifecycle call
	 * checks for that.
	 */
	private RobotSession hardwareSession;
	
	private int targetSpeed;

	private int currentSpeed;

	/**
	 * Set by the last touch: 0 after release, 1 forward, 2 backward, 3 left turn, 4 right turn.
	 */
	private int requestedMode;

	private int currentMode;

	/**
	 * While true, onExecute lowers currentSpeed to 0 before switching currentMode, so the motors
	 * never jump straight from one direction to another.
	 */
	private boolean ramping;

	private int [] headLedColors = ledColorTable[0];
	
	private int headLedIndex;

	private ImageButton headLedButton;


	@Override
    public void onRobotReady(Robot hardware) {
		// Devices are looked up only for this robot id; for any other robot the fields keep their
		// current values, which start as null.
		if (hardware.getId() == 521) {
            leftMotor = hardware.findDevice(9437184);
            rightMotor = hardware.findDevice(9437185);
			headLed = hardware.findDevice(9437186);
			sound = hardware.findDevice(9437190);
        }
	}

	@Override
    protected void onCloseClicked() {
		finish();
	}

	@Override
    public void onSessionStarted() {}
	
	@Override
    public void onSessionStopped() {}
	
    @Override
    public void onExecute() {
        // 방향이 바뀌면 속도를 0까지 줄인 뒤 새 방향으로 다시 가속합니다.
        if (ramping) {
            if (currentSpeed > 0) {
                currentSpeed = currentSpeed - 5;
                if (currentSpeed < 0) {
                    currentSpeed = 0;
                }
            }
            // Reaching 0 ends the ramp and adopts the new mode in the same call, so the block
            // below already adds 5. Example: running forward at 50 and pressing backward, calls
            // one to ten bring the speed from 45 down to 0. The tenth call then ends at 5 in mode
            // 2 and writes -5.
            if (currentSpeed <= 0) {
                ramping = false;
                currentMode = requestedMode;
            }
        }
        // Moves currentSpeed 5 toward targetSpeed, clamped so it lands exactly on the target;
        // going from 0 to 50 takes ten calls. A first press from standstill passes straight
        // through the ramp above, because the speed is already 0.
        if (!ramping) {
            if (currentSpeed < targetSpeed) {
                currentSpeed = currentSpeed + 5;
                if (currentSpeed > targetSpeed) {
                    currentSpeed = targetSpeed;
                }
            } else if (currentSpeed > targetSpeed) {
                currentSpeed = currentSpeed - 5;
                if (currentSpeed < targetSpeed) {
                    currentSpeed = targetSpeed;
                }
            }
            currentMode = requestedMode;
        }
        // Modes 0 and 1 share the positive sign. After a release the old mode is kept while the
        // ramp slows down, and mode 0 is only adopted once the speed is 0, so in mode 0 both
        // motors get 0.
        switch (currentMode) {
            case 0:
            case 1:
                if (null != leftMotor) {
                    leftMotor.write(currentSpeed);
                }
                if (null != rightMotor) {
                    rightMotor.write(currentSpeed);
                }
                break;
            case 2:
                if (null != leftMotor) {
                    leftMotor.write(-currentSpeed);
                }
                if (null != rightMotor) {
                    rightMotor.write(-currentSpeed);
                }
                break;
            case 3:
                if (null != leftMotor) {
                    leftMotor.write(-currentSpeed);
                }
                if (null != rightMotor) {
                    rightMotor.write(currentSpeed);
                }
                break;
            case 4:
                if (null != leftMotor) {
                    leftMotor.write(currentSpeed);
                }
                if (null != rightMotor) {
                    rightMotor.write(-currentSpeed);
                }
                break;
            default:
                break;
        }
        if (null != headLed) {
			headLed.write(headLedColors);
		}
    }

	@Override
    public void onBackPressed() {
		onCloseClicked();
	}

	@Override
    public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_head_led:
			// Steps to the next colour and wraps to index 0 after the tenth row.
			headLedIndex++;
			if (headLedIndex >= ledColorTable.length) {
				headLedIndex = 0;
			}
			headLedColors = ledColorTable[headLedIndex];
			headLedButton.setImageResource(headIconIds[headLedIndex]);
			break;
        default:
            break;
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		HardwareManager manager = ((SyteniaApplication) getApplication()).getBluetoothManager();

		setContentView(R.layout.turtle_control_page);

		headLedButton = (ImageButton) findViewById(R.id.button_head_led);

		findViewById(R.id.button_move_forward).setOnTouchListener(this);
		findViewById(R.id.button_move_backward).setOnTouchListener(this);
		findViewById(R.id.button_turn_left).setOnTouchListener(this);
		findViewById(R.id.button_turn_right).setOnTouchListener(this);
		headLedButton.setOnClickListener(this);
		findViewById(R.id.button_beep).setOnTouchListener(this);
		findViewById(R.id.button_siren).setOnTouchListener(this);

		HardwareItem hardware = manager.getCurrentHardware();
		if (hardware != null) {
			// The session is built from the item's version and primary value, and this activity
			// becomes its listener for onRobotReady and onExecute.
			hardwareSession = RobotRegistry.create(this, hardware.getVersion(), hardware.getPrimaryValue());
			if (hardwareSession != null) {
				hardwareSession.setListener(this);
			}
		}

        setStatusBarColor(-12759208);
        setTitleBarColor(-10453621);
		setTitleResource(R.string.title_hardware_control);
	}

	@Override
    protected void onPause() {
		super.onPause();

		if (hardwareSession != null) {
			hardwareSession.stop();
		}
	}

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Bundle.getInt returns 0 for a missing key. The clamp keeps any stored index inside both
		// tables before they are read.
		headLedIndex = savedInstanceState.getInt("HeadLed");
		if (headLedIndex < 0) {
            headLedIndex = 0;
        } else if (headLedIndex >= ledColorTable.length) {
            headLedIndex = ledColorTable.length - 1;
        }
		headLedColors = ledColorTable[headLedIndex];
		headLedButton.setImageResource(headIconIds[headLedIndex]);
	}

	@Override
    protected void onResume() {
		super.onResume();

		if (hardwareSession != null) {
			hardwareSession.start();
		}
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("HeadLed", headLedIndex);
	}

	@SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (view.getId()) {
			case R.id.button_beep:
			    if (null != sound) {
			        sound.write(1);
			    }
			    break;
			case R.id.button_siren:
                if (null != sound) {
                    sound.write(103);
                }
			    break;
			case R.id.button_turn_right:
			    // ramping is set only when the mode differs, so a repeated press in the current
			    // direction keeps accelerating without stopping first. A ramp that is already
			    // running is not cancelled here.
			    targetSpeed = 50;
                if (currentMode != 4) {
                    ramping = true;
                }
                requestedMode = 4;
                break;
			case R.id.button_turn_left:
                targetSpeed = 50;
                if (currentMode != 3) {
                    ramping = true;
                }
                requestedMode = 3;
                break;
			case R.id.button_move_backward:
			    targetSpeed = 50;
                if (currentMode != 2) {
                    ramping = true;
                }
                requestedMode = 2;
                break;
			case R.id.button_move_forward:
			    targetSpeed = 50;
                if (currentMode != 1) {
                    ramping = true;
                }
                requestedMode = 1;
			    break;
            default:
                break;
			}
			break;
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
            // Any end of the touch asks for a ramped stop to mode 0 and writes 0 to the sound
            // device.
            targetSpeed = 0;
            ramping = true;
            requestedMode = 0;
		    if (null != sound) {
		        sound.write(0);
		    }
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
}
