/*
 * Forwards a popup menu's cancel callback, with its id, to the fragment's onMenuCancelled hook.
 */
package org.sytenia.android.activity;

import org.sytenia.android.popup.CancelListener;

class FragmentMenuCancelListener implements CancelListener {
    final DialogMenuFragment fragment;

    FragmentMenuCancelListener(DialogMenuFragment dialogMenuFragment) {
        this.fragment = dialogMenuFragment;
    }

    @Override
    public void onCancelled(int id) {
        fragment.onMenuCancelled(id);
    }
}
