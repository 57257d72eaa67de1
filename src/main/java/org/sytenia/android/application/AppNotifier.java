/*
 * Posts one ongoing, low-importance notification per hardware item and keeps it current as
 * connection and battery events arrive. Both event methods share a cache of built notifications,
 * keyed the same way as the notification id. Whichever event comes first builds the notification
 * and its channel, and later events reuse and re-post that same object. cancelAll empties the
 * cache.
 */
package org.sytenia.android.application;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import org.sytenia.android.activity.MainActivity;
import org.sytenia.android.hardware.HardwareItem;
import org.smartrobot.sytenia.launcher.R;

@SuppressLint("NewApi")
public final class AppNotifier extends NotificationHandler {
    /**
     * Maps notification key to the built Notification; entries are removed only by cancelAll, not
     * when a notification is cancelled.
     */
    private final SparseArray notificationCache = new SparseArray();

    AppNotifier(Context context) {
        super(context);
    }

    /**
     * Base settings for every notification here: tapping opens MainActivity, the notification is
     * marked ongoing, and VISIBILITY_SECRET keeps it off a secure lock screen.
     */
    private Notification.Builder createBuilder(Context context, String channelId, int iconId) {
        PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context, channelId);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(iconId);
        builder.setContentText(context.getText(R.string.message_notification));
        builder.setContentIntent(intent);
        builder.setOngoing(true);
        builder.setVisibility(Notification.VISIBILITY_SECRET);
        return builder;
    }

    private void createChannel(String id, String name) {
        NotificationManager notificationManager = getNotificationManager();
        // The channel is created only if none with this id exists, so repeated events for an item
        // reuse it.
        if (notificationManager.getNotificationChannel(id) == null) {
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
            channel.setVibrationPattern(new long[1]);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    void cancelAll() {
        super.cancelAll();
        notificationCache.clear();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void showConnectionState(HardwareItem item, int state) {
        if (item == null) return;
        Context context = getContext();
        // notification id: version in the high 16 bits, primary value in the low bits
        int key = (item.getVersion() << 16) | item.getPrimaryValue();
        // State 2 posts or re-posts the notification, states 3 and 4 cancel it, and any other
        // state is ignored.
        switch (state) {
            case 2: {
                NotificationManager notificationManager = getNotificationManager();
                Notification n = (Notification) notificationCache.get(key);
                if (n == null) {
                    // The channel id is the model id followed by the primary value as text, so "7"
                    // and 5 give "75".
                    String channelId = new StringBuilder().append(item.getModelId()).append(item.getPrimaryValue()).toString();
                    String name = describeDevice(item);
                    createChannel(channelId, name);

                    Notification.Builder builder = createBuilder(context, channelId, item.getIconRes());
                    String title = context.getString(R.string.title_notification_connected, name);
                    builder.setTicker(title);
                    builder.setContentTitle(title);
                    // Using the builder's standard layout as the custom view gives the built
                    // Notification a non-null contentView, which updateBatteryState later edits.
                    builder.setCustomContentView(builder.createContentView());

                    n = builder.build();
                    notificationCache.put(key, n);
                }

                notificationManager.notify(key, n);
                break;
            }
            case 3:
            case 4: {

                NotificationManager notificationManager = getNotificationManager();
                // Only the posted notification is removed; the cached object stays, so a later
                // state 2 re-posts it, including any battery title already written into it.
                notificationManager.cancel(key);
                break;
            }
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void updateBatteryState(HardwareItem item, int batteryState) {
        if (item == null) return;

        Context context = getContext();
        // This uses the same key as showConnectionState, so both methods share one cache entry.
        // For example, version 1 and primary value 5 give 65536 | 5 = 65541.
        int key = (item.getVersion() << 16) | item.getPrimaryValue();
        String name = describeDevice(item);

        NotificationManager notificationManager = getNotificationManager();
        Notification n = (Notification) notificationCache.get(key);
        // If no connection event has built the notification yet, it is built here without a
        // content title, and its only title text comes from the battery status below.
        if (n == null) {
            String channelId = new StringBuilder().append(item.getModelId()).append(item.getPrimaryValue()).toString();
            createChannel(channelId, name);

            Notification.Builder builder = createBuilder(context, channelId, item.getIconRes());
            builder.setCustomContentView(builder.createContentView());
            n = builder.build();
            notificationCache.put(key, n);
        }

        // batteryState 1 selects the low text, 0 the empty text, and any other value the normal
        // text.
        int stringId = R.string.title_notification_battery_normal;
        if (batteryState == 1) {
            stringId = R.string.title_notification_battery_low;
        } else if (batteryState == 0) {
            stringId = R.string.title_notification_battery_empty;
        }

        String status = context.getString(stringId, name);
        n.tickerText = status;
        if (n.contentView != null) {
            n.contentView.setTextViewText(android.R.id.title, status);
        }

        notificationManager.notify(key, n);
    }
}
