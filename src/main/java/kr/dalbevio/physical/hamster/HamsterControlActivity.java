/*
 * Controls a robot's two wheels, two eye LEDs and buzzer from on-screen buttons. Touch and click
 * handlers only set fields. Each onExecute call from the robot session then advances the beep or
 * siren state and writes wheel speeds, eye colours and the buzzer value to whichever devices
 * onRobotReady found. Wheels run at a fixed 50 while a direction button is held and stop at once
 * on release, with no ramp. The eye colour indexes survive state save and restore.
 */
package kr.dalbevio.physical.hamster;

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
 * 【햄스터】 하드웨어 제어 페이지
 */
public final class HamsterControlActivity extends ClosableActivity
                                        implements View.OnClickListener,
                                                   View.OnTouchListener,
                                                   RobotSessionListener {

    /**
     * Eight values written to the eye devices. Entry i pairs with entry i of both icon tables, so
     * all three arrays must keep the same length and order.
     */
    private static final int [] eyeColorOrder = { 0, 4, 6, 2, 3, 1, 5, 7 };

    private static final int [] leftEyeIconIds = { R.drawable.btn_control_left_eye_black, R.drawable.btn_control_left_eye_red,
                                                  R.drawable.btn_control_left_eye_yellow, R.drawable.btn_control_left_eye_green,
                                                  R.drawable.btn_control_left_eye_cyan, R.drawable.btn_control_left_eye_blue,
                                                  R.drawable.btn_control_left_eye_magenta, R.drawable.btn_control_left_eye_white };

    private static final int [] rightEyeIconIds = { R.drawable.btn_control_right_eye_black, R.drawable.btn_control_right_eye_red,
                                                   R.drawable.btn_control_right_eye_yellow, R.drawable.btn_control_right_eye_green,
                                                   R.drawable.btn_control_right_eye_cyan, R.drawable.btn_control_right_eye_blue,
                                                   R.drawable.btn_control_right_eye_magenta, R.drawable.btn_control_right_eye_white };

    /**
     * Null until onRobotReady sees robot id 516; a write to a null device is skipped.
     */
    private Device leftWheel;

    private Device rightWheel;

	private Device leftEye;

	private Device rightEye;

	private Device sound;

	private RobotSession hardwareSession;
	
	/**
	 * Set to ±50 while a direction button is held and to 0 otherwise.
	 */
	private int leftSpeed;

    private int rightSpeed;

    private int leftEyeColor = eyeColorOrder[0];
	
	private int leftEyeIndex = 0;

	private int rightEyeColor = eyeColorOrder[0];
	
	private int rightEyeIndex = 0;

	/**
	 * Call counter shared by the beep and the siren; each start resets it to 0.
	 */
	private int beepCounter = 0;

	private int buzzerFrequency = 0;

	/**
	 * 0 is silent, 1 a single beep, 2 the siren. Touch down sets it and onExecute advances it.
	 */
	private int soundMode = 0;

	private ImageButton leftEyeButton;
	
	private ImageButton rightEyeButton;


	@Override
    public void onRobotReady(Robot hardware) {
		if (hardware.getId() == 516) {
            leftWheel = hardware.findDevice(4194304);
            rightWheel = hardware.findDevice(4194305);
            leftEye = hardware.findDevice(4194310);
			rightEye = hardware.findDevice(4194311);
			sound = hardware.findDevice(4194306);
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
	    if (soundMode == 1) {
			// Beep: 440 is written for ten calls, then the eleventh call writes 0 and returns to
			// mode 0. Releasing the button does not cut the beep short.
			if (beepCounter < 10) {
				beepCounter++;
				buzzerFrequency = 440;
			} else {
				buzzerFrequency = 0;
				soundMode = 0;
			}
		} else if (soundMode == 2) {
			// Siren sweep: the value rises by 10 per call from 500 to 700. The counter then passes
			// 200 and resets, and the sweep starts again at 500, so one cycle takes 21 calls.
			buzzerFrequency = beepCounter + 500;
			beepCounter += 10;
			if (beepCounter > 200) {
				beepCounter = 0;
			}
		} else {
			buzzerFrequency = 0;
		}
		// All five outputs are rewritten on every call, so field changes from touches and clicks
		// reach the robot on the next onExecute.
		if (null != leftWheel) {
		    leftWheel.write(leftSpeed);
		}
		if (null != rightWheel) {
		    rightWheel.write(rightSpeed);
		}
		if (null != leftEye) {
			leftEye.write(leftEyeColor);
		}
		if (null != rightEye) {
			rightEye.write(rightEyeColor);
		}
		if (null != sound) {
			sound.write(buzzerFrequency);
		}
    }

	@Override
    public void onBackPressed() {
		onCloseClicked();
	}

	@Override
    public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_left_led:
			// Steps through the eight entries and wraps to 0; each eye has its own index.
			leftEyeIndex++;
			if (leftEyeIndex >= eyeColorOrder.length) {
				leftEyeIndex = 0;
			}
			leftEyeColor = eyeColorOrder[leftEyeIndex];
			leftEyeButton.setImageResource(leftEyeIconIds[leftEyeIndex]);
			break;
		case R.id.button_right_led:
			rightEyeIndex++;
			if (rightEyeIndex >= eyeColorOrder.length) {
			    rightEyeIndex = 0;
			}
			rightEyeColor = eyeColorOrder[rightEyeIndex];
			rightEyeButton.setImageResource(rightEyeIconIds[rightEyeIndex]);
			break;
        default:
            break;
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    HardwareManager manager = ((SyteniaApplication) getApplication()).getBluetoothManager();

		setContentView(R.layout.hamster_control_page);

		leftEyeButton = (ImageButton) findViewById(R.id.button_left_led);
		rightEyeButton = (ImageButton) findViewById(R.id.button_right_led);

		findViewById(R.id.button_move_forward).setOnTouchListener(this);
		findViewById(R.id.button_move_backward).setOnTouchListener(this);
		findViewById(R.id.button_turn_left).setOnTouchListener(this);
		findViewById(R.id.button_turn_right).setOnTouchListener(this);
		leftEyeButton.setOnClickListener(this);
		rightEyeButton.setOnClickListener(this);
		findViewById(R.id.button_beep).setOnTouchListener(this);
		findViewById(R.id.button_siren).setOnTouchListener(this);

		HardwareItem hardware = manager.getCurrentHardware();
		if (hardware != null) {
			// The session is built from the current item's version and primary value, and this
			// activity listens for onRobotReady and onExecute.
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

		// The session runs only between onResume and onPause.
		if (hardwareSession != null) {
			hardwareSession.stop();
		}
	}

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Bundle.getInt yields 0 for a missing key. Each index is clamped to 0..7 before it picks
		// a colour and an icon.
		leftEyeIndex = savedInstanceState.getInt("LeftLed");
		if (leftEyeIndex < 0) {
		    leftEyeIndex = 0;
		} else if (leftEyeIndex >= eyeColorOrder.length) {
			leftEyeIndex = eyeColorOrder.length - 1;
		}
		
		rightEyeIndex = savedInstanceState.getInt("RightLed");
		if (rightEyeIndex < 0) {
		    rightEyeIndex = 0;
		} else if (rightEyeIndex >= eyeColorOrder.length) {
			rightEyeIndex = eyeColorOrder.length - 1;
		}

		leftEyeColor = eyeColorOrder[leftEyeIndex];
		leftEyeButton.setImageResource(leftEyeIconIds[leftEyeIndex]);

		rightEyeColor = eyeColorOrder[rightEyeIndex];
		rightEyeButton.setImageResource(rightEyeIconIds[rightEyeIndex]);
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

        outState.putInt("LeftLed", leftEyeIndex);
        outState.putInt("RightLed", rightEyeIndex);	
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            switch (view.getId()) {
            case R.id.button_move_forward:
                // Equal speeds drive straight; a left turn is -50/50 and a right turn is 50/-50.
                leftSpeed = 50;
                rightSpeed = 50;
                break;
            case R.id.button_move_backward:
                leftSpeed = -50;
                rightSpeed = -50;
                break;
            case R.id.button_turn_left:
                leftSpeed = -50;
                rightSpeed = 50;
                break;
            case R.id.button_turn_right:
                leftSpeed = 50;
                rightSpeed = -50;
                break;
            case R.id.button_beep:
                // Restarting the counter makes each new press begin a full beep or sweep from the
                // start.
                beepCounter = 0;
                soundMode = 1;
                break;
            case R.id.button_siren:
				beepCounter = 0;
				soundMode = 2;
				break;
            default:
                break;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
            // Release stops both wheels at once but ends only the siren. A beep keeps running
            // until onExecute finishes its ten calls.
            leftSpeed = 0;
            rightSpeed = 0;
            if (soundMode == 2) {
				buzzerFrequency = 0;
				soundMode = 0;
			}
            break;
        }
        // Returning false leaves the event to the view's own handling.
        return false;
    }

}
