package org.sytenia.android.ipc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Asked by the service, every tick, for the bytes to write to a robot.
 */
public interface DataRequestCallback extends IInterface {
    byte[] requestData(int modelCode, int index) throws RemoteException;

    void notifyReady() throws RemoteException;
}
