package org.sytenia.android.ipc;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Client (app) side of the hardware service: sensor streams, write requests and commands.
 */
public interface ClientInterface extends IInterface {
    /** Runs a command; 0 = ok, -1 = unknown command, -2 = not attached. */
    int sendRequest(int command, int arg1, int arg2, Bundle args) throws RemoteException;

    void addListener(int modelCode, int index, DataChangedCallback data, DataChangedCallback status) throws RemoteException;

    void removeListener(int modelCode, int index, DataChangedCallback data, DataChangedCallback status) throws RemoteException;

    void attach(DataRequestCallback request, ResponseCallback response) throws RemoteException;

    void detach(DataRequestCallback request, ResponseCallback response) throws RemoteException;
}
