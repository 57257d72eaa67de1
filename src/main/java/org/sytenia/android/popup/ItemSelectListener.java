/*
 * Callback for a selection, receiving an id and the chosen position.
 */
package org.sytenia.android.popup;

public interface ItemSelectListener {
    void onItemSelected(int id, int position);
}
