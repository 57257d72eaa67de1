package org.sytenia.android.ipc;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Receives the service's answers (1 = reply to a request, 2 = state pushed by the launcher).
 */
public interface ResponseCallback extends IInterface {
    void onResponse(int type, int arg1, int arg2, Bundle config) throws RemoteException;
}
