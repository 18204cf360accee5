/*
 * Wraps a LinkedHashMap whose removeEldestEntry override trims it after every put. get, put and
 * clear all go through methods synchronized on the cache. In access order a get counts as a use
 * and reorders the map, so it needs the lock as well.
 */
package com.lenovo.themecenter.util.tools;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that holds at most maxSize entries: putting one more drops the eldest (the least recently
 * used one when accessOrder is true, else the first put). Safe to share between threads.
 */
public class SimpleCache<K, V> {
    private final LinkedHashMap<K, V> mMap;

    public SimpleCache(int initialCapacity, final int maxSize, float loadFactor,
            boolean accessOrder) {
        mMap = new LinkedHashMap<K, V>(initialCapacity, loadFactor, accessOrder) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized V get(K key) {
        return mMap.get(key);
    }

    public synchronized V put(K key, V value) {
        return mMap.put(key, value);
    }

    public synchronized void clear() {
        mMap.clear();
    }
}
