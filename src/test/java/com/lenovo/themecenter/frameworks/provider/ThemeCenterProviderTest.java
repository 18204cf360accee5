/*
 * Saves a current launcher theme through ProviderUtils. It then reads that theme back the way
 * another app would: resolving the provider by authority, requiring it to be exported, and
 * querying the config_category path filtered by category.
 */
package com.lenovo.themecenter.frameworks.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ROM's launcher and lock screen read the theme in use from the provider, by its authority. */
@RunWith(RobolectricTestRunner.class)
public class ThemeCenterProviderTest {

    @Test
    public void otherAppsReadTheCurrentTheme() {
        Application app = RuntimeEnvironment.getApplication();
        // What ThemeChangeService stores once a launcher theme is applied.
        ProviderUtils.saveCurrectThemeConfigValue(app, "launcher", "501");

        ProviderInfo provider = app.getPackageManager()
                .resolveContentProvider("com.lenovo.themecenter.ThemeCenterProvider", 0);
        // Only an exported provider can be queried from other apps.
        assertTrue(provider.exported);
        Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://" + provider.authority + "/theme_config/config_category"),
                new String[] { "config_current_package_name" }, "config_category=?",
                new String[] { "launcher" }, null);
        // moveToFirst is true only if a row matched "launcher"; column 0 is the single projected
        // column.
        assertTrue(cursor.moveToFirst());
        assertEquals("501", cursor.getString(0));
        cursor.close();
    }
}
