package com.lenovo.themecenter.ui.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lenovo.themecenter.MainLooper;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.model.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The local themes list: ThemeListContainer opened on the theme category lists the theme
 * packages installed under the download directory.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeListContainerTest {

    @Test
    public void listsTheInstalledThemePackages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pkg = new File(ResourceUtils.getExternalFilesDir(null), "Download/themesuite/201");
        new File(pkg, "content").mkdirs();
        new File(pkg, "preview").mkdirs();
        write(new File(pkg, "content/res.zip"), "");
        write(new File(pkg, "meta.json"), "{\"resource_id\":201,\"resource_category\":\"themesuite\","
                + "\"resource_version\":1,\"resource_versionname\":\"1.0\",\"resource_name\":\"Blue Sky\","
                + "\"resource_description\":\"d\",\"resource_developer\":\"dev\",\"resource_designer\":\"des\","
                + "\"resource_originate\":\"o\"}");

        Intent intent = new Intent(app, ThemeListContainer.class)
                .putExtra(ThemeListContainer.CATEGORY_KEY, ThemeListContainer.FILTER_THEMES_SYSTEM);
        ThemeListContainer activity = Robolectric.buildActivity(ThemeListContainer.class, intent)
                .setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.theme_list_gird);
        MainLooper.idleUntil(() -> grid.getAdapter().getCount() != 0);

        assertEquals(1, grid.getAdapter().getCount());
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals("Blue Sky", ((TextView) item.findViewById(R.id.theme_name)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_tab).getVisibility());
    }

    private static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
