/*
 * Forwards a popup menu's cancellation, with its id, to the owning activity's onMenuCancelled
 * hook.
 */
package org.sytenia.android.activity;

import org.sytenia.android.popup.CancelListener;

class MenuCancelListener implements CancelListener {

    final DialogActivity activity;

    MenuCancelListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancelled(int id) {
        activity.onMenuCancelled(id);
    }
}
