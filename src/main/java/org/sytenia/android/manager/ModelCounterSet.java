package org.sytenia.android.manager;

import java.util.ArrayList;
import java.util.Iterator;

import org.sytenia.android.compat.HardwareList;
import org.sytenia.android.hardware.HardwareItem;

/**
 * Unbounded set of {@link ModelCounter} instances, one per model code.
 * Counters are created on demand when a previously unseen model code is encountered,
 * can be removed via {@link #clear()} and are recomputed from a hardware list
 * via {@link #recount(HardwareList)}.
 *
 * @see ModelCounter
 */
final class ModelCounterSet {

    /** Internal counter list, keyed by model code. */
    private final HardwareList counters = new HardwareList(new ArrayList());

    /**
     * Returns the counter for the given model code, creating it if necessary.
     * Searches from the end of the list.
     */
    private ModelCounter findCounter(int code) {
        HardwareList list = counters;
        for (int i = list.size() - 1; i >= 0; i--) {
            ModelCounter counter = (ModelCounter) list.get(i);
            if (code == counter.getModelCode()) {
                return counter;
            }
        }
        ModelCounter counter = new ModelCounter(code);
        list.add(counter);
        return counter;
    }

    /**
     * Removes all counters from the set.
     */
    void clear() {
        counters.clear();
    }

    /**
     * Resets all existing counters to zero, then increments the counter
     * matching each hardware item's sort order.
     */
    void recount(HardwareList hardwareList) {
        HardwareList list = counters;
        for (int i = list.size() - 1; i >= 0; i--) {
            ((ModelCounter) list.get(i)).reset();
        }
        Iterator it = hardwareList.iterator();
        while (it.hasNext()) {
            HardwareItem item = (HardwareItem) it.next();
            findCounter(item.getSortOrder()).increment();
        }
    }
}
