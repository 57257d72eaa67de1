package org.sytenia.android.activity;

import org.sytenia.android.dialog.ActionListener;

class DialogStateListener2 implements ActionListener {
    final DialogMenuFragment fragment;

    DialogStateListener2(DialogMenuFragment dialogMenuFragment) {
        this.fragment = dialogMenuFragment;
    }
}
