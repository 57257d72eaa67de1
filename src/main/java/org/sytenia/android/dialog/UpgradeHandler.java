/*
 * Forwards download outcomes to an UpgradeDialog held only through a weak reference, so a queued
 * message does not keep the dialog reachable. Message what 3 carries the downloaded Uri in obj;
 * what 1 and 2 both report failure; any other value is ignored.
 */
package org.sytenia.android.dialog;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class UpgradeHandler extends Handler {

    private final WeakReference dialogRef;

    UpgradeHandler(UpgradeDialog dialog) {
        dialogRef = new WeakReference(dialog);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
        case 3:
            UpgradeDialog dialog = (UpgradeDialog) dialogRef.get();
            if (dialog != null) {
                dialog.onDownloadComplete((Uri) message.obj);
            }
            break;
        case 1:
        case 2:
            dialog = (UpgradeDialog) dialogRef.get();
            if (dialog != null) {
                dialog.onDownloadFailed();
            }
            break;
        }
    }

}
