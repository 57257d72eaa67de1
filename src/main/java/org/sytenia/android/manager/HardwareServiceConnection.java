package org.sytenia.android.manager;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;

import org.sytenia.android.ipc.ServerInterfaceStub;

/**
 * Service connection that receives the {@link org.sytenia.android.ipc.ServerInterface} binder
 * and hands it to the owning connector.
 */
class HardwareServiceConnection implements ServiceConnection {

    /** The hardware connector that receives service events. */
    final HardwareConnector owner;

    /** Pending hardware items to dispatch once the connection is established. */
    private final ArrayList pending;

    /**
     * Creates a new connection with the owning connector and pending hardware list.
     */
    HardwareServiceConnection(HardwareConnector owner, ArrayList pending) {
        this.owner = owner;
        this.pending = pending;
    }

    /**
     * Stores the binder from the connected service and dispatches the pending items.
     */
    public void onServiceConnected(ComponentName name, IBinder binder) {
        owner.service = ServerInterfaceStub.asInterface(binder);
        owner.dispatchAll(pending);
    }

    /**
     * Clears the stored service reference on disconnection.
     */
    public void onServiceDisconnected(ComponentName name) {
        owner.service = null;
    }
}
