/*
 * Carries ResponseCallback calls across Binder through one transaction code. In the same process
 * asInterface returns the stub itself; otherwise the Proxy writes the interface token, type, arg1
 * and arg2, then a presence flag for the optional Bundle followed by the bundle when there is one.
 * onTransact reads exactly that sequence, rebuilds the bundle or null, and calls onResponse, then
 * replies with just the exception header.
 */
package org.sytenia.android.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder of {@link ResponseCallback}.
 */
public abstract class ResponseCallbackStub extends Binder implements ResponseCallback {
    public static final String DESCRIPTOR = "org.sytenia.android.ipc.ResponseCallback";

    static final int TRANSACTION_onResponse = IBinder.FIRST_CALL_TRANSACTION;

    public ResponseCallbackStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static ResponseCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof ResponseCallback) {
            return (ResponseCallback) local;
        }
        return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_onResponse: {
                data.enforceInterface(DESCRIPTOR);
                int type = data.readInt();
                int arg1 = data.readInt();
                int arg2 = data.readInt();
                // A nonzero flag means the Proxy wrote the bundle right after it; 0 means nothing
                // follows, so config arrives as null. Reading a bundle without checking the flag
                // would consume bytes that were never written.
                Bundle config = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                onResponse(type, arg1, arg2, config);
                reply.writeNoException();
                return true;
            }
        }
        // Unrecognised codes go to Binder.onTransact, which returns false for codes it does not
        // handle.
        return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements ResponseCallback {
        private final IBinder remote;

        Proxy(IBinder binder) {
            remote = binder;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void onResponse(int type, int arg1, int arg2, Bundle config) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(type);
                data.writeInt(arg1);
                data.writeInt(arg2);
                // Writes 1 then the bundle, or just 0 for null; this pairs with the flag check in
                // onTransact.
                if (config != null) {
                    data.writeInt(1);
                    config.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                remote.transact(TRANSACTION_onResponse, data, reply, 0);
                // Blocks until the receiver has run onResponse, then rethrows any exception it
                // reported.
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
