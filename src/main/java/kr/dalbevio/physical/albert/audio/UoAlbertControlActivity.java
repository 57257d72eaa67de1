/*
 * Provides a touch remote for the robot. Touch and click handlers only set fields. Direction
 * buttons set a target speed and direction, the LED buttons cycle each eye through ten colors, and
 * the beep and siren buttons write to the buzzer. onExecute, the session listener callback, steps
 * currentSpeed by 5 per call toward targetSpeed, brings the speed to 0 before changing direction,
 * and writes wheel speeds and eye colors. The session is created in onCreate, started in onResume
 * and stopped in onPause, and eye indices survive recreation through the saved instance state.
 */
package kr.dalbevio.physical.albert.audio;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import org.sytenia.android.activity.ClosableActivity;
import org.sytenia.android.application.SyteniaApplication;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareManager;
import org.sytenia.android.robot.RobotRegistry;
import org.sytenia.android.robot.RobotSession;
import org.sytenia.android.robot.RobotSessionListener;
import org.sytenia.core.Device;
import org.sytenia.core.Robot;
import org.smartrobot.sytenia.launcher.R;

public final class UoAlbertControlActivity extends ClosableActivity implements View.OnClickListener, View.OnTouchListener, RobotSessionListener
{
	/**
	 * One index selects from all three arrays, so they must keep the same length and order.
	 */
	private static final int[][] RGB_MASKS;
	private static final int[] LEFT_EYE_DRAWABLES;
	private static final int[] RIGHT_EYE_DRAWABLES;
	static
	{
		RGB_MASKS = new int[][]
				{
				        new int[] { 0x00, 0x00, 0x00 }, new int[] { 0xFF, 0x00, 0x00 }, new int[] { 0xFF, 0x3F, 0x00 }, new int[] { 0xFF, 0xFF, 0x00 },
				        new int[] { 0x00, 0xFF, 0x00 }, new int[] { 0x00, 0xFF, 0xFF }, new int[] { 0x00, 0x00, 0xFF }, new int[] { 0x3F, 0x00, 0xFF },
				        new int[] { 0xFF, 0x00, 0xFF }, new int[] { 0xFF, 0xFF, 0xFF },
				};
		LEFT_EYE_DRAWABLES = new int[]
		{
		        R.drawable.btn_control_left_eye_black, R.drawable.btn_control_left_eye_red, R.drawable.btn_control_left_eye_orange,
		        R.drawable.btn_control_left_eye_yellow, R.drawable.btn_control_left_eye_green, R.drawable.btn_control_left_eye_cyan,
		        R.drawable.btn_control_left_eye_blue, R.drawable.btn_control_left_eye_violet, R.drawable.btn_control_left_eye_magenta,
		        R.drawable.btn_control_left_eye_white,
		};
		RIGHT_EYE_DRAWABLES = new int[]
		{
		        R.drawable.btn_control_right_eye_black, R.drawable.btn_control_right_eye_red, R.drawable.btn_control_right_eye_orange,
		        R.drawable.btn_control_right_eye_yellow, R.drawable.btn_control_right_eye_green, R.drawable.btn_control_right_eye_cyan,
		        R.drawable.btn_control_right_eye_blue, R.drawable.btn_control_right_eye_violet, R.drawable.btn_control_right_eye_magenta,
		        R.drawable.btn_control_right_eye_white,
		};
	}

	/**
	 * Device handles stay null until onRobotReady fills them, so every write checks for null
	 * first.
	 */
	private Device leftWheel;
	private Device rightWheel;
	private Device leftEye;
	private Device rightEye;
	private Device buzzer;
	private RobotSession hardware;
	/**
	 * targetSpeed is 50 after a move button is pressed and 0 after release.
	 */
	private int currentSpeed;
	private int targetSpeed;
	/**
	 * Direction codes set in onTouch: 1 forward, 2 backward, 3 turn left, 4 turn right, and 0
	 * after release.
	 */
	private int currentDirection;
	private int targetDirection;
	/**
	 * True while currentSpeed is being brought to 0 before currentDirection may take
	 * targetDirection.
	 */
	private boolean speedRamping;
	private ImageButton leftLedButton;
	private ImageButton rightLedButton;
	private int leftEyeIndex;
	private int rightEyeIndex;
	/**
	 * Both eyes start on the first triple, which matches index 0 and its drawables.
	 */
	private int[] leftEyeColor = RGB_MASKS[0];
	private int[] rightEyeColor = RGB_MASKS[0];

	@Override
	public void onRobotReady(Robot operator)
	{
		// Any other robot id leaves every handle null, so onExecute and the buzzer buttons write
		// nothing.
		if (operator.getId() == 519)
		{
			leftWheel = operator.findDevice(0x700003);
			rightWheel = operator.findDevice(0x700004);
			leftEye = operator.findDevice(0x700005);
			rightEye = operator.findDevice(0x700006);
			buzzer = operator.findDevice(0x70000A);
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

	@Override
	public void onExecute()
	{
		// Slow down to zero before switching to a new direction
		if (speedRamping)
		{
			if (currentSpeed > 0)
			{
				// The clamp stops a speed that is not a multiple of 5 from going negative;
				// starting from 50, the ramp reaches 0 in ten calls.
				currentSpeed -= 5;
				if (currentSpeed < 0)
					currentSpeed = 0;
			}

			if (currentSpeed <= 0)
			{
				speedRamping = false;
				currentDirection = targetDirection;
			}
		}

		// This also runs in the same call that ends a ramp, so the speed can rise by 5 at once in
		// the new direction.
		if (!speedRamping)
		{
			// The speed moves 5 per call and is clamped at the target; for example, from 0 it
			// reaches 50 in ten calls.
			if (currentSpeed < targetSpeed)
			{
				currentSpeed += 5;
				if (currentSpeed > targetSpeed)
					currentSpeed = targetSpeed;
			}
			else if (currentSpeed > targetSpeed)
			{
				currentSpeed -= 5;
				if (currentSpeed < targetSpeed)
					currentSpeed = targetSpeed;
			}

			// When no ramp is pending, the direction follows the target at once, because the speed
			// is already 0 or the direction is unchanged.
			currentDirection = targetDirection;
		}

		switch (currentDirection)
		{
		// Direction 0 writes the same values as forward. It is set by release together with a
		// ramp, so it normally becomes current only after the speed has reached 0.
		case 0:
		case 1:
			if (leftWheel != null)
				leftWheel.write(currentSpeed);
			if (rightWheel != null)
				rightWheel.write(currentSpeed);
			break;
		case 2:
			if (leftWheel != null)
				leftWheel.write(-currentSpeed);
			if (rightWheel != null)
				rightWheel.write(-currentSpeed);
			break;
		case 3:
			// A left turn spins in place, with the left wheel backward and the right wheel
			// forward; case 4 is the mirror image.
			if (leftWheel != null)
				leftWheel.write(-currentSpeed);
			if (rightWheel != null)
				rightWheel.write(currentSpeed);
			break;
		case 4:
			if (leftWheel != null)
				leftWheel.write(currentSpeed);
			if (rightWheel != null)
				rightWheel.write(-currentSpeed);
			break;
		}

		// Eye colors are sent again on every call, so a color click takes effect on the next
		// onExecute.
		if (leftEye != null)
			leftEye.write(leftEyeColor);
		if (rightEye != null)
			rightEye.write(rightEyeColor);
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
			// Pre-increment, then wrap: from index 9 the next click returns to 0.
			if (++leftEyeIndex >= RGB_MASKS.length)
				leftEyeIndex = 0;
			leftEyeColor = RGB_MASKS[leftEyeIndex];
			leftLedButton.setImageResource(LEFT_EYE_DRAWABLES[leftEyeIndex]);
			break;
		case R.id.button_right_led:
			if (++rightEyeIndex >= RGB_MASKS.length)
				rightEyeIndex = 0;
			rightEyeColor = RGB_MASKS[rightEyeIndex];
			rightLedButton.setImageResource(RIGHT_EYE_DRAWABLES[rightEyeIndex]);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		SyteniaApplication application = (SyteniaApplication) getApplication();
		HardwareManager hardwareManager = application.getBluetoothManager();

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

		// Without current hardware, or when RobotRegistry returns no session, hardware stays null;
		// the screen still responds but nothing is started or stopped.
		HardwareItem hardwareItem = hardwareManager.getCurrentHardware();
		if (hardwareItem != null)
		{
			hardware = RobotRegistry.create(this, hardwareItem.getVersion(), hardwareItem.getPrimaryValue());
			if (hardware != null)
				hardware.setListener(this);
		}

		setStatusBarColor(0xFF3D4F58);
		setTitleBarColor(0xFF607D8B);
		setTitleResource(R.string.title_hardware_control);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Pairs with start in onResume, so the session runs only while the activity is in the
		// foreground.
		if (hardware != null)
			hardware.stop();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// getInt returns 0 for a missing key, and the clamp keeps a stored value outside 0..9 from
		// indexing past the arrays.
		leftEyeIndex = savedInstanceState.getInt("LeftEye");
		if (leftEyeIndex < 0)
			leftEyeIndex = 0;
		else if (leftEyeIndex >= RGB_MASKS.length)
			leftEyeIndex = RGB_MASKS.length - 1;

		rightEyeIndex = savedInstanceState.getInt("RightEye");
		if (rightEyeIndex < 0)
			rightEyeIndex = 0;
		else if (rightEyeIndex >= RGB_MASKS.length)
			rightEyeIndex = RGB_MASKS.length - 1;

		// This runs after onCreate, so both buttons exist when their images are set.
		leftEyeColor = RGB_MASKS[leftEyeIndex];
		leftLedButton.setImageResource(LEFT_EYE_DRAWABLES[leftEyeIndex]);
		rightEyeColor = RGB_MASKS[rightEyeIndex];
		rightLedButton.setImageResource(RIGHT_EYE_DRAWABLES[rightEyeIndex]);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (hardware != null)
			hardware.start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putInt("LeftEye", leftEyeIndex);
		outState.putInt("RightEye", rightEyeIndex);
	}

	/**
	 * Returning false lets the view continue its own handling. A press sets targetSpeed to 50 and
	 * requests a ramp only if the direction changes. Release, cancel or outside sets speed and
	 * direction targets to 0 with a ramp and writes 0 to the buzzer, whichever button was touched.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			switch (view.getId())
			{
			case R.id.button_move_forward:
				targetSpeed = 50;
				// Pressing again in the current direction sets no ramp, so the speed only climbs;
				// a different direction first ramps down to 0.
				if (currentDirection != 1)
					speedRamping = true;
				targetDirection = 1;
				break;
			case R.id.button_move_backward:
				targetSpeed = 50;
				if (currentDirection != 2)
					speedRamping = true;
				targetDirection = 2;
				break;
			case R.id.button_turn_left:
				targetSpeed = 50;
				if (currentDirection != 3)
					speedRamping = true;
				targetDirection = 3;
				break;
			case R.id.button_turn_right:
				targetSpeed = 50;
				if (currentDirection != 4)
					speedRamping = true;
				targetDirection = 4;
				break;
			case R.id.button_beep:
				if (buzzer != null)
					buzzer.write(1);
				break;
			case R.id.button_siren:
				if (buzzer != null)
					buzzer.write(102);
				break;
			}
			break;
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			targetSpeed = 0;
			speedRamping = true;
			targetDirection = 0;
			if (buzzer != null)
				buzzer.write(0);
			break;
		}

		return false;
	}
}
