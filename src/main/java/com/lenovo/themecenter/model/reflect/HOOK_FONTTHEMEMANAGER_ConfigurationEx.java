/*
 * Wraps an object of the font theme manager's configuration hook class and sets its font path and
 * title font path through its same-named setters, each taking one String.
 */
package com.lenovo.themecenter.model.reflect;

public class HOOK_FONTTHEMEMANAGER_ConfigurationEx extends PortingClass {


    public HOOK_FONTTHEMEMANAGER_ConfigurationEx() {
        super("com.lenovo.fontthememanager.HOOK_FONTTHEMEMANAGER_Configuration");
    }
    public void set_fontPath(String str) {
         invokeInstanceMethod("set_fontPath", new Class<?>[]{String.class}, Void.class, str);
    }
    public void set_titleFontPath(String str) {
        invokeInstanceMethod("set_titleFontPath", new Class<?>[]{String.class}, Void.class, str);
    }
}
