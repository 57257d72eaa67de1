package org.sytenia.android.ipc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Receives a robot's sensor or status frames.
 */
public interface DataChangedCallback extends IInterface {
    void onDataChanged(byte[] data, long timestamp) throws RemoteException;
}
