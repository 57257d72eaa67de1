/*
 * Runs the wheel-calibration screen for the current hardware item. The user picks a calibration
 * type from a popup menu, adjusts a balance value between -100 and 100 with press-and-hold
 * buttons, starts and stops a run, and saves a distance. Each of these actions is sent as a
 * numbered command through the item's EventSender, and results come back through onValue. onValue
 * does not touch views itself: it posts message codes 5 to 7 to a CalibrationHandler, which calls
 * back into the package-private update methods. The same handler repeats balance steps through
 * codes 3 and 4.
 */
package kr.dalbevio.physical.brown;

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

public final class BrownCalibrationActivity extends ClosableActivity implements View.OnClickListener, View.OnTouchListener, ValueListener {
    /**
     * Created in the constructor, so it exists before onCreate and is bound to the thread that
     * builds the activity. It shares the message codes 3 to 7 with CalibrationHandler.
     */
    private final CalibrationHandler handler;

    private EditText distanceInput;
    private RobotSession lifecycle;
    private EventSender controller;
    private TextView balanceValue;
    private TextView typeLabel;
    private View turnPanel;
    private View distancePanel;
    private View startButton;
    private View stopButton;
    private View saveButton;
    private ImageView balanceUpImage;
    private ImageView balanceDownImage;

    /**
     * The last balance sent with command 5. increaseBalance and decreaseBalance keep it within
     * -100..100, and onValue type 2 sets it back to 0.
     */
    private int balance;
    private float distance;

    public BrownCalibrationActivity() {
        this.handler = new CalibrationHandler(this);
    }

    /**
     * Does nothing, not even storing the value, when there is no controller. The label shows a
     * sign only for positive values: 7 becomes "+7", -3 stays "-3", and 0 shows as "0".
     */
    private void setBalance(int value) {
        if (this.controller != null) {
            this.balance = value;
            if (value > 0) {
                this.balanceValue.setText("+" + value);
            } else {
                this.balanceValue.setText("" + value);
            }

            // Sent on every change, including the initial call from onCreate and the zeroing done
            // before each type switch.
            this.controller.send(5, value);
        }

    }

    private void startCalibration() {
        if (this.controller != null) {
            this.stopButton.setVisibility(View.VISIBLE);
            this.startButton.setVisibility(View.GONE);
            this.saveButton.setVisibility(View.INVISIBLE);
            // Passing this as the listener routes the run's results back into onValue.
            this.controller.send(7, this);
        }

    }

    private void stopCalibration() {
        if (this.controller != null) {
            this.startButton.setVisibility(View.VISIBLE);
            this.stopButton.setVisibility(View.GONE);
            this.saveButton.setVisibility(View.VISIBLE);
            this.controller.send(8);
        }

    }

    private void saveDistance() {
        if (this.controller != null) {
            try {
                // Unparsable or empty text keeps the previous distance; for example, "abc" leaves
                // it unchanged and the command still goes out.
                this.distance = Float.parseFloat(this.distanceInput.getText().toString());
            } catch (NumberFormatException ignored) {
            }

            // Start and save stay hidden until a result arrives through onValue and resetBalance
            // or showIdleButtons shows them again.
            this.startButton.setVisibility(View.INVISIBLE);
            this.saveButton.setVisibility(View.INVISIBLE);
            this.controller.send(6, this.balance, this.distance, this);
        }

    }

    @Override
    protected final void onEvent(int menuId, int itemId) {
        // Only menu 200 is handled; it is the menu built in createMenu. The item ids 0 to 2 match
        // the MenuItem ids in CalibrationTypeMenu.
        if (menuId == 200 && this.controller != null) {
            switch (itemId) {
                case 0:
                    // Each type first zeroes the balance, which sends command 5 with 0, and only
                    // then sends command 4 with the chosen item id.
                    this.setBalance(0);
                    this.controller.send(4, 0);
                    this.typeLabel.setText(R.string.menu_hardware_calibration_turn_right);
                    this.turnPanel.setVisibility(View.VISIBLE);
                    this.distancePanel.setVisibility(View.GONE);
                    this.balanceDownImage.setImageResource(R.drawable.img_calibration_turtle_right_much);
                    this.balanceUpImage.setImageResource(R.drawable.img_calibration_turtle_right_less);
                    break;
                case 1:
                    this.setBalance(0);
                    this.controller.send(4, 1);
                    this.typeLabel.setText(R.string.menu_hardware_calibration_turn_left);
                    this.turnPanel.setVisibility(View.VISIBLE);
                    this.distancePanel.setVisibility(View.GONE);
                    this.balanceDownImage.setImageResource(R.drawable.img_calibration_turtle_left_much);
                    this.balanceUpImage.setImageResource(R.drawable.img_calibration_turtle_left_less);
                    break;
                case 2:
                    this.setBalance(0);
                    this.controller.send(4, 2);
                    this.typeLabel.setText(R.string.menu_hardware_calibration_wheel_distance);
                    this.turnPanel.setVisibility(View.GONE);
                    // The distance type hides the turn panel and leaves the balance images as they
                    // were.
                    this.distancePanel.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public final void onValue(int type, int intValue, float floatValue) {
        // Each recognised type only updates fields and posts a message, so the view changes run in
        // the handler's handleMessage. Any other type is ignored.
        switch (type) {
            case 1:
                this.handler.sendEmptyMessage(5);
                break;
            case 2:
                // Only the field is zeroed here; resetBalance later shows "0" without sending
                // command 5 again.
                this.balance = 0;
                this.handler.sendEmptyMessage(6);
                break;
            case 3:
                // Stored before message 7 is posted, so updateDistanceInput reads the new value.
                this.distance = floatValue;
                this.handler.sendEmptyMessage(7);
        }

    }

    @Override
    protected final PopupDialog createMenu(int id) {
        // Returns null for any other id.
        return id == 200 ? CalibrationTypeMenu.create(this, id) : null;
    }

    @Override
    protected final void onCloseClicked() {
        this.finish();
    }

    /**
     * Called once per touch-down and then repeatedly by the handler. At 100 it keeps sending 100.
     */
    final void increaseBalance() {
        int value = this.balance + 1;
        if (value > 100) {
            value = 100;
        }

        this.setBalance(value);
    }

    final void decreaseBalance() {
        int value = this.balance - 1;
        if (value < -100) {
            value = -100;
        }

        this.setBalance(value);
    }

    /**
     * Makes the same view changes as stopCalibration but without sending command 8.
     */
    final void showIdleButtons() {
        this.startButton.setVisibility(View.VISIBLE);
        this.stopButton.setVisibility(View.GONE);
        this.saveButton.setVisibility(View.VISIBLE);
    }

    /**
     * Writes "0" straight to the label instead of calling setBalance, so no command is sent. The
     * stop button's visibility is left as it is.
     */
    final void resetBalance() {
        this.startButton.setVisibility(View.VISIBLE);
        this.saveButton.setVisibility(View.VISIBLE);
        this.balanceValue.setText("0");
    }

    final void updateDistanceInput() {
        // Uses Java's float formatting, so 12.5 shows as "12.5" and 10 shows as "10.0".
        this.distanceInput.setText("" + this.distance);
    }

    @Override
    public final void onBackPressed() {
        this.onCloseClicked();
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_save:
                this.saveDistance();
                break;
            case R.id.button_type:
                this.showMenu(200);
                break;
            case R.id.button_start:
                this.startCalibration();
                break;
            case R.id.button_stop:
                this.stopCalibration();
        }

    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        HardwareManager hardwareManager = ((SyteniaApplication) this.getApplication()).getBluetoothManager();
        this.setContentView(R.layout.brown_calibration_page);
        Header header = findViewById(R.id.header);
        this.saveButton = this.findViewById(R.id.button_save);
        View typeButton = this.findViewById(R.id.button_type);
        this.typeLabel = this.findViewById(R.id.type);
        this.startButton = this.findViewById(R.id.button_start);
        this.stopButton = this.findViewById(R.id.button_stop);
        this.turnPanel = this.findViewById(R.id.turn_panel);
        ImageButton balanceUpButton = this.findViewById(R.id.button_balance_up);
        ImageButton balanceDownButton = this.findViewById(R.id.button_balance_down);
        this.balanceValue = this.findViewById(R.id.balance_value);
        this.balanceDownImage = this.findViewById(R.id.image_balance_down);
        this.balanceUpImage = this.findViewById(R.id.image_balance_up);
        this.distancePanel = this.findViewById(R.id.distance_panel);
        this.distanceInput = this.findViewById(R.id.distance);
        ((TextView) this.findViewById(R.id.message_turn)).setText(R.string.message_hardware_calibration_brown_turn);
        ((TextView) this.findViewById(R.id.message_distance)).setText(R.string.message_hardware_calibration_brown_distance);
        // With no current item, controller and lifecycle stay null. Every command method then
        // becomes a no-op, while the listeners below are still attached.
        HardwareItem item = hardwareManager.getCurrentHardware();
        if (item != null) {
            header.setIconImage(item.getIconRes());
            header.setMessageText(item.getProductName());
            this.controller = item.getCallbacks();
            this.lifecycle = RobotRegistry.create(this, item.getVersion(), item.getPrimaryValue());
            // Sends the initial balance of 0, which also makes the label show "0".
            this.setBalance(this.balance);
        }

        typeButton.setOnClickListener(this);
        balanceUpButton.setOnTouchListener(this);
        balanceDownButton.setOnTouchListener(this);
        this.startButton.setOnClickListener(this);
        this.stopButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.setStatusBarColor(-12759208);
        this.setTitleBarColor(-10453621);
        this.setTitleResource(R.string.title_hardware_calibration);
        if (this.controller != null) {
            // Registers this listener with command 9 before command 3 is sent.
            this.controller.send(9, this);
            this.controller.send(3);
        }

    }

    @Override
    protected final void onPause() {
        super.onPause();
        // Sends command 8 even when no run was started. Removing messages 3 and 4 stops a held
        // button from changing the balance while the screen is paused.
        this.stopCalibration();
        this.handler.removeMessages(3);
        this.handler.removeMessages(4);
        if (this.lifecycle != null) {
            this.lifecycle.stop();
        }

    }

    @Override
    protected final void onResume() {
        super.onResume();
        if (this.lifecycle != null) {
            // Restarts the session that onPause stopped.
            this.lifecycle.start();
        }

    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final boolean onTouch(View view, MotionEvent event) {
        // Actions 0, 1 and 3 are MotionEvent's ACTION_DOWN, ACTION_UP and ACTION_CANCEL.
        switch (event.getAction()) {
            case 0:
                // holding a balance button repeats the step through the handler
                switch (view.getId()) {
                    case R.id.button_balance_down:
                        this.decreaseBalance();
                        // One step happens at once, the next after 500 ms, and then the handler
                        // repeats every 100 ms. Holding for one second therefore gives steps at 0,
                        // 500, 600, 700, 800, 900 and 1000 ms, which is 7 in all.
                        this.handler.sendEmptyMessageDelayed(4, 500L);
                        return false;
                    case R.id.button_balance_up:
                        this.increaseBalance();
                        this.handler.sendEmptyMessageDelayed(3, 500L);
                        return false;
                    default:
                        return false;
                }
            case 1:
            case 3:
                // Up or cancel stops both repeat loops. Returning false leaves the event to the
                // button's own handling.
                this.handler.removeMessages(3);
                this.handler.removeMessages(4);
        }

        return false;
    }
}
