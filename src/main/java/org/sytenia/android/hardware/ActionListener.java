/*
 * Callback with one method, onAction, that receives an integer mode.
 */
package org.sytenia.android.hardware;

public interface ActionListener {
    void onAction(int mode);
}
