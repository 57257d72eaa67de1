package org.sytenia.android.manager;

/**
 * Background task that notifies the connector of a connection state change.
 */
final class NotifyStateTask implements Runnable {

    /** The connector to notify. */
    private final HardwareConnector connector;

    /** The connection state value. */
    private final int state;

    /**
     * Creates a new notify state task for the given state.
     */
    NotifyStateTask(HardwareConnector connector, int state) {
        this.connector = connector;
        this.state = state;
    }

    /**
     * Notifies the connector of the state change.
     */
    public void run() {
        if (connector != null) {
            connector.notifyState(state);
        }
    }
}
