/*
 * Binds to a service in another package and makes one raw binder call carrying the trade. It keeps
 * that connection so closeServiceConnection can release it later. trade and closeServiceConnection
 * share mConnection and both lock on the class, so neither sees the other's half-done update. The
 * result never comes back through trade itself: the plug-in calls the observer, or noResult does
 * on failure.
 */
package com.lenovo.lsf.trade;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.lenovo.lsf.payment.IAuthenCallback;

/**
 * Hands a trade that a cashier page starts (bank card and the like) to the trade service of the
 * payment plug-in package that the page names, which the cashier downloads and installs when it
 * is missing. The plug-in answers through the ITradeObserver. A bind is tried retry_conn times,
 * 200 ms apart, since a plug-in just installed may not be found at once; when none succeeds, or
 * the call fails, the observer gets no result (null) and the cashier's result query decides.
 */
public class LsfTradeService {
    private static final String TAG = "PAY_SDK";
    private static final String ACTION = "com.lenovo.lsf.trade.TradeService";
    private static final String DESCRIPTOR = "com.lenovo.lsf.trade.ITradeService";

    /**
     * The number of bind attempts. Zero or less skips binding and reports no result at once.
     */
    public static int retry_conn = 3;
    private static ServiceConnection mConnection;

    public static void setRetryConnTimes(int times) {
        retry_conn = times;
    }

    /**
     * Unbinds through the application context because trade bound through it. A failing unbind is
     * only logged, and the field is cleared either way, so a second call does nothing.
     */
    public static synchronized void closeServiceConnection(Context context) {
        if (mConnection != null) {
            try {
                context.getApplicationContext().unbindService(mConnection);
            } catch (Exception e) {
                Log.i(TAG, e.toString());
            }
            mConnection = null;
        }
    }

    public static synchronized void trade(Context context, String package_name,
            final String package_type, final String trade_code, final int partner_code,
            final String trade_data, final ITradeObserver observer, final IAuthenCallback authenCB) {
        // The call is made in onServiceConnected, which the platform runs on the main thread after
        // a successful bind.
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The write order is the plug-in's wire layout: token, type, code, partner
                    // code, data, observer binder, then the optional callback binder. Reordering
                    // or adding a field breaks the call.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(package_type);
                    data.writeString(trade_code);
                    data.writeInt(partner_code);
                    data.writeString(trade_data);
                    data.writeStrongBinder(observer.asBinder());
                    data.writeStrongBinder(authenCB != null ? authenCB.asBinder() : null);
                    service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    // Rethrows an exception that the plug-in reported, so that too ends in
                    // noResult.
                    reply.readException();
                } catch (Exception e) {
                    Log.e(TAG, "trade", e);
                    noResult(observer, package_type);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(ACTION);
        intent.setPackage(package_name);
        // With retry_conn 3 this makes at most three attempts and sleeps 200 ms after each
        // failure. That holds the caller's thread up to 600 ms before it gives up.
        for (int i = 0; i < retry_conn; i++) {
            if (context.getApplicationContext().bindService(intent, connection,
                    Context.BIND_AUTO_CREATE)) {
                // Only a successful bind is kept for closeServiceConnection.
                mConnection = connection;
                return;
            }
            SystemClock.sleep(200);
        }
        Log.i(TAG, "trade service not found: " + package_name);
        noResult(observer, package_type);
    }

    private static void noResult(ITradeObserver observer, String package_type) {
        try {
            observer.tradeResult(package_type, null);
        } catch (RemoteException e) {
            Log.e(TAG, "tradeResult", e);
        }
    }
}
