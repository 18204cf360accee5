package com.lenovo.themecenter.notificationservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.lenovo.themecenter.LoadingActivity;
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
import org.robolectric.android.controller.ServiceController;

/**
 * PreloadService from its own start against the store stand-in: it fetches the festival cover
 * (the flash-screen banner, current until 2030), which the next splash shows, and refreshes the
 * browsing-data cache.
 */
@RunWith(RobolectricTestRunner.class)
public class PreloadServiceTest {

    @Rule
    public final StoreStandIn store = new StoreStandIn();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fetchesTheFestivalCoverForTheSplashAndRefreshesTheCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SharedPreferences flash = app.getSharedPreferences(PreloadManager.FLASH_SCREEN_INFO,
                Context.MODE_PRIVATE);
        SharedPreferences update = app.getSharedPreferences(PreloadManager.BROWSING_DATA_SP,
                Context.MODE_PRIVATE);
        ServiceController<PreloadService> service =
                Robolectric.buildService(PreloadService.class).create().startCommand(0, 1);
        try {
            // The refresh stamps its date once a section of the cache is saved. The cover comes at
            // once from the image cache or, while the holiday preload still downloads the same
            // picture, with that reply, which the image loader hands over later on the clock.
            assertTrue("no cover or refresh", MainLooper.idleWithClockUntil(() -> flash.getBoolean(
                    PreloadManager.KEY_FLASH_DOWNLOAD_STATE, false)
                    && update.contains(PreloadManager.KEY_LAST_UPDATE_DATE)));
        } finally {
            service.destroy();
        }

        Drawable cover = Robolectric.buildActivity(LoadingActivity.class).setup().get()
                .findViewById(R.id.slide).getBackground();
        // The banner image is 96 x 40; the built-in loading_bg is 16 x 16.
        assertEquals(96, ((BitmapDrawable) cover).getBitmap().getWidth());
    }

    /** A single-theme festival banner whose theme has no snapshots is announced on a later start. */
    @Test
    public void aSingleThemeBannerWithoutSnapshotsIsAnnouncedOnTheNextStart() throws Exception {
        JsonArray resources = StoreStandIn.catalogue().getAsJsonArray("resources");
        for (JsonElement resource : resources) {
            resource.getAsJsonObject().add("snapList", new JsonArray());
        }
        store.restartWith(folder.getRoot(), "resources", resources);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SharedPreferences banner = app.getSharedPreferences(PreloadManager.HOLIDAY_BANNER_ID + 51,
                Context.MODE_PRIVATE);
        ServiceController<PreloadService> first =
                Robolectric.buildService(PreloadService.class).create().startCommand(0, 1);
        assertTrue("banner not stored", MainLooper.idleWithClockUntil(() -> banner.getBoolean(
                PreloadManager.KEY_HOLODAY_BANNER_IMG_URL_DOWNLOAD_STATE, false)));
        first.destroy();

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        ServiceController<PreloadService> next =
                Robolectric.buildService(PreloadService.class).create().startCommand(0, 2);
        try {
            assertTrue("not announced", MainLooper.idleWithClockUntil(
                    () -> shadowOf(notifications).size() == 1));
        } finally {
            next.destroy();
        }
    }
}
