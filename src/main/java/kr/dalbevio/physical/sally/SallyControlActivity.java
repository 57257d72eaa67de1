/*
 * Drives a two-wheeled robot from press-and-hold buttons. Touches set only a target speed and
 * direction. onExecute, the session listener callback, moves the actual speed 5 units per call
 * toward the target, then writes both wheel speeds and the LED color. A change of direction first
 * brakes the speed to 0 before switching. Devices are bound in onRobotReady only for robot id 529;
 * until then every device write is skipped. The LED button cycles through ten colors, and the
 * index survives instance-state restore.
 */
package kr.dalbevio.physical.sally;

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

public final class SallyControlActivity extends ClosableActivity
		implements View.OnClickListener, View.OnTouchListener, RobotSessionListener {
	// Views //

	private ImageButton ledButton;

	// Connections //

	private Device leftWheel;
	private Device rightWheel;
	private Device ledOutput;
	private Device buzzer;
	private RobotSession connection;

	/**
	 * For any other robot id, all four device fields stay null, so no writes happen.
	 */
	@Override
	public void onRobotReady(Robot robot) {
		// Bind the devices only for the expected robot model
		if (robot.getId() == 529) {
			leftWheel = robot.findDevice(android.R.raw.loaderror);
			rightWheel = robot.findDevice(android.R.raw.nodomain);
			ledOutput = robot.findDevice(17825794);
			buzzer = robot.findDevice(17825798);
		}
	}

	@Override
	public void onSessionStarted() {
	}

	@Override
	public void onSessionStopped() {
	}

	// States //

	private boolean accelerating;
	/**
	 * Direction codes: 0 stopped, 1 forward, 2 backward, 3 left, 4 right.
	 */
	private int direction;
	private int speed;
	private int targetDirection;
	private int targetSpeed;

	@Override
	public void onExecute() {
		// Example, forward to backward at speed 50: nine calls go 45 to 5 with direction still 1.
		// The tenth call reaches 0, clears the flag, switches to direction 2 and in the same call
		// ramps up to 5.
		if (accelerating) {
			if (speed > 0) {
				speed -= 5;
				if (speed < 0) {
					speed = 0;
				}
			}
			if (speed <= 0) {
				accelerating = false;
				direction = targetDirection;
			}
		}
		if (!accelerating) {
			if (speed < targetSpeed) {
				speed += 5;
				if (speed > targetSpeed) {
					speed = targetSpeed;
				}
			} else if (speed > targetSpeed) {
				speed -= 5;
				if (speed < targetSpeed) {
					speed = targetSpeed;
				}
			}
			// During a normal ramp the target direction is adopted at once.
			direction = targetDirection;
		}

		switch (direction) {
		// Direction 0 is set only after braking to 0 with a target speed of 0, so it writes 0 to
		// both wheels.
		case 0:
		case 1:
			if (leftWheel != null) {
				leftWheel.write(speed);
			}
			if (rightWheel != null) {
				rightWheel.write(speed);
			}
			break;
		case 2:
			if (leftWheel != null) {
				leftWheel.write(-speed);
			}
			if (rightWheel != null) {
				rightWheel.write(-speed);
			}
			break;
		// Turns spin in place by running the wheels in opposite directions.
		case 3:
			if (leftWheel != null) {
				leftWheel.write(-speed);
			}
			if (rightWheel != null) {
				rightWheel.write(speed);
			}
			break;
		case 4:
			if (leftWheel != null) {
				leftWheel.write(speed);
			}
			if (rightWheel != null) {
				rightWheel.write(-speed);
			}
			break;
		default:
			break;
		}
		// The current color triple is written on every call, not only when it changes.
		if (ledOutput != null) {
			ledOutput.write(ledColor);
		}
	}

	// Values //

	private static final int[][] ledColors = {
		{ 0, 0, 0 },			// Black
		{ 255, 0, 0 },			// Red
		{ 255, 63, 0 },			// Orange
		{ 255, 255, 0 },		// Yellow
		{ 0, 255, 0 },			// Green
		{ 0, 255, 255 },		// Cyan
		{ 0, 0, 255 },			// Blue
		{ 63, 0, 255 },			// Violet
		{ 255, 0, 255 },		// Magenta
		{ 255, 255, 255 },		// White
	};
	/**
	 * Indexed in parallel with ledColors; both hold ten entries.
	 */
	private static final int[] ledIcons = {
		R.drawable.btn_control_led_black,
		R.drawable.btn_control_led_red,
		R.drawable.btn_control_led_orange,
		R.drawable.btn_control_led_yellow,
		R.drawable.btn_control_led_green,
		R.drawable.btn_control_led_cyan,
		R.drawable.btn_control_led_blue,
		R.drawable.btn_control_led_violet,
		R.drawable.btn_control_led_magenta,
		R.drawable.btn_control_led_white,
	};

	private int ledIndex;
	/**
	 * Starts at index 0, the first entry.
	 */
	private int[] ledColor = ledColors[0];

	// Events //

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_led:
			// Wraps from the last index, 9, back to 0.
			ledIndex++;
			if (ledIndex >= ledColors.length) {
				ledIndex = 0;
			}
			ledColor = ledColors[ledIndex];
			ledButton.setImageResource(ledIcons[ledIndex]);
			break;
		default:
			break;
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.button_move_forward:
				targetSpeed = 50;
				// The brake is requested only when the direction differs, so pressing the current
				// direction again continues without slowing.
				if (direction != 1) {
					accelerating = true;
				}
				targetDirection = 1;
				break;
			case R.id.button_move_backward:
				targetSpeed = 50;
				if (direction != 2) {
					accelerating = true;
				}
				targetDirection = 2;
				break;
			case R.id.button_turn_left:
				targetSpeed = 50;
				if (direction != 3) {
					accelerating = true;
				}
				targetDirection = 3;
				break;
			case R.id.button_turn_right:
				targetSpeed = 50;
				if (direction != 4) {
					accelerating = true;
				}
				targetDirection = 4;
				break;
			case R.id.button_beep:
				if (buzzer != null) {
					buzzer.write(1);
				}
				break;
			case R.id.button_siren:
				if (buzzer != null) {
					buzzer.write(103);
				}
				break;
			default:
				break;
			}
			break;
		// Releasing any handled button brakes the robot to a stop and silences the buzzer,
		// including a release of beep or siren.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			targetSpeed = 0;
			accelerating = true;
			targetDirection = 0;
			if (buzzer != null) {
				buzzer.write(0);
			}
			break;
		default:
			break;
		}
		// Returning false leaves the view's normal press handling in place.
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		// Read back in onRestoreInstanceState under the same key.
		state.putInt("Led", ledIndex);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup bluetooth.
		HardwareManager hm = ((SyteniaApplication)getApplication()).getBluetoothManager();

		// Setup view.
		setContentView(R.layout.brown_control_page);
		ledButton = (ImageButton)findViewById(R.id.button_led);

		findViewById(R.id.button_move_forward).setOnTouchListener(this);
		findViewById(R.id.button_move_backward).setOnTouchListener(this);
		findViewById(R.id.button_turn_left).setOnTouchListener(this);
		findViewById(R.id.button_turn_right).setOnTouchListener(this);
		ledButton.setOnClickListener(this);
		findViewById(R.id.button_beep).setOnTouchListener(this);
		findViewById(R.id.button_siren).setOnTouchListener(this);

		// Setup connections.
		HardwareItem item = hm.getCurrentHardware();
		// Without current hardware no session is created, and onResume and onPause skip it.
		if (item != null) {
			connection = RobotRegistry.create(this, item.getVersion(), item.getPrimaryValue());
			if (connection != null) {
				connection.setListener(this);
			}
		}

		setStatusBarColor(0xFF3D4F58);
		setTitleBarColor(0xFF607D8B);
		setTitleResource(R.string.title_hardware_control);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (connection != null) {
			connection.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (connection != null) {
			connection.stop();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Clamped into the array range: 12 becomes 9, -1 becomes 0. A missing key reads as 0.
		ledIndex = savedInstanceState.getInt("Led");
		if (ledIndex < 0) {
			ledIndex = 0;
		} else if (ledIndex >= ledColors.length) {
			ledIndex = ledColors.length - 1;
		}
		ledColor = ledColors[ledIndex];
		ledButton.setImageResource(ledIcons[ledIndex]);
	}

	@Override
	protected void onCloseClicked() {
		finish();
	}

	@Override
	public void onBackPressed() {
		onCloseClicked();
	}
}
