/*
 * Gets a session id from the register endpoint and caches it under "sessionId" in the "Ams"
 * preferences. Callers go through init, which answers at once from the cache, or reInit, which
 * wipes the cache first. Either one starts at most one network request at a time and parks later
 * callers in static listener queues while that request is in flight. Each request object captures
 * display metrics, SIM data, build fields and the stored st value, and sends them as request
 * parameters, retrying on failure. On the final outcome it notifies its own caller first and then
 * every queued caller; SessionId itself is only the parsed response body.
 */
package com.lenovo.themecenter.ui.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.util.OnlineUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SessionId {
    
    /**
     * Filled from the register response, which execute asks GsonRequest to turn into a SessionId.
     */
    private String sessionId;
    
    public String getSessionId() {
        return sessionId;
    }
    
    public static final class SessionIdRequest {

        private static final String TAG = "SessionIdRequest";

        /**
         * Extra attempts after the first failure: with 2, a request is tried at most three times
         * before its error listeners are called.
         */
        private static final int MAX_RETRY_TIMES = 2;

        private Context mContext;

        private double mLat;

        private double mLong;

        private String mSt;

        /**
         * The SIM fields start as empty strings and keep them unless getPhoneInfo sets them; the
         * second-slot pair goes out as empty strings.
         */
        private String mSim1Operator = "";

        private String mSim1Number = "";

        private String mSim2Operator = "";

        private String mSim2Number = "";

        private int mDensityDpi;

        private float mDensity;

        private int mWidth;

        private int mHeight;

        /**
         * Shared by all instances and guarded by the SessionIdRequest class lock. It is true from
         * the moment init or reInit starts a request until that request's success or final failure
         * callback resets it, so concurrent callers queue instead of firing duplicate requests.
         */
        private static boolean mIsRequestInFlight = false;
        /**
         * Waiting callers, created lazily by addListenerToQueue. The two lists grow in step, so
         * index i of each belongs to the same caller, and both are emptied together once the
         * in-flight request settles.
         */
        private static ArrayList<Response.Listener<String>> mListenerList;
        private static ArrayList<Response.ErrorListener> mErrorListenerList;

        /**
         * Per-request attempt counter; retries run on the same instance, so the count carries
         * across attempts.
         */
        private int retryCnt = 0;

        /**
         * Private: only init and reInit create instances, and all device data is captured here,
         * once per request object.
         */
        private SessionIdRequest(Context context) {
            mContext = context;
            initData();
        }

        /**
         * Reads the default display through the application context and takes st from the AppData
         * singleton at construction. Retries reuse these stored values, so a later change of st is
         * not seen by this request.
         */
        private void initData() {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager)mContext.getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            mDensityDpi = metrics.densityDpi;
            mDensity = metrics.density;
            mWidth = metrics.widthPixels;
            mHeight = metrics.heightPixels;
            mSt = AppData.getInstance().getSt();

            getPhoneInfo();
        }

        private void getLocation() {
            LocationManager lm = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
            // First try gps value
            try {
                Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (loc != null) {
                    mLat = loc.getLatitude();
                    mLong = loc.getLongitude();
                    return;
                }
            } catch (SecurityException e) {
                Log.d(TAG, "not permission, e=" + e);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "IllegalArgumentException, e=" + e);
            }

            // Second try network value
            try {
                Location loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (loc != null) {
                    mLat = loc.getLatitude();
                    mLong = loc.getLongitude();
                    return;
                }
            } catch (SecurityException e) {
                Log.d(TAG, "not permission, e=" + e);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "IllegalArgumentException, e=" + e);
            }

            // Third try passive value
            try {
                Location loc = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (loc != null) {
                    mLat = loc.getLatitude();
                    mLong = loc.getLongitude();
                }
            } catch (SecurityException e) {
                Log.d(TAG, "not permission, e=" + e);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "IllegalArgumentException, e=" + e);
            }
        }

        /**
         * @return current version name
         */
        private String getThemeCenterVersionName() {
            // Falls back to an empty string when the package manager cannot find this app's own
            // package; the result is sent as clientVersion.
            PackageManager packageManager = mContext.getPackageManager();
            String versionName = "";
            PackageInfo packInfo;

            try {
                packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
                versionName = packInfo.versionName;
            } catch (NameNotFoundException e1) {
                e1.printStackTrace();
            }
            return versionName;
        }

        /**
         * get sim operator and number
         */

        private void getPhoneInfo() {
            boolean hasDualSim = false;

            if (!hasDualSim) {
                TelephonyManager tm = (TelephonyManager)mContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                mSim1Number = tm.getLine1Number();
                mSim1Operator = tm.getSimOperator();
            }
        }

        /**
         * Builds a fresh map on each call, so every retry re-reads language, device id and
         * version. Non-string fields become text by concatenation with "", which also turns null
         * into the literal "null": a null st is sent as "null", and a width of 1080 as "1080".
         */
        private Map<String, String> getParams() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("deviceManufacturer", Build.MANUFACTURER);
            params.put("deviceBrand", Build.BRAND);
            params.put("deviceModel", Build.MODEL);
            params.put("lang", DeviceInfoUtil.getLanguage(mContext));
            params.put("os", "android");
            params.put("osVersion", Build.VERSION.RELEASE);
            params.put("sdkVersion", Build.VERSION.SDK);
            params.put("simOperator1", "" + mSim1Operator);
            params.put("simOperator2", "" + mSim2Operator);
            params.put("phoneNumber1", "" + mSim1Number);
            params.put("phoneNumber2", "" + mSim2Number);
            params.put("horizontalResolution", "" + mWidth);
            params.put("verticalResolution", "" + mHeight);
            params.put("dpi", "" + mDensityDpi);
            params.put("deviceIdType", DeviceInfoUtil.getDeviceidType(mContext));
            params.put("deviceId", DeviceInfoUtil.getDeviceId(mContext));
            params.put("clientVersion", getThemeCenterVersionName());
            params.put("packageName", mContext.getPackageName());
            params.put("st", "" + mSt);
            params.put("latitude", "" + mLat);
            params.put("longitude", "" + mLong);
            params.put("channel", "17016");
            params.put("cpu", Build.CPU_ABI);
            params.put("density", "" + mDensity);
            return params;
        }

        /**
         * Queues one GsonRequest to the register URL with the current parameters. The anonymous
         * callbacks close over this instance, which is how the retry path reaches retryCnt and the
         * original listener pair.
         */
        private void execute(final Listener<String> listener,
                final ErrorListener errorListener) {
            Log.d(TAG, "request session id start");
            GsonRequest<SessionId> request = new GsonRequest<SessionId>(
                OnlineUtils.URL_OF_REGISTER, SessionId.class, null,
                new Listener<SessionId>() {

                    @Override
                    public void onResponse(SessionId response) {
                        Log.d(TAG, "request session id success");

                        // storage session id
                        SharedPreferences preferences = mContext.getSharedPreferences("Ams",
                            Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();

                        editor.putString("sessionId", response.getSessionId());

                        // commit writes synchronously before any listener runs, so a listener that
                        // calls init again finds the id already stored.
                        editor.commit();
                        // The caller that started the request is served first and outside the
                        // class lock; queued callers follow.
                        listener.onResponse(response.getSessionId());

                        // notify the other requests waiting for session id, under the lock that
                        // init and reInit on other threads take to queue them
                        synchronized (SessionIdRequest.class) {
                            if (mListenerList != null && mListenerList.size() > 0) {
                                for (Response.Listener<String> listenerItem : mListenerList) {
                                    listenerItem.onResponse(response.getSessionId());
                                }
                                mListenerList.clear();
                                mErrorListenerList.clear();
                            }

                            // Reset whether or not anyone was queued, so the next init or reInit
                            // may start a new request.
                            mIsRequestInFlight = false;
                        }
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "request session id error: " + error.getCause());
                        Log.e(TAG, "retryCnt = " + retryCnt);
                        // Trace with MAX_RETRY_TIMES 2: the first failure gives retryCnt 1 and a
                        // second attempt, the next gives 2 and a third attempt, then 2 < 2 is
                        // false and the error is reported. mIsRequestInFlight stays true
                        // throughout, so callers arriving meanwhile join the queue.
                        if (retryCnt < MAX_RETRY_TIMES) {
                            retryCnt++;
                            // Each retry builds a new request and parameter map and passes the
                            // original listeners through unchanged.
                            execute(listener, errorListener);
                        } else {
                            errorListener.onErrorResponse(error);

                            // notify the other requests waiting for session id
                            synchronized (SessionIdRequest.class) {
                                if (mErrorListenerList != null && mErrorListenerList.size() > 0) {
                                    for (Response.ErrorListener errorListenerItem : mErrorListenerList) {
                                        errorListenerItem.onErrorResponse(error);
                                    }
                                    // Both lists are cleared because they are always filled in
                                    // pairs; dropping the success listeners too keeps a later
                                    // request from firing stale callbacks.
                                    mListenerList.clear();
                                    mErrorListenerList.clear();
                                }
                                mIsRequestInFlight = false;
                            }
                        }
                    }
                }, getParams());
            RequestManager.addRequest(request, null);
        }

        /**
         * using session id,if it is not stored,request it.
         */
        public static final synchronized void init(final Context context,
                final Listener<String> listener, final ErrorListener errorListener) {

            // Runs with the class lock held, as do reInit and addListenerToQueue, matching the
            // synchronized blocks in execute's callbacks. A cached id is handed to the listener at
            // once on the calling thread, with no request made and the error listener never
            // called.
            SharedPreferences preferences = context.getSharedPreferences("Ams",
                Context.MODE_PRIVATE);
            String sessionId = preferences.getString("sessionId", null);
            if (sessionId != null) {
                listener.onResponse(sessionId);
            } else if (!mIsRequestInFlight) {
                mIsRequestInFlight = true;
                new SessionIdRequest(context).execute(listener, errorListener);
            } else {
                // add listener to list waiting for session id when the request
                // is in flight
                addListenerToQueue(listener, errorListener);
            }

        }

        /**
         * Clear the stored session id and request it again.
         */
        public static final synchronized void reInit(final Context context,
                final Listener<String> listener, final ErrorListener errorListener) {
            // Clears every key in the "Ams" file, not only sessionId, then requests a new id. If a
            // request is already in flight, nothing is cleared and the caller just waits for that
            // request's outcome.
            if (!mIsRequestInFlight) {
                mIsRequestInFlight = true;

                SharedPreferences preferences = context.getSharedPreferences("Ams",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                editor.commit();

                new SessionIdRequest(context).execute(listener, errorListener);
            } else {
                // add listener to list waiting for session id when the request
                // is in flight
                addListenerToQueue(listener, errorListener);
            }
        }

        /**
         * Reached only while init or reInit holds the class lock; Java monitors are reentrant, so
         * this nested synchronized entry does not block. The lists are created on first use.
         */
        private static final synchronized void addListenerToQueue(
                final Listener<String> listener, final ErrorListener errorListener) {
            if (mListenerList == null || mErrorListenerList == null) {
                mListenerList = new ArrayList<Response.Listener<String>>();
                mErrorListenerList = new ArrayList<Response.ErrorListener>();
            }
            mListenerList.add(listener);
            mErrorListenerList.add(errorListener);


        }
    }
}
