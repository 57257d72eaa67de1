package org.sytenia.android.activity;

import org.sytenia.android.dialog.CancelListener;

class DialogCancelListener2 implements CancelListener {
    final DialogMenuFragment fragment;

    DialogCancelListener2(DialogMenuFragment dialogMenuFragment) {
        this.fragment = dialogMenuFragment;
    }

    @Override
    public void onCancelled(int id) {
        fragment.onDialogCancelled(id);
    }
}
