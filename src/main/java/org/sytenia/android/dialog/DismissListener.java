/*
 * Callback that ResultDialog invokes on every dismissal, passing the dialog's content id.
 */
package org.sytenia.android.dialog;

public interface DismissListener {

    void onDismissed(int dialog);

}
