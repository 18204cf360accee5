/*
 * Exposes a static initialize call whose only effect is writing one debug log line.
 */
package com.lenovo.lsf;

import android.content.Context;
import android.util.Log;

/**
 * 提供sdk相关设置的接口
 */
public class LsfManager {

    private static final String TAG = "LsfManager";

    /**
     * 初始化
     */
    public static void initialize(Context context) {
        Log.d(TAG, "Initialize success");
    }
}
