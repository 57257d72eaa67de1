/*
 * Interface through which a caller is told, by an int id, that something was dismissed.
 */
package org.sytenia.android.popup;

public interface DismissListener {
    void onDismissed(int id);
}
