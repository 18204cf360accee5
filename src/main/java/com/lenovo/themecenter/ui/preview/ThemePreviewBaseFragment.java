/*
 * Routes every request a subclass sends into the shared queue under a tag private to this
 * instance, and cancels everything under that tag in onDestroy.
 */
package com.lenovo.themecenter.ui.preview;

import android.app.Fragment;

import com.android.volley.Request;
import com.lenovo.themecenter.ui.volley.RequestManager;

/**
 * Base of the preview, comment and purchase fragments: their server requests are tagged with this
 * fragment and cancelled when it is destroyed, so no callback reaches a destroyed fragment.
 */
public class ThemePreviewBaseFragment extends Fragment {

    /**
     * A new Object per instance, so cancelAll here reaches only this fragment's requests and never
     * another's.
     */
    private Object mVolleyReqTag = new Object();

    protected void executeRequest(Request<?> request) {
        RequestManager.addRequest(request, mVolleyReqTag);
    }

    @Override
    public void onDestroy() {
        RequestManager.cancelAll(mVolleyReqTag);
        super.onDestroy();
    }
}
