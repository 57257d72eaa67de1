package org.sytenia.android.manager;

/**
 * Counts the number of hardware items of a given model type (model code).
 *
 * @see ModelCounterSet
 */
final class ModelCounter {

    /** The model code this counter tracks. */
    private final int modelCode;

    /** Current hardware count for this model. */
    private int count;

    /**
     * Creates a new counter for the given model code.
     */
    ModelCounter(int modelCode) {
        this.modelCode = modelCode;
    }

    /**
     * Resets the count to zero.
     */
    void reset() {
        count = 0;
    }

    /**
     * Returns the model code this counter tracks.
     */
    int getModelCode() {
        return modelCode;
    }

    /**
     * Increments the count by one.
     */
    void increment() {
        count++;
    }
}
