/*
 * Carries DataRequestCallback calls across Binder with two transaction codes, one for requestData
 * and one for notifyReady. In the same process asInterface returns the stub itself; otherwise the
 * Proxy writes the interface token, then modelCode and index, and onTransact reads them in the
 * same order, calls requestData and replies with the exception header followed by the result
 * array. notifyReady carries only the token out and only the exception header back.
 */
package org.sytenia.android.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder of {@link DataRequestCallback}.
 */
public abstract class DataRequestCallbackStub extends Binder implements DataRequestCallback {
    public static final String DESCRIPTOR = "org.sytenia.android.ipc.DataRequestCallback";

    static final int TRANSACTION_requestData = IBinder.FIRST_CALL_TRANSACTION;
    /**
     * Codes count up from FIRST_CALL_TRANSACTION; a proxy and a stub only understand each other
     * when both number the two calls the same way, here requestData at the base and notifyReady at
     * base + 1.
     */
    static final int TRANSACTION_notifyReady = IBinder.FIRST_CALL_TRANSACTION + 1;

    public DataRequestCallbackStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static DataRequestCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof DataRequestCallback) {
            return (DataRequestCallback) local;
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
            case TRANSACTION_requestData: {
                data.enforceInterface(DESCRIPTOR);
                int modelCode = data.readInt();
                int index = data.readInt();
                byte[] result = requestData(modelCode, index);
                // The exception header has to come before the array, because the Proxy calls
                // readException before createByteArray; a null result is written as a null array
                // and read back as null.
                reply.writeNoException();
                reply.writeByteArray(result);
                return true;
            }
            case TRANSACTION_notifyReady:
                data.enforceInterface(DESCRIPTOR);
                notifyReady();
                reply.writeNoException();
                return true;
        }
        // Codes other than the interface query and the two calls go to Binder.onTransact, which
        // returns false for codes it does not handle.
        return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements DataRequestCallback {
        private final IBinder remote;

        Proxy(IBinder binder) {
            remote = binder;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public byte[] requestData(int modelCode, int index) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(modelCode);
                data.writeInt(index);
                remote.transact(TRANSACTION_requestData, data, reply, 0);
                reply.readException();
                // Read only after readException succeeded, so the array comes from a reply that
                // carried no exception.
                return reply.createByteArray();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void notifyReady() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                remote.transact(TRANSACTION_notifyReady, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
