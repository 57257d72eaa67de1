/*
 * Forwards a close-button click to the owning ClosableActivity's onCloseClicked and ignores which
 * view was clicked.
 */
package org.sytenia.android.activity;

import android.view.View;

class CloseButtonListener implements View.OnClickListener {
    final ClosableActivity activity;

    CloseButtonListener(ClosableActivity closableActivity) {
        this.activity = closableActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onCloseClicked();
    }
}
