/*
 * Starts HomeActivity against the StoreStandIn rule and waits for the discovery content to show.
 * It then counts banner pages, indicators and the rows of each hottest list. A second test
 * recreates the activity and checks the saved rows and the single banner child without waiting. A
 * third waits until all six sections have stamped a cache date, stops the server, and checks that
 * a new start shows the cached feed at once with no error view.
 */
package com.lenovo.themecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lenovo.themecenter.MainLooper;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.StoreStandIn;
import com.lenovo.themecenter.newui.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The home's discovery tab, shown first, loads from the store stand-in: banners and the hottest
 * rows; a later start shows them from the cache when the store is down.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryFeedTest {

    @Rule
    public final StoreStandIn store = new StoreStandIn();

    @Test
    public void firstLoadShowsBannersAndHottestRows() throws Exception {
        // Each test grants READ_PHONE_STATE before the home is built.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View content = activity.findViewById(R.id.discovery_content);
        assertTrue("no feed", MainLooper.idleUntil(() -> content.getVisibility() == View.VISIBLE));
        // Once the feed is visible, the loading view must be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.net_loading_content).getVisibility());

        // Two ads (bannerType 2) in the catalogue: two pages and two indicators.
        ViewPager banners = (ViewPager) activity.findViewById(R.id.advertisement_viewpager);
        assertEquals(2, banners.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.tab_bar_linear_layout)).getChildCount());
        // rowCount reads adapter counts, which are rows rather than items; these values follow the
        // catalogue served by the rule.
        assertEquals(3, rowCount(activity, R.id.hotest_theme_listview));
        assertEquals(2, rowCount(activity, R.id.hotest_dynamiclockscreen_listview));
        assertEquals(3, rowCount(activity, R.id.hotest_ring_listview));
        // Four wallpapers, three a row: the fourth has a row of its own.
        assertEquals(2, rowCount(activity, R.id.hotest_background_listview));
    }

    /** Recreated after the first load, as a turn does, the home shows the saved rows under one banner. */
    @Test
    public void aRecreatedHomeShowsTheRingRowAndOneBanner() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        View shown = home.get().findViewById(R.id.discovery_content);
        assertTrue("no feed", MainLooper.idleUntil(() -> shown.getVisibility() == View.VISIBLE));

        // recreate destroys and rebuilds the activity; the following checks run without idling, so
        // the rows must come from saved state.
        Activity activity = home.recreate().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.discovery_content).getVisibility());
        assertEquals(3, rowCount(activity, R.id.hotest_ring_listview));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.banner_fragment)).getChildCount());
    }

    @Test
    public void secondStartShowsTheCachedFeedWhenTheStoreIsDown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
        View shown = first.get().findViewById(R.id.discovery_content);
        assertTrue("no feed", MainLooper.idleUntil(() -> shown.getVisibility() == View.VISIBLE));
        // Each section records its cache date once its rows are written: banners, wallpapers,
        // themes, lock screens, boot animations and rings (fonts are off on this device).
        SharedPreferences dates = app.getSharedPreferences(DiscoveryFragment.DISCOVERY_SP, 0);
        // Waiting for all six dates ensures every section is cached before the server stops;
        // otherwise the second start could lack rows.
        assertTrue("feed not cached", MainLooper.idleUntil(() -> dates.getAll().size() == 6));
        // The first activity is torn down before the server stops, so it cannot take the later
        // failures.
        first.pause().stop().destroy();
        store.server().stop();

        ActivityController<HomeActivity> second = Robolectric.buildActivity(HomeActivity.class).setup();
        Activity activity = second.get();
        // Checked straight after setup, with no idling, so the feed must be shown from the cache
        // and no network error view may appear.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.discovery_content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.net_error_content).getVisibility());
        assertEquals(3, rowCount(activity, R.id.hotest_theme_listview));
        assertEquals(3, rowCount(activity, R.id.hotest_ring_listview));
        // The cached start refreshes from a worker thread, which may queue its requests only
        // after this test has ended; destroyed, the screen drops whatever they answer.
        second.pause().stop().destroy();
    }

    private static int rowCount(Activity activity, int id) {
        return ((AdapterView<?>) activity.findViewById(id)).getAdapter().getCount();
    }
}
