package org.sytenia.android.manager;

import java.util.ArrayList;

import org.sytenia.android.compat.HardwareList;
import org.sytenia.android.hardware.HardwareItem;

/**
 * Background task that notifies the connector that one or more hardware items have stopped.
 */
public final class HardwareStopTask implements Runnable {

    /** The connector to notify. */
    private final HardwareConnector connector;

    /** The list of stopped hardware items. */
    private final ArrayList hardwareList = new ArrayList();

    /**
     * Creates a new task for a single hardware item.
     */
    public HardwareStopTask(HardwareConnector connector, HardwareItem item) {
        this.connector = connector;
        hardwareList.add(item);
    }

    /**
     * Creates a new task for multiple hardware items.
     */
    public HardwareStopTask(HardwareConnector connector, HardwareList list) {
        this.connector = connector;
        hardwareList.addAll(list);
    }

    /**
     * Notifies the connector that hardware items have stopped.
     */
    public void run() {
        if (connector != null) {
            connector.sendHardwareList(hardwareList);
        }
    }
}
