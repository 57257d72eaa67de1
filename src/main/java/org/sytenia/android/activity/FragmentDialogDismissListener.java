/*
 * On dialog dismissal, removes the id from the fragment's dialog cache if that cache still exists,
 * so the next showDialog rebuilds the dialog, then calls onDialogDismissed.
 */
package org.sytenia.android.activity;

import org.sytenia.android.dialog.DismissListener;

class FragmentDialogDismissListener implements DismissListener {
    final DialogMenuFragment fragment;

    FragmentDialogDismissListener(DialogMenuFragment dialogMenuFragment) {
        this.fragment = dialogMenuFragment;
    }

    @Override
    public void onDismissed(int id) {
        if (fragment.dialogs != null) {
            fragment.dialogs.remove(id);
        }
        fragment.onDialogDismissed(id);
    }
}
