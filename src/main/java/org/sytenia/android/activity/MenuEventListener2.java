package org.sytenia.android.activity;

import org.sytenia.android.popup.ItemSelectListener;

class MenuEventListener2 implements ItemSelectListener {
    final DialogMenuFragment fragment;

    MenuEventListener2(DialogMenuFragment dialogMenuFragment) {
        this.fragment = dialogMenuFragment;
    }

    @Override
    public void onItemSelected(int id, int item) {
        fragment.onMenuEvent(id, item);
    }
}
