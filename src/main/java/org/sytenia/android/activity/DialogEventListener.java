/*
 * Adapts the dialog ResultListener callback to DialogActivity, passing the dialog id, event code
 * and result object unchanged to onDialogEvent.
 */
package org.sytenia.android.activity;

import org.sytenia.android.dialog.ResultListener;

class DialogEventListener implements ResultListener {

    final DialogActivity activity;

    DialogEventListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int id, int event, Object result) {
        activity.onDialogEvent(id, event, result);
    }
}
