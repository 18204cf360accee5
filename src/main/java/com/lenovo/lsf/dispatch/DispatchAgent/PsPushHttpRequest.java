/*
 * Performs a blocking HTTP GET with the Apache client and packs the status code, the body text and
 * a Reader over the body into a PsPushHttpReturn. A partial wake lock is held for the whole
 * request so the CPU stays awake until it returns. Any exception is reduced to an empty body with
 * the code left at -1, which PsServerInfo treats as a failed attempt and retries.
 */
package com.lenovo.lsf.dispatch.DispatchAgent;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import java.io.StringReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class PsPushHttpRequest {
    private static final int DEFAULTTIMEOUT = 10000;

    private static final String TAG = "RK_PUSHSDK";

    public PsPushHttpRequest(boolean isHttps) {
    }

    // --------------------------------------------------------------
    // executeHttpGet
    //
    // performs an HTTP GET and returns the response code
    // and body in a new PsPushHttpReturn object
    // --------------------------------------------------------------

    public PsPushHttpReturn executeHttpGet(Context context, String URLString) {

        PsPushHttpReturn returnData = new PsPushHttpReturn();

        Log.i(TAG, "URL: " + URLString);

        // lock the cpu
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // PowerManager.PARTIAL_WAKE_LOCK
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PushSetting");
        // The lock is released after the try/catch, so both the success path and the Exception
        // path let the CPU sleep again.
        wl.acquire();

        try {
            // the setup
            final HttpParams httpParams = new BasicHttpParams();

            // set timeout
            HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULTTIMEOUT);
            // DEFAULTTIMEOUT of 10000 ms bounds both connecting and waiting on each socket read,
            // so one stage can block for about 10 s.
            HttpConnectionParams.setSoTimeout(httpParams, DEFAULTTIMEOUT);

            // set redirect params
            HttpClientParams.setRedirecting(httpParams, true);

            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

            // construct an http message
            HttpGet httpget = new HttpGet(URLString);

            // execute http GET
            HttpResponse response = httpClient.execute(httpget);

            // get the response status code
            int responseCode = response.getStatusLine().getStatusCode();
            Log.i(TAG, "ResponseCode: " + String.valueOf(responseCode));

            // get the responce body
            String body = EntityUtils.toString(response.getEntity());
            Log.i(TAG, "Responsebody: " + body);

            // http connetion terminated
            httpClient.getConnectionManager().shutdown();

            // convert, fill out the return class for caller
            returnData.code = responseCode;
            // The body is stored both as a string and as a fresh StringReader, so a caller can
            // hand the reader straight to a pull parser. This method never fills stream.
            returnData.body = body;
            returnData.reader = new StringReader(body);

        } catch (Exception httpException) {
            Log.i(TAG, "PsPushHttpRequest.executeHttpGet() Exception");
            // On failure code keeps the constructor's -1, while body and reader become empty
            // rather than null, so callers can read them without null checks.
            returnData.body = "";
            returnData.reader = new StringReader("");
        }

        // release the lock of cpu
        wl.release();

        return (returnData);
    }
}
