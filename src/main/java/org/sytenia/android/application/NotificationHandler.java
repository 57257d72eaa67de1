/*
 * Base for notification handlers: it holds the application context and the system
 * NotificationManager, and leaves connection and battery notifications to subclasses, which can
 * use describeDevice to label a device.
 */
package org.sytenia.android.application;

import android.app.NotificationManager;
import android.content.Context;

import org.sytenia.android.hardware.HardwareItem;

abstract class NotificationHandler {
    private final Context context;
    private final NotificationManager notificationManager;

    protected abstract void showConnectionState(HardwareItem hardwareItem, int i);

    protected abstract void updateBatteryState(HardwareItem hardwareItem, int i);

    protected NotificationHandler(Context appContext) {
        this.context = appContext;
        // The string "notification" is the NOTIFICATION_SERVICE key.
        this.notificationManager = (NotificationManager) appContext.getSystemService("notification");
    }

    void cancelAll() {
        this.notificationManager.cancelAll();
    }

    protected Context getContext() {
        return this.context;
    }

    protected String describeDevice(HardwareItem hardware) {
        // Builds the product name followed by the index, for example index 2 gives "<name>[2]"; a
        // null device gives an empty string.
        return hardware == null ? ""
                : new StringBuilder(String.valueOf(this.context.getString(hardware.getProductName()))).append("[")
                .append(hardware.getIndex()).append("]").toString();
    }

    protected NotificationManager getNotificationManager() {
        return this.notificationManager;
    }
}
