/*
 * Refreshes an UpgradeDialog's views through updateViews each time it is shown.
 */
package org.sytenia.android.dialog;

import android.content.DialogInterface;

class UpgradeShowListener implements DialogInterface.OnShowListener {

    final UpgradeDialog dialog;

    UpgradeShowListener(UpgradeDialog window) {
        dialog = window;
    }

    @Override
    public void onShow(DialogInterface dI) {
        dialog.updateViews();
    }

}
