package com.lenovo.themecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.model.SessionId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import lenovo.app.FragmentPagerAdapter;
import lenovo.view.ViewPager;
import themestore.ThemeStoreServer;

/**
 * The "more hottest themes" screen against the store stand-in: free and paid tabs, and the sort
 * popup acting on the tab shown.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreHottestTest {

    @Test
    public void showsFreeAndPaidThemesAndSortsTheShownTab() throws Exception {
        ThemeStoreServer server = ThemeStoreServer.start(80, new File("stubs/themestore"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            final Object[] session = new Object[1];
            SessionId.SessionIdRequest.init(app, id -> session[0] = id, error -> session[0] = error);
            await(session);

            Intent intent = new Intent(app, MoreHottestFragmentActivity.class)
                    .putExtra(MoreHottestFragmentActivity.FRAGMENT_CHOICE_STRING, 1);
            MoreHottestFragmentActivity activity = Robolectric
                    .buildActivity(MoreHottestFragmentActivity.class, intent).setup().get();
            ViewPager pager = (ViewPager) activity.findViewById(R.id.mViewPager);
            FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
            HottestThemeMoreFragment free = (HottestThemeMoreFragment) adapter.getItem(0);
            HottestThemeMoreFragment paid = (HottestThemeMoreFragment) adapter.getItem(1);
            // The catalogue holds two free themes and one paid theme.
            assertEquals(2, themeCount(free));
            assertEquals(1, themeCount(paid));

            pager.setCurrentItem(1);
            activity.findViewById(R.id.new_home_normal_title_btn).performClick();
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            ListView sorts = (ListView) popup.getContentView().findViewById(R.id.wallpaper_pop_listview);
            sorts.performItemClick(null, MoreHottestFragmentActivity.SORT_NEWEST, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(MoreHottestFragmentActivity.SORT_NEWEST, paid.getCurrentSortingChoice());
            assertEquals(MoreHottestFragmentActivity.SORT_HOTTEST, free.getCurrentSortingChoice());
            assertEquals(activity.getString(R.string.new_home_newest_theme), ((TextView) activity
                    .getActionBar().getCustomView().findViewById(R.id.new_home_normal_title)).getText());
            assertEquals(1, themeCount(paid));
        } finally {
            server.stop();
        }
    }

    /** Waits for the fragment's first load (10 s at most) and counts the themes in its grid. */
    private static int themeCount(HottestThemeMoreFragment fragment) throws InterruptedException {
        for (int i = 0; i < 500 && fragment.getIsLoading(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        GridView grid = (GridView) fragment.getView().findViewById(R.id.discovery_hottesttheme_more);
        return grid.getAdapter().getCount();
    }

    private static void await(Object[] reply) throws InterruptedException {
        for (int i = 0; i < 500 && reply[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no reply from the store", reply[0]);
    }
}
