/*
 * Stand-in for the vendor analytics SDK's ParamMap (not available here): numbered name/value pairs;
 * putExtra numbers a pair after the last one.
 */
package com.lenovo.lps.reaper.sdk.api;

import java.util.TreeMap;

public class ParamMap {
    private final TreeMap<Integer, String[]> mParams = new TreeMap<Integer, String[]>();

    public void put(int index, String name, String value) {
        mParams.put(index, new String[] { name, value });
    }

    public void putExtra(String name, String value) {
        put(mParams.isEmpty() ? 1 : mParams.lastKey() + 1, name, value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String[] p : mParams.values()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(p[0]).append('=').append(p[1]);
        }
        return sb.toString();
    }
}
