/*
 * Replaces CookieManager.getInstance under Robolectric with one store per application. The store's
 * setCookie and getCookie are synchronized on it, so worker threads and the main thread never run
 * inside RoboCookieManager at the same time.
 */
package com.lenovo.themecenter;

import android.app.Application;
import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host shadow of CookieManager, registered in robolectric.properties in place of Robolectric
 * 4.18.1's. The platform's cookie manager may be called from any thread, as the web cashier's
 * worker threads do (WebClientMethod.setCookie); Robolectric's RoboCookieManager is not
 * thread-safe, so this one takes its calls one at a time.
 */
@Implements(CookieManager.class)
public class CookieManagerShadow {

    /**
     * Read and written only inside the synchronized getInstance, so two threads asking at once get
     * the same store.
     */
    private static Application owner;
    private static CookieManager instance;

    /** One cookie store per test's application, as a fresh process has (no resetter runs here). */
    @Implementation
    protected static synchronized CookieManager getInstance() {
        // Compared by identity: a new test's application differs from the last one, so its first
        // call replaces the store, and cookies never carry over between tests.
        if (owner != RuntimeEnvironment.getApplication()) {
            owner = RuntimeEnvironment.getApplication();
            instance = new LockedCookieManager();
        }
        return instance;
    }

    /** Robolectric's cookie store, one call at a time. */
    private static class LockedCookieManager extends RoboCookieManager {
        /**
         * setCookie and getCookie lock the same instance, so a set and a get cannot interleave.
         */
        @Override
        public synchronized void setCookie(String url, String value) {
            super.setCookie(url, value);
        }

        @Override
        public synchronized String getCookie(String url) {
            return super.getCookie(url);
        }
    }
}
