/*
 * A binder interface through which the plug-in's result comes back into this process. Stub turns
 * an incoming transaction into a tradeResult call, and an implementer supplies that method.
 */
package com.lenovo.lsf.trade;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * How the payment plug-in answers a trade that LsfTradeService handed it: the trade's type and
 * the plug-in's result, which the cashier adds to its result query. The plug-in calls it through
 * the binder that LsfTradeService hands it (onTransact).
 */
public interface ITradeObserver extends IInterface {

    /**
     * Subclass Stub to receive results. The constructor registers the instance under DESCRIPTOR,
     * so a caller in the same process can reach it directly.
     */
    public static abstract class Stub extends Binder implements ITradeObserver {
        private static final String DESCRIPTOR = "com.lenovo.lsf.trade.ITradeObserver";
        static final int TRANSACTION_tradeResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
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
            case TRANSACTION_tradeResult:
                // A parcel whose interface token is not DESCRIPTOR is rejected. The two strings
                // are then read in the order the caller wrote them, trade type first, and a null
                // result string is how a missing result arrives.
                data.enforceInterface(DESCRIPTOR);
                tradeResult(data.readString(), data.readString());
                reply.writeNoException();
                return true;
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    void tradeResult(String trade_type, String resultString) throws RemoteException;
}
