/*
 * Orders HardwareItem objects by ascending version, for places that take a raw Comparator.
 */
package org.sytenia.android.activity;

import java.util.Comparator;

import org.sytenia.android.hardware.HardwareItem;

class HardwareComparator implements Comparator {
    public final int compareByCode(HardwareItem hardware1, HardwareItem hardware2) {
        // The result is negative when the first version is lower, for example 2 - 5 = -3.
        return hardware1.getVersion() - hardware2.getVersion();
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareByCode((HardwareItem) object1, (HardwareItem) object2);
    }
}
