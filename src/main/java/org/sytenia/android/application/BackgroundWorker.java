/*
 * Runs posted tasks one at a time, in posting order, on a single background thread named "worker"
 * that starts when the class is loaded.
 */
package org.sytenia.android.application;

import android.os.Handler;
import android.os.HandlerThread;

public final class BackgroundWorker {
    private static final HandlerThread workerThread;
    private static final Handler workerHandler;

    static {
        workerThread = new HandlerThread("worker");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    public static void post(Runnable task) {
        workerHandler.post(task);
    }
}
