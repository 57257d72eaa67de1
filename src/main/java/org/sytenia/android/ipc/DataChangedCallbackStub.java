/*
 * Carries DataChangedCallback calls across Binder: a receiver subclasses this stub and implements
 * onDataChanged, while a sender wraps the receiver's IBinder with asInterface. When the binder
 * lives in the caller's process, asInterface returns the stub itself and the call stays a plain
 * method call. Otherwise the Proxy writes the interface token, the byte array and the timestamp
 * into a Parcel, and onTransact reads them back in that same order before calling onDataChanged,
 * so both sides must keep field order and transaction code in step.
 */
package org.sytenia.android.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder of {@link DataChangedCallback}.
 */
public abstract class DataChangedCallbackStub extends Binder implements DataChangedCallback {
    public static final String DESCRIPTOR = "org.sytenia.android.ipc.DataChangedCallback";

    static final int TRANSACTION_onDataChanged = IBinder.FIRST_CALL_TRANSACTION;

    public DataChangedCallbackStub() {
        // Registering the descriptor is what lets queryLocalInterface find this object for callers
        // in the same process.
        attachInterface(this, DESCRIPTOR);
    }

    public static DataChangedCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof DataChangedCallback) {
            return (DataChangedCallback) local;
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
            case TRANSACTION_onDataChanged: {
                // enforceInterface rejects a parcel whose token is not DESCRIPTOR, so a call meant
                // for another interface fails here instead of misreading the fields.
                data.enforceInterface(DESCRIPTOR);
                byte[] buffer = data.createByteArray();
                long timestamp = data.readLong();
                onDataChanged(buffer, timestamp);
                reply.writeNoException();
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements DataChangedCallback {
        private final IBinder remote;

        Proxy(IBinder binder) {
            remote = binder;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void onDataChanged(byte[] buffer, long timestamp) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeByteArray(buffer);
                data.writeLong(timestamp);
                // Flags 0 make this a two-way call: the sender blocks until the receiver's
                // onTransact has written its reply, and readException then rethrows any exception
                // reported there.
                remote.transact(TRANSACTION_onDataChanged, data, reply, 0);
                reply.readException();
            } finally {
                // Both pooled parcels go back in the finally, even when transact or readException
                // throws.
                reply.recycle();
                data.recycle();
            }
        }
    }
}
