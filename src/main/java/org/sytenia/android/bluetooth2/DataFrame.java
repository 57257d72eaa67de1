/*
 * Fixed-size byte payload with a mutable timestamp, reused by RingBuffer slots.
 */
package org.sytenia.android.bluetooth2;

final class DataFrame {
   final byte[] data;
   long timestamp;

   DataFrame(final int size) {
      this.data = new byte[size];
   }
}
