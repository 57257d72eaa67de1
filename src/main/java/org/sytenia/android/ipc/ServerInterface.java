package org.sytenia.android.ipc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Launcher side of the hardware service: connect, disconnect and reset the robots.
 */
public interface ServerInterface extends IInterface {
    /** Restarts every driver and drops the client links. */
    void reset() throws RemoteException;

    /** Pushes the launcher state to the attached client. */
    void setLevel(int state) throws RemoteException;

    /** Removes the device (and disconnects it). */
    void register(String componentId, String address) throws RemoteException;

    /** Adds the device and connects it. */
    boolean checkAccess(String componentId, String address, int capability) throws RemoteException;
}
