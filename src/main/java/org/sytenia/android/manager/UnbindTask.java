package org.sytenia.android.manager;

/**
 * Background task that disconnects the connector from the hardware service.
 */
final class UnbindTask implements Runnable {

    /** The connector to unbind. */
    private final HardwareConnector connector;

    /**
     * Creates a new unbind task for the given connector.
     */
    UnbindTask(HardwareConnector connector) {
        this.connector = connector;
    }

    /**
     * Executes the unbind on the background worker thread.
     */
    public void run() {
        if (connector != null) {
            connector.disconnect();
        }
    }
}
