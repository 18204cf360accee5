/*
 * Finds the Settings search index provider by its action and checks its export and read
 * permission. It then reads the first raw indexable row, checks its title, rebuilds the intent
 * from the row's action, package and class columns, and resolves it to ThemeListContainer.
 */
package com.lenovo.themecenter.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.settings.search.provider.SearchIndexablesContract;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.list.ThemeListContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The Settings app's side of the plug-in: its search index. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPluginTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsSearchFindsTheThemeEntry() {
        // Exactly one provider may answer this action, or Settings could index the entry twice or
        // not at all.
        List<ResolveInfo> found = app.getPackageManager().queryIntentContentProviders(
                new Intent("android.content.action.SEARCH_INDEXABLES_PROVIDER"), 0);
        assertEquals(1, found.size());
        ProviderInfo provider = found.get(0).providerInfo;
        assertTrue(provider.exported);
        // The provider is exported but readable only by holders of this permission.
        assertEquals("android.permission.READ_SEARCH_INDEXABLES", provider.readPermission);

        Cursor raw = app.getContentResolver().query(Uri.parse("content://" + provider.authority + "/"
                + SearchIndexablesContract.INDEXABLES_RAW_PATH), null, null, null, null);
        assertTrue(raw.moveToFirst());
        assertEquals(app.getString(R.string.custom_theme_wallpaper), raw.getString(raw.getColumnIndex("title")));
        // The row's three intent columns must together resolve to a real activity, so a stale
        // class name in the index fails here.
        Intent open = new Intent(raw.getString(raw.getColumnIndex("intentAction"))).setClassName(
                raw.getString(raw.getColumnIndex("intentTargetPackage")),
                raw.getString(raw.getColumnIndex("intentTargetClass")));
        assertEquals(ThemeListContainer.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        raw.close();
    }
}
