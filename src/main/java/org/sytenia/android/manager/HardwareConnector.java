package org.sytenia.android.manager;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.ArrayList;
import java.util.Iterator;

import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.ipc.ServerInterface;
import org.sytenia.android.service.HardwareService;

/**
 * Binds to {@link HardwareService} and forwards hardware state changes to the
 * service. All IPC calls are made best-effort: if the service is not yet
 * bound the call silently does nothing.
 */
public final class HardwareConnector {

    /** Application context used for service binding. */
    private final Context context;

    /** The bound IPC proxy; non-null once connected. */
    ServerInterface service;

    /** The service connection; non-null while a bind is in progress/active. */
    private ServiceConnection connection;

    /**
     * Creates a new connector bound to the given context.
     */
    HardwareConnector(Context context) {
        this.context = context;
    }

    /**
     * Registers a single hardware item with the remote service.
     */
    private void notifyHardware(HardwareItem item) {
        if (service != null) {
            try {
                service.register(item.getComponentId(), item.getAddress());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Dispatches all hardware items based on their secondary (state) value.
     * A value of 1 triggers an access check; other values trigger registration.
     */
    final void dispatchAll(ArrayList hardwareList) {
        // An item in state 1 gets an access check. Any other state gets a plain registration.
        for (Iterator it = hardwareList.iterator(); it.hasNext(); ) {
            HardwareItem item = (HardwareItem) it.next();
            if (item.getSecondaryValue() == 1) {
                // Once the service is gone, the loop stops, and every later item in the list is
                // skipped, registrations included.
                if (service == null) {
                    break;
                }
                try {
                    service.checkAccess(item.getComponentId(), item.getAddress(), item.getCapability());
                } catch (Exception e) {
                }
            } else {
                notifyHardware(item);
            }
        }
    }

    /**
     * Binds to the hardware service or, if already bound, dispatches the list
     * immediately.
     */
    private void bindAndDispatch(ArrayList hardwareList) {
        // Dispatches straight away only when both the connection and the proxy exist. Otherwise a
        // new connection is built around this list and a bind is requested.
        if (connection != null && service != null) {
            dispatchAll(hardwareList);
            return;
        }
        connection = new HardwareServiceConnection(this, hardwareList);
        try {
            Intent serviceIntent = new Intent(context, HardwareService.class);
            serviceIntent.setAction("org.sytenia.intent.action.HARDWARE");
            serviceIntent.addCategory("org.sytenia.intent.category.HARDWARE");
            serviceIntent.putExtra("org.sytenia.intent.extra.SERVER", true);
            // BIND_AUTO_CREATE starts the service if it is not already running. A failed bind is
            // ignored, and the new connection stays stored.
            context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
        }
    }

    /**
     * Unbinds from the hardware service and clears references.
     */
    public void disconnect() {
        if (connection != null) {
            try {
                context.unbindService(connection);
            } catch (Exception e) {
            }
        }
        // Both references are cleared even if unbinding throws, so the next connect() always
        // starts a fresh bind.
        service = null;
        connection = null;
    }

    /**
     * Notifies the service of a new global connection level.
     */
    public void notifyState(int state) {
        if (service != null) {
            try {
                // Every IPC call here is skipped while service is null, so a state sent before the
                // bind completes is lost rather than queued.
                service.setLevel(state);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Connects all hardware items in the given list.
     */
    public void connect(ArrayList hardwareList) {
        // A null list neither binds nor dispatches.
        if (hardwareList != null) {
            bindAndDispatch(hardwareList);
        }
    }

    /**
     * Sends a reset request to the service.
     */
    public void notifyReady() {
        if (service != null) {
            try {
                service.reset();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Registers each hardware item in the given list with the service.
     */
    public void sendHardwareList(ArrayList hardwareList) {
        if (hardwareList != null) {
            for (Iterator it = hardwareList.iterator(); it.hasNext(); ) {
                notifyHardware((HardwareItem) it.next());
            }
        }
    }
}
