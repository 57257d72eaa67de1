/*
 * Callback that receives a dialog id, a result code and an optional payload.
 */
package org.sytenia.android.dialog;

public interface ResultListener {

    void onResult(int dialog, int result, Object data);

}
