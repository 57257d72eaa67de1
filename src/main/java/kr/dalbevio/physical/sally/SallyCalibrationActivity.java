/*
 * Screen for tuning a robot's turn balance and wheel distance through the current hardware's
 * EventSender, using numeric commands. The user picks a type from the menu and holds the up/down
 * buttons to step the balance within -100..100. They can then start or stop turn calibration and
 * save balance and distance together. Device replies arrive in onValue as numeric types and are
 * forwarded to CalibrationHandler, so the views change on the handler's looper. When no current
 * hardware exists at onCreate, hardware stays null and the balance, start, stop, save and type
 * commands send nothing.
 */
package kr.dalbevio.physical.sally;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.sytenia.android.activity.ClosableActivity;
import org.sytenia.android.application.SyteniaApplication;
import org.sytenia.android.bluetooth2.EventSender;
import org.sytenia.android.bluetooth2.ValueListener;
import org.sytenia.android.popup.PopupDialog;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareManager;
import org.sytenia.android.robot.RobotRegistry;
import org.sytenia.android.robot.RobotSession;
import org.sytenia.android.view.Header;
import org.smartrobot.sytenia.launcher.R;

public final class SallyCalibrationActivity extends ClosableActivity
		implements View.OnClickListener, View.OnTouchListener, ValueListener {
	// Handler //

	private final CalibrationHandler handler = new CalibrationHandler(this);

	// Views //

	private View saveButton;

	private TextView typeLabel;
	private View startButton;
	private View stopButton;

	private View turnPanel;
	private TextView balanceValue;
	private ImageView balanceDownImage;
	private ImageView balanceUpImage;

	private View distancePanel;
	private EditText distanceInput;

	// Connections //

	private EventSender hardware;
	private RobotSession connection;

	// States //

	private int balance;
	/**
	 * Taken from the input on save, or from a type 3 device reply.
	 */
	private float distance;

	/**
	 * Updates the field and label only when hardware exists, then sends command 5. Positive values
	 * get an explicit sign: 3 shows "+3", -3 shows "-3", 0 shows "0".
	 */
	private void setBalance(int value) {
		if (hardware != null) {
			balance = value;
			if (value > 0) {
				balanceValue.setText("+" + value);
			} else {
				balanceValue.setText(value + "");
			}
			// Send the balance value
			hardware.send(5, value);
		}
	}

	/**
	 * Save is made INVISIBLE rather than GONE, so it keeps its layout space but cannot be pressed
	 * while calibration runs. Passing this registers the activity for the replies.
	 */
	private void startCalibration() {
		if (hardware != null) {
			stopButton.setVisibility(View.VISIBLE);
			startButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.INVISIBLE);
			// Start the turn calibration
			hardware.send(7, this);
		}
	}

	/**
	 * Also called from onPause, whether or not a calibration is running.
	 */
	private void stopCalibration() {
		if (hardware != null) {
			startButton.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.VISIBLE);
			// Stop the turn calibration
			hardware.send(8);
		}
	}

	private void saveDistance() {
		if (hardware != null) {
			// On a non-numeric or empty entry, distance keeps its previous value and that value is
			// sent.
			try {
				distance = Float.parseFloat(distanceInput.getText().toString());
			} catch (NumberFormatException ignored) {
			}
			// Start and save stay hidden until a type 1 or type 2 reply in onValue shows them
			// again.
			startButton.setVisibility(View.INVISIBLE);
			saveButton.setVisibility(View.INVISIBLE);
			// Save the calibration values
			hardware.send(6, balance, distance, this);
		}
	}

	// Events //

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_type:
			showMenu(REQUEST_CALIBRATION_TYPE_SELECT);
			break;
		case R.id.button_start:
			startCalibration();
			break;
		case R.id.button_stop:
			stopCalibration();
			break;
		case R.id.button_save:
			saveDistance();
			break;
		default:
			break;
		}
	}

	/**
	 * Clamped at 100 but still sent. At 100, next is 101, so 100 is sent again.
	 */
	void increaseBalance() {
		int next = balance + 1;
		setBalance(next <= 100 ? next : 100);
	}

	/**
	 * Same clamp at -100. At -100 the value stays -100 and is resent.
	 */
	void decreaseBalance() {
		int next = balance - 1;
		setBalance(next >= -100 ? next : -100);
	}

	void showReadyState() {
		startButton.setVisibility(View.VISIBLE);
		stopButton.setVisibility(View.GONE);
		saveButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the label changes here; onValue already zeroed the field before posting, so both agree.
	 */
	void resetBalance() {
		startButton.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.VISIBLE);
		balanceValue.setText("0");
	}

	/**
	 * String concatenation of a float shows 12 as "12.0" and 12.5 as "12.5".
	 */
	void showDistance() {
		distanceInput.setText("" + distance);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.button_balance_up:
				increaseBalance();
				// The first step happens immediately and repetition starts after 500 ms, then
				// every 100 ms. Holding for 1.5 s gives 1 + 11 = 12 steps.
				handler.sendEmptyMessageDelayed(CalibrationHandler.INCREASE_BALANCE, 500);
				break;
			case R.id.button_balance_down:
				decreaseBalance();
				handler.sendEmptyMessageDelayed(CalibrationHandler.DECREASE_BALANCE, 500);
				break;
			default:
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Both codes are removed on release or cancel, whichever button was held.
			handler.removeMessages(CalibrationHandler.INCREASE_BALANCE);
			handler.removeMessages(CalibrationHandler.DECREASE_BALANCE);
			break;
		default:
			break;
		}
		// Returning false leaves the button's normal press handling in place.
		return false;
	}

	@Override
	protected void onEvent(int request_code, int which) {
		// which is the menu item id. Each type resets the balance to 0, then sends command 4 with
		// the type number. The two turn types share the turn panel with swapped images, and type 2
		// shows the distance panel instead.
		if (request_code == REQUEST_CALIBRATION_TYPE_SELECT && hardware != null) {
			switch (which) {
			case 0:
				setBalance(0);
				// Select the calibration type
				hardware.send(4, 0);
				typeLabel.setText(R.string.menu_hardware_calibration_turn_right);
				turnPanel.setVisibility(View.VISIBLE);
				distancePanel.setVisibility(View.GONE);
				balanceDownImage.setImageResource(R.drawable.img_calibration_turtle_right_much);
				balanceUpImage.setImageResource(R.drawable.img_calibration_turtle_right_less);
				break;
			case 1:
				setBalance(0);
				hardware.send(4, 1);
				typeLabel.setText(R.string.menu_hardware_calibration_turn_left);
				turnPanel.setVisibility(View.VISIBLE);
				distancePanel.setVisibility(View.GONE);
				balanceDownImage.setImageResource(R.drawable.img_calibration_turtle_left_much);
				balanceUpImage.setImageResource(R.drawable.img_calibration_turtle_left_less);
				break;
			case 2:
				setBalance(0);
				hardware.send(4, 2);
				typeLabel.setText(R.string.menu_hardware_calibration_wheel_distance);
				turnPanel.setVisibility(View.GONE);
				distancePanel.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onValue(int type, int cmd, float value) {
		// View changes are not made here. Fields are written first and the handler applies the
		// display change.
		switch (type) {
		case 1:
			handler.sendEmptyMessage(CalibrationHandler.SHOW_READY_STATE);
			break;
		case 2:
			// Zeroed here before posting, so the next balance press steps from 0.
			balance = 0;
			handler.sendEmptyMessage(CalibrationHandler.RESET_BALANCE);
			break;
		case 3:
			distance = value;
			handler.sendEmptyMessage(CalibrationHandler.SHOW_DISTANCE);
			break;
		default:
			break;
		}
	}

	@Override
	protected PopupDialog createMenu(int id) {
		// Any id other than the type menu gets null.
		switch (id) {
		case REQUEST_CALIBRATION_TYPE_SELECT:
			return CalibrationTypeMenu.create(this, id);
		default:
			return null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup bluetooth.
		HardwareManager hm = ((SyteniaApplication)getApplication()).getBluetoothManager();

		// Setup view.
		setContentView(R.layout.brown_calibration_page);
		Header header = (Header)findViewById(R.id.header);
		saveButton = findViewById(R.id.button_save);
		View typeButton = findViewById(R.id.button_type);
		typeLabel = (TextView)findViewById(R.id.type);
		startButton = findViewById(R.id.button_start);
		stopButton = findViewById(R.id.button_stop);
		turnPanel = findViewById(R.id.turn_panel);
		ImageButton balanceUpButton = (ImageButton)findViewById(R.id.button_balance_up);
		ImageButton balanceDownButton = (ImageButton)findViewById(R.id.button_balance_down);
		balanceValue = (TextView)findViewById(R.id.balance_value);
		balanceDownImage = (ImageView)findViewById(R.id.image_balance_down);
		balanceUpImage = (ImageView)findViewById(R.id.image_balance_up);
		distancePanel = findViewById(R.id.distance_panel);
		distanceInput = (EditText)findViewById(R.id.distance);
		((TextView)findViewById(R.id.message_turn)).setText(R.string.message_hardware_calibration_sally_turn);
		((TextView)findViewById(R.id.message_distance)).setText(R.string.message_hardware_calibration_sally_distance);

		// Setup connections.
		HardwareItem item = hm.getCurrentHardware();
		// Without current hardware, both hardware and connection stay null. Otherwise
		// setBalance(balance) sends the initial 0 and sets the label to "0".
		if (item != null) {
			header.setIconImage(item.getIconRes());
			header.setMessageText(item.getProductName());
			hardware = item.getCallbacks();
			connection = RobotRegistry.create(this, item.getVersion(), item.getPrimaryValue());
			setBalance(balance);
		}
		typeButton.setOnClickListener(this);
		balanceUpButton.setOnTouchListener(this);
		balanceDownButton.setOnTouchListener(this);
		startButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		setStatusBarColor(0xFF3D4F58);
		setTitleBarColor(0xFF607D8B);
		setTitleResource(R.string.title_hardware_calibration);

		if (hardware != null) {
			// Register this listener and request the stored calibration values
			hardware.send(9, this);
			hardware.send(3);
		}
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
		// Leaving the screen stops calibration and cancels pending repeat steps, so a held button
		// stops stepping. The stop runs even when no calibration was started.
		stopCalibration();
		handler.removeMessages(CalibrationHandler.INCREASE_BALANCE);
		handler.removeMessages(CalibrationHandler.DECREASE_BALANCE);
		if (connection != null) {
			connection.stop();
		}
	}

	@Override
	protected void onCloseClicked() {
		finish();
	}

	@Override
	public void onBackPressed() {
		onCloseClicked();
	}

	/**
	 * The request code shared by showMenu, createMenu and onEvent.
	 */
	private static final int REQUEST_CALIBRATION_TYPE_SELECT = 200;
}
