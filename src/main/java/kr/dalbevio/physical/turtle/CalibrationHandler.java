/*
 * Turns calibration messages into calls on TurtleCalibrationActivity. The calls run on the thread
 * whose looper this handler was built on. The activity is held only through a WeakReference, so a
 * queued message does not keep a finished activity alive, and each case checks the reference first
 * and does nothing once it is cleared. The two balance messages re-post themselves every 100 ms
 * for as long as the activity exists, which gives auto-repeat while a button is held. The other
 * three messages only refresh views.
 */
package kr.dalbevio.physical.turtle;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A handler used to handle calibration events.
 */
final class CalibrationHandler extends Handler {
    /**
     * Up and down are self-repeating step messages. Removing them from the queue is the only way
     * to end the repeat.
     */
    static final int MSG_BALANCE_UP= 3;
    static final int MSG_BALANCE_DOWN= 4;
    static final int MSG_TURTLE_BALANCE= 5;
    static final int MSG_TURTLE_BALANCE_DONE= 6;
    static final int MSG_TURTLE_MOTOR_DISTANCE= 7;

    private final WeakReference activityRef;

    CalibrationHandler(final TurtleCalibrationActivity reference) {
        this.activityRef= new WeakReference(reference);
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case CalibrationHandler.MSG_BALANCE_UP: {
                final TurtleCalibrationActivity activity= (TurtleCalibrationActivity) this.activityRef.get();
                if (activity != null) {
                    activity.increaseBalance();
                    // The message is re-posted before the case ends, so the step repeats every 100
                    // ms. For example, a button held for 1.5 s gets one step on press, one at 500
                    // ms and then one every 100 ms, 12 steps in all.
                    this.sendEmptyMessageDelayed(CalibrationHandler.MSG_BALANCE_UP, 100);
                }
                break;
            }
            case CalibrationHandler.MSG_BALANCE_DOWN: {
                final TurtleCalibrationActivity activity= (TurtleCalibrationActivity) this.activityRef.get();
                if (activity != null) {
                    activity.decreaseBalance();
                    this.sendEmptyMessageDelayed(CalibrationHandler.MSG_BALANCE_DOWN, 100);
                }
                break;
            }
            case CalibrationHandler.MSG_TURTLE_BALANCE: {
                final TurtleCalibrationActivity activity= (TurtleCalibrationActivity) this.activityRef.get();
                if (activity != null) {
                    activity.showTurnState();
                }
                break;
            }
            case CalibrationHandler.MSG_TURTLE_BALANCE_DONE: {
                final TurtleCalibrationActivity activity= (TurtleCalibrationActivity) this.activityRef.get();
                if (activity != null) {
                    activity.showDistanceState();
                }
                break;
            }
            case CalibrationHandler.MSG_TURTLE_MOTOR_DISTANCE: {
                final TurtleCalibrationActivity activity= (TurtleCalibrationActivity) this.activityRef.get();
                if (activity != null) {
                    activity.updateDistanceText();
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
