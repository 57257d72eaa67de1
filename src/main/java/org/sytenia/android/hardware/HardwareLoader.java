/*
 * Runs at most one HardwareLoadTask at a time: each start cancels and silences the previous task
 * before launching a new one with the given containers.
 */
package org.sytenia.android.hardware;

import android.content.Context;

final class HardwareLoader {

    private HardwareLoadTask loadTask;

    HardwareLoader() {

    }

    void cancelLoad() {
        if (loadTask != null) {
            loadTask.clearListener();
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    void startLoad(
            Context context,
            DeviceNameRegistry deviceNames,
            MyHardwareSet myHardware,
            HardwareList bluetoothHardwareList,
            UsbHardwareList usbHardwareList,
            HardwareLoadListener loadListener
    ) {
        // With no listener nothing starts. With any other null argument, the listener is told
        // false at once and no task runs.
        if (loadListener == null) return;
        if (
                (context == null)
                        || (deviceNames == null)
                        || (myHardware == null)
                        || (bluetoothHardwareList == null)
                        || (usbHardwareList == null)
        ) {
            loadListener.onHardwareLoaded(false);
            return;
        }
        // Clearing the old task's listener first keeps its late result from reaching the caller.
        cancelLoad();
        try {
            loadTask = new HardwareLoadTask(context, loadListener);

            loadTask.execute(deviceNames, myHardware, bluetoothHardwareList, usbHardwareList);
        } catch (Exception exception) {
            // Ignore failure to start the task.
        }
    }
}
