/*
 * Orders hardware items by ascending sort order and breaks ties by ascending primary value.
 */
package org.sytenia.android.hardware;

import java.util.Comparator;

class HardwareComparator implements Comparator<HardwareItem> {

    @Override
    public final int compare(HardwareItem item1, HardwareItem item2) {
        // For example, sort orders 1 and 3 give -2, so item1 sorts first.
        int result = item1.getSortOrder() - item2.getSortOrder();
        if (result == 0) {
            result = item1.getPrimaryValue() - item2.getPrimaryValue();
        }
        return result;
    }
}
