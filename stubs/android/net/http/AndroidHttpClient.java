/*
 * Stand-in for the platform's legacy android.net.http.AndroidHttpClient, which android-all 15 no
 * longer has: an Apache HttpClient 4.5 client under the old name.
 */
package android.net.http;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import java.io.IOException;

public final class AndroidHttpClient {
    private final CloseableHttpClient mClient;

    private AndroidHttpClient(String userAgent) {
        mClient = HttpClients.custom().setUserAgent(userAgent).build();
    }

    /**
     * The context is ignored here; the platform's newInstance uses it to cache SSL sessions.
     */
    public static AndroidHttpClient newInstance(String userAgent, Context context) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return mClient.execute(request);
    }

    public void close() {
        try {
            mClient.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }
}
