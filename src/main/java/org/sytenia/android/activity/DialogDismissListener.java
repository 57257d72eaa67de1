/*
 * Relays a dialog's dismissal to the DialogActivity after removing that dialog id from the
 * activity's dialogs collection.
 */
package org.sytenia.android.activity;

import org.sytenia.android.dialog.DismissListener;

class DialogDismissListener implements DismissListener {

    final DialogActivity activity;

    DialogDismissListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismissed(int id) {
        final DialogActivity activity = this.activity;
        if (activity.dialogs != null) {
            activity.dialogs.remove(id);
        }
        // Runs even when dialogs is null, so the handler always fires.
        activity.onDialogDismissed(id);
    }
}
