/*
 * Runs calibration-screen updates posted as message codes on this handler's looper and drives
 * press-and-hold repetition. INCREASE_BALANCE and DECREASE_BALANCE each call the activity and then
 * post themselves again after 100 ms, so they repeat until the activity removes them. The other
 * three codes run a single activity update. When the weakly held activity is gone, a message does
 * nothing and the repeat chain ends.
 */
package kr.dalbevio.physical.sally;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class CalibrationHandler extends Handler {
	static final int INCREASE_BALANCE = 3;
	static final int DECREASE_BALANCE = 4;
	static final int SHOW_READY_STATE = 5;
	static final int RESET_BALANCE = 6;
	static final int SHOW_DISTANCE = 7;

	/**
	 * Held weakly, so a message still queued does not keep a closed activity reachable.
	 */
	private final WeakReference activityRef;

	CalibrationHandler(SallyCalibrationActivity activity) {
		activityRef = new WeakReference(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case INCREASE_BALANCE: {
			SallyCalibrationActivity activity = (SallyCalibrationActivity)activityRef.get();
			if (activity != null) {
				activity.increaseBalance();
				// Posting this again is what makes a held button keep stepping, at 10 steps per
				// second. Only removeMessages in the activity stops it.
				sendEmptyMessageDelayed(INCREASE_BALANCE, 100);
			}
			break;
		}
		case DECREASE_BALANCE: {
			SallyCalibrationActivity activity = (SallyCalibrationActivity)activityRef.get();
			if (activity != null) {
				activity.decreaseBalance();
				sendEmptyMessageDelayed(DECREASE_BALANCE, 100);
			}
			break;
		}
		case SHOW_READY_STATE: {
			SallyCalibrationActivity activity = (SallyCalibrationActivity)activityRef.get();
			if (activity != null) {
				activity.showReadyState();
			}
			break;
		}
		case RESET_BALANCE: {
			SallyCalibrationActivity activity = (SallyCalibrationActivity)activityRef.get();
			if (activity != null) {
				activity.resetBalance();
			}
			break;
		}
		case SHOW_DISTANCE: {
			SallyCalibrationActivity activity = (SallyCalibrationActivity)activityRef.get();
			if (activity != null) {
				activity.showDistance();
			}
			break;
		}
		default:
			break;
		}
	}
}
