/*
 * Points the wrapper at a given Window and calls its romUI_setDarkStatusIcon, looked up with a
 * primitive boolean parameter type, to switch the status bar icons dark or light.
 * setStatusIconDark combines both steps and only logs any exception.
 */
package com.lenovo.themecenter.model.reflect;

import android.util.Log;
import android.view.Window;

public class WindowEx extends PortingClass {
    
    private static final String TAG = "WindowEx";
    private static final boolean DBG = true;
    public WindowEx() {
        super("android.view.Window");
    }

    public Void romUI_setDarkStatusIcon(boolean dark) {
        return invokeInstanceMethod("romUI_setDarkStatusIcon", new Class<?>[] {Boolean.TYPE}, Void.class, dark);
    }
    
    public static void setStatusIconDark(WindowEx windowEx, Window window,boolean dark) {
        try {
            // The window has to be set first, since romUI_setDarkStatusIcon is invoked on the
            // wrapped object.
            windowEx.setRealObject(window);
            windowEx.romUI_setDarkStatusIcon(dark);
        } catch(Exception e) {
            Log.d(TAG,e.toString());
        }
    }
}
