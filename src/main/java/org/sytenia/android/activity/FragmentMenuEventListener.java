/*
 * Passes the menu id and the selected item straight to the fragment's onMenuEvent hook.
 */
package org.sytenia.android.activity;

import org.sytenia.android.popup.ItemSelectListener;

class FragmentMenuEventListener implements ItemSelectListener {
    final DialogMenuFragment fragment;

    FragmentMenuEventListener(DialogMenuFragment dialogMenuFragment) {
        this.fragment = dialogMenuFragment;
    }

    @Override
    public void onItemSelected(int id, int item) {
        fragment.onMenuEvent(id, item);
    }
}
