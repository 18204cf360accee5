/*
 * Binder plumbing for one call, getUstData. A caller in another process holds a Proxy that writes
 * realm and renew into a Parcel and blocks for the reply. The implementing Stub's onTransact reads
 * them back in the same order, calls getUstData and writes the ticket string back. When caller and
 * Stub share a process, asInterface returns the local object and no parceling happens.
 */
package com.lenovo.lsf.payment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Given by the app that pays: hands the web cashier the user's service ticket (lpsust) for a
 * realm, fetched anew when renew is set, or null when the user is not signed in.
 */
public interface IAuthenCallback extends IInterface {

    public static abstract class Stub extends Binder implements IAuthenCallback {
        private static final String DESCRIPTOR = "com.lenovo.lsf.payment.IAuthenCallback";
        /**
         * Both sides must agree on this code and on DESCRIPTOR, or transactions are rejected or
         * misrouted.
         */
        static final int TRANSACTION_getUstData = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAuthenCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the Stub lives in this process.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAuthenCallback) {
                return (IAuthenCallback) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            // Answers the framework's interface query with DESCRIPTOR.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_getUstData:
                // Rejects a parcel whose interface token is not DESCRIPTOR by throwing
                // SecurityException.
                data.enforceInterface(DESCRIPTOR);
                // renew travels as an int, non-zero for true, matching the 1 or 0 the Proxy
                // writes.
                String st = getUstData(data.readString(), data.readInt() != 0);
                reply.writeNoException();
                reply.writeString(st);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAuthenCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getUstData(String realm, boolean renew) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(realm);
                    data.writeInt(renew ? 1 : 0);
                    mRemote.transact(TRANSACTION_getUstData, data, reply, 0);
                    // Rethrows an exception the remote side wrote; otherwise it skips the
                    // no-exception header before the string.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    String getUstData(String realm, boolean renew) throws RemoteException;
}
