/*
 * Declares no methods; ResultDialog keeps one instance through setActionListener.
 */
package org.sytenia.android.dialog;

public interface ActionListener {

}
