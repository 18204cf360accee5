/*
 * Runs the launch path with native graphics. LoadingActivity on a mobile-only network shows a
 * MobileConfirmDialog after 600 ms on the main looper's clock. Confirming it with its box ticked
 * starts HomeActivity and finishes the splash. The home is then built from that intent and waits
 * for its discovery feed from the StoreStandIn rule's server before its tab and fragment are
 * checked. A second launch shows that the ticked box was kept, and each screen is drawn from its
 * decor view into a PNG.
 */
package com.lenovo.themecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TabHost;

import com.lenovo.themecenter.newui.HomeActivity;
import com.lenovo.themecenter.ui.DiscoveryFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start: the splash, its mobile-data reminder and the home it opens, with the store
 * stand-in serving the home's content. Writes target/splash.png, target/reminder.png and
 * target/home.png (mvn -B test -Dtest=LaunchTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    /**
     * Before each test the store rule resets the app's request queue and session state and then
     * starts ThemeStoreServer, so the home's feed requests are answered within this test.
     */
    @Rule
    public final StoreStandIn store = new StoreStandIn();

    @Test
    public void splashRemindsOfMobileDataThenOpensTheHome() throws Exception {
        // On mobile data, Wi-Fi unavailable.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi entry changes, to disconnected and unavailable; the rest of the
        // connectivity state stays as Robolectric sets it.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        ActivityController<LoadingActivity> splash =
                Robolectric.buildActivity(LoadingActivity.class).setup();
        // Captured before the looper is advanced, so the picture shows the splash with no dialog
        // yet.
        screenshot(splash.get().getWindow().getDecorView(), "target/splash.png");
        // The reminder is posted with a delay, so none exists right after setup.
        assertNull(ShadowDialog.getLatestDialog());

        // After 600 ms the reminder shows, with its mobile-data warning.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Advancing the paused main looper's clock by 600 ms runs the delayed step that shows the
        // reminder.
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder instanceof MobileConfirmDialog && reminder.isShowing());
        assertEquals(View.VISIBLE, reminder.findViewById(R.id.network_confirm_root).getVisibility());
        screenshot(reminder.getWindow().getDecorView(), "target/reminder.png");
        ((CheckBox) reminder.findViewById(R.id.check)).setChecked(true);
        // The ticked box must be set before OK is clicked, because the second launch depends on
        // that choice having been kept.
        reminder.findViewById(R.id.btn_ok).performClick();

        // No looper work runs between the click and these checks, so OK itself starts the home,
        // finishes the splash and dismisses the reminder.
        Intent home = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        assertFalse(reminder.isShowing());

        // The home is built from the intent the splash started, so any extras the splash added
        // reach it.
        Activity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        View feed = activity.findViewById(R.id.discovery_content);
        // The feed becomes visible only after the store server's replies are delivered on the main
        // looper; idleUntil gives up after 15 s.
        assertTrue("no feed", MainLooper.idleUntil(() -> feed.getVisibility() == View.VISIBLE));
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        assertEquals("Discovery", tabs.getCurrentTabTag());
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.realtabcontent);
        // The fragment in realtabcontent must be a visible DiscoveryFragment, which matches the
        // Discovery tab being current.
        assertTrue(shown instanceof DiscoveryFragment && shown.isVisible());
        screenshot(activity.getWindow().getDecorView(), "target/home.png");

        // "Don't remind me again" holds: the next start opens the home after 600 ms.
        splash = Robolectric.buildActivity(LoadingActivity.class).setup();
        // On the second start the kept choice must skip the reminder, so after the same 600 ms the
        // latest dialog is still the first one.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertSame(reminder, ShadowDialog.getLatestDialog());
        home = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of its laid-out size and writes it as a PNG at
     * quality 100; the path is relative to the working directory, so target/ must already exist
     * there.
     */
    private static void screenshot(View root, String path) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
