package com.lenovo.pay.mobile.iapppaysecservice.service;

import android.os.Handler;
import android.os.Looper;

import com.lenovo.pay.mobile.iapppaysecservice.callback.ResponseCallback;
import com.lenovo.pay.mobile.iapppaysecservice.utils.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The cashier's link to the billing server: form POSTs to BASE + route answered with JSON. It
 * keeps the session's DES key when an answer carries one.
 */
public final class SecService {
    public static final String BASE = "http://billing.service.example/mpay/";
    private static final SecService INSTANCE = new SecService();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile String desKey;

    public static SecService getInstance() {
        return INSTANCE;
    }

    public String getDesKey() {
        return desKey;
    }

    /** Asks the server on this thread; null when it can't be reached or doesn't answer JSON. */
    public JSONObject call(String route, Map<String, String> params) {
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) {
                    form.append(form.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                            .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(BASE + route).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            if (json.has("DesKey")) {
                desKey = json.getString("DesKey");
            }
            return json;
        } catch (Exception e) {
            LogUtil.error(route + ": " + e);
            return null;
        }
    }

    /** Asks the server on a worker thread and hands the answer (or null) to callback on the main thread. */
    public void send(final String route, final Map<String, String> params, final ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject json = call(route, params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(json);
                    }
                });
            }
        }).start();
    }
}
