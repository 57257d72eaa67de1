/*
 * Forwards the cancellation of a dialog, identified by its integer id, to the owning
 * DialogActivity's onDialogCancelled handler.
 */
package org.sytenia.android.activity;

import org.sytenia.android.dialog.CancelListener;

class DialogCancelListener implements CancelListener {

    final DialogActivity activity;

    DialogCancelListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancelled(int id) {
        activity.onDialogCancelled(id);
    }
}
