/*
 * Callback receiving an identifier together with an integer and a float value.
 */
package org.sytenia.android.bluetooth2;

public interface ValueListener {
   void onValue(final int id, final int intValue, final float floatValue);
}
