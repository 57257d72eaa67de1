/*
 * Bound service that hands out one of two binders and reports device connection changes. onBind
 * chooses the server or client binder from a boolean extra, and both binders forward their calls
 * into the shared hardwareManager field. onCreate fills that field and the other application-wide
 * helpers and loads the two state sounds, so every other method depends on onCreate having run.
 * notifyConnectionState updates the tracker, broadcasts the new state, and for some states
 * notifies the application's notifier and plays a sound.
 */
package org.sytenia.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import org.sytenia.android.application.NotifierDelegate;
import org.sytenia.android.application.SyteniaApplication;
import org.sytenia.android.bluetooth2.HardwareManager;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.ipc.ClientInterfaceStub;
import org.sytenia.android.ipc.ServerInterfaceStub;
import org.sytenia.android.sound.SoundPlayer;
import org.smartrobot.sytenia.launcher.R;

public final class HardwareService extends Service {
    /**
     * Both binders are built with the service itself, so their calls can reach hardwareManager
     * once onCreate has set it.
     */
    private final ServerInterfaceStub serverBinder = new ServerBinder(this);
    private final ClientInterfaceStub clientBinder = new ClientBinder(this);
    private NotifierDelegate connectionHandler;
    private org.sytenia.android.manager.HardwareManager hardwareTracker;
    /**
     * Package-private so ClientBinder and ServerBinder in this package can reach it directly.
     */
    HardwareManager hardwareManager;

    public void notifyConnectionState(HardwareItem item) {
        hardwareTracker.notifyHardwareChanged(item);

        // The connection state comes from the item's secondary value, and the same number picks
        // both the notifier path and the sound below.
        int connectionState = item.getSecondaryValue();
        Intent intent = new Intent("org.sytenia.intent.action.CONNECTION_STATE");
        intent.putExtra("org.sytenia.intent.extra.MODEL_CODE", item.getVersion());
        intent.putExtra("org.sytenia.intent.extra.HARDWARE_INDEX", item.getPrimaryValue());
        intent.putExtra("org.sytenia.intent.extra.CONNECTION_STATE", connectionState);
        sendBroadcast(intent);

        // State 2 or 3 notifies and plays the sound loaded under that same key in onCreate; state
        // 4 only notifies; any other value is broadcast and nothing more.
        switch (connectionState) {
            // 2: connected, 3: disconnected (both play a sound)
            case 2:
            case 3:
                connectionHandler.onDeviceEvent(item, connectionState);
                SoundPlayer.play(this, connectionState);
                break;
            case 4:
                connectionHandler.onDeviceEvent(item, connectionState);
                break;
        }
    }

    public void notifyBatteryLevel(HardwareItem item, int batteryLevel) {
        connectionHandler.onBatteryEvent(item, batteryLevel);
    }

    @Override
    public IBinder onBind(Intent intent) {
        IBinder binder = null;
        // Any other action leaves binder null, and returning null from onBind gives the caller no
        // interface.
        if ("org.sytenia.intent.action.HARDWARE".equals(intent.getAction())) {
            // A missing SERVER extra defaults to false, so such a bind gets the client binder.
            if (intent.getBooleanExtra("org.sytenia.intent.extra.SERVER", false)) {
                Log.v("SYTENIA", "Bound from Server");
                binder = serverBinder;
            } else {
                Log.i("SYTENIA", "Bound from Client");
                binder = clientBinder;
            }
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SyteniaApplication application = (SyteniaApplication) this.getApplication();
        connectionHandler = application.getNotifiers();
        hardwareTracker = application.getDeviceScanner();
        hardwareManager = application.getDataStore();
        // Gives the manager a back-reference to this service.
        hardwareManager.setService(this);
        // Keys 2 and 3 match the connection states that trigger SoundPlayer.play in
        // notifyConnectionState.
        SoundPlayer.load(this, 2, R.raw.connected);
        SoundPlayer.load(this, 3, R.raw.disconnected);

        Log.v("SYTENIA", "Service created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared manager once the service goes away.
        hardwareManager.reset();
        Log.v("SYTENIA", "Service destroyed");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("SYTENIA", "Unbound");
        return super.onUnbind(intent);
    }
}
