/*
 * Binder IPC contract for two payment calls, createOrder and queryPayInfo. Each call sends a query
 * string plus an optional IPayObserver binder through which the service can report back. Stub runs
 * on the service side and decodes incoming parcels into calls on the implementation. Proxy runs on
 * the client side and encodes calls into parcels. Both sides must agree on the descriptor, the
 * transaction codes and the order in which arguments are written and read.
 */
package com.lenovo.lsf.pay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInternalPayService extends IInterface {
    public static abstract class Stub extends Binder implements IInternalPayService {
        private static final String DESCRIPTOR = "com.lenovo.lsf.pay.IInternalPayService";
        /**
         * These numbers are what Proxy sends and onTransact switches on. Renumbering one side
         * without the other would send calls to the wrong method.
         */
        static final int TRANSACTION_createOrder = 1;
        static final int TRANSACTION_queryPayInfo = 2;

        public Stub() {
            attachInterface(this, "com.lenovo.lsf.pay.IInternalPayService");
        }

        /**
         * If the binder belongs to a Stub in this process, queryLocalInterface returns that object
         * and calls skip marshalling. Otherwise the binder is wrapped in a Proxy. A null binder
         * gives null.
         */
        public static IInternalPayService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.lenovo.lsf.pay.IInternalPayService");
            if (iin == null || !(iin instanceof IInternalPayService)) {
                return new Proxy(obj);
            }
            return (IInternalPayService) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each call case checks the interface token and reads the string, then the binder, in the
         * same order Proxy writes them. It then runs the implementation and writes the
         * no-exception header that Proxy's readException expects. Unknown codes go to Binder's
         * default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case TRANSACTION_createOrder: {
                    data.enforceInterface("com.lenovo.lsf.pay.IInternalPayService");
                    String _arg0 = data.readString();
                    // A null binder from the caller comes through as a null observer.
                    IPayObserver _arg1 = IPayObserver.Stub.asInterface(data.readStrongBinder());
                    createOrder(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryPayInfo: {
                    data.enforceInterface("com.lenovo.lsf.pay.IInternalPayService");
                    String _arg0 = data.readString();
                    IPayObserver _arg1 = IPayObserver.Stub.asInterface(data.readStrongBinder());
                    queryPayInfo(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.lenovo.lsf.pay.IInternalPayService");
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IInternalPayService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.lenovo.lsf.pay.IInternalPayService";
            }

            /**
             * Flags 0 make this a blocking call that waits for the remote side to finish.
             * readException rethrows any exception the service reported, and the finally block
             * recycles both parcels even when the transaction fails.
             */
            public void createOrder(String queryString, IPayObserver resultInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lenovo.lsf.pay.IInternalPayService");
                    _data.writeString(queryString);
                    // A null observer is sent as a null binder.
                    _data.writeStrongBinder(resultInfo != null ? resultInfo.asBinder() : null);
                    mRemote.transact(TRANSACTION_createOrder, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same encoding as createOrder but sent under transaction code 2.
             */
            public void queryPayInfo(String queryString, IPayObserver resultInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lenovo.lsf.pay.IInternalPayService");
                    _data.writeString(queryString);
                    _data.writeStrongBinder(resultInfo != null ? resultInfo.asBinder() : null);
                    mRemote.transact(TRANSACTION_queryPayInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void createOrder(String queryString, IPayObserver resultInfo) throws RemoteException;

    void queryPayInfo(String queryString, IPayObserver resultInfo) throws RemoteException;
}
