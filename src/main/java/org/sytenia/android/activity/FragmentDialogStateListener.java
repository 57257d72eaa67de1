/*
 * Holds the owning fragment as the ActionListener that showDialog attaches to each dialog. It
 * overrides no methods.
 */
package org.sytenia.android.activity;

import org.sytenia.android.dialog.ActionListener;

class FragmentDialogStateListener implements ActionListener {
    final DialogMenuFragment fragment;

    FragmentDialogStateListener(DialogMenuFragment dialogMenuFragment) {
        this.fragment = dialogMenuFragment;
    }
}
