/*
 * Carries ClientInterface calls across Binder. A Proxy writes each call's arguments into a Parcel
 * under a transaction code, and onTransact reads them in the same order and dispatches to the
 * service's own implementation. asInterface returns the local object when the binder lives in the
 * same process and a Proxy otherwise. Each call blocks: the Proxy waits for the reply, rethrows
 * any exception the service wrote, then reads the result. The argument order, the presence markers
 * and the codes must match exactly on both sides.
 */
package org.sytenia.android.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder of {@link ClientInterface}: the service extends it, client apps talk to it through {@link #asInterface}.
 */
public abstract class ClientInterfaceStub extends Binder implements ClientInterface {
    /**
     * The Proxy writes this string as the interface token and onTransact checks it;
     * attachInterface registers it so queryLocalInterface can find the local object.
     */
    public static final String DESCRIPTOR = "org.sytenia.android.ipc.ClientInterface";

    /**
     * Consecutive codes from FIRST_CALL_TRANSACTION form the contract between Proxy and
     * onTransact, so renumbering one side alone sends calls to the wrong method.
     */
    static final int TRANSACTION_sendRequest = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_addListener = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_removeListener = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_attach = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_detach = IBinder.FIRST_CALL_TRANSACTION + 4;

    public ClientInterfaceStub() {
        // Registers this object under DESCRIPTOR, so asInterface hands same-process callers the
        // object itself with no parcelling.
        attachInterface(this, DESCRIPTOR);
    }

    public static ClientInterface asInterface(IBinder binder) {
        // A null binder gives a null interface rather than a Proxy.
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof ClientInterface) {
            return (ClientInterface) local;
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
            // Answers the framework's descriptor query with DESCRIPTOR.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_sendRequest: {
                // enforceInterface throws SecurityException when the caller's token is not
                // DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                int command = data.readInt();
                int arg1 = data.readInt();
                int arg2 = data.readInt();
                // The Proxy writes 1 before a Bundle and 0 for null, so the int decides whether a
                // Bundle follows.
                Bundle args = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                int result = sendRequest(command, arg1, arg2, args);
                // The no-exception header must come before the result, because the Proxy's
                // readException reads it first.
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_addListener:
            case TRANSACTION_removeListener: {
                data.enforceInterface(DESCRIPTOR);
                int modelCode = data.readInt();
                int index = data.readInt();
                // The data callback's binder is read before the status callback's, in the order
                // listen writes them.
                DataChangedCallback dataCallback = DataChangedCallbackStub.asInterface(data.readStrongBinder());
                DataChangedCallback statusCallback = DataChangedCallbackStub.asInterface(data.readStrongBinder());
                // Add and remove share one parse and differ only in which method runs.
                if (code == TRANSACTION_addListener) {
                    addListener(modelCode, index, dataCallback, statusCallback);
                } else {
                    removeListener(modelCode, index, dataCallback, statusCallback);
                }
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_attach:
            case TRANSACTION_detach: {
                data.enforceInterface(DESCRIPTOR);
                DataRequestCallback request = DataRequestCallbackStub.asInterface(data.readStrongBinder());
                ResponseCallback response = ResponseCallbackStub.asInterface(data.readStrongBinder());
                if (code == TRANSACTION_attach) {
                    attach(request, response);
                } else {
                    detach(request, response);
                }
                reply.writeNoException();
                return true;
            }
        }
        // Codes not handled above go to Binder's own handling, which returns false for codes it
        // does not know.
        return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements ClientInterface {
        private final IBinder remote;

        Proxy(IBinder binder) {
            remote = binder;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public int sendRequest(int command, int arg1, int arg2, Bundle args) throws RemoteException {
            // Both parcels come from the shared pool and go back in finally, even when transact or
            // readException throws.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(command);
                data.writeInt(arg1);
                data.writeInt(arg2);
                // The 1 or 0 marker lets onTransact tell a Bundle from null.
                if (args != null) {
                    data.writeInt(1);
                    args.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                // Flags 0 make the call synchronous, so it returns only after the service has
                // written its reply.
                remote.transact(TRANSACTION_sendRequest, data, reply, 0);
                // Rethrows any exception the service recorded before the result is read.
                reply.readException();
                return reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void addListener(int modelCode, int index, DataChangedCallback dataCallback, DataChangedCallback statusCallback) throws RemoteException {
            // Add and remove differ only in their transaction code, so both go through listen.
            listen(TRANSACTION_addListener, modelCode, index, dataCallback, statusCallback);
        }

        @Override
        public void removeListener(int modelCode, int index, DataChangedCallback dataCallback, DataChangedCallback statusCallback) throws RemoteException {
            listen(TRANSACTION_removeListener, modelCode, index, dataCallback, statusCallback);
        }

        private void listen(int code, int modelCode, int index, DataChangedCallback dataCallback, DataChangedCallback statusCallback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(modelCode);
                data.writeInt(index);
                // A null callback travels as a null binder.
                data.writeStrongBinder(dataCallback != null ? dataCallback.asBinder() : null);
                data.writeStrongBinder(statusCallback != null ? statusCallback.asBinder() : null);
                remote.transact(code, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void attach(DataRequestCallback request, ResponseCallback response) throws RemoteException {
            link(TRANSACTION_attach, request, response);
        }

        @Override
        public void detach(DataRequestCallback request, ResponseCallback response) throws RemoteException {
            link(TRANSACTION_detach, request, response);
        }

        /**
         * Shared by attach and detach: writes the request binder, then the response binder, in the
         * order onTransact reads them.
         */
        private void link(int code, DataRequestCallback request, ResponseCallback response) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeStrongBinder(request != null ? request.asBinder() : null);
                data.writeStrongBinder(response != null ? response.asBinder() : null);
                remote.transact(code, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
