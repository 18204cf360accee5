/*
 * Drives MoreHottestFragmentActivity in two tests. The first takes the free and paid fragments
 * from the pager's adapter, waits for each to load through themeCount, then sorts the page shown
 * and checks that only that fragment took the new order. The second checks that tab and page
 * follow each other both ways. Only the first test registers a store session before the activity
 * is built.
 */
package com.lenovo.themecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lenovo.themecenter.MainLooper;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.StoreStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lenovo.app.FragmentPagerAdapter;
import lenovo.view.ViewPager;

/**
 * The "more hottest themes" screen against the store stand-in: free and paid tabs, joined to the
 * pages, and the sort popup acting on the tab shown.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreHottestTest {

    @Rule
    public final StoreStandIn store = new StoreStandIn();

    @Test
    public void showsFreeAndPaidThemesAndSortsTheShownTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        store.registerSession();

        Intent intent = new Intent(app, MoreHottestFragmentActivity.class)
                .putExtra(MoreHottestFragmentActivity.FRAGMENT_CHOICE_STRING, 1);
        MoreHottestFragmentActivity activity = Robolectric
                .buildActivity(MoreHottestFragmentActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.mViewPager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        // Both pages are the same fragment class and are told apart only by their adapter
        // position.
        HottestThemeMoreFragment free = (HottestThemeMoreFragment) adapter.getItem(0);
        HottestThemeMoreFragment paid = (HottestThemeMoreFragment) adapter.getItem(1);
        // The catalogue holds two free themes and one paid theme.
        assertEquals(2, themeCount(free));
        assertEquals(1, themeCount(paid));

        // The paid page is made current first, so the sort chosen next applies to it and the free
        // page keeps its order.
        pager.setCurrentItem(1);
        activity.findViewById(R.id.new_home_normal_title_btn).performClick();
        // Robolectric's application shadow returns the latest PopupWindow shown, and the sort list
        // is inside its content view.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView sorts = (ListView) popup.getContentView().findViewById(R.id.wallpaper_pop_listview);
        // SORT_NEWEST also serves as the clicked item's position, so the sort constants must match
        // the popup list's row order.
        sorts.performItemClick(null, MoreHottestFragmentActivity.SORT_NEWEST, 0);
        // Draining the main looper runs the work the click posted before the sort choices are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MoreHottestFragmentActivity.SORT_NEWEST, paid.getCurrentSortingChoice());
        assertEquals(MoreHottestFragmentActivity.SORT_HOTTEST, free.getCurrentSortingChoice());
        assertEquals(activity.getString(R.string.new_home_newest_theme), ((TextView) activity
                .getActionBar().getCustomView().findViewById(R.id.new_home_normal_title)).getText());
        // themeCount waits again until the fragment is no longer loading, so this count is taken
        // after any reload the sort started.
        assertEquals(1, themeCount(paid));
    }

    @Test
    public void tabTapTurnsThePageAndSwipeChecksTheTab() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreHottestFragmentActivity.class)
                .putExtra(MoreHottestFragmentActivity.FRAGMENT_CHOICE_STRING, 1);
        MoreHottestFragmentActivity activity = Robolectric
                .buildActivity(MoreHottestFragmentActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.mViewPager);
        RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.rg_nav_content);

        // MONEY_COST is used both as a child index in the RadioGroup and as a page index in the
        // pager, so the tab order and the page order must agree.
        tabs.getChildAt(MoreHottestFragmentActivity.MONEY_COST).performClick();
        assertEquals(MoreHottestFragmentActivity.MONEY_COST, pager.getCurrentItem());
        pager.setCurrentItem(MoreHottestFragmentActivity.MONEY_FREE);
        // The checked id is compared with MONEY_FREE, so each radio button's id must equal its
        // position.
        assertEquals(MoreHottestFragmentActivity.MONEY_FREE, tabs.getCheckedRadioButtonId());
        // A delta of 0 requires the checked tab's scale to be exactly 1.
        assertEquals(1f, tabs.getChildAt(MoreHottestFragmentActivity.MONEY_FREE).getScaleX(), 0f);
    }

    /**
     * Waits for the fragment's load (15 s at most) and counts the themes in its grid. Its view
     * made, the load has started: onCreateView starts it and marks it loading until its reply.
     */
    private static int themeCount(HottestThemeMoreFragment fragment) throws Exception {
        // idleUntil returns false once its wait runs out, and the assertion then fails with this
        // message.
        assertTrue("no themes", MainLooper.idleUntil(
                () -> fragment.getView() != null && !fragment.getIsLoading()));
        // Both pages use the same grid id, so the grid is looked up in this fragment's own view.
        GridView grid = (GridView) fragment.getView().findViewById(R.id.discovery_hottesttheme_more);
        return grid.getAdapter().getCount();
    }
}
