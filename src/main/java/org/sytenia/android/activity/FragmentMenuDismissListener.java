/*
 * On menu dismissal, removes the id from the fragment's menu cache if present, so the next
 * showMenu recreates the menu, then calls onMenuDismissed.
 */
package org.sytenia.android.activity;

import org.sytenia.android.popup.DismissListener;

class FragmentMenuDismissListener implements DismissListener {
    final DialogMenuFragment fragment;

    FragmentMenuDismissListener(DialogMenuFragment dialogMenuFragment) {
        this.fragment = dialogMenuFragment;
    }

    @Override
    public void onDismissed(int id) {
        if (fragment.menus != null) {
            fragment.menus.remove(id);
        }
        fragment.onMenuDismissed(id);
    }
}
