/*
 * Runs a remote-control screen for a robot. Touch buttons set a target direction and speed, eye
 * buttons cycle LED colors, and each onExecute call ramps the motor speed and writes the motors
 * and eye LEDs. onCreate builds a RobotSession for the current hardware item and registers this
 * activity as its listener. onResume starts the session and onPause stops it. onRobotReady fills
 * the device fields, which onExecute and onTouch check for null before use.
 */
package kr.dalbevio.physical.albert.ai;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import org.sytenia.android.activity.ClosableActivity;
import org.sytenia.android.application.SyteniaApplication;
import org.sytenia.android.robot.RobotRegistry;
import org.sytenia.android.robot.RobotSession;
import org.sytenia.android.robot.RobotSessionListener;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareManager;
import org.sytenia.core.Device;
import org.sytenia.core.Robot;
import org.smartrobot.sytenia.launcher.R;

public final class AlbertAiControlActivity extends ClosableActivity implements View.OnClickListener,
		View.OnTouchListener, RobotSessionListener
{
	/**
	 * Ten RGB triples, indexed in step with LEFT_EYE_IMAGES and RIGHT_EYE_IMAGES; index 0 is off,
	 * and onClick wraps past index 9 back to 0.
	 */
	private static final int[][] EYE_COLORS = { {0, 0, 0}, {255, 0, 0}, {255, 63, 0}, {255, 255, 0}, {0, 255, 0},
			{0, 255, 255}, {0, 0, 255}, {63, 0, 255}, {255, 0, 255}, {255, 255, 255}};

	private static final int[] LEFT_EYE_IMAGES = {R.drawable.btn_control_left_eye_black,
			R.drawable.btn_control_left_eye_red, R.drawable.btn_control_left_eye_orange,
			R.drawable.btn_control_left_eye_yellow, R.drawable.btn_control_left_eye_green,
			R.drawable.btn_control_left_eye_cyan, R.drawable.btn_control_left_eye_blue,
			R.drawable.btn_control_left_eye_violet, R.drawable.btn_control_left_eye_magenta,
			R.drawable.btn_control_left_eye_white};

	private static final int[] RIGHT_EYE_IMAGES = {R.drawable.btn_control_right_eye_black,
			R.drawable.btn_control_right_eye_red, R.drawable.btn_control_right_eye_orange,
			R.drawable.btn_control_right_eye_yellow, R.drawable.btn_control_right_eye_green,
			R.drawable.btn_control_right_eye_cyan, R.drawable.btn_control_right_eye_blue,
			R.drawable.btn_control_right_eye_violet, R.drawable.btn_control_right_eye_magenta,
			R.drawable.btn_control_right_eye_white};

	/**
	 * These stay null until onRobotReady sees robot id 522; while a device is null, every write to
	 * it is skipped.
	 */
	private Device leftMotor;
	private Device rightMotor;
	private Device leftEyeLed;
	private Device rightEyeLed;
	private Device buzzer;

	private ImageButton leftEyeButton;
	private ImageButton rightEyeButton;

	private RobotSession hardwareConnection;

	/**
	 * onTouch sets only the target fields and moving; onExecute moves the current values toward
	 * them, and only the current values reach the motors.
	 */
	private int currentSpeed;
	private int targetSpeed;
	private int currentMode;
	private int targetMode;
	/**
	 * When true, the current direction must first slow to 0 before currentMode may take
	 * targetMode.
	 */
	private boolean moving;

	private int leftEyeIndex;
	private int rightEyeIndex;
	/**
	 * These hold references into EYE_COLORS rather than copies and are re-sent to the LEDs on
	 * every onExecute call.
	 */
	private int[] leftEyeColor = EYE_COLORS[0];
	private int[] rightEyeColor = EYE_COLORS[0];

	@Override
	public void onRobotReady(Robot monitor)
	{
		// Any other robot id leaves the device fields as they were.
		switch (monitor.getId())
		{
		case 522:
			leftMotor = monitor.findDevice(10485763);
			rightMotor = monitor.findDevice(10485764);
			leftEyeLed = monitor.findDevice(10485765);
			rightEyeLed = monitor.findDevice(10485766);
			buzzer = monitor.findDevice(10485771);
			break;
		}
	}

	@Override
	protected void onCloseClicked()
	{
		finish();
	}

	@Override
	public void onSessionStarted()
	{
	}

	@Override
	public void onSessionStopped()
	{
	}

	/**
	 * Worked example: driving forward at 50, the user presses backward, so moving becomes true and
	 * targetMode becomes 2. Calls 1 to 9 lower the speed 45, 40, … 5 in forward mode. Call 10
	 * reaches 0, clears moving and sets mode 2. In that same call the ramp below raises the speed
	 * to 5, so 5 in reverse is written.
	 */
	@Override
	public void onExecute()
	{
		// on a direction change, slow down to a stop before switching to the new mode
		if (moving)
		{
			if (currentSpeed > 0)
			{
				if ((currentSpeed -= 5) < 0)
					currentSpeed = 0;
			}

			if (currentSpeed <= 0)
			{
				moving = false;
				currentMode = targetMode;
			}
		}

		// ramp the speed towards the target in steps of 5
		if (!moving)
		{
			if (currentSpeed < targetSpeed)
			{
				if ((currentSpeed += 5) > targetSpeed)
					currentSpeed = targetSpeed;
			}
			else if (currentSpeed > targetSpeed)
			{
				if ((currentSpeed -= 5) < targetSpeed)
					currentSpeed = targetSpeed;
			}

			// If no direction change is pending, the mode can switch at once; onTouch sets moving
			// whenever the mode differs, so this only repeats the current mode.
			currentMode = targetMode;
		}

		// Mode 0 shares the forward sign, which is harmless because the mode becomes 0 only after
		// the speed has decelerated to 0 and its target is 0.
		switch (currentMode)
		{
		case 0:
		case 1:
			if (leftMotor != null)
				leftMotor.write(currentSpeed);

			if (rightMotor != null)
				rightMotor.write(currentSpeed);
			break;

		case 2:
			if (leftMotor != null)
				leftMotor.write(-currentSpeed);

			if (rightMotor != null)
				rightMotor.write(-currentSpeed);
			break;

		// Modes 3 and 4 give the wheels opposite signs so they counter-rotate.
		case 3:
			if (leftMotor != null)
				leftMotor.write(-currentSpeed);

			if (rightMotor != null)
				rightMotor.write(currentSpeed);
			break;

		case 4:
			if (leftMotor != null)
				leftMotor.write(currentSpeed);

			if (rightMotor != null)
				rightMotor.write(-currentSpeed);
			break;
		}

		if (leftEyeLed != null)
			leftEyeLed.write(leftEyeColor);

		if (rightEyeLed != null)
			rightEyeLed.write(rightEyeColor);
	}

	@Override
	public void onBackPressed()
	{
		onCloseClicked();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.button_left_led:
			// Each click advances one color; from 9 it returns to 0.
			if (++leftEyeIndex >= 10)
				leftEyeIndex = 0;

			leftEyeColor = EYE_COLORS[leftEyeIndex];
			leftEyeButton.setImageResource(LEFT_EYE_IMAGES[leftEyeIndex]);
			break;

		case R.id.button_right_led:
			if (++rightEyeIndex >= 10)
				rightEyeIndex = 0;

			rightEyeColor = EYE_COLORS[rightEyeIndex];
			rightEyeButton.setImageResource(RIGHT_EYE_IMAGES[rightEyeIndex]);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		HardwareManager hardwareManager = ((SyteniaApplication)getApplication()).getBluetoothManager();

		setContentView(R.layout.hamster_control_page);

		leftEyeButton = (ImageButton)findViewById(R.id.button_left_led);
		rightEyeButton = (ImageButton)findViewById(R.id.button_right_led);

		findViewById(R.id.button_move_forward).setOnTouchListener(this);
		findViewById(R.id.button_move_backward).setOnTouchListener(this);
		findViewById(R.id.button_turn_left).setOnTouchListener(this);
		findViewById(R.id.button_turn_right).setOnTouchListener(this);

		leftEyeButton.setOnClickListener(this);
		rightEyeButton.setOnClickListener(this);

		findViewById(R.id.button_beep).setOnTouchListener(this);
		findViewById(R.id.button_siren).setOnTouchListener(this);

		HardwareItem hardwareItem = hardwareManager.getCurrentHardware();

		if (hardwareItem != null)
		{
			// create may return null, so every later use of hardwareConnection checks for it.
			hardwareConnection = RobotRegistry.create(this, hardwareItem.getVersion(),
					hardwareItem.getPrimaryValue());

			if (hardwareConnection != null)
				hardwareConnection.setListener(this);
		}

		// Colors are ARGB with full alpha.
		setStatusBarColor(0xff3d4f58);
		setTitleBarColor(0xff607d8b);
		setTitleResource(R.string.title_hardware_control);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// The session is stopped while paused, so onExecute writes cease until onResume starts it
		// again.
		if (hardwareConnection != null)
			hardwareConnection.stop();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Clamps the restored index to 0..9 so the array lookups below stay in bounds; a missing
		// key reads as 0.
		if ((leftEyeIndex = savedInstanceState.getInt("LeftEye")) < 0)
			leftEyeIndex = 0;

		else if (leftEyeIndex >= 10)
			leftEyeIndex = 9;

		if ((rightEyeIndex = savedInstanceState.getInt("RightEye")) < 0)
			rightEyeIndex = 0;

		else if (rightEyeIndex >= 10)
			rightEyeIndex = 9;

		// Re-applies both the color and the button image, since the fields and the views only hold
		// their defaults after recreation.
		leftEyeColor = EYE_COLORS[leftEyeIndex];
		leftEyeButton.setImageResource(LEFT_EYE_IMAGES[leftEyeIndex]);

		rightEyeColor = EYE_COLORS[rightEyeIndex];
		rightEyeButton.setImageResource(RIGHT_EYE_IMAGES[rightEyeIndex]);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (hardwareConnection != null)
			hardwareConnection.start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putInt("LeftEye", leftEyeIndex);
		outState.putInt("RightEye", rightEyeIndex);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		switch (motionEvent.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			switch (view.getId())
			{
			case R.id.button_move_forward:
				// moving is set only when the direction differs, so pressing the current direction
				// again just ramps the speed up without a stop.
				targetSpeed = 50;

				if (currentMode != 1)
					moving = true;

				targetMode = 1;
				break;

			case R.id.button_move_backward:
				targetSpeed = 50;

				if (currentMode != 2)
					moving = true;

				targetMode = 2;
				break;

			case R.id.button_turn_left:
				targetSpeed = 50;

				if (currentMode != 3)
					moving = true;

				targetMode = 3;
				break;

			case R.id.button_turn_right:
				targetSpeed = 50;

				if (currentMode != 4)
					moving = true;

				targetMode = 4;
				break;

			// The buzzer receives 1 or 103 while a button is held, and 0 on release.
			case R.id.button_beep:
				if (buzzer != null)
					buzzer.write(1);
				break;

			case R.id.button_siren:
				if (buzzer != null)
					buzzer.write(103);
				break;
			}
			break;

		// Any release or cancel targets speed 0 in mode 0 with moving set, so the current
		// direction decelerates to 0 before the mode changes.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			targetSpeed = 0;
			moving = true;
			targetMode = 0;

			if (buzzer != null)
				buzzer.write(0);
			break;
		}

		// Returning false lets the view's own touch handling process the event too.
		return false;
	}
}
