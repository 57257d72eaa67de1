/*
 * Holds a byte array fixed in size at construction and a mutable timestamp.
 */
package org.sytenia.android.bluetooth2;

final class RawFrame {
    final byte[] data;
    long timestamp;
    
    RawFrame(int size) {
        data = new byte[size];
    }
}
