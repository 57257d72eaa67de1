/*
 * Carries the four ServerInterface calls (reset, setLevel, register and checkAccess) across
 * Binder. The service subclasses this stub and implements them; a client wraps the service's
 * IBinder with asInterface and gets the stub itself in the same process, or a Proxy otherwise.
 * Each Proxy method writes the interface token and its arguments, makes a blocking transact and
 * checks the exception header; onTransact checks the token, reads the arguments in the same order
 * and calls the implementation. checkAccess is the only call that sends a value back.
 */
package org.sytenia.android.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder of {@link ServerInterface}: the service extends it, the launcher talks to it through {@link #asInterface}.
 */
public abstract class ServerInterfaceStub extends Binder implements ServerInterface {
    public static final String DESCRIPTOR = "org.sytenia.android.ipc.ServerInterface";

    static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_setLevel = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION + 2;
    /**
     * Codes run consecutively from FIRST_CALL_TRANSACTION, reset at the base through checkAccess
     * at base + 3; a proxy and a stub only understand each other when both use the same numbers.
     */
    static final int TRANSACTION_checkAccess = IBinder.FIRST_CALL_TRANSACTION + 3;

    public ServerInterfaceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static ServerInterface asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof ServerInterface) {
            return (ServerInterface) local;
        }
        return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Each case first checks the interface token, so a parcel built for another descriptor
        // throws before any argument is read.
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_reset:
                data.enforceInterface(DESCRIPTOR);
                reset();
                reply.writeNoException();
                return true;
            case TRANSACTION_setLevel:
                data.enforceInterface(DESCRIPTOR);
                // The single int read here is the value the Proxy's setLevel wrote as state.
                setLevel(data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_register: {
                data.enforceInterface(DESCRIPTOR);
                // componentId is read before address to match the Proxy's write order; swapping
                // the order on one side would exchange the two strings without any error.
                String componentId = data.readString();
                String address = data.readString();
                register(componentId, address);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_checkAccess: {
                data.enforceInterface(DESCRIPTOR);
                String componentId = data.readString();
                String address = data.readString();
                // The capability int follows both strings, the third field the Proxy's checkAccess
                // writes.
                int capability = data.readInt();
                boolean result = checkAccess(componentId, address, capability);
                reply.writeNoException();
                // The boolean travels as an int, 1 for true and 0 for false, written after the
                // exception header; the Proxy treats any nonzero value as true.
                reply.writeInt(result ? 1 : 0);
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements ServerInterface {
        private final IBinder remote;

        Proxy(IBinder binder) {
            remote = binder;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void reset() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                remote.transact(TRANSACTION_reset, data, reply, 0);
                // readException rethrows an exception that the service's reset reported through
                // the reply, so failures surface in the caller.
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void setLevel(int state) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(state);
                remote.transact(TRANSACTION_setLevel, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void register(String componentId, String address) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(componentId);
                data.writeString(address);
                remote.transact(TRANSACTION_register, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public boolean checkAccess(String componentId, String address, int capability) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(componentId);
                data.writeString(address);
                data.writeInt(capability);
                remote.transact(TRANSACTION_checkAccess, data, reply, 0);
                reply.readException();
                // Read after readException, so a reported exception is thrown before this int is
                // reached.
                return reply.readInt() != 0;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
