package org.sytenia.android.activity;

import org.sytenia.android.popup.CancelListener;

class MenuDismissListener implements CancelListener {

    final DialogActivity activity;

    MenuDismissListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancelled(int id) {
        final DialogActivity activity = this.activity;
        if (activity.menus != null) {
            activity.menus.remove(id);
        }
        activity.onMenuDismissed(id);
    }
}
