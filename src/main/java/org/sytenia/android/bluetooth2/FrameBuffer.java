/*
 * Fixed-capacity ring buffer of Frame objects, with offer and poll both synchronized on the buffer
 * and returning false or null when they cannot act.
 */
package org.sytenia.android.bluetooth2;

final class FrameBuffer {
    private Frame[] frames;
    private int writeIndex;
    private int readIndex;
    private int count;
    private int capacity;
    
    FrameBuffer(int capacity) {
        this.capacity = capacity;
        frames = new Frame[capacity];
    }

    synchronized Frame poll() {
        Frame packet;

        if (count <= 0) {
            packet = null;
        } else {
            packet = frames[readIndex];
            readIndex = (readIndex + 1) % capacity;
            --count;
        }

        return packet;
    }

    synchronized boolean offer(byte[] data, int size, long timestamp) {
        // When the buffer is full or data is null, the offer is rejected and nothing is
        // overwritten.
        if (count < capacity && data != null) {
            Frame packet = frames[writeIndex];

            // Slots are reused, and a new Frame is allocated only when the slot is empty or its
            // array length differs from size.
            if (packet == null || packet.data.length != size) {
                packet = frames[writeIndex] = new Frame(size);
            }

            System.arraycopy(data, 0, packet.data, 0, size);

            packet.timestamp = timestamp;
            writeIndex = (writeIndex + 1) % capacity;
            ++count;

            return true;
        }

        return false;
    }
}
