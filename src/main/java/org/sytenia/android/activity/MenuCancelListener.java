package org.sytenia.android.activity;

import org.sytenia.android.popup.ConfirmListener;

class MenuCancelListener implements ConfirmListener {

    final DialogActivity activity;

    MenuCancelListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(int id) {
        activity.onMenuCancelled(id);
    }
}
