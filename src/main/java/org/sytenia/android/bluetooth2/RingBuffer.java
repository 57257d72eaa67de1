/*
 * Fixed-capacity FIFO of DataFrames guarded by the instance lock; offer copies bytes into the slot
 * at head, and poll returns the frame at tail.
 */
package org.sytenia.android.bluetooth2;

final class RingBuffer {
   private int capacity;
   private DataFrame[] frames;
   private int head;
   private int tail;
   private int count;

   RingBuffer(final int capacity) {
      this.capacity = capacity;
      this.frames = new DataFrame[capacity];
   }

   synchronized DataFrame poll() {
      if (this.count <= 0) {
         return null;
      }
      // The frame stays in its slot, so a later offer of equal length that wraps onto that slot
      // overwrites its bytes, e.g. capacity 4 with tail 3 moves to 0.
      final DataFrame frame = this.frames[this.tail];
      this.tail = (this.tail + 1) % this.capacity;
      --this.count;
      return frame;
   }

   synchronized boolean offer(final byte[] data, final long timestamp) {
      // A full buffer or null data is rejected instead of overwriting unread frames.
      if (this.count >= this.capacity || data == null) {
         return false;
      }
      final int length = data.length;
      // reuse the slot's frame when the size matches
      DataFrame target = this.frames[this.head];
      if (target == null || target.data.length != length) {
         target = (this.frames[this.head] = new DataFrame(length));
      }
      System.arraycopy(data, 0, target.data, 0, length);
      target.timestamp = timestamp;
      this.head = (this.head + 1) % this.capacity;
      ++this.count;
      return true;
   }
}
