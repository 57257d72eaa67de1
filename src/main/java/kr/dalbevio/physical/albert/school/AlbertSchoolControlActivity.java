/*
 * Drives a connected robot from on-screen buttons. Touch and click handlers only store target
 * values in fields, and onExecute writes those values to the device ports that onRobotReady found.
 * Holding a movement button sets both wheel speeds, and releasing or cancelling the touch sets
 * them back to zero. The beep and siren buttons start a small sound state machine that each
 * onExecute call advances. Each eye button cycles its own index through parallel colour-code and
 * image tables, and those indices are saved and restored with the instance state.
 */
package kr.dalbevio.physical.albert.school;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import org.sytenia.android.activity.ClosableActivity;
import org.sytenia.android.application.SyteniaApplication;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareManager;
import org.smartrobot.sytenia.launcher.R;

public final class AlbertSchoolControlActivity extends ClosableActivity implements View.OnClickListener, View.OnTouchListener, org.sytenia.android.robot.RobotSessionListener {
    /**
     * Value written to an eye port for each colour index. Entry i goes with drawable i of
     * LEFT_EYE_IMAGES and RIGHT_EYE_IMAGES, so all three tables must keep the same length and
     * order.
     */
    private static final int[] EYE_COLOR_CODES = new int[] { 0, 4, 6, 2, 3, 1, 5, 7 };
    
    private static final int[] LEFT_EYE_IMAGES = new int[] {
        R.drawable.btn_control_left_eye_black,
        R.drawable.btn_control_left_eye_red,
        R.drawable.btn_control_left_eye_yellow,
        R.drawable.btn_control_left_eye_green,
        R.drawable.btn_control_left_eye_cyan,
        R.drawable.btn_control_left_eye_blue,
        R.drawable.btn_control_left_eye_magenta,
        R.drawable.btn_control_left_eye_white
    };
    
    private static final int[] RIGHT_EYE_IMAGES = new int[] {
        R.drawable.btn_control_right_eye_black,
        R.drawable.btn_control_right_eye_red,
        R.drawable.btn_control_right_eye_yellow,
        R.drawable.btn_control_right_eye_green,
        R.drawable.btn_control_right_eye_cyan,
        R.drawable.btn_control_right_eye_blue,
        R.drawable.btn_control_right_eye_magenta,
        R.drawable.btn_control_right_eye_white
    };
    
    private ImageButton leftLedButton, rightLedButton;
    
    private int leftWheelSpeed, rightWheelSpeed;
    /**
     * Both eyes start with index 0's code, so the first write matches the initial index of 0.
     */
    private int leftEyeColor = EYE_COLOR_CODES[0], rightEyeColor = EYE_COLOR_CODES[0];
    /**
     * Position in the colour tables, kept within 0 to length minus 1 by onClick and
     * onRestoreInstanceState.
     */
    private int leftEyeIndex, rightEyeIndex;
    /**
     * soundMode 0 is silent, 1 is a fixed beep and 2 is a sweeping siren. soundStep counts that
     * mode's progress, and buzzerValue is the value sent to the buzzer port.
     */
    private int buzzerValue, soundMode, soundStep;

    /**
     * Each port stays null until onRobotReady finds it, and onExecute skips any port that is null.
     */
    private org.sytenia.core.Device leftWheelPort, rightWheelPort;
    private org.sytenia.core.Device leftEyePort, rightEyePort;
    private org.sytenia.core.Device buzzerPort;

    private org.sytenia.android.robot.RobotSession hardwareSession;
    
    @Override
    public void onRobotReady(org.sytenia.core.Robot event) {
        // Ports are looked up only for a robot with this id. For any other robot they stay null
        // and nothing is written.
        if(event.getId() == 517) {
            this.leftWheelPort = event.findDevice(5242883);
            this.rightWheelPort = event.findDevice(5242884);
            this.leftEyePort = event.findDevice(5242887);
            this.rightEyePort = event.findDevice(5242888);
            this.buzzerPort = event.findDevice(5242885);
        }
    }
    
    @Override
    protected void onCloseClicked() {
        finish();
    }
    
    @Override
    public void onSessionStarted() {
        
    }

    @Override
    public void onSessionStopped() {
        
    }

    @Override
    public void onExecute() {
        // Beep: ten calls write 440, then the eleventh call writes 0 and leaves mode 1. A beep
        // therefore plays out in full even after the button is released.
        if(this.soundMode == 1) {
            if(this.soundStep < 10) {
                this.soundStep += 1;
                this.buzzerValue = 440;
            } else {
                this.buzzerValue = 0;
                this.soundMode = 0;
            }
        } else if(this.soundMode == 2) {
            // Siren: the value climbs 500, 510 and so on up to 700 over 21 calls. After step 200
            // is used it becomes 210, which resets it to 0, so the sweep restarts at 500.
            this.buzzerValue = 500 + this.soundStep;
            this.soundStep += 10;
            
            if(this.soundStep > 200) {
                this.soundStep = 0;
            }
        } else {
            this.buzzerValue = 0;
        }
        
        // Every call rewrites all current values, so a port keeps receiving the last stored speed
        // or colour until a handler changes it.
        if(this.leftWheelPort != null) {
            this.leftWheelPort.write(this.leftWheelSpeed);
        }
        
        if(this.rightWheelPort != null) {
            this.rightWheelPort.write(this.rightWheelSpeed);
        }
        
        if(this.leftEyePort != null) {
            this.leftEyePort.write(this.leftEyeColor);
        }
        
        if(this.rightEyePort != null) {
            this.rightEyePort.write(this.rightEyeColor);
        }
        
        if(this.buzzerPort != null) {
            this.buzzerPort.write(this.buzzerValue);
        }
    }
    
    @Override
    public void onBackPressed() {
        onCloseClicked();
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.button_left_led:
            // The index advances and wraps at the table length, so from index 7 the next click
            // returns to 0.
            this.leftEyeIndex += 1;
            
            if(this.leftEyeIndex >= LEFT_EYE_IMAGES.length) {
                this.leftEyeIndex = 0;
            }
            
            // The same index picks the code sent to the robot and the image shown, which keeps the
            // button and the eye in step.
            this.leftEyeColor = EYE_COLOR_CODES[this.leftEyeIndex];
            this.leftLedButton.setImageResource(LEFT_EYE_IMAGES[this.leftEyeIndex]);
            break;
        case R.id.button_right_led:
            this.rightEyeIndex += 1;
            
            if(this.rightEyeIndex >= RIGHT_EYE_IMAGES.length) {
                this.rightEyeIndex = 0;
            }
            
            this.rightEyeColor = EYE_COLOR_CODES[this.rightEyeIndex];
            this.rightLedButton.setImageResource(RIGHT_EYE_IMAGES[this.rightEyeIndex]);
            break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        HardwareManager hardwareManager = ((SyteniaApplication)getApplication()).getBluetoothManager();
        
        setContentView(R.layout.hamster_control_page);
        
        this.leftLedButton = (ImageButton)findViewById(R.id.button_left_led);
        this.rightLedButton = (ImageButton)findViewById(R.id.button_right_led);
        
        findViewById(R.id.button_move_forward).setOnTouchListener(this);
        findViewById(R.id.button_move_backward).setOnTouchListener(this);
        findViewById(R.id.button_turn_left).setOnTouchListener(this);
        findViewById(R.id.button_turn_right).setOnTouchListener(this);
        
        this.leftLedButton.setOnClickListener(this);
        this.rightLedButton.setOnClickListener(this);
        
        findViewById(R.id.button_beep).setOnTouchListener(this);
        findViewById(R.id.button_siren).setOnTouchListener(this);
        
        // If there is no current hardware item, or the registry returns null, hardwareSession
        // stays null. The listener, start and stop calls are then skipped, and the page shows but
        // drives nothing.
        HardwareItem hardware = hardwareManager.getCurrentHardware();
        
        if(hardware != null) {
            this.hardwareSession = org.sytenia.android.robot.RobotRegistry.create(this, hardware.getVersion(), hardware.getPrimaryValue());
            
            if(this.hardwareSession != null) {
                this.hardwareSession.setListener(this);
            }
        }
        
        setStatusBarColor(0xFF3D4F58);
        setTitleBarColor(0xFF607D8B);
        setTitleResource(R.string.title_hardware_control);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        if(this.hardwareSession != null) {
            // The session is stopped here and started in onResume, so it runs only between those
            // two callbacks.
            this.hardwareSession.stop();
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // getInt returns 0 for a missing key, and out-of-range values are clamped into the table
        // range, so indexing below cannot fail.
        this.leftEyeIndex = savedInstanceState.getInt("LeftEye");
        
        if(this.leftEyeIndex < 0) {
            this.leftEyeIndex = 0;
        } else if(this.leftEyeIndex >= LEFT_EYE_IMAGES.length) {
            this.leftEyeIndex = LEFT_EYE_IMAGES.length - 1;
        }
        
        this.rightEyeIndex = savedInstanceState.getInt("RightEye");
        
        if(this.rightEyeIndex < 0) {
            this.rightEyeIndex = 0;
        } else if(this.rightEyeIndex >= RIGHT_EYE_IMAGES.length) {
            this.rightEyeIndex = RIGHT_EYE_IMAGES.length - 1;
        }
        
        // This runs after onCreate, so the buttons have already been found and can take the
        // restored images.
        this.leftEyeColor = EYE_COLOR_CODES[this.leftEyeIndex];
        this.leftLedButton.setImageResource(LEFT_EYE_IMAGES[this.leftEyeIndex]);
        this.rightEyeColor = EYE_COLOR_CODES[this.rightEyeIndex];
        this.rightLedButton.setImageResource(RIGHT_EYE_IMAGES[this.rightEyeIndex]);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        if(this.hardwareSession != null) {
            this.hardwareSession.start();
        }
    }
    
    @Override    
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Only the indices are saved. The colour codes are rebuilt from them on restore.
        outState.putInt("LeftEye", this.leftEyeIndex);
        outState.putInt("RightEye", this.rightEyeIndex);
    }
    
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            switch(v.getId()) {
            case R.id.button_move_forward:
                // Equal speeds drive both wheels the same way. The turn cases use opposite signs,
                // so the wheels spin in opposite directions.
                this.leftWheelSpeed = 50;
                this.rightWheelSpeed = 50;
                break;
            case R.id.button_move_backward:
                this.leftWheelSpeed = -50;
                this.rightWheelSpeed = -50;
                break;
            case R.id.button_turn_left:
                this.leftWheelSpeed = -50;
                this.rightWheelSpeed = 50;
                break;
            case R.id.button_turn_right:
                this.leftWheelSpeed = 50;
                this.rightWheelSpeed = -50;
                break;
            case R.id.button_beep:
                // Resetting soundStep restarts the chosen sound from its beginning, even if a
                // sound is already playing.
                this.soundStep = 0;
                this.soundMode = 1;
                break;
            case R.id.button_siren:
                this.soundStep = 0;
                this.soundMode = 2;
                break;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
            // Any lift, cancel or outside event stops both wheels, including one that comes from a
            // sound button.
            this.leftWheelSpeed = 0;
            this.rightWheelSpeed = 0;
            
            // Only the siren stops on release. A beep in mode 1 keeps running until onExecute ends
            // it.
            if(this.soundMode == 2) {
                this.buzzerValue = 0;
                this.soundMode = 0;
            }
            break;
        }
        
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
