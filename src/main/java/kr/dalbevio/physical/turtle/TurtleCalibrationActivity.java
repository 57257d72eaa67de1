/*
 * Provides a screen for tuning a turtle robot's turn balance and reading its wheel distance, with
 * every command going through the current hardware's EventSender. The type menu (request 200)
 * picks one of three modes and resets the balance to 0. The balance buttons step the value within
 * -100..100 and send it on each change, and start, stop and save drive a measuring run. Results
 * arrive in onValue, which only stores values and posts messages, so CalibrationHandler later
 * calls showTurnState, showDistanceState or updateDistanceText. Without hardware at creation,
 * hardwareController stays null and every command method does nothing.
 */
package kr.dalbevio.physical.turtle;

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
import org.sytenia.android.robot.RobotRegistry;
import org.sytenia.android.robot.RobotSession;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareManager;
import org.sytenia.android.popup.PopupDialog;
import org.sytenia.android.view.Header;
import org.smartrobot.sytenia.launcher.R;

/**
 * The hardware calibration page.
 */
public final class TurtleCalibrationActivity extends ClosableActivity implements View.OnClickListener, View.OnTouchListener, ValueListener {
    private TextView typeLabel;
    private EditText distanceInput;
    private View startButton;
    private View stopButton;
    private View saveButton;

    private View turnPanel;
    private TextView balanceValue;
    private ImageView balanceDownImage;
    private ImageView balanceUpImage;

    private View distancePanel;

    private RobotSession syteniaConnection;
    /**
     * This is null when no hardware was current in onCreate. Each method that sends a command
     * checks it first.
     */
    private EventSender hardwareController;

    /**
     * This is the last balance value shown and sent. increaseBalance and decreaseBalance keep it
     * within -100..100, and onValue event 2 resets it to 0 without sending anything.
     */
    private int balance;
    /**
     * The distance comes either from the text field or from the hardware through onValue event 3.
     * It keeps its old value when the text does not parse.
     */
    private float distance;

    /**
     * The handler is built in a field initializer, so it binds to the looper of the thread that
     * constructs the activity.
     */
    private final CalibrationHandler handler= new CalibrationHandler(this);

    // Private Methods
    private void setBalance(final int value) {
        // Stores, shows and sends one value. Without a controller nothing changes, not even the
        // field. Positive values get an explicit sign: 7 shows as "+7", while -7 shows as "-7" and
        // 0 as "0".
        if (this.hardwareController!= null) {
            this.balance= value;
            if (value> 0) {
                this.balanceValue.setText("+"+value);
            } else {
                this.balanceValue.setText(""+value);
            }
            this.hardwareController.send(5, value);
        }
    }

    private void startCalibration() {
        // Swaps Start for Stop and hides Save during a run, then sends command 7 and passes this
        // activity along; the activity implements ValueListener.
        if (this.hardwareController!= null) {
            this.stopButton.setVisibility(View.VISIBLE);
            this.startButton.setVisibility(View.GONE);
            this.saveButton.setVisibility(View.INVISIBLE);
            this.hardwareController.send(7, this);
        }
    }

    private void stopCalibration() {
        // This also runs from onPause, so leaving the screen sends command 8 whether or not a run
        // was started.
        if (this.hardwareController!= null) {
            this.startButton.setVisibility(View.VISIBLE);
            this.stopButton.setVisibility(View.GONE);
            this.saveButton.setVisibility(View.VISIBLE);
            this.hardwareController.send(8);
        }
    }

    private void saveDistance() {
        if (this.hardwareController!= null) {
            // A blank or non-numeric entry such as "abc" keeps the previous distance. The current
            // balance and distance are then sent together.
            try {
                this.distance= Float.parseFloat(this.distanceInput.getText().toString());
            } catch (NumberFormatException ignored) {
            }
            // Start and Save stay hidden until onValue event 1 or 2 posts a message that shows
            // them again.
            this.startButton.setVisibility(View.INVISIBLE);
            this.saveButton.setVisibility(View.INVISIBLE);
            this.hardwareController.send(6, this.balance, this.distance, this);
        }
    }

    // Inherited Methods
    @Override
    protected void onEvent(final int event, final int selected) {
        // Only the result of menu 200 is handled. Cases 0, 1 and 2 line up with the three entries
        // TurtleTypeMenu adds.
        if (event== 200) {
            if (this.hardwareController== null) {
                return;
            }
            switch (selected) {
                case 0:
                    // Each mode first resets the balance to 0, which also sends it, and then sends
                    // command 4 with the mode number. The two turn modes share the turn panel and
                    // differ only in the pictures on the balance buttons.
                    this.setBalance(0);
                    this.hardwareController.send(4, 0);
                    this.typeLabel.setText(R.string.menu_hardware_calibration_turn_right);
                    this.turnPanel.setVisibility(View.VISIBLE);
                    this.distancePanel.setVisibility(View.GONE);
                    this.balanceDownImage.setImageResource(R.drawable.img_calibration_turtle_right_much);
                    this.balanceUpImage.setImageResource(R.drawable.img_calibration_turtle_right_less);
                    break;
                case 1:
                    this.setBalance(0);
                    this.hardwareController.send(4, 1);
                    this.typeLabel.setText(R.string.menu_hardware_calibration_turn_left);
                    this.turnPanel.setVisibility(View.VISIBLE);
                    this.distancePanel.setVisibility(View.GONE);
                    this.balanceDownImage.setImageResource(R.drawable.img_calibration_turtle_left_much);
                    this.balanceUpImage.setImageResource(R.drawable.img_calibration_turtle_left_less);
                    break;
                case 2:
                    this.setBalance(0);
                    this.hardwareController.send(4, 2);
                    this.typeLabel.setText(R.string.menu_hardware_calibration_wheel_distance);
                    this.turnPanel.setVisibility(View.GONE);
                    this.distancePanel.setVisibility(View.VISIBLE);
                    break;
                default: {
                    break;
                }
            }
        }
    }

    @Override
    public void onValue(final int event, final int count, final float value) {
        // Does no view work itself; it records values and posts to the handler, so view updates
        // happen on the handler's thread. Event 1 re-enables the turn controls. Event 2 clears the
        // balance and shows the distance controls. Event 3 stores the value for the text field.
        // The count argument is unused.
        switch (event) {
            case 1: {
                this.handler.sendEmptyMessage(CalibrationHandler.MSG_TURTLE_BALANCE);
                break;
            }
            case 2: {
                // The balance is cleared before posting, so the "0" that showDistanceState writes
                // matches the field.
                this.balance= 0;
                this.handler.sendEmptyMessage(CalibrationHandler.MSG_TURTLE_BALANCE_DONE);
                break;
            }
            case 3: {
                this.distance= value;
                this.handler.sendEmptyMessage(CalibrationHandler.MSG_TURTLE_MOTOR_DISTANCE);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected PopupDialog createMenu(final int menu) {
        // Any request other than 200 gets null.
        return menu== 200 ? TurtleTypeMenu.create(this, menu) : null;
    }

    @Override
    protected void onCloseClicked() {
        this.finish();
    }

    void increaseBalance() {
        // The value is clamped at 100. A step from 100 sends 100 again rather than 101.
        int value= this.balance+1;
        if (value> 100) {value= 100;}
        this.setBalance(value);
    }

    void decreaseBalance() {
        int value= this.balance-1;
        // The value is clamped at -100. A step from -100 sends -100 again.
        if (value< -100) {value= -100;}
        this.setBalance(value);
    }

    void showTurnState() {
        this.startButton.setVisibility(View.VISIBLE);
        this.stopButton.setVisibility(View.GONE);
        this.saveButton.setVisibility(View.VISIBLE);
    }

    void showDistanceState() {
        // Unlike showTurnState, this leaves stopButton as it is.
        this.startButton.setVisibility(View.VISIBLE);
        this.saveButton.setVisibility(View.VISIBLE);
        this.balanceValue.setText("0");
    }

    void updateDistanceText() {
        // Uses Java's default float text, so 12.5f shows as "12.5" and 3f as "3.0".
        this.distanceInput.setText(""+this.distance);
    }

    @Override
    public void onBackPressed() {
        this.onCloseClicked();
    }

    @Override
    public void onClick(final View sender) {
        // The balance buttons are not handled here; they use onTouch for press-and-hold.
        switch (sender.getId()) {
            case R.id.button_type:
                this.showMenu(200);
                break;
            case R.id.button_start:
                this.startCalibration();
                break;
            case R.id.button_stop:
                this.stopCalibration();
                break;
            case R.id.button_save:
                this.saveDistance();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hardware
        final HardwareManager bluetoothManager= ((SyteniaApplication) getApplication()).getBluetoothManager();
        this.setContentView(R.layout.turtle_calibration_page);

        // Header
        final Header header= (Header) this.findViewById(R.id.header);

        // Control
        this.saveButton= this.findViewById(R.id.button_save);
        final View typeButton= this.findViewById(R.id.button_type);
        this.typeLabel= (TextView) this.findViewById(R.id.type);
        this.startButton= this.findViewById(R.id.button_start);
        this.stopButton= this.findViewById(R.id.button_stop);

        this.turnPanel= this.findViewById(R.id.turn_panel);
        final ImageButton balanceUpButton= (ImageButton) this.findViewById(R.id.button_balance_up);
        final ImageButton balanceDownButton= (ImageButton) this.findViewById(R.id.button_balance_down);
        this.balanceValue= (TextView) this.findViewById(R.id.balance_value);
        this.balanceDownImage= (ImageView) this.findViewById(R.id.image_balance_down);
        this.balanceUpImage= (ImageView) this.findViewById(R.id.image_balance_up);

        this.distancePanel= this.findViewById(R.id.distance_panel);
        this.distanceInput= (EditText) this.findViewById(R.id.distance);

        // Hardware Setup
        final HardwareItem hardware= bluetoothManager.getCurrentHardware();
        // Without current hardware, the header keeps its defaults and both hardwareController and
        // syteniaConnection stay null, so no command method sends anything.
        if (hardware!= null) {
            header.setIconImage(hardware.getIconRes());
            header.setMessageText(hardware.getProductName());
            this.hardwareController= hardware.getCallbacks();
            this.syteniaConnection= RobotRegistry.create(this, hardware.getVersion(), hardware.getPrimaryValue());
            // Shows the starting balance, 0 on a fresh activity, and sends it once.
            this.setBalance(this.balance);
        }

        // Menu Setup
        typeButton.setOnClickListener(this);
        balanceUpButton.setOnTouchListener(this);
        balanceDownButton.setOnTouchListener(this);
        this.startButton.setOnClickListener(this);
        this.stopButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);

        // Action Bar
        this.setStatusBarColor(0xff3d4f58);
        this.setTitleBarColor(0xff607d8b);
        this.setTitleResource(R.string.title_hardware_calibration);

        // These commands go out only after every view and listener is bound, since any onValue
        // callback that follows ends in view updates.
        if (this.hardwareController!= null) {
            this.hardwareController.send(9, this);
            this.hardwareController.send(3);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any run and cancels pending repeat steps, so a held balance button stops changing
        // the value. onResume does not restart the run.
        this.stopCalibration();
        this.handler.removeMessages(CalibrationHandler.MSG_BALANCE_UP);
        this.handler.removeMessages(CalibrationHandler.MSG_BALANCE_DOWN);
        if (this.syteniaConnection != null) {
            this.syteniaConnection.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.syteniaConnection != null) {
            this.syteniaConnection.start();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(final View sender, final MotionEvent event) {
        // On ACTION_DOWN, one step happens at once and the first repeat is queued after 500 ms.
        // CalibrationHandler then repeats every 100 ms until ACTION_UP or ACTION_CANCEL removes
        // both repeat messages.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                switch (sender.getId()) {
                    case R.id.button_balance_up: {
                        this.increaseBalance();
                        this.handler.sendEmptyMessageDelayed(CalibrationHandler.MSG_BALANCE_UP, 500);
                        break;
                    }
                    case R.id.button_balance_down: {
                        this.decreaseBalance();
                        this.handler.sendEmptyMessageDelayed(CalibrationHandler.MSG_BALANCE_DOWN, 500);
                        break;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                this.handler.removeMessages(CalibrationHandler.MSG_BALANCE_UP);
                this.handler.removeMessages(CalibrationHandler.MSG_BALANCE_DOWN);
                break;
            }
            default: {
                break;
            }
        }
        // Returning false lets the button's own touch handling run as well.
        return false;
    }
}
