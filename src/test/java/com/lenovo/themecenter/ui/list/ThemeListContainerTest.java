package com.lenovo.themecenter.ui.list;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lenovo.themecenter.LocalPackages;
import com.lenovo.themecenter.MainLooper;
import com.lenovo.themecenter.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local themes list: ThemeListContainer opened on the theme category lists the theme
 * packages installed under the download directory.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeListContainerTest {

    @Rule
    public final LocalPackages packages = new LocalPackages();

    @Test
    public void listsTheInstalledThemePackages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        packages.write("themesuite", 201, 1, "Blue Sky", "res.zip");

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
}
