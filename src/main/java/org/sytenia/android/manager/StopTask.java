package org.sytenia.android.manager;

/**
 * Background task that sends a reset request through the connector.
 */
final class StopTask implements Runnable {

    /** The connector to notify. */
    private final HardwareConnector connector;

    /**
     * Creates a new stop task for the given connector.
     */
    StopTask(HardwareConnector connector) {
        this.connector = connector;
    }

    /**
     * Sends the reset request through the connector.
     */
    public void run() {
        if (connector != null) {
            connector.notifyReady();
        }
    }
}
