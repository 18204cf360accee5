/*
 * Builds the preview's data from the store rule's wallpaper list page, which is fetched over HTTP
 * and converted Background by Background to AmsPic. It hands that list over through AppData before
 * opening OnlineWallpaperPreviewActivity at position 0. The expected save file comes from the same
 * URL and local-path helpers, so the test waits for page 0 to finish loading, clicks download and
 * polls that file.
 */
package com.lenovo.themecenter.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;

import com.google.gson.Gson;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.MainLooper;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.StoreStandIn;
import com.lenovo.themecenter.ui.helper.BackgroundToAmsPicUtils;
import com.lenovo.themecenter.ui.model.Background;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Online wallpaper preview: the picture loads from the store stand-in and "download" saves it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineWallpaperDownloadTest {

    @Rule
    public final StoreStandIn store = new StoreStandIn();

    @Test
    public void downloadSavesTheShownPicture() throws Exception {
        Background.BackgroundRequest page = new Gson().fromJson(new InputStreamReader(
                new URL("http://wp.service.example/wp/new?s=0&t=20").openStream(), "UTF-8"),
                Background.BackgroundRequest.class);
        ArrayList<AmsPic> list = new ArrayList<AmsPic>();
        for (Background bg : page.getWallpapers()) {
            list.add(BackgroundToAmsPicUtils.BgToAmsPic(bg));
        }
        AppData.getInstance().setmWallpaperList(list);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineWallpaperPreviewActivity.class)
                .putExtra("position", 0).putExtra("loadMore", false);
        OnlineWallpaperPreviewActivity activity = Robolectric
                .buildActivity(OnlineWallpaperPreviewActivity.class, intent).setup().get();
        // With the same helpers and the first wallpaper, this is the file the download is expected
        // to write.
        String url = WallpaperUtils.getCorrectPicUrl(activity, list.get(0), false).url;
        File saved = new File(WallpaperUtils.getLocalPath(activity, url));

        // The shown page's progress: the adapter adds each page (tagged with its position) in
        // front of the others, so the first progress in the pager is the next page's.
        View progress = activity.findViewById(R.id.wallpaper_MyViewpage).findViewWithTag(0)
                .findViewById(R.id.wallpaper_load_progress);
        assertTrue("picture not shown", MainLooper.idleWithClockUntil(
                () -> progress.getVisibility() == View.GONE));
        // The file is absent before the click, so a file found later was written by the download.
        assertFalse(saved.exists());
        shadowOf(activity).clickMenuItem(R.id.wall_preview_menu_download);
        // The picture is written on a worker thread: wait for the whole JPEG, up to its end marker.
        byte[][] jpeg = {new byte[0]};
        assertTrue("not saved", MainLooper.idleUntil(() -> {
            // A missing file keeps the last bytes read; the file is reread on each round because
            // it may still be growing.
            jpeg[0] = saved.exists() ? Files.readAllBytes(saved.toPath()) : jpeg[0];
            int n = jpeg[0].length;
            // A JPEG ends with the end-of-image marker FF D9. Checking n > 1 keeps the index in
            // range, and a half-written file fails the check, so polling goes on.
            return n > 1 && jpeg[0][n - 2] == (byte) 0xFF && jpeg[0][n - 1] == (byte) 0xD9;
        }));
        // decodeByteArray returns null for bytes it can't decode, which would end the test here
        // with a NullPointerException.
        assertEquals(64, BitmapFactory.decodeByteArray(jpeg[0], 0, jpeg[0].length).getWidth());
    }
}
