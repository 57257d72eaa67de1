/*
 * Callback for a cancellation, receiving the id of what was cancelled.
 */
package org.sytenia.android.popup;

public interface CancelListener {
    void onCancelled(int id);
}
