/*
 * Lets a user drive the robot by holding four direction buttons, step each eye LED through a
 * colour table by tapping, and sound the buzzer while a button is held. Touch and click handlers
 * only record a target speed and mode, a stopping flag and LED colours. onExecute, the session
 * callback, ramps the real speed toward the target and writes motors and LEDs. Devices are looked
 * up in onRobotReady, the session runs between onResume and onPause, and LED indices are kept in
 * the saved instance state.
 */
package kr.dalbevio.physical.hamster.control;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import org.sytenia.android.activity.ClosableActivity;
import org.sytenia.android.application.SyteniaApplication;
import org.sytenia.android.robot.RobotSession;
import org.sytenia.android.robot.RobotSessionListener;
import org.sytenia.android.robot.RobotRegistry;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareManager;
import org.sytenia.core.Device;
import org.sytenia.core.Robot;
import org.smartrobot.sytenia.launcher.R;

public final class HamsterSControlActivity extends ClosableActivity implements View.OnClickListener, View.OnTouchListener, RobotSessionListener
{
	/**
	 * Rows of three values from 0 to 255. The same index also picks from LEFT_EYE_IMAGES and
	 * RIGHT_EYE_IMAGES, so the three tables must keep equal length and matching order.
	 */
	private static final int[][] LED_COLORS;
	private static final int[] LEFT_EYE_IMAGES;
	private static final int[] RIGHT_EYE_IMAGES;

	private RobotSession connection;

	private Device leftMotor;
	private Device rightMotor;
	private Device leftLed;
	private Device rightLed;
	private Device buzzer;

	/**
	 * Speed moves by at most 5 per onExecute call, so ramping from 0 to the 50 set by a press
	 * takes ten calls.
	 */
	private int currentSpeed;
	private int targetSpeed;
	/**
	 * Modes as set in onTouch: 0 released, 1 forward, 2 backward, 3 turn left, 4 turn right.
	 */
	private int currentMode;
	private int targetMode;
	/**
	 * True while the speed is brought to 0 before currentMode may take targetMode.
	 */
	private boolean stopping;

	private int leftLedIndex;
	private int rightLedIndex;
	private int[] leftLedColor = LED_COLORS[0];
	private int[] rightLedColor = LED_COLORS[0];

	private ImageButton leftLedButton;
	private ImageButton rightLedButton;

	@Override
	public void onRobotReady(Robot robot)
	{
		// Any other robot id leaves every device field null, and the null checks elsewhere then
		// skip all writes.
		if (robot.getId() != 526) return;

		this.leftMotor = robot.findDevice(0x00400000);
		this.rightMotor = robot.findDevice(0x00400001);
		this.leftLed = robot.findDevice(0x00E00100);
		this.rightLed = robot.findDevice(0x00E00101);
		this.buzzer = robot.findDevice(0x00E00103);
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

	@Override
	public void onExecute()
	{
		// Slow down to a stop before switching to a new direction.
		if (stopping)
		{
			// Example: driving forward at 50, then backward pressed: speed falls 45, 40, ... 0
			// over ten calls while the old mode's directions are still written, then the mode
			// becomes 2.
			if (currentSpeed > 0)
			{
				currentSpeed -= 5;

				// Keeps the speed from going negative, which the writes below would turn into
				// reversed wheels.
				if (currentSpeed < 0) currentSpeed = 0;
			}

			// Also true when the speed was already 0, so a new direction from rest takes effect on
			// the first call.
			if (currentSpeed <= 0)
			{
				stopping = false;
				currentMode = targetMode;
			}
		}

		// Tested again instead of using else, so the call that ends the stop also starts ramping
		// in the new mode, to 5 in the example above.
		if (stopping == false)
		{
			if (currentSpeed < targetSpeed)
			{
				currentSpeed += 5;
				if (currentSpeed > targetSpeed) currentSpeed = targetSpeed;
			}
			else if (currentSpeed > targetSpeed)
			{
				currentSpeed -= 5;
				if (currentSpeed < targetSpeed) currentSpeed = targetSpeed;
			}

			currentMode = targetMode;
		}

		// Modes 0 and 1 both write a positive speed; in mode 0 the target is 0, so the speed only
		// winds down. Modes 3 and 4 drive the two wheels in opposite directions, and any other
		// mode writes nothing.
		switch (currentMode)
		{
		case 1:
		case 0:
			if (leftMotor != null) leftMotor.write(currentSpeed);
			if (rightMotor != null) rightMotor.write(currentSpeed);
			break;

		case 2:
			if (leftMotor != null) leftMotor.write(-currentSpeed);
			if (rightMotor != null) rightMotor.write(-currentSpeed);
			break;

		case 3:
			if (leftMotor != null) leftMotor.write(-currentSpeed);
			if (rightMotor != null) rightMotor.write(currentSpeed);
			break;

		case 4:
			if (leftMotor != null) leftMotor.write(currentSpeed);
			if (rightMotor != null) rightMotor.write(-currentSpeed);
			break;
		}

		// LEDs are rewritten on every call, so a colour picked in onClick shows on the next call.
		if (leftLed != null) leftLed.write(leftLedColor);
		if (rightLed != null) rightLed.write(rightLedColor);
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
			++leftLedIndex;

			// Past the last row the index wraps to row 0, the {0, 0, 0} entry.
			if (leftLedIndex >= LED_COLORS.length)
			{
				leftLedIndex = 0;
			}

			leftLedColor = LED_COLORS[leftLedIndex];
			leftLedButton.setImageResource(LEFT_EYE_IMAGES[leftLedIndex]);
			break;

		case R.id.button_right_led:
			++rightLedIndex;

			if (rightLedIndex >= LED_COLORS.length)
			{
				rightLedIndex = 0;
			}

			rightLedColor = LED_COLORS[rightLedIndex];
			rightLedButton.setImageResource(RIGHT_EYE_IMAGES[rightLedIndex]);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);

		SyteniaApplication app = (SyteniaApplication)getApplication();
		HardwareManager hwManager = app.getBluetoothManager();

		setContentView(R.layout.hamster_control_page);

		leftLedButton = (ImageButton)findViewById(R.id.button_left_led);
		rightLedButton = (ImageButton)findViewById(R.id.button_right_led);

		findViewById(R.id.button_move_forward).setOnTouchListener(this);
		findViewById(R.id.button_move_backward).setOnTouchListener(this);
		findViewById(R.id.button_turn_left).setOnTouchListener(this);
		findViewById(R.id.button_turn_right).setOnTouchListener(this);

		leftLedButton.setOnClickListener(this);
		rightLedButton.setOnClickListener(this);

		findViewById(R.id.button_beep).setOnTouchListener(this);
		findViewById(R.id.button_siren).setOnTouchListener(this);

		// With no current hardware, or when RobotRegistry.create returns null, connection stays
		// null and onResume and onPause skip it.
		HardwareItem item = hwManager.getCurrentHardware();

		if (item != null)
		{
			connection = RobotRegistry.create(this, item.getVersion(), item.getPrimaryValue());
			if (connection != null) connection.setListener(this);
		}

		setStatusBarColor(-12759208);
		setTitleBarColor(-10453621);
		setTitleResource(R.string.title_hardware_control);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (connection != null)
		{
			// Paired with start in onResume, so the session runs only while the activity is in the
			// foreground.
			connection.stop();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle paramBundle)
	{
		super.onRestoreInstanceState(paramBundle);

		// A missing key reads as 0, and the clamps keep out-of-range stored indices inside the
		// tables.
		leftLedIndex = paramBundle.getInt("LeftLed");

		if (leftLedIndex < 0)
		{
			leftLedIndex = 0;
		}
		else if (leftLedIndex >= LED_COLORS.length)
		{
			leftLedIndex = LED_COLORS.length - 1;
		}

		rightLedIndex = paramBundle.getInt("RightLed");

		if (rightLedIndex < 0)
		{
			rightLedIndex = 0;
		}
		else if (rightLedIndex >= LED_COLORS.length)
		{
			rightLedIndex = LED_COLORS.length - 1;
		}

		// The layout shows its own default images, so the restored colours and images are applied
		// here.
		leftLedColor = LED_COLORS[leftLedIndex];
		leftLedButton.setImageResource(LEFT_EYE_IMAGES[leftLedIndex]);

		rightLedColor = LED_COLORS[rightLedIndex];
		rightLedButton.setImageResource(RIGHT_EYE_IMAGES[rightLedIndex]);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (connection != null)
		{
			connection.start();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Only the LED choices are saved; motion state is not, so a recreated activity starts
		// stopped.
		outState.putInt("LeftLed", leftLedIndex);
		outState.putInt("RightLed", rightLedIndex);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View view, MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:

			switch (view.getId())
			{
			// Pressing the direction already in use only resets the target; a different direction
			// first ramps the speed down to 0.
			case R.id.button_move_forward:

				targetSpeed = 50;
				if (currentMode != 1) stopping = true;
				targetMode = 1;
				break;

			case R.id.button_move_backward:

				targetSpeed = 50;
				if (currentMode != 2) stopping = true;
				targetMode = 2;
				break;

			case R.id.button_turn_left:

				targetSpeed = 50;
				if (currentMode != 3) stopping = true;
				targetMode = 3;
				break;

			case R.id.button_turn_right:

				targetSpeed = 50;
				if (currentMode != 4) stopping = true;
				targetMode = 4;
				break;

			case R.id.button_beep:

				if (buzzer != null) buzzer.write(1);
				break;

			case R.id.button_siren:

				if (buzzer != null) buzzer.write(103);
				break;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:

			// Release, cancel or an outside touch on any touch-registered button ramps the motors
			// to 0 and writes 0 to the buzzer, whichever button was held.
			targetSpeed = 0;
			stopping = true;
			targetMode = 0;
			if (buzzer != null) buzzer.write(0);
			break;
		}

		// Returning false leaves the event unconsumed, so the button's own press handling still
		// runs.
		return false;
	}

	static
	{
		LED_COLORS = new int[][] {
			{ 0, 0, 0 },
			{ 255, 0, 0 },
			{ 255, 63, 0 },
			{ 255, 255, 0 },
			{ 0, 255, 0 },
			{ 0, 255, 255 },
			{ 0, 0, 255 },
			{ 63, 0, 255 },
			{ 255, 0, 255 },
			{ 255, 255, 255 }
		};

		LEFT_EYE_IMAGES = new int[] {
			R.drawable.btn_control_left_eye_black,
			R.drawable.btn_control_left_eye_red,
			R.drawable.btn_control_left_eye_orange,
			R.drawable.btn_control_left_eye_yellow,
			R.drawable.btn_control_left_eye_green,
			R.drawable.btn_control_left_eye_cyan,
			R.drawable.btn_control_left_eye_blue,
			R.drawable.btn_control_left_eye_violet,
			R.drawable.btn_control_left_eye_magenta,
			R.drawable.btn_control_left_eye_white
		};

		RIGHT_EYE_IMAGES = new int[] {
			R.drawable.btn_control_right_eye_black,
			R.drawable.btn_control_right_eye_red,
			R.drawable.btn_control_right_eye_orange,
			R.drawable.btn_control_right_eye_yellow,
			R.drawable.btn_control_right_eye_green,
			R.drawable.btn_control_right_eye_cyan,
			R.drawable.btn_control_right_eye_blue,
			R.drawable.btn_control_right_eye_violet,
			R.drawable.btn_control_right_eye_magenta,
			R.drawable.btn_control_right_eye_white
		};
	}
}
