/*
 * Starts PreloadService by itself against the StoreStandIn rule and waits, advancing the clock,
 * until both preference files show work done: the flash-screen download flag and the cache's
 * last-update date. It then opens LoadingActivity and checks from the background's width that the
 * splash shows the fetched cover.
 */
package com.lenovo.themecenter.notificationservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lenovo.themecenter.LoadingActivity;
import com.lenovo.themecenter.MainLooper;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.StoreStandIn;

import org.junit.Rule;
import org.junit.Test;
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

    @Test
    public void fetchesTheFestivalCoverForTheSplashAndRefreshesTheCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The READ_PHONE_STATE permission is granted before the service is started.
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
            // Destroyed in finally, so the service is torn down even when the wait fails.
            service.destroy();
        }

        // A fresh splash screen reads whatever cover was saved; the slide view's background is
        // that cover.
        Drawable cover = Robolectric.buildActivity(LoadingActivity.class).setup().get()
                .findViewById(R.id.slide).getBackground();
        // The banner image is 96 x 40; the built-in loading_bg is 16 x 16.
        assertEquals(96, ((BitmapDrawable) cover).getBitmap().getWidth());
    }
}
