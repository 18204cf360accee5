/*
 * Runs HottestRingMoreActivity in two tests. The first taps the first row's download, collects the
 * started OnlineDownloadService intent whose EXTRA_STATE is 1, runs that service by hand and waits
 * for the row's set layout to replace the download layout. The second restarts the StoreStandIn
 * rule's server with an empty rings array and waits for the error view.
 */
package com.lenovo.themecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.lenovo.themecenter.MainLooper;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.StoreStandIn;
import com.lenovo.themecenter.downloads.OnlineDownloadService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The open ring list: a ring downloaded from its row turns the row to "set" once it is in place;
 * a store with no rings ends the first load on the error view, open to a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class RingDownloadTest {

    @Rule
    public final StoreStandIn store = new StoreStandIn();

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void downloadedRingRowTurnsToSet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        store.registerSession();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HottestRingMoreActivity activity = Robolectric.buildActivity(HottestRingMoreActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.discovery_hottest_ring_more);
        // The wait lasts until the list has more than one child laid out, so that child 0 exists
        // to be tapped.
        assertTrue(MainLooper.idleUntil(() -> list.getChildCount() > 1));
        list.getChildAt(0).findViewById(R.id.download_layout).performClick();

        // The finished download starts OnlineDownloadService, which the test runs as the system would.
        Intent[] complete = new Intent[1];
        // The one-element array carries the intent out of the lambda, because the lambda can only
        // capture effectively final locals.
        assertTrue(MainLooper.idleUntil(() -> {
            // getNextStartedService removes one intent on each call, so an intent with another
            // EXTRA_STATE is dropped and never seen again.
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && started.getIntExtra(OnlineDownloadService.EXTRA_STATE, 0) == 1) {
                complete[0] = started;
            }
            return complete[0] != null;
        }));
        // create and then startCommand, with flags 0 and start id 1, run the service's start path
        // on the test thread.
        Robolectric.buildService(OnlineDownloadService.class, complete[0]).create().startCommand(0, 1);
        // Child 0 is read again on every poll, so the check follows whatever view the list
        // currently shows for the first row.
        assertTrue("row not refreshed", MainLooper.idleUntil(
                () -> list.getChildAt(0).findViewById(R.id.set_layout).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.download_layout).getVisibility());
    }

    @Test
    public void storeWithoutRingsEndsOnTheTappableErrorView() throws Exception {
        store.restartWith(folder.getRoot(), "rings", new JsonArray());
        store.registerSession();
        HottestRingMoreActivity activity =
                Robolectric.buildActivity(HottestRingMoreActivity.class).setup().get();
        View error = activity.findViewById(R.id.net_error_content);
        assertTrue("first load never ended", MainLooper.idleUntil(
                () -> error.getVisibility() == View.VISIBLE));
        assertTrue(error.isClickable());
        // The loading view must be gone, which shows the first load ended instead of stalling
        // behind the error view.
        assertEquals(View.GONE, activity.findViewById(R.id.net_loading_content).getVisibility());
    }
}
