package org.sytenia.android.activity;

import org.sytenia.android.dialog.ResultListener;

class DialogEventListener2 implements ResultListener {
    final DialogMenuFragment fragment;

    DialogEventListener2(DialogMenuFragment dialogMenuFragment) {
        this.fragment = dialogMenuFragment;
    }

    @Override
    public void onResult(int id, int action, Object data) {
        fragment.onDialogEvent(id, action, data);
    }
}
