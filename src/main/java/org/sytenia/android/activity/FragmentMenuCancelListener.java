package org.sytenia.android.activity;

import org.sytenia.android.popup.ConfirmListener;

class FragmentMenuCancelListener implements ConfirmListener {
    final DialogMenuFragment fragment;

    FragmentMenuCancelListener(DialogMenuFragment dialogMenuFragment) {
        this.fragment = dialogMenuFragment;
    }

    @Override
    public void onConfirm(int id) {
        fragment.onMenuCancelled(id);
    }
}
