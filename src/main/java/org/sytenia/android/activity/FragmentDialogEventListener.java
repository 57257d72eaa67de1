/*
 * Passes a dialog's result (its id, action code and data) unchanged to the fragment's
 * onDialogEvent hook.
 */
package org.sytenia.android.activity;

import org.sytenia.android.dialog.ResultListener;

class FragmentDialogEventListener implements ResultListener {
    final DialogMenuFragment fragment;

    FragmentDialogEventListener(DialogMenuFragment dialogMenuFragment) {
        this.fragment = dialogMenuFragment;
    }

    @Override
    public void onResult(int id, int action, Object data) {
        fragment.onDialogEvent(id, action, data);
    }
}
