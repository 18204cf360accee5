/*
 * Reaches two methods of the platform Configuration class by name through PortingClass: a static
 * theme-id getter called on a shared instance, and an instance getter that returns the font-theme
 * hook object as a plain Object.
 */
package com.lenovo.themecenter.model.reflect;

public class ConfigurationEx extends PortingClass{

    private static ConfigurationEx configurationEx = new ConfigurationEx();

    public ConfigurationEx() {
        super("android.content.res.Configuration");
    }
    public static String getThemeId() {
        return configurationEx.invokeStaticMethod("getThemeId", new Class<?>[]{}, String.class);
    }

    public Object getHook_fontThemeManager() {
        return invokeInstanceMethod("getHOOK_FONTTHEMEMANAGER_Configuration", new Class<?>[]{}, Object.class);
    }
}
