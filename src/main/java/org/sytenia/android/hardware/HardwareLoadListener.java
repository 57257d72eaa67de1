/*
 * Receives a single callback with a flag saying whether hardware was loaded.
 */
package org.sytenia.android.hardware;

public interface HardwareLoadListener {
    void onHardwareLoaded(boolean loaded);
}
