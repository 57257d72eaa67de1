/*
 * Holds an int value in an AtomicInteger, starting at 0; set and get are public, while reset is
 * package-private.
 */
package org.sytenia.android.application;

import java.util.concurrent.atomic.AtomicInteger;

public final class IntCounter {
    private final AtomicInteger value = new AtomicInteger(0);

    IntCounter() {
    }

    void reset() {
        value.set(0);
    }

    public void set(int value) {
        this.value.set(value);
    }

    public int get() {
        return value.get();
    }
}
