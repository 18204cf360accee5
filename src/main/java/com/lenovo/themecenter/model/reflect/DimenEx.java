/*
 * Reads the status_bar_height id as a constant of the internal R$dimen class and converts it to a
 * pixel size with the given context's resources.
 */
package com.lenovo.themecenter.model.reflect;

import android.content.Context;
import android.util.Log;

public class DimenEx extends PortingClass {
    private static final String TAG = "DimenEx";
    private static final boolean DBG = true;
    public DimenEx() {
        super("com.android.internal.R$dimen");
    }
    
    /**
     * Returns 0 when the constant lookup or the resource read throws; the exception is only
     * logged.
     */
    public static int getStatusBarHeight(Context context,DimenEx dimenEx) {
        int height = 0;
        try {
            int id = dimenEx.getConstInt("status_bar_height");
            height = context.getResources().getDimensionPixelSize(id);
            if(DBG) Log.d(TAG,"getStatusBarHeight(), id =:"+id+", height =:"+height);
        } catch(Exception e) {
            Log.d(TAG,e.toString());
        }
        return height;
    }
}
