/*
 * Binder interface of the payment service, with three calls that the Stub dispatches by code. A
 * Proxy turns each call into one parcel, and onTransact on the service side reads it back. pay
 * takes the query string and an IPayObserver; recharge and queryBalance take a key first and an
 * ILepayRPCObserver. All three end with an IAuthenCallback the service can call for a ticket, and
 * none returns a value.
 */
package com.lenovo.lsf.payment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lenovo.lsf.pay.IPayObserver;

/**
 * The web cashier's service (PaymentService): pay opens the cashier, recharge the recharge page
 * and queryBalance asks the billing server; each reports through its observer. key is the
 * caller's name for the request ("1" recharge, "2" balance), handed back with the result.
 */
public interface IPayService extends IInterface {

    public static abstract class Stub extends Binder implements IPayService {
        private static final String DESCRIPTOR = "com.lenovo.lsf.payment.IPayService";
        static final int TRANSACTION_pay = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_recharge = IBinder.FIRST_CALL_TRANSACTION + 1;
        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION; client and service must
         * agree on them, since onTransact switches on them.
         */
        static final int TRANSACTION_queryBalance = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local service itself in the same process, else a Proxy that parcels each call. */
        public static IPayService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPayService) {
                return (IPayService) iin;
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
            case TRANSACTION_pay:
                data.enforceInterface(DESCRIPTOR);
                // The binders are wrapped with their own Stub.asInterface, so a null binder
                // becomes null and a same-process one stays the local object.
                pay(data.readString(), IPayObserver.Stub.asInterface(data.readStrongBinder()),
                        IAuthenCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case TRANSACTION_recharge:
            // recharge and queryBalance share one parcel layout (key, query string, observer,
            // callback), so one path reads both and only the final call differs.
            case TRANSACTION_queryBalance:
                data.enforceInterface(DESCRIPTOR);
                String key = data.readString();
                String queryString = data.readString();
                ILepayRPCObserver observer = ILepayRPCObserver.Stub.asInterface(data.readStrongBinder());
                // The callback binder is read last, matching the Proxy's write order; swapping the
                // two reads would hand each method the wrong binder.
                IAuthenCallback authenCB = IAuthenCallback.Stub.asInterface(data.readStrongBinder());
                if (code == TRANSACTION_recharge) {
                    recharge(key, queryString, observer, authenCB);
                } else {
                    queryBalance(key, queryString, observer, authenCB);
                }
                reply.writeNoException();
                return true;
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPayService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public void pay(String queryString, IPayObserver observer, IAuthenCallback authenCB)
                    throws RemoteException {
                // pay's null key is never written, since call skips the key for TRANSACTION_pay.
                call(TRANSACTION_pay, null, queryString, observer, authenCB);
            }

            public void recharge(String key, String queryString, ILepayRPCObserver observer,
                    IAuthenCallback authenCB) throws RemoteException {
                call(TRANSACTION_recharge, key, queryString, observer, authenCB);
            }

            public void queryBalance(String key, String queryString, ILepayRPCObserver observer,
                    IAuthenCallback authenCB) throws RemoteException {
                call(TRANSACTION_queryBalance, key, queryString, observer, authenCB);
            }

            /** Writes the arguments in the order onTransact reads them; pay has no key. */
            private void call(int code, String key, String queryString, IInterface observer,
                    IAuthenCallback authenCB) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // pay's parcel starts with the query string, which is exactly what the pay
                    // case in onTransact reads first.
                    if (code != TRANSACTION_pay) {
                        data.writeString(key);
                    }
                    data.writeString(queryString);
                    // A null observer or callback is sent as a null binder, and asInterface on the
                    // other side turns it back into null.
                    data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    data.writeStrongBinder(authenCB != null ? authenCB.asBinder() : null);
                    // Flags 0: the caller blocks until the service's method returns.
                    mRemote.transact(code, data, reply, 0);
                    // Throws here if the service's method threw an exception that Binder can
                    // carry.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void pay(String queryString, IPayObserver observer, IAuthenCallback authenCB)
            throws RemoteException;

    void recharge(String key, String queryString, ILepayRPCObserver observer,
            IAuthenCallback authenCB) throws RemoteException;

    void queryBalance(String key, String queryString, ILepayRPCObserver observer,
            IAuthenCallback authenCB) throws RemoteException;
}
