/*
 * Holds a DialogActivity reference for the ActionListener role but overrides no callback of its
 * own.
 */
package org.sytenia.android.activity;

import org.sytenia.android.dialog.ActionListener;

class DialogStateListener implements ActionListener {

    final DialogActivity activity;

    DialogStateListener(DialogActivity activity) {
        this.activity = activity;
    }
}
