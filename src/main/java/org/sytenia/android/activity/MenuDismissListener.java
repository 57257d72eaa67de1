/*
 * On dismissal, removes the menu from the activity's cache, so showMenu rebuilds it next time, and
 * then calls onMenuDismissed.
 */
package org.sytenia.android.activity;

import org.sytenia.android.popup.DismissListener;

class MenuDismissListener implements DismissListener {

    final DialogActivity activity;

    MenuDismissListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismissed(int id) {
        final DialogActivity activity = this.activity;
        if (activity.menus != null) {
            activity.menus.remove(id);
        }
        activity.onMenuDismissed(id);
    }
}
