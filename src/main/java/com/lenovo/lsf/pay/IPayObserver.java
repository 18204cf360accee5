/*
 * Binder callback contract with one method, payResult, which carries a single result string from
 * the service back to whoever supplied the observer. A caller implements Stub and passes it as the
 * observer argument of the pay service calls. The service side then reaches it through
 * asInterface, which yields the Stub itself in the same process or a Proxy across processes.
 */
package com.lenovo.lsf.pay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPayObserver extends IInterface {
    public static abstract class Stub extends Binder implements IPayObserver {
        private static final String DESCRIPTOR = "com.lenovo.lsf.pay.IPayObserver";
        static final int TRANSACTION_payResult = 1;

        public Stub() {
            attachInterface(this, "com.lenovo.lsf.pay.IPayObserver");
        }

        /**
         * Returns the local Stub when the binder belongs to this process, a Proxy around it
         * otherwise, and null for a null binder.
         */
        public static IPayObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.lenovo.lsf.pay.IPayObserver");
            if (iin == null || !(iin instanceof IPayObserver)) {
                return new Proxy(obj);
            }
            return (IPayObserver) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Checks the token, reads the one string and hands it to payResult, then writes the
         * no-exception header that the Proxy reads back. INTERFACE_TRANSACTION answers descriptor
         * queries, and other codes go to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case TRANSACTION_payResult:
                    data.enforceInterface("com.lenovo.lsf.pay.IPayObserver");
                    String _arg0 = data.readString();
                    payResult(_arg0);
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.lenovo.lsf.pay.IPayObserver");
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPayObserver {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.lenovo.lsf.pay.IPayObserver";
            }

            /**
             * Blocks until the receiver's payResult returns, since flags are 0. readException
             * rethrows any exception it reported, and both parcels are recycled in finally.
             */
            public void payResult(String resultString) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lenovo.lsf.pay.IPayObserver");
                    _data.writeString(resultString);
                    mRemote.transact(TRANSACTION_payResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void payResult(String resultString) throws RemoteException;
}
