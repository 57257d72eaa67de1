/*
 * Callback that ResultDialog invokes after a cancel, passing the dialog's content id.
 */
package org.sytenia.android.dialog;

public interface CancelListener {

    void onCancelled(int dialog);

}
