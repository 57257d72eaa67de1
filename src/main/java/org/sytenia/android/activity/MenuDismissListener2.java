package org.sytenia.android.activity;

import org.sytenia.android.popup.CancelListener;

class MenuDismissListener2 implements CancelListener {
    final DialogMenuFragment fragment;

    MenuDismissListener2(DialogMenuFragment dialogMenuFragment) {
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
