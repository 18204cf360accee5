/*
 * Keeps one process-wide binding to a remote payment service and sends pay, balance-query and
 * recharge requests through it. Each public request wraps its remote call in an
 * IConnectionObserver and hands it to openServiceConnection. That method runs the observer at once
 * if the binder proxy is already held, or stores it as the single pending observer that
 * onServiceConnected fires when the bind completes. All connection state is static: the
 * IPayService proxy, the pending open and close observers, and the map of balance and recharge
 * observers keyed by request id. A DeadObjectException from the remote call leads to a short pause
 * and a fresh attempt with one fewer try. Failures reach the caller as codes delivered on a new
 * thread.
 */
package com.lenovo.lsf.pay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.lsf.payment.IAuthenCallback;
import com.lenovo.lsf.payment.ILepayObserver;
import com.lenovo.lsf.payment.ILepayRPCObserver;
import com.lenovo.lsf.payment.IPayService;
import com.lenovo.lsf.payment.model.AccountResult;
import com.lenovo.lsf.payment.util.Log;

import java.util.HashMap;

public class LsfPayService {
    private static final String TAG = "PAY_SDK";
    /**
     * Attempts a request gets against a dead binder: with 3, the first call plus two retries are
     * made before SCU-0003 is reported.
     */
    private static final int retry_conn = 3;
    /**
     * The connection state every method tests: non-null means bound and usable. It is set in
     * onServiceConnected and cleared by either close method or by onServiceDisconnected.
     */
    private static IPayService mPayService = null;
    /**
     * One shared connection object is used for every bindService and unbindService call, because
     * unbinding must name the same instance that was bound.
     */
    private static ServiceConnection mNewConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "start pay ServiceConnection");
            mPayService = IPayService.Stub.asInterface(service);
            if (mPayService != null && mOpenObserver != null) {
                // The field is cleared before onFinished runs, so the observer fires only once,
                // even if onFinished starts another open.
                IConnectionObserver pending = mOpenObserver;
                mOpenObserver = null;
                pending.onFinished();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The close observer is told before the proxy is dropped, and the field is then reset
            // so it cannot fire again.
            if (mCloseObserver != null) {
                mCloseObserver.onFinished();
            }

            mPayService = null;
            mCloseObserver = null;
        }
    };
    private static IConnectionObserver mOpenObserver = null;
    private static IConnectionObserver mCloseObserver = null;
    /**
     * Balance and recharge observers keyed by the ids "2" and "1" that are sent to the service.
     * The shared RPC observer looks them up by id. A new request of the same kind replaces the
     * earlier observer.
     */
    public static HashMap<String, ILepayObserver> contexts = new HashMap<String, ILepayObserver>();
    private static ILepayRPCObserverimpl iLepayRPCObserverimpl;

    /**
     * A pay observer receives the bare code; a balance or recharge observer receives it wrapped as
     * a status "F" AccountResult. Any other object gets nothing. The call runs on a fresh thread,
     * not on the thread that hit the failure.
     */
    private static void callback(final Object resultInfo, final String code) {
        new Thread(new Runnable(){
            public void run(){
                    try {
                        // An IPayObserver receives the code itself; a recharge or balance
                        // observer gets it as a failed answer, in the form the service sends.
                        if (resultInfo instanceof IPayObserver) {
                            ((IPayObserver)resultInfo).payResult(code);
                        } else if (resultInfo instanceof ILepayObserver) {
                            ((ILepayObserver) resultInfo).getResult(
                                    new AccountResult("{\"status\":\"F\",\"res_code\":\"" + code + "\"}"));
                        }

                    } catch (RemoteException e) {
                        Log.e(TAG, e.toString());
                    }
            }
        }).start();
    }

    /**
     * To verify remote service connection status
     *
     * @return true of false boolean type
     */
    public static boolean isOpenConnection() {
        boolean temp = false;
        if (mPayService != null) {
            temp = true;
        }

        return temp;
    }

    /**
     * Open remote service connection.
     *
     * @param context
     *            Caller context
     */
    public static synchronized void openServiceConnection(Context context) {
        // This overload registers no observer and always resolves the action inside the caller's
        // own package. It returns without binding when already connected.
        if (context == null || mPayService != null) {
            return;
        }

        Intent newIntent = new Intent();
        newIntent.setAction("com.lenovo.lsf.payment.PaymentService");
        newIntent.setPackage(context.getApplicationInfo().packageName);
        context.getApplicationContext().bindService(newIntent,
                mNewConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Open remote service connection.
     *
     * @param context
     *            Caller context
     * @param callb
     *            Caller call-back
     */
    public static synchronized void openServiceConnection(Context context, IConnectionObserver callb) {
        // When already connected, the observer runs synchronously on the caller's thread, while
        // this method's lock is held.
        if (mPayService != null) {
            if (callb != null) {
                callb.onFinished();
            }

            return;
        } else {
            // Only one pending open observer is kept, so a second call before the connection
            // completes replaces the first. This observer is cleared when it fires.
            mOpenObserver = callb;
        }

        // With a null context the observer stays pending and no bind is made. It fires only if a
        // later call completes a connection.
        if (context == null || mPayService != null) {
            return;
        }

        Intent newIntent = new Intent();
        newIntent.setAction("com.lenovo.lsf.payment.PaymentService");
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // An exception leaves packageInfo null, for example when the package is not installed,
            // and the bind then targets the caller's package.
            packageInfo = pm.getPackageInfo( "com.lenovo.lsf.payment", 0);
        } catch (Exception e) {
        }
        // If the standalone payment package is installed and signed like the caller, the bind
        // goes to it. Otherwise the action is resolved inside the caller's own application package.
        if (packageInfo == null || pm.checkSignatures(context.getPackageName(),
                "com.lenovo.lsf.payment") != PackageManager.SIGNATURE_MATCH) {
            newIntent.setPackage(context.getApplicationInfo().packageName);
        } else {
            newIntent.setPackage("com.lenovo.lsf.payment");
        }
        Log.i(TAG, "openServiceConnection bindservice");
        // The boolean from bindService is not checked; the pending observer fires only from
        // onServiceConnected.
        context.getApplicationContext().bindService(newIntent,
                mNewConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Close remote service connection.
     *
     * @param context Caller context
     */
    public static synchronized void closeServiceConnection(Context context) {
    	Log.i(TAG, "closeServiceConnection");
        // A null context or no live proxy makes this a no-op.
        if (context == null || mPayService == null) {
            return;
        }

        try {
            // unbindService throws IllegalArgumentException for a connection that is not bound;
            // that is caught and logged.
            context.getApplicationContext().unbindService(mNewConnection);
        } catch (Exception exception) {
        	Log.i(TAG, exception.toString());
        }

        // Android does not call onServiceDisconnected for a client's own unbind, so the proxy has
        // to be cleared here.
        mPayService = null;
    }

    /**
     * Close remote service connection.
     *
     * @param context Caller context
     * @param callb Caller call-back
     */
    public static synchronized void closeServiceConnection(Context context, IConnectionObserver callb) {
        if (mPayService == null) {
            if (callb != null) {
                callb.onFinished();
            }

            return;
        } else {
            // The observer can be reached from onServiceDisconnected only until it is cleared
            // below; on the normal path it is called directly at the end.
            mCloseObserver = callb;
        }

        if (context != null && mPayService != null) {
            try {
                context.getApplicationContext().unbindService(mNewConnection);
            } catch (Exception exception) {
            	Log.i(TAG, exception.toString());
            }
        }

        mPayService = null;
        mCloseObserver = null;
        // The observer runs after the proxy is cleared, so isOpenConnection already returns false
        // inside it.
        if (callb != null) {
            callb.onFinished();
        }
    }

    public static void pay(Context context, String queryString, IPayObserver observer, IAuthenCallback authenCB) {
    	// Public entry point that starts the attempt countdown at retry_conn.
    	pay(context, queryString, observer, authenCB, retry_conn);
    }
    
    private static void pay(final Context context, final String queryString,
			final IPayObserver observer, final IAuthenCallback authenCB, final int retry_conn) {
        final IConnectionObserver callbOfConnection = new IConnectionObserver() {
            public void onFinished() {
                // Runs either directly inside openServiceConnection or from onServiceConnected.
                // SCU-0002 means no proxy was available; SCU-0003 means the remote call failed or
                // the retries ran out.
                if (mNewConnection != null && mPayService != null) {
                    try {
                        // The caller's observer goes straight to the service, unlike balance and
                        // recharge, which go through the shared RPC observer.
                        mPayService.pay(queryString, observer, authenCB);
                        Log.i(TAG, "pay finish");
                    } catch (DeadObjectException e) {
                        // Countdown example starting from 3: the first death gives 2 and a retry,
                        // the second gives 1 and a retry, the third gives 0 and reports SCU-0003.
                        int retry_conn_times = retry_conn;
                        Log.e(TAG, "111" + e.toString(), e);
                        try {
							// A 200 ms pause before retrying; it blocks whichever thread is
							// running onFinished.
							Thread.sleep(200);
						} catch (InterruptedException e1) {
						}
                        if (--retry_conn_times > 0) {
                            Log.e(TAG, "retry times:" + retry_conn_times);
                            // The retry goes through openServiceConnection again. While the proxy
                            // is still set, onFinished runs at once, so retries nest as recursive
                            // calls.
                            pay(context, queryString, observer, authenCB, retry_conn_times);
                        } else {
                            Log.e(TAG, "222" + e.toString(), e);
                            callback(observer, "SCU-0003");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString(), e);
                        callback(observer, "SCU-0003");
                    }
                } else {
                    Log.i(TAG, "pay --> ServiceConnection is no Connection");
                    callback(observer, "SCU-0002");
                }
            }
        };
        openServiceConnection(context, callbOfConnection);
    }

    /**
     * Created on first use and reused afterwards, so every balance and recharge call hands the
     * service the same instance, built over the contexts map.
     */
    public static ILepayRPCObserver getILepayRPCObserverimpl() {
        if (iLepayRPCObserverimpl != null) {
            return iLepayRPCObserverimpl;
        } else {
            iLepayRPCObserverimpl = new ILepayRPCObserverimpl(contexts);
            return iLepayRPCObserverimpl;
        }
    }

    public static void queryBalance(Context context, String queryString, ILepayObserver observer, IAuthenCallback authenCB) {
    	queryBalance(context, queryString, observer, authenCB, retry_conn);
    }
    
    private static void queryBalance(final Context context, final String queryString,
			final ILepayObserver observer, final IAuthenCallback authenCB, final int retry_conn) {

        // Registered before connecting, under the same id sent in the remote call, so the reply
        // can be routed back to this observer.
        contexts.put("2", observer);

        final IConnectionObserver callbOfConnection = new IConnectionObserver() {
            public void onFinished() {
                if (mNewConnection != null && mPayService != null) {
                    int retry_conn_times = retry_conn;
                    try {
                        // The service receives the id and the shared RPC observer rather than the
                        // caller's observer.
                        mPayService.queryBalance("2", queryString, getILepayRPCObserverimpl(), authenCB);
                        Log.i(TAG, "queryBalance finish");
                    } catch (DeadObjectException e) {
                        Log.e(TAG, "111" + e.toString(), e);
                        try {
							Thread.sleep(200);
						} catch (InterruptedException e1) {
						}
                        if (--retry_conn_times > 0) {
                            Log.e(TAG, "retry times:" + retry_conn_times);
                            queryBalance(context, queryString, observer, authenCB, retry_conn_times);
                        } else {
                            Log.e(TAG, "222" + e.toString(), e);
                            // The caller's ILepayObserver receives the failure directly, as a
                            // status "F" AccountResult.
                            callback(observer, "SCU-0003");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString(), e);
                        callback(observer, "SCU-0003");
                    }
                } else {
                    Log.i(TAG, "pay --> ServiceConnection is no Connection");
                    callback(observer, "SCU-0002");
                }
            }
        };
        openServiceConnection(context, callbOfConnection);
    }

    public static void recharge(Context context, String queryString, ILepayObserver observer, IAuthenCallback authenCB) {
    	recharge(context, queryString, observer, authenCB, retry_conn);
    }
    
    private static void recharge(final Context context, final String queryString,
			final ILepayObserver observer, final IAuthenCallback authenCB, final int retry_conn) {

        // Recharge uses id "1"; a second recharge before the reply arrives overwrites this entry.
        contexts.put("1", observer);

        final IConnectionObserver callbOfConnection = new IConnectionObserver() {
            public void onFinished() {
                if (mNewConnection != null && mPayService != null) {
                    try {
                        // Same routing as queryBalance: the reply is matched to the observer by
                        // the id "1".
                        mPayService.recharge("1", queryString, getILepayRPCObserverimpl(), authenCB);
                        Log.i(TAG, "recharge finish");
                    } catch (DeadObjectException e) {
                        Log.e(TAG, "111" + e.toString(), e);
                        int retry_conn_times = retry_conn;
                        try {
							Thread.sleep(200);
						} catch (InterruptedException e1) {
						}
                        if (--retry_conn_times > 0) {
                            Log.e(TAG, "retry times:" + retry_conn_times);
                            // This retry also re-registers the observer under "1" before calling
                            // the service again.
                            recharge(context, queryString, observer, authenCB, retry_conn_times);
                        } else {
                            Log.e(TAG, "222" + e.toString(), e);
                            callback(observer, "SCU-0003");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString(), e);
                        callback(observer, "SCU-0003");
                    }
                } else {
                    Log.i(TAG, "pay --> ServiceConnection is no Connection");
                    callback(observer, "SCU-0002");
                }
            }
        };
        openServiceConnection(context, callbOfConnection);
    }

    /**
     * The call-back interface for service operation
     */
    public interface IConnectionObserver {
        /**
         * Call-back process
         */
        void onFinished();
    }

}
