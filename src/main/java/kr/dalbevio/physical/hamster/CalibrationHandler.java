/*
 * Repeats one calibration step on HamsterCalibrationActivity every 100 ms for as long as its
 * message stays queued. The activity posts these messages and clears them again in its touch and
 * pause handlers.
 */
package kr.dalbevio.physical.hamster;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 【햄스터】 하드웨어 교정 처리 핸들러
 */
final class CalibrationHandler extends Handler {

	public static final int INCREASE_SPEED = 0x01;
	public static final int DECREASE_SPEED = 0x02;
	public static final int INCREASE_BALANCE = 0x03;
	public static final int DECREASE_BALANCE = 0x04;

    /**
     * Held weakly so a queued repeat does not keep a finished activity reachable. Once the
     * activity is collected, the chain ends because no new message is posted.
     */
    private final WeakReference actvRef;


    CalibrationHandler(HamsterCalibrationActivity activity) {
        actvRef = new WeakReference(activity);
	}

	@Override
	public void handleMessage(Message message) {
		HamsterCalibrationActivity activity;

		switch (message.what) {
		case INCREASE_SPEED:
			activity = (HamsterCalibrationActivity) actvRef.get();
			if (activity != null) {
				activity.increaseSpeed();
				// Reposting itself makes the repeat loop; only removeMessages or a cleared
				// reference stops it.
				sendEmptyMessageDelayed(INCREASE_SPEED, 100);
			}
			break;
		case DECREASE_SPEED:
			activity = (HamsterCalibrationActivity) actvRef.get();
			if (activity != null) {
				activity.decreaseSpeed();
				sendEmptyMessageDelayed(DECREASE_SPEED, 100);
			}
			break;
		case INCREASE_BALANCE:
			activity = (HamsterCalibrationActivity) actvRef.get();
			if (activity != null) {
				activity.increaseBalance();
				sendEmptyMessageDelayed(INCREASE_BALANCE, 100);
			}
			break;
		case DECREASE_BALANCE:
			activity = (HamsterCalibrationActivity) actvRef.get();
			if (activity != null) {
				activity.decreaseBalance();
				sendEmptyMessageDelayed(DECREASE_BALANCE, 100);
			}
			break;
		}
	}
}
