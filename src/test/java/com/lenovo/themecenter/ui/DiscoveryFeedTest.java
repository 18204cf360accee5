package com.lenovo.themecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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

/**
 * The home's discovery tab, shown first, loads from the store stand-in: banners and the hottest
 * rows.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryFeedTest {

    @Rule
    public final StoreStandIn store = new StoreStandIn();

    @Test
    public void firstLoadShowsBannersAndHottestRows() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View content = activity.findViewById(R.id.discovery_content);
        MainLooper.idleUntil(() -> content.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.net_loading_content).getVisibility());

        // Two ads (bannerType 2) in the catalogue: two pages and two indicators.
        ViewPager banners = (ViewPager) activity.findViewById(R.id.advertisement_viewpager);
        assertEquals(2, banners.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.tab_bar_linear_layout)).getChildCount());
        assertEquals(3, rowCount(activity, R.id.hotest_theme_listview));
        assertEquals(2, rowCount(activity, R.id.hotest_dynamiclockscreen_listview));
        assertEquals(3, rowCount(activity, R.id.hotest_ring_listview));
    }

    private static int rowCount(Activity activity, int id) {
        return ((AdapterView<?>) activity.findViewById(id)).getAdapter().getCount();
    }
}
