/*
 * Each instance holds the target class, optional headers, optional form params and a success
 * listener. Volley calls parseNetworkResponse on its network thread, which decodes the bytes in
 * the reply's charset and maps them to clazz. A bad charset or malformed JSON becomes a ParseError
 * for the error listener. deliverResponse then hands the parsed object to the listener, and the
 * header and param maps are used as given.
 */
package com.lenovo.themecenter.ui.volley;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A request whose JSON reply is parsed by Gson into clazz. Without params it is a GET of the url
 * as given; with params it is a form POST of them.
 */
public class GsonRequest<T> extends Request<T> {

    private static final String TAG = "GsonRequest";

    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final Response.Listener<T> listener;

    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        // With null params Volley builds no body, as this GET needs.
        this.params = null;
        this.listener = listener;
    }

    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
            Response.Listener<T> listener, Response.ErrorListener errorListener,
            Map<String, String> params) {
        super(Method.POST, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map falls back to Volley's default headers, which are empty.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley form-encodes this map into the POST body, and null gives no body.
        return params;
    }

    @Override
    protected void deliverResponse(T response) {
        // Runs on the main thread with the object parsed below, so listener must not be null.
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset reads the charset from Content-Type and falls back to ISO-8859-1 when
            // the header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The reply's cache headers decide whether Volley's cache keeps this entry and for how
            // long.
            return Response.success(gson.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "response error UnsupportedEncodingException: " + e);
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "response error JsonSyntaxException: " + e);
            return Response.error(new ParseError(e));
        }
    }
}
