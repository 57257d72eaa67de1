/*
 * Holds the latest ApkDownloadTask so that cancel can interrupt it and clear the reference;
 * download builds and starts a new one.
 */
package org.sytenia.android.market;

import android.content.Context;

final class ApkDownloadManager {

    private ApkDownloadTask task;

    void cancel() {
        if(task != null) {
            task.cancel(true);
            task = null;
        }
    }

    void download(Context context, AppDownload app) {
        // A null context or app returns early and leaves any held task as it is.
        if(context == null || app == null) {
            return;
        }

        try {
            task = new ApkDownloadTask(context, app);
            task.execute(new String[] {});
        } catch(Exception ex) {}
    }
}
