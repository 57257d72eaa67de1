package org.sytenia.android.manager;

import java.util.ArrayList;

import org.sytenia.android.compat.HardwareList;
import org.sytenia.android.hardware.HardwareItem;

/**
 * Background task that passes one or more changed hardware items to the connector.
 */
public final class HardwareChangeTask implements Runnable {

    /** The connector to notify. */
    private final HardwareConnector connector;

    /** The list of changed hardware items. */
    private final ArrayList hardwareList = new ArrayList();

    /**
     * Creates a new task for a single hardware item.
     */
    public HardwareChangeTask(HardwareConnector connector, HardwareItem item) {
        this.connector = connector;
        hardwareList.add(item);
    }

    /**
     * Creates a new task for multiple hardware items.
     */
    public HardwareChangeTask(HardwareConnector connector, HardwareList list) {
        this.connector = connector;
        hardwareList.addAll(list);
    }

    /**
     * Hands the changed hardware items to the connector.
     */
    public void run() {
        if (connector != null) {
            connector.connect(hardwareList);
        }
    }
}
