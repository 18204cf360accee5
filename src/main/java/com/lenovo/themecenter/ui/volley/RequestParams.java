/*
 * Query parameter map for server requests, pre-filled by each constructor with suiteEnable=1 and,
 * where chosen, a platform value.
 */
package com.lenovo.themecenter.ui.volley;

import com.lenovo.themecenter.util.AdapterUtils;

import java.util.HashMap;

public class RequestParams extends HashMap<String, String> {

    public static final String KEY_SUITE_ENABLE = "suiteEnable";
    public static final String KEY_PLATFORM = "platform";

    /**
     * The platform is "tablet" when isTabletProject matches ro.lenovo.device or
     * ro.build.characteristics, otherwise "phone".
     */
    public RequestParams() {
        put(KEY_SUITE_ENABLE, "1");
        if (AdapterUtils.isTabletProject()) {
            put(KEY_PLATFORM, "tablet");
        } else {
            put(KEY_PLATFORM, "phone");
        }
    }
    
    /**
     * With true the platform is always "phone", even on tablets; with false no platform key is
     * added.
     */
    public RequestParams(boolean bReqFont) {
        put(KEY_SUITE_ENABLE, "1");
        if (bReqFont) {
            put(KEY_PLATFORM, "phone");
        }
    }

}
