/*
 * Passes a popup menu item selection to the activity's onEvent hook as the menu id and the
 * selected value.
 */
package org.sytenia.android.activity;

import org.sytenia.android.popup.ItemSelectListener;

class MenuEventListener implements ItemSelectListener {

    final DialogActivity activity;

    MenuEventListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int id, int value) {
        activity.onEvent(id, value);
    }
}
