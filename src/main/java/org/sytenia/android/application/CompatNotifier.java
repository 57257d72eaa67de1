/*
 * Posts one ongoing notification per hardware device through the support library's
 * NotificationCompat.Builder; tapping it opens MainActivity. Notifications are keyed by an id
 * packed from the device's version and index, cached in a SparseArray, and re-posted on each
 * update. showConnectionState posts or cancels, and updateBatteryState rewrites the ticker text.
 * No custom content view is set, so battery text reaches a content view only if the built
 * notification already has one.
 */
package org.sytenia.android.application;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

import org.sytenia.android.activity.MainActivity;
import org.sytenia.android.compat.VersionUtils;
import org.sytenia.android.hardware.HardwareItem;
import org.smartrobot.sytenia.launcher.R;

public final class CompatNotifier extends NotificationHandler {
    /**
     * Built notifications keyed by the packed device id. Entries survive a cancel and are cleared
     * only by cancelAll.
     */
    private final SparseArray notifications;

    CompatNotifier(Context appContext) {
        super(appContext);
        this.notifications = new SparseArray();
    }

    @SuppressLint({"NewApi"})
    private NotificationCompat.Builder createCompatBuilder(Context context, int iconResId) {
        // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
        // PendingIntent for MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(iconResId);
        builder.setContentText(context.getText(R.string.message_notification));
        builder.setContentIntent(pendingIntent);
        builder.setOngoing(true);
        return builder;
    }

    @Override
    void cancelAll() {
        super.cancelAll();
        this.notifications.clear();
    }

    @Override
    public void showConnectionState(HardwareItem hardware, int state) {
        if (hardware != null) {
            Context context = getContext();
            // The version fills the upper 16 bits and the index the lower 16. For example, version
            // 1 and index 5 give 0x10005, which is 65541.
            int id = (hardware.getVersion() << 16) | hardware.getIndex();
            NotificationCompat.Builder builder;
            Notification notification;
            switch (state) {
                // State 2 posts the cached notification, building it with the connected title only
                // if absent. States 3 and 4 cancel the posted one but leave it cached. Other
                // states are ignored.
                case 2:
                    notification = (Notification) this.notifications.get(id);
                    if (notification == null) {
                        builder = createCompatBuilder(context, hardware.getIconRes());
                        String msg = context.getString(R.string.title_notification_connected, describeDevice(hardware));
                        builder.setTicker(msg);
                        builder.setContentTitle(msg);
                        notification = builder.build();
                        // The visibility field exists only from Lollipop on, so earlier releases
                        // skip it. Secret visibility hides the notification from the lock screen.
                        if (VersionUtils.isLollipop()) {
                            notification.visibility = Notification.VISIBILITY_SECRET;
                        }
                        this.notifications.put(id, notification);
                    }
                    getNotificationManager().notify(id, notification);
                    break;
                case 3:
                case 4:
                    getNotificationManager().cancel(id);
                    break;
            }
        }
    }

    @Override
    public void updateBatteryState(HardwareItem hardware, int state) {
        if (hardware != null) {
            Context context = getContext();
            int id = (hardware.getVersion() << 16) | hardware.getIndex();
            Notification notification = (Notification) this.notifications.get(id);
            // A notification first built here has no connected title, and a later state 2 re-posts
            // it unchanged.
            if (notification == null) {
                notification = createCompatBuilder(context, hardware.getIconRes()).build();
                if (VersionUtils.isLollipop()) {
                    notification.visibility = Notification.VISIBILITY_SECRET;
                }
                this.notifications.put(id, notification);
            }
            int msgId = R.string.title_notification_battery_normal;
            // State 1 maps to the low message, 0 to the empty message, and anything else to the
            // normal one.
            if (state == 1) {
                msgId = R.string.title_notification_battery_low;
            } else if (state == 0) {
                msgId = R.string.title_notification_battery_empty;
            }
            notification.tickerText = context.getString(msgId, describeDevice(hardware));
            // Only a notification that already has a content view gets its title updated;
            // otherwise only the ticker changes.
            if (notification.contentView != null) {
                notification.contentView.setTextViewText(android.R.id.title, notification.tickerText);
            }
            getNotificationManager().notify(id, notification);
        }
    }
}
