/*
 * Asks the launcher to apply a theme and reports the outcome to an IDoApplyCallback. startChanging
 * stores the callback, registers a receiver for the launcher's completion broadcast, then runs
 * doStart on a new thread. doStart triggers the change through the ThemeChangeBroadcaster and
 * waits on mLock for up to ten seconds. The receiver and the waiting thread share mLock, locked
 * and received: the receiver sets received and wakes the waiter, and doStart unregisters the
 * receiver when it ends. setBroadcaster has to be called before startChanging, since doStart uses
 * mBroadcaster without a null check.
 */
package com.lenovo.themecenter.model.lite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

import com.lenovo.themecenter.model.ThemeChangeBroadcaster;
import com.lenovo.themecenter.model.base.IDoApplyCallback;

/*provide utils class for changing lelauncher theme*/
public class ChangeLauncherUtils {

    private static final String TAG = "ChangeLauncherUtils";

    private static final String ACTION_LAUNCHER_THEME_CHANGED = "action_themecenter_themechange_lelauncher_done";
    private static final String LAUNCHER_RESULT_KEY = "extra_zip_theme_apply";


    /**
     * Upper bound, in milliseconds, on doStart's wait for the launcher's reply; an elapsed time at
     * or above it counts as a timeout.
     */
    private static final int LOCK_WAIT_DELAY = 10000;
    private ThemeChangeBroadcaster mBroadcaster;
    private IDoApplyCallback mCallback;
    private IntentFilter mFilter = new IntentFilter();
    /**
     * locked is true while doStart waits on mLock; received turns true once a broadcast arrives,
     * so doStart skips the wait when the reply came first.
     */
    private boolean locked = false;
    private boolean received = false;
    private Object mLock = new Object();
    /**
     * Keeps the receiver from being registered twice or unregistered when it is not registered.
     */
    private boolean registered = false;
    private Context mContext;

    public ChangeLauncherUtils(Context context) {
        mContext = context;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            Log.d(TAG, "onReceive , action =: " + action);
            boolean result = false;            
            // Any other action, or a missing extra, leaves result false and is reported as a
            // failure.
            if (ACTION_LAUNCHER_THEME_CHANGED.equals(action)) {
                result = intent.getBooleanExtra(LAUNCHER_RESULT_KEY, false);
            }
            if (result) {
                Log.d(TAG, "onReceive , success!");
                if (mCallback != null) {
                    mCallback.applySuccess();
                }
            } else {
                Log.d(TAG, "onReceive , fail!");
                if (mCallback != null) {
                    mCallback.applyFailed();
                }
            }
            
            // received is set under the same lock doStart checks it under, so doStart either sees
            // it and skips waiting or is already waiting and gets notified.
            synchronized (mLock) {
                received = true;
                if (locked) {
                    mLock.notifyAll();            
                    locked = false;
                }
            }
        }
    };
    
    private void unregisterReceiver(Context context) {
        try {
            if (registered && context != null) {
                Log.i(TAG, "unregisterReceiver ~~");
                context.unregisterReceiver(receiver);
                registered = false;
            }
        } catch(Exception e) {
            // The flag is cleared even on failure, so a later registerReceiver call is not blocked
            // by it.
            registered = false;
            Log.e(TAG, "unregisterReceiver got exception:= "+e);
        }
    }
    
    private void registerReceiver(Context context, IntentFilter filter) {
        try {
            if (!registered && (context != null)) {
                Log.i(TAG, "registerReceiver ~~");
                context.registerReceiver(receiver, filter);
                registered = true;
            }
        } catch(Exception e) {
            registered = false;
            Log.e(TAG, "registerReceiver got exception:= "+e);
        }
    }
    
    public void setBroadcaster(ThemeChangeBroadcaster broadcaster) {
        mBroadcaster = broadcaster;
    }
    
    public void startChanging(IDoApplyCallback callback) {
        if (mContext == null) {
            Log.d(TAG, "startChanging, mContext == null,return!");
            return;
        }
        
        // Clears the handshake flags left by any earlier call before the receiver is registered
        // again.
        locked = false;
        received = false;
        mCallback = callback;
        mFilter.addAction(ACTION_LAUNCHER_THEME_CHANGED);
        
        // Unregistering first drops a receiver left from a previous call, because registerReceiver
        // does nothing while registered is true.
        unregisterReceiver(mContext);
        registerReceiver(mContext, mFilter);
        
        // The wait in doStart can block for ten seconds, so it runs on its own thread rather than
        // the caller's.
        Thread thread = new Thread() {
            @Override
            public void run() {
                doStart();
            }
        };
        thread.start();
    }
    
    protected void doStart() {
        try {
            /*do the real changing*/
            mBroadcaster.updateLelauncher();

            // Start time on the uptime clock, which wall-clock changes do not move.
            long old = SystemClock.uptimeMillis();
            
            synchronized (mLock) {
                if (!locked && !received) {
                    locked = true;
                    mLock.wait(LOCK_WAIT_DELAY);
                }
            }
            
            /*all changing done or time out*/
            if (SystemClock.uptimeMillis() - old >= LOCK_WAIT_DELAY) {
                // Reached when at least 10000 ms passed, e.g. old 5000 and now 15000; an earlier
                // wake-up by the receiver skips this, since the receiver already reported the
                // result.
                Log.e(TAG, "Failed to set app theme: time out~~");
                if (mCallback != null) {
                    mCallback.applyFailed();
                }
            } 
        } catch (InterruptedException e) {
            if (mCallback != null) {
                mCallback.applyFailed();
            }
            Log.e(TAG, "Failed to set app theme" + e);
        } finally {
            // Runs on every path, so the receiver is unregistered after success, timeout or
            // interruption.
            locked = false;
            unregisterReceiver(mContext);
        }
    }
}
