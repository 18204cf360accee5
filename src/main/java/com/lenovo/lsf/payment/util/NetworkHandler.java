/*
 * Sends one blocking HTTP GET or POST and hands the outcome to an IHttpResponse listener.
 * executeHttp picks the method. It delegates to doHttpAction, which holds a partial wake lock,
 * builds and runs the request on a fresh AndroidHttpClient, and decompresses a gzip reply. The
 * reply is read through inputStream2String into a PsPushHttpReturn, which executeHttp then turns
 * into onResult or onError. getHttpClient separately builds a reusable DefaultHttpClient with 20 s
 * timeouts, plain http on port 80 and https on 443 through CustomSSLSocketFactory. doHttpAction
 * does not use that client.
 */
package com.lenovo.lsf.payment.util;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.PowerManager;

import com.lenovo.lsf.dispatch.DispatchAgent.PsPushHttpReturn;
import com.lenovo.lsf.payment.CustomSSLSocketFactory;
import com.lenovo.lsf.payment.inner.IHttpResponse;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class NetworkHandler {

    private static final String TAG = "PAY_SDK";

    /**
     * Request kinds for executeHttp. Any other value is treated the same as HTTP_POST.
     */
    public static final int HTTP_POST = 1;
    public static final int HTTP_GET = 2;

    /**
     * Returns null if any setup step throws, so callers have to check the result before use.
     */
    public static DefaultHttpClient getHttpClient(Context context, String userAgent) {
        DefaultHttpClient httpClient = null;
        try {
            HttpParams params = new BasicHttpParams(); //创建HTTP参数模块
            // 设置连接超时时间
            HttpConnectionParams.setConnectionTimeout(params, 20000);
            // 设置socket超时时间
            HttpConnectionParams.setSoTimeout(params, 20000);
            HttpProtocolParams.setUserAgent(params, userAgent);

            //创建注册模式信息，并设置协议及其端口
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            CustomSSLSocketFactory customSSLSocketFactory = CustomSSLSocketFactory.getSocketFactory();
            //校验证书中的主机名
            customSSLSocketFactory.setHostnameVerifier(CustomSSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            schemeRegistry.register(new Scheme("https", customSSLSocketFactory, 443));

            // The thread-safe connection manager lets one returned client serve requests from
            // several threads at once.
            ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);
            httpClient = new DefaultHttpClient(connectionManager, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpClient;
    }

    /**
     * Runs on the calling thread and blocks until the request finishes. The listener must be
     * non-null because every path calls it exactly once.
     */
    public static void executeHttp(
            int type, Context context,
            String url, Map<String, String> params,
            String body, IHttpResponse listener) {
        PsPushHttpReturn ret = null;
        switch (type) {
            case HTTP_POST:
                ret = doHttpAction(HTTP_POST, context, url, params,body);
                break;
            case HTTP_GET:
                // GET never sends a body, so any body passed in is dropped here.
                ret = doHttpAction(HTTP_GET, context, url, params,null);
                break;
            default:
                ret = doHttpAction(HTTP_POST, context, url, params,body);
                break;
        }
        // Only 200 counts as success. Any other status is reported as its number in text, for
        // example 404 becomes onError("404"). A null result or code -1 gets the generic message.
        if (ret == null || ret.code == -1) {
            listener.onError("response error!");
        } else {
            if (ret.code == 200) {
                listener.onResult(ret.code, ret.body);
            } else {
                listener.onError(Integer.toString(ret.code));
            }
        }
    }

    /**
     * Never returns null, because ret is created before the try. When an exception occurs, ret
     * keeps whatever code and body were set before the failure.
     */
    private static PsPushHttpReturn doHttpAction( int type, Context context,
                                                          String url, Map<String, String> params, String body) {

        AndroidHttpClient httpClient = null;
        // The partial wake lock keeps the CPU awake during the network call. It is released in
        // finally, so every acquire is paired with a release.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PK_PAYMENT");
        if (wakeLock != null) {
            wakeLock.acquire();
        }
        PsPushHttpReturn ret = new PsPushHttpReturn();
        try {

             // A new client is created per call and closed in finally, so no connection is reused
             // between calls.
             httpClient = AndroidHttpClient.newInstance("PK_PAYMENT",context);
            HttpResponse response;
            if ( HTTP_GET == type ) {
                StringBuilder buf = new StringBuilder();
                buf.append(url);
                // Builds the query string from the map in its iteration order. Values are
                // URL-encoded and keys are not. For example, {a=1, b=x y} gives url?a=1&b=x+y. The
                // trailing '&' is removed by deleteCharAt.
                if (params != null && !params.isEmpty()){
                    buf.append('?');
                    for (Map.Entry<String, String> entry: params.entrySet()) {
                        buf.append(entry.getKey()).append('=')
                                .append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
                   }
                    buf.deleteCharAt(buf.length() - 1);
                }

                HttpGet httpget = new HttpGet(buf.toString());

                httpget.addHeader("accept-encoding", "gzip");
                Log.i(TAG,"Get request type url: " +url);
                response = httpClient.execute(httpget);
                InputStream inputStream = null;
                // The request advertised gzip, so the reply may be compressed. The stream is
                // wrapped only when a Content-Encoding value equals "gzip" ignoring case.
                if(matchIgnoreCase(response.getHeaders("Content-Encoding"), "gzip")) {
                    inputStream = new GZIPInputStream(response.getEntity().getContent());
                }else {
                    inputStream = response.getEntity().getContent();
                }
                String result = inputStream2String(inputStream, "UTF-8");

                // In the GET branch the status is stored after the body is read, so a failure
                // while reading leaves code unset.
                ret.code = response.getStatusLine().getStatusCode();

                ret.body = result;
                Log.i(TAG,"HTTP_GET!!!!");
            } else if( HTTP_POST == type ) {
                HttpPost httppost = new HttpPost(url);
                // For POST the map entries become request headers, not form fields, and each one
                // is logged.
                if (params != null) {
                    Iterator<Map.Entry<String, String>> itor = params.entrySet().iterator();
                    while(itor.hasNext()) {
                        Map.Entry<String, String> entry = itor.next();
                        String key = entry.getKey();
                        String value = entry.getValue();
                        httppost.addHeader(key, value);
                        Log.i(TAG,"Post request params key:"+key+" value:"+value);
                    }
                 }
                httppost.addHeader("accept-encoding", "gzip");
                if (body != null) {
                    // StringEntity built without a charset uses the library's default encoding for
                    // the body.
                    StringEntity reqEntity =new StringEntity(body);
                    httppost.setEntity(reqEntity);
                }
                response = httpClient.execute(httppost);
                // Unlike GET, the status is recorded before the body is read. A read failure
                // therefore still reports the real status code, with body left unset.
                ret.code = response.getStatusLine().getStatusCode();
                InputStream inputStream = null;
                if(matchIgnoreCase(response.getHeaders("Content-Encoding"), "gzip")) {
                    inputStream = new GZIPInputStream(response.getEntity().getContent());
                }else {
                    inputStream = response.getEntity().getContent();
                }
                String result = inputStream2String(inputStream, "UTF-8");
                ret.body = result;
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpClient != null) {
                httpClient.close();
            }
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
        return ret;
    }

    /**
     * Returns true when any header value as a whole equals parameter ignoring case. A combined
     * value such as "gzip, deflate" does not match "gzip". Null headers or a null parameter give
     * false.
     */
    public static boolean matchIgnoreCase(Header[] headers, String parameter) {
        if (headers == null || parameter == null) {
            return false;
        }
        for (Header header : headers) {
            if (parameter.equalsIgnoreCase(header.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decodes the whole stream in 4096-char chunks until read returns -1. An empty stream yields
     * "". The caller keeps ownership of the stream, since nothing here closes it.
     */
    public static  String inputStream2String(InputStream in, String encoding) throws Exception {
        Log.i(TAG,"inputStream2String") ;
        StringBuffer out = new StringBuffer();
        InputStreamReader inread=new InputStreamReader(in, encoding);
        char[] b = new char[4096];
        for (int n; (n= inread.read(b)) !=-1;) {
            out.append(new String(b, 0, n));
        }
        return out.toString();
    }
}
