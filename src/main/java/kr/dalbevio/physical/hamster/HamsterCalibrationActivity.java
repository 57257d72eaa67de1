/*
 * Lets the user adjust motor speed and left/right balance and test-run two motors. Speed, from 0
 * to 100, is one field shared by the seek bar, the up/down buttons and the motor writes. Balance,
 * from -100 to 100, is sent through the hardware item's EventSender on every change and committed
 * with a separate code on save. Holding an up/down button applies one step at once, then
 * CalibrationHandler repeats it until the touch ends or the page pauses.
 */
package kr.dalbevio.physical.hamster;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.sytenia.android.activity.ClosableActivity;
import org.sytenia.android.application.SyteniaApplication;
import org.sytenia.android.bluetooth2.EventSender;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareManager;
import org.sytenia.android.robot.RobotSession;
import org.sytenia.android.robot.RobotRegistry;
import org.sytenia.android.view.Header;
import org.sytenia.core.Device;
import org.smartrobot.sytenia.launcher.R;

/**
 * 【햄스터】 하드웨어 교정 페이지
 */
public final class HamsterCalibrationActivity extends ClosableActivity
											 implements View.OnClickListener,
											 View.OnTouchListener,
											 SeekBar.OnSeekBarChangeListener {

	/**
	 * Bound to this activity; its pending messages must be removed on touch end and on pause, or
	 * the steps keep repeating.
	 */
	private final CalibrationHandler calibrationHandler = new CalibrationHandler(this);

    /**
     * Found only when the session's version is 516, and null otherwise. A motor write needs both
     * motors present.
     */
    private Device leftMotor;

    private Device rightMotor;

	private RobotSession hardwareSession;

	/**
	 * Channel for the balance codes. It is null when no hardware is current, and then setBalance
	 * and saveBalance do nothing.
	 */
	private EventSender hardware;

	private View startButton;

	private View stopButton;

	private SeekBar speedSeekBar;

	/**
	 * Starts at 30 and is kept within 0..100 by the step methods and by the seek bar maximum.
	 */
	private int speed = 30;

	private int balance;

	/**
	 * True between start and stop; only then does a speed change reach the motors.
	 */
	private boolean testing;

    private TextView speedText;

    private TextView balanceText;

	/**
	 * Setting the seek bar here reaches onProgressChanged with fromUser false, which only copies
	 * the value back into speed.
	 */
	private void updateSpeed(int speed) {
		speedText.setText(Integer.toString(speed));
		speedSeekBar.setProgress(speed);
		if (testing && (leftMotor != null && rightMotor != null)) {
		    leftMotor.write(speed);
		    rightMotor.write(speed);
		}
	}

	private void startMotors() {
		testing = true;
		stopButton.setVisibility(View.VISIBLE);
		startButton.setVisibility(View.GONE);
		if (leftMotor != null && rightMotor != null) {
		    leftMotor.write(speed);
		    rightMotor.write(speed);
		}
	}

	private void stopMotors() {
		testing = false;
		startButton.setVisibility(View.VISIBLE);
		stopButton.setVisibility(View.GONE);
		if (leftMotor != null && rightMotor != null) {
		    leftMotor.write(0);
		    rightMotor.write(0);
		}
	}

	/**
	 * Sends the save code with the current offset, then resets the local offset and its label to 0
	 * without sending the offset code again.
	 */
	private void saveBalance() {
		if (hardware != null) {
			hardware.send(6, balance);
			balance = 0;
			balanceText.setText("0");
		}
	}

	private void setBalance(int balance) {
		if (hardware != null) {
			// A positive offset gets an explicit plus sign, while zero and negatives print as they
			// are: 3 shows "+3", -3 shows "-3".
			if (balance > 0) {
				balanceText.setText("+" + Integer.toString(balance));
			} else {
				balanceText.setText(Integer.toString(balance));
			}
			hardware.send(5, balance);
		}
	}

	@Override
    protected void onCloseClicked() {
		finish();
	}

	/**
	 * 왼쪽과 오른쪽 모터의 회전 속도를 증가시킵니다.
	 */
	void increaseSpeed() {
		speed++;
		if (speed > 100) {
			speed = 100;
		}
		updateSpeed(speed);
	}

	/**
	 * 왼쪽과 오른쪽 모터의 회전 속도를 감소시킵니다.
	 */
	void decreaseSpeed() {
		speed--;
		if (speed < 0) {
			speed = 0;
		}
		updateSpeed(speed);
	}

	/**
	 * 왼쪽 또는 오른쪽 모터의 회전 속도 값 차이를 증가시킵니다.
	 */
	void increaseBalance() {
		// The field changes even when hardware is null; in that case setBalance neither displays
		// nor sends it.
		balance++;
		if (balance > 100) {
			balance = 100;
		}
		setBalance(balance);
	}

	/**
	 * 왼쪽 또는 오른쪽 모터의 회전 속도 값 차이를 감소시킵니다.
	 */
	void decreaseBalance() {
		balance--;
		if (balance < -100) {
			balance = -100;
		}
		setBalance(balance);
	}

	@Override
	public void onBackPressed() {
		onCloseClicked();
	}

	@Override
    public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_start:
			startMotors();
			break;
		case R.id.button_stop:
			stopMotors();
			break;
		case R.id.button_save:
			saveBalance();
			break;
        default:
            break;
		}
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		HardwareManager manager = ((SyteniaApplication) getApplication()).getBluetoothManager();

		setContentView(R.layout.hamster_calibration_page);

		Header header = (Header) findViewById(R.id.header);
		speedText = (TextView) findViewById(R.id.speed_value);
		View speedUpButton = findViewById(R.id.button_speed_up);
		View speedDownButton = findViewById(R.id.button_speed_down);
		speedSeekBar = (SeekBar) findViewById(R.id.seek_speed);
		balanceText = (TextView) findViewById(R.id.balance_value);
		View balanceUpButton = findViewById(R.id.button_balance_up);
		View balanceDownButton = findViewById(R.id.button_balance_down);
		startButton = findViewById(R.id.button_start);
		stopButton = findViewById(R.id.button_stop);
		View saveButton = findViewById(R.id.button_save);

		speedSeekBar.setMax(100);
		speedSeekBar.setProgress(speed);
		speedSeekBar.setOnSeekBarChangeListener(this);

		// Without a current hardware item, the header, initial values and session are all skipped,
		// leaving the motors and hardware null.
		HardwareItem hardwareItem = manager.getCurrentHardware();
		if (hardwareItem != null) {
			header.setIconImage(hardwareItem.getIconRes());
			header.setMessageText(hardwareItem.getProductName());
			hardware = hardwareItem.getCallbacks();
			// testing is still false here, so this only fills the label and the seek bar, while
			// setBalance(0) sends the starting offset.
			updateSpeed(speed);
			setBalance(balance);
			int version = hardwareItem.getVersion();
			hardwareSession = RobotRegistry.create(this, version, hardwareItem.getPrimaryValue());
			if (hardwareSession != null) {
				switch (version) {
                case 516:
                    leftMotor = hardwareSession.findDevice(4194304);
                    rightMotor = hardwareSession.findDevice(4194305);
                    break;
                default:
                    break;
				}
			}
		}

		speedUpButton.setOnTouchListener(this);
		speedDownButton.setOnTouchListener(this);
		balanceUpButton.setOnTouchListener(this);
		balanceDownButton.setOnTouchListener(this);
		startButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);

        setStatusBarColor(-12759208);
        setTitleBarColor(-10453621);
		setTitleResource(R.string.title_hardware_calibration);
	}

	@Override
    protected void onPause() {
		super.onPause();

		// Motors get 0 and pending repeats are cleared before the session stops, so no step runs
		// while the page is paused.
		stopMotors();

		calibrationHandler.removeMessages(CalibrationHandler.INCREASE_SPEED);
		calibrationHandler.removeMessages(CalibrationHandler.DECREASE_SPEED);
		calibrationHandler.removeMessages(CalibrationHandler.INCREASE_BALANCE);
		calibrationHandler.removeMessages(CalibrationHandler.DECREASE_BALANCE);

		if (hardwareSession != null) {
			hardwareSession.stop();
		}
	}

	@Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.seek_speed:
			speed = progress;
			// Speed is always taken from the bar. Only user drags call updateSpeed, because
			// changes that updateSpeed makes itself have already updated the label and the motors.
			if (fromUser) {
				updateSpeed(speed);
			}
			break;
        default:
            break;
		}
	}

	@Override
    protected void onResume() {
		super.onResume();

		if (hardwareSession != null) {
			hardwareSession.start();
		}
	}

	@Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

	@SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (view.getId()) {
			case R.id.button_speed_up:
				increaseSpeed();
				// One step runs at once and the first repeat follows after 500 ms;
				// CalibrationHandler then continues every 100 ms. Holding for 950 ms gives steps
				// at 0, 500, 600, 700, 800 and 900 ms.
				calibrationHandler.sendEmptyMessageDelayed(CalibrationHandler.INCREASE_SPEED, 500);
				break;
			case R.id.button_speed_down:
				decreaseSpeed();
				calibrationHandler.sendEmptyMessageDelayed(CalibrationHandler.DECREASE_SPEED, 500);
				break;
			case R.id.button_balance_up:
				increaseBalance();
				calibrationHandler.sendEmptyMessageDelayed(CalibrationHandler.INCREASE_BALANCE, 500);
				break;
			case R.id.button_balance_down:
				decreaseBalance();
				calibrationHandler.sendEmptyMessageDelayed(CalibrationHandler.DECREASE_BALANCE, 500);
				break;
            default:
                break;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Release clears all four codes, whichever button was held.
			calibrationHandler.removeMessages(CalibrationHandler.INCREASE_SPEED);
			calibrationHandler.removeMessages(CalibrationHandler.DECREASE_SPEED);
			calibrationHandler.removeMessages(CalibrationHandler.INCREASE_BALANCE);
			calibrationHandler.removeMessages(CalibrationHandler.DECREASE_BALANCE);
			break;
		}
		// Returning false leaves the event to the view's own handling.
		return false;
	}
}
