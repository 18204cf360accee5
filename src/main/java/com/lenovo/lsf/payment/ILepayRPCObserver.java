/*
 * Binder form of the result callback. PaymentService holds a Proxy and calls getResult, which
 * parcels the two strings and waits while the caller's Stub runs getResult in its own process. The
 * reply carries only the exception header, with no return value.
 */
package com.lenovo.lsf.payment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * How PaymentService answers a recharge or balance request: the request's key ("1" recharge,
 * "2" balance) and the result (the billing server's JSON for a balance).
 */
public interface ILepayRPCObserver extends IInterface {

    public static abstract class Stub extends Binder implements ILepayRPCObserver {
        private static final String DESCRIPTOR = "com.lenovo.lsf.payment.ILepayRPCObserver";
        /**
         * The only call code; the Stub and Proxy both use it.
         */
        static final int TRANSACTION_getResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in, null out; a same-process binder gives the Stub itself, any other gives a Proxy.
         */
        public static ILepayRPCObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ILepayRPCObserver) {
                return (ILepayRPCObserver) iin;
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
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_getResult:
                data.enforceInterface(DESCRIPTOR);
                // Reads the two strings in the order the Proxy wrote them: key first, then result.
                getResult(data.readString(), data.readString());
                // Written even though nothing is returned, so the Proxy's readException has a
                // header to read.
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILepayRPCObserver {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public void getResult(String business_Name, String resultString)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(business_Name);
                    data.writeString(resultString);
                    // Flags 0 make this a blocking call: the sender waits until the observer's
                    // getResult returns.
                    mRemote.transact(TRANSACTION_getResult, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally, so the pooled parcels go back even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void getResult(String business_Name, String resultString) throws RemoteException;
}
