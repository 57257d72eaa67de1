/*
 * Posts messages back to a BrownCalibrationActivity held only through a weak reference. Codes 3
 * and 4 step the balance up or down and re-post themselves every 100 ms until the activity removes
 * them or is gone. Codes 5 to 7 call its idle-button, reset and distance-display methods.
 */
package kr.dalbevio.physical.brown;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class CalibrationHandler extends Handler {
    /**
     * Being weak, this reference lets a finished activity be collected; every case checks for null
     * before using it.
     */
    private final WeakReference activityRef;

    CalibrationHandler(BrownCalibrationActivity activity) {
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 3: {
                BrownCalibrationActivity activity = (BrownCalibrationActivity) this.activityRef.get();
                if (activity != null) {
                    activity.increaseBalance();
                    // Re-posting only while the activity exists ends the loop once it has been
                    // collected.
                    this.sendEmptyMessageDelayed(3, 100L);
                }
                break;
            }
            case 4: {
                BrownCalibrationActivity activity = (BrownCalibrationActivity) this.activityRef.get();
                if (activity != null) {
                    activity.decreaseBalance();
                    this.sendEmptyMessageDelayed(4, 100L);
                }
                break;
            }
            case 5: {
                BrownCalibrationActivity activity = (BrownCalibrationActivity) this.activityRef.get();
                if (activity != null) {
                    activity.showIdleButtons();
                }
                break;
            }
            case 6: {
                BrownCalibrationActivity activity = (BrownCalibrationActivity) this.activityRef.get();
                if (activity != null) {
                    activity.resetBalance();
                }
                break;
            }
            case 7: {
                BrownCalibrationActivity activity = (BrownCalibrationActivity) this.activityRef.get();
                if (activity != null) {
                    activity.updateDistanceInput();
                }
            }
        }

    }
}
