/*
 * Creates a hardware item from connection settings and an index.
 */
package org.sytenia.android.hardware;

public interface HardwareFactory {

    HardwareItem create(ConnectionSettings settings, int index);
}
