/*
 * The first test writes one theme package through the LocalPackages rule, opens ThemeListContainer
 * on FILTER_THEMES_SYSTEM and checks its grid once the loading view is invisible. The second test
 * overrides the region system property to "row". For each of three categories it checks that
 * ThemeListContainer finishes and that the intent it started opens HomeActivity on the Category
 * tab with the matching fragment visible. The categories and the expected fragment classes are
 * parallel arrays, so entry i of each must pair.
 */
package com.lenovo.themecenter.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lenovo.themecenter.LocalPackages;
import com.lenovo.themecenter.MainLooper;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.newui.HomeActivity;
import com.lenovo.themecenter.ui.list.ring.RowRingLocaFragment;
import com.lenovo.themecenter.wallpaper.LocalPicsWallpaperFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The local themes list: ThemeListContainer opened on the theme category lists the theme
 * packages installed under the download directory; on row builds it hands each category to the
 * home, which shows it through its row fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeListContainerTest {

    @Rule
    public final LocalPackages packages = new LocalPackages();

    @Test
    public void listsTheInstalledThemePackages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package's display name, Blue Sky, is what the grid item must show.
        packages.write("themesuite", 201, 1, "Blue Sky", "res.zip");

        Intent intent = new Intent(app, ThemeListContainer.class)
                .putExtra(ThemeListContainer.CATEGORY_KEY, ThemeListContainer.FILTER_THEMES_SYSTEM);
        ThemeListContainer activity = Robolectric.buildActivity(ThemeListContainer.class, intent)
                .setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.theme_list_gird);
        // The load thread hands the list over in its message, which sets it and hides the loading view.
        View loading = activity.findViewById(R.id.loading_container);
        // Here the end of the load is marked by INVISIBLE, not GONE.
        assertTrue("not loaded", MainLooper.idleUntil(() -> loading.getVisibility() == View.INVISIBLE));

        assertEquals(1, grid.getAdapter().getCount());
        // Calling getView with a null convert view inflates a fresh row, so the item is checked
        // without any layout or scrolling.
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals("Blue Sky", ((TextView) item.findViewById(R.id.theme_name)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_tab).getVisibility());
    }

    @Test
    public void rowBuildOpensEachCategoryInTheHomesRowFragment() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The property is set before any activity is built and stays set for the whole loop.
        ShadowSystemProperties.override("ro.lenovo.region", "row");
        int[] categories = {ThemeListContainer.FILTER_THEMES_LOCKSCREEN,
                ThemeListContainer.FILTER_THEMES_WALLPAPER, ThemeListContainer.FILTER_THEMES_RING};
        Class<?>[] shown = {RowLocalThemeFragment.class, LocalPicsWallpaperFragment.class,
                RowRingLocaFragment.class};
        for (int i = 0; i < categories.length; i++) {
            Intent intent = new Intent(app, ThemeListContainer.class)
                    .putExtra(ThemeListContainer.CATEGORY_KEY, categories[i]);
            ThemeListContainer list = Robolectric.buildActivity(ThemeListContainer.class, intent)
                    .setup().get();
            // setup alone leaves the container finishing, after it has started the intent that is
            // read next.
            assertTrue(list.isFinishing());
            // getNextStartedActivity removes the intent it returns, so each pass reads the intent
            // its own container started.
            Activity home = Robolectric.buildActivity(HomeActivity.class,
                    shadowOf(list).getNextStartedActivity()).setup().get();
            assertEquals("Category",
                    ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTabTag());
            // isVisible requires the fragment to be added and not hidden, with its view shown.
            Fragment fragment = home.getFragmentManager().findFragmentById(R.id.realtabcontent);
            // The fragment's string form is the failure message, so a failure names the fragment
            // that was shown instead.
            assertTrue(String.valueOf(fragment), shown[i].isInstance(fragment) && fragment.isVisible());
        }
    }
}
