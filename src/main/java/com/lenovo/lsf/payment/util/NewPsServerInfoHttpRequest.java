/*
 * Performs one blocking HTTP GET with 10-second timeouts and redirects followed, holding a partial
 * wake lock for its duration. It returns the status, the body, and a reader over that body for XML
 * parsing. On any exception the body and reader are empty and the code is left as the new
 * PsPushHttpReturn set it.
 */
package com.lenovo.lsf.payment.util;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.lenovo.lsf.dispatch.DispatchAgent.PsPushHttpReturn;

import java.io.StringReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NewPsServerInfoHttpRequest {

    private static final int DEFAULTTIMEOUT = 10000;
    private static final String TAG = "PAY_SDK";
    
    /**
     * The flag is accepted but never used, so every request goes through the same plain client
     * setup.
     */
    public NewPsServerInfoHttpRequest(boolean isHttps) {
    }
    
    public PsPushHttpReturn executeHttpGet(Context context, String url) {
        PsPushHttpReturn ret = new PsPushHttpReturn();
        Log.i(TAG, "URL: " + url);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PushSetting");
        wakeLock.acquire();
        try
        {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULTTIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, DEFAULTTIMEOUT);
            HttpClientParams.setRedirecting(httpParams, true);
            // A new client per call, with its connection manager shut down once the body has been
            // read.
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            HttpGet httpget = new HttpGet(url);
            HttpResponse response = httpClient.execute(httpget);
            int code = response.getStatusLine().getStatusCode();
            Log.i(TAG, "ResponseCode: " + String.valueOf(code));
            String body = EntityUtils.toString(response.getEntity());
            Log.i(TAG, "Responsebody: " + body);
            httpClient.getConnectionManager().shutdown();
            ret.code = code;
            ret.body = body;
            // The reader wraps the already-read body, so callers can parse it without touching the
            // network again.
            ret.reader = new StringReader(body);
        } catch (Exception e) {
            Log.i(TAG, "PsPushHttpRequest.executeHttpGet() Exception");
            ret.body = "";
            ret.reader = new StringReader("");
        }
        // Placed after the catch so the lock is released whether the request succeeded or threw an
        // Exception.
        wakeLock.release();
        return ret;
    }
}
