/*
 * Picks one notification implementation by platform version at construction and forwards every
 * call to it unchanged, so callers don't depend on which one is in use.
 */
package org.sytenia.android.application;

import android.content.Context;

import org.sytenia.android.compat.VersionUtils;
import org.sytenia.android.hardware.HardwareItem;

public final class NotifierDelegate {
    private final NotificationHandler delegate;

    NotifierDelegate(Context context) {
        // The Oreo check runs first, so only older versions reach the Nougat test.
        if (VersionUtils.isOreo()) {
            delegate = new AppNotifier(context);
        } else if (VersionUtils.isNougat()) {
            delegate = new BuilderNotifier(context);
        } else {
            delegate = new CompatNotifier(context);
        }
    }

    void clear() {
        delegate.cancelAll();
    }

    public void onDeviceEvent(HardwareItem item, int state) {
        delegate.showConnectionState(item, state);
    }

    public void onBatteryEvent(HardwareItem item, int state) {
        delegate.updateBatteryState(item, state);
    }
}
