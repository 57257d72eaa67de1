/*
 * Owns one handler thread on which radio power tasks run in the order posted, plus a static
 * radioState counter that the tasks poll to see whether they are still current. enable, disable
 * and shutdown set radioState to 1, 2 or 3 and post a task, and each post first cancels the
 * pending enabler, so only the latest request keeps acting. initialize must run first: unless it
 * finds BLE support on Jelly Bean MR2 or later and a default adapter, instance stays null and
 * every static request does nothing.
 */
package org.sytenia.android.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import org.sytenia.android.compat.VersionUtils;

import java.util.concurrent.atomic.AtomicInteger;

final public class BluetoothPowerManager {
    private static BluetoothPowerManager instance;
    private static boolean available;
    /**
     * Polled by BluetoothEnabler and BluetoothDisabler on the handler thread; 3 makes enablers
     * quit and lets the disabler keep running.
     */
    static final AtomicInteger radioState;
    private final Object lock;
    private final HandlerThread handlerThread;
    private final Handler handler;
    /**
     * Guarded by lock; the last posted enabler, kept so the next request can cancel it.
     */
    private BluetoothEnabler pendingTask;

    private BluetoothPowerManager() {
        this.lock = new Object();

        this.handlerThread = new HandlerThread("bluetooth");
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper());
    }

    @SuppressLint("NewApi")
    public static void initialize(Context context) {
        boolean available = VersionUtils.isJellyBeanMr2() &&
                context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le") &&
                BluetoothAdapter.getDefaultAdapter() != null;
        BluetoothPowerManager.available = available;
        // Repeated calls keep the first instance and its thread, though available is recomputed
        // each time.
        if (available && BluetoothPowerManager.instance == null) {
            BluetoothPowerManager.instance = new BluetoothPowerManager();
        }
    }

    public static void shutdown(boolean switchOff) {
        if (BluetoothPowerManager.instance != null) {
            BluetoothPowerManager.radioState.set(3);
            BluetoothPowerManager.instance.postQuitTask(switchOff);
        }
    }

    public static boolean isAvailable() {
        return available;
    }

    public static void enable() {
        if (instance != null) {
            radioState.set(1);
            instance.postRadioTask(true);
        }
    }

    private void postRadioTask(boolean enable) {
        synchronized (lock) {
            BluetoothEnabler prev = pendingTask;
            this.pendingTask = null;
            if (prev != null) {
                prev.cancel();
            }
            BluetoothEnabler task = new BluetoothEnabler(enable);
            handler.post(task);
            pendingTask = task;
        }
    }

    public static void disable() {
        if (BluetoothPowerManager.instance != null) {
            BluetoothPowerManager.radioState.set(2);
            BluetoothPowerManager.instance.postRadioTask(false);
        }
    }

    private void postQuitTask(boolean stopAfter) {
        synchronized (this.lock) {
            BluetoothEnabler prev = this.pendingTask;
            this.pendingTask = null;
            if (prev != null) {
                prev.cancel();
            }
            // The disabler is not stored in pendingTask, so a later request cannot cancel it; it
            // ends on its own once radioState is no longer 3.
            this.handler.post(new BluetoothDisabler(this.handlerThread, stopAfter));
        }
    }

    static {
        radioState = new AtomicInteger(0);
        BluetoothPowerManager.instance = null;
    }
}
