/*
 * Forwards a dialog's cancel callback, with its id, to the owning fragment's onDialogCancelled
 * hook.
 */
package org.sytenia.android.activity;

import org.sytenia.android.dialog.CancelListener;

class FragmentDialogCancelListener implements CancelListener {
    final DialogMenuFragment fragment;

    FragmentDialogCancelListener(DialogMenuFragment dialogMenuFragment) {
        this.fragment = dialogMenuFragment;
    }

    @Override
    public void onCancelled(int id) {
        fragment.onDialogCancelled(id);
    }
}
