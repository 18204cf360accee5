/*
 * Builds a URL query from alternating keys and values, each UTF-8 encoded.
 */
package com.lenovo.lsf.lenovoid.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpUtil {

    /**
     * Alternating keys and values to "k1=v1&k2=v2", each URL-encoded; a null value is sent empty.
     */
    public static String urlencode(String[] params) {
        StringBuilder sb = new StringBuilder();
        // The test i + 1 < length drops an unpaired last key; a, x y, b, null gives a=x+y&b=.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(params[i])).append('=').append(encode(params[i + 1]));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private HttpUtil() {
    }
}
