/*
 * Routes hardware operations by capability to one of two lazily created managers: a Bluetooth scan
 * controller for 0 and a secondary manager for any other value. It then turns each change into
 * notifications. Listener callbacks go through a task queue as value-changed, hardware-changed or
 * model-update tasks, and each fires only when its mode equals the hardware set's mode at run
 * time. Calls to the remote service go through the background worker using the shared connector.
 * The last broadcast state value is kept in the application counter so it can be replayed.
 * setHardwareSet must be called before queued tasks run, since they call getMode on it.
 */
package org.sytenia.android.manager;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import org.sytenia.android.application.BackgroundWorker;
import org.sytenia.android.application.IntCounter;
import org.sytenia.android.bluetooth.BluetoothScanController;
import org.sytenia.android.compat.HardwareList;
import org.sytenia.android.compat.TaskQueue;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.secondary.SecondaryHardwareManager;
import org.smartrobot.sytenia.launcher.R;

public final class HardwareManager {
    /**
     * Read by every queued task for mode filtering, and handed to the Bluetooth controller when
     * that controller is first created, so the controller receives whatever value is held at that
     * moment.
     */
    org.sytenia.android.hardware.HardwareManager hardwareSet;
    /**
     * Single model listener; cleared by stop and read again by each ModelUpdateTask when it runs,
     * not when it is posted.
     */
    ModelListener listener;
    private final TaskQueue taskQueue;
    private final IntCounter applicationState;
    /**
     * Guarded by synchronizing on the list itself, both here and in the tasks that iterate it from
     * the end.
     */
    final ArrayList listeners;
    private final HardwareConnector connector;
    private final Context context;
    private BluetoothScanController bluetoothController;
    private SecondaryHardwareManager secondaryManager;
    /**
     * Reported by isStopped; only stopConnections sets it to true.
     */
    private boolean stopped;

    public HardwareManager(Context context, IntCounter applicationState) {
        taskQueue = new TaskQueue();
        listeners = new ArrayList();
        this.context = context;
        this.applicationState = applicationState;
        connector = new HardwareConnector(context);
    }

    /**
     * Capability 0 selects the Bluetooth controller; every other value, negative ones included,
     * selects the secondary manager.
     */
    private HardwareManagerBase selectManager(int capability) {
        if (capability == 0) {
            return obtainBluetoothController();
        }
        return obtainSecondaryManager();
    }

    /**
     * Replays the stored state without changing it, by feeding the counter's own value back
     * through updateHardwareValue.
     */
    private void notifyModelChanged(int capability) {
        updateHardwareValue(capability, applicationState.get());
    }

    /**
     * Created on first use, and created again after stop has discarded it.
     */
    private BluetoothScanController obtainBluetoothController() {
        if (bluetoothController == null) {
            bluetoothController = new BluetoothScanController(context, this, connector, hardwareSet);
        }
        return bluetoothController;
    }

    private SecondaryHardwareManager obtainSecondaryManager() {
        if (secondaryManager == null) {
            secondaryManager = new SecondaryHardwareManager(this, connector);
        }
        return secondaryManager;
    }

    public HardwareItem findHardware(String componentId, String address, int capability) {
        return selectManager(capability).findHardware(componentId, address, capability);
    }

    public org.sytenia.android.hardware.HardwareManager getHardwareSet() {
        return hardwareSet;
    }

    /**
     * Stores the state first so a later notifyModelChanged can replay it, then queues the listener
     * notification.
     */
    public void updateHardwareValue(int capability, int state) {
        applicationState.set(state);
        taskQueue.post(new ValueChangedTask(this, capability, state));
    }

    /**
     * Always targets the Bluetooth controller, replacing its whole list whatever each item's
     * capability is.
     */
    public void loadHardware(ArrayList hardwareList) {
        obtainBluetoothController().replaceHardware(hardwareList);
    }

    /**
     * Null and already registered listeners are ignored.
     */
    public void addListener(HardwareListener listener) {
        if (listener == null) return;
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void setModelChangeListener(ModelListener listener) {
        this.listener = listener;
    }

    public boolean hasActiveHardware(int capability) {
        return selectManager(capability).hasActiveHardware();
    }

    public void setHardwareSet(org.sytenia.android.hardware.HardwareManager hardwareSet) {
        this.hardwareSet = hardwareSet;
    }

    /**
     * Clears the queue and the listeners before resetting the managers, so callbacks not yet run
     * are dropped. The managers are recreated on next use, and unbinding runs on the background
     * worker.
     */
    public void stop() {
        stopped = false;
        taskQueue.clear();
        listener = null;
        synchronized (listeners) {
            listeners.clear();
        }
        if (bluetoothController != null) {
            bluetoothController.reset();
            bluetoothController = null;
        }
        if (secondaryManager != null) {
            secondaryManager.reset();
            secondaryManager = null;
        }
        BackgroundWorker.post(new UnbindTask(connector));
    }

    /**
     * Sends the capability to the service as its level. A model update is queued only if a model
     * listener is set at call time.
     */
    public void notifyModelUpdated(int capability) {
        BackgroundWorker.post(new NotifyStateTask(connector, capability));
        if (listener != null) {
            taskQueue.post(new ModelUpdateTask(this, capability));
        }
    }

    /**
     * The item's capability becomes the mode the listeners receive.
     */
    public void notifyHardwareChanged(HardwareItem item) {
        taskQueue.post(new HardwareChangedTask(this, item.getCapability()));
    }

    public void removeListener(HardwareListener listener) {
        if (listener == null) return;
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void addHardware(HardwareItem item) {
        if (item == null) return;
        int capability = item.getCapability();
        selectManager(capability).addHardware(item);
        notifyModelUpdated(capability);
    }

    public HardwareList getHardwareList(int capability) {
        return selectManager(capability).getHardwareList();
    }

    /**
     * Broadcasts state 14 before trying to connect. A false result, which comes from a null
     * component id or address, goes to onHardwareEvent with the invalid-hardware message instead
     * of a model update.
     */
    public void connectHardware(HardwareItem item) {
        if (item == null) return;
        int capability = item.getCapability();
        updateHardwareValue(capability, 14);
        if (selectManager(capability).connectHardware(item)) {
            notifyModelUpdated(capability);
        } else {
            onHardwareEvent(item, R.string.error_invalid_hardware);
        }
    }

    void onHardwareEvent(HardwareItem item, int messageResId) {
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Counts only the items in the Bluetooth controller.
     */
    public int getHardwareCount() {
        return obtainBluetoothController().getHardwareCount();
    }

    /**
     * Mode 0 stops the secondary items, notifies, then starts the Bluetooth items. Any other mode
     * only stops the Bluetooth items, if that controller exists, with no notification and no
     * secondary start.
     */
    public void switchMode(int mode) {
        if (mode == 0) {
            if (secondaryManager != null) {
                secondaryManager.stopAll();
            }
            notifyModelUpdated(0);
            obtainBluetoothController().startAll();
        } else if (bluetoothController != null) {
            bluetoothController.stopAll();
        }
    }

    /**
     * Replays the stored state first, then marks the item stopped and removes it, and finally
     * posts the model update.
     */
    public void stopHardware(HardwareItem item) {
        if (item == null) return;
        int capability = item.getCapability();
        notifyModelChanged(capability);
        selectManager(capability).stopHardware(item);
        notifyModelUpdated(capability);
    }

    public Bundle getHardwareConfig(int capability) {
        return selectManager(capability).buildState();
    }

    /**
     * Clears the stopped flag and broadcasts state 14 for capability 0 before starting all
     * Bluetooth items.
     */
    public void startConnections() {
        stopped = false;
        updateHardwareValue(0, 14);
        obtainBluetoothController().startAll();
    }

    /**
     * Replays the stored state for capability 0 rather than setting a new one, then stops all
     * Bluetooth items.
     */
    public void stopConnections() {
        stopped = true;
        notifyModelChanged(0);
        obtainBluetoothController().stopAll();
    }

    /**
     * Asks the service to reset, on the background worker.
     */
    public void refreshConnector() {
        BackgroundWorker.post(new StopTask(connector));
    }
}
