package org.sytenia.android.activity;

import org.sytenia.android.popup.CancelListener;

class FragmentMenuDismissListener implements CancelListener {
    final DialogMenuFragment fragment;

    FragmentMenuDismissListener(DialogMenuFragment dialogMenuFragment) {
        this.fragment = dialogMenuFragment;
    }

    @Override
    public void onCancelled(int id) {
        if (fragment.menus != null) {
            fragment.menus.remove(id);
        }
        fragment.onMenuDismissed(id);
    }
}
