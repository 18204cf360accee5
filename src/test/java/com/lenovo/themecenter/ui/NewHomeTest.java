/*
 * Starts NewHomeActivity with READ_PHONE_STATE granted and window focus given, then polls the main
 * looper until the loading view is gone and either the content or the error view shows. Two tests
 * use the StoreStandIn rule's server as it is. One test rewrites the catalogue into a temporary
 * folder and serves it from a second server. Another restarts the rule's server with an empty
 * specials array. startAndLoad is the shared start-and-wait, and rowCount reads the size of an
 * adapter.
 */
package com.lenovo.themecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lenovo.themecenter.MainLooper;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.StoreStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import themestore.ThemeStoreServer;

/**
 * NewHomeActivity from its own start against the store stand-in: the first load ends with every
 * row filled, also when the store has no ads, and the avatar opens the personal centre; with no
 * wallpaper specials it ends on the error view.
 */
@RunWith(RobolectricTestRunner.class)
public class NewHomeTest {

    @Rule
    public final StoreStandIn store = new StoreStandIn();

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void firstLoadFillsTheRowsAndTheAvatarOpensThePersonalCentre() throws Exception {
        Activity activity = startAndLoad();
        // These counts must match the entries the stubs catalogue gives each row, so changing that
        // file changes these numbers.
        assertEquals(3, rowCount(activity, R.id.new_home_hotest_theme_listview));
        assertEquals(2, rowCount(activity, R.id.new_home_hotest_lock_screen_listview));
        assertEquals(1, rowCount(activity, R.id.new_home_hotest_animation_listview));
        assertEquals(3, rowCount(activity, R.id.new_home_hotest_ring_listview));
        assertEquals(1, rowCount(activity, R.id.new_home_hotest_background_listview));

        activity.findViewById(R.id.new_home_actionbar_avatar).performClick();
        // Idling the main looper for one second lets any work the avatar click posted run before
        // the started intent is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(PersonalActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstLoadEndsWhenTheStoreHasNoAds() throws Exception {
        // The path is relative to the working directory, so the test must run from the directory
        // that holds stubs/.
        JsonObject catalogue = JsonParser.parseString(new String(Files.readAllBytes(
                new File("stubs/themestore/catalogue.json").toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        JsonArray banners = new JsonArray();
        // Every banner whose bannerType is not 2 is kept in its original order, and banners of
        // type 2 are dropped.
        for (JsonElement banner : catalogue.getAsJsonArray("banners")) {
            if (banner.getAsJsonObject().get("bannerType").getAsInt() != 2) {
                banners.add(banner);
            }
        }
        catalogue.add("banners", banners);
        Files.write(new File(folder.getRoot(), "catalogue.json").toPath(),
                catalogue.toString().getBytes(StandardCharsets.UTF_8));
        // The rule's server is stopped first so that the new server can take port 80 and serve the
        // rewritten catalogue from the temporary folder.
        store.server().stop();
        ThemeStoreServer noAds = ThemeStoreServer.start(80, folder.getRoot());
        try {
            Activity activity = startAndLoad();
            assertEquals(3, rowCount(activity, R.id.new_home_hotest_theme_listview));
        } finally {
            // Stopping the server in finally frees the port even when the assertion above fails.
            noAds.stop();
        }
    }

    @Test
    public void firstLoadEndsOnTheErrorViewWhenTheStoreHasNoSpecials() throws Exception {
        // The rule's server is restarted with specials set to an empty array, with its files kept
        // under the temporary folder.
        store.restartWith(folder.getRoot(), "specials", new JsonArray());
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // This start is the same as in startAndLoad, but the wait below looks for the error view
        // instead of the content.
        Activity activity = Robolectric.buildActivity(NewHomeActivity.class).setup()
                .windowFocusChanged(true).get();
        View loading = activity.findViewById(R.id.new_home_net_loading_content);
        View error = activity.findViewById(R.id.new_home_net_error_content);
        // No special to take the wallpaper row from: the first load ends on the error view.
        assertTrue("first load never ended", MainLooper.idleUntil(() ->
                loading.getVisibility() == View.GONE && error.getVisibility() == View.VISIBLE));
    }

    /** Starts the screen and waits (15 s at most) for its first load to show the content. */
    private static Activity startAndLoad() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The window's first focus starts the load.
        Activity activity = Robolectric.buildActivity(NewHomeActivity.class).setup()
                .windowFocusChanged(true).get();
        // The content and loading views exist from the start and are fetched once; the theme list
        // is fetched again on every poll.
        View content = activity.findViewById(R.id.new_home_scrollview);
        View loading = activity.findViewById(R.id.new_home_net_loading_content);
        // The rows' stub is inflated only when a worker thread's message arrives.
        assertTrue("first load never ended", MainLooper.idleUntil(() -> {
            AdapterView<?> themes = activity.findViewById(R.id.new_home_hotest_theme_listview);
            // A list that exists with a null adapter has been inflated but not yet filled, so the
            // wait continues.
            return themes != null && themes.getAdapter() != null && content.getVisibility()
                    == View.VISIBLE && loading.getVisibility() == View.GONE;
        }));
        return activity;
    }

    private static int rowCount(Activity activity, int id) {
        // This throws if the id finds no view or the adapter is unset, so callers use it only
        // after startAndLoad has returned.
        return ((AdapterView<?>) activity.findViewById(id)).getAdapter().getCount();
    }
}
