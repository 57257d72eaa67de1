package org.sytenia.android.activity;

import org.sytenia.android.popup.ConfirmListener;

class MenuActionListener implements ConfirmListener {
    final DialogMenuFragment fragment;

    MenuActionListener(DialogMenuFragment dialogMenuFragment) {
        this.fragment = dialogMenuFragment;
    }

    @Override
    public void onConfirm(int id) {
        fragment.onMenuAction(id);
    }
}
