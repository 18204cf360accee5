/*
 * Drives the gallery path through Robolectric with native graphics. A made-up gallery activity is
 * registered for ACTION_PICK, a 1080x1920 blue PNG is written to the cache directory, the
 * wallpaper list's first grid tile is clicked, and that file is returned as the pick result. The
 * intent the list then starts is replayed to build ThirdCropActivity, and its apply menu item is
 * clicked. The set wallpaper is read back from WallpaperManagerShadow, and the Settings notice
 * from the application's sent broadcasts.
 */
package com.lenovo.themecenter.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.lenovo.themecenter.MainLooper;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.WallpaperManagerShadow;
import com.lenovo.themecenter.plugin.RecentSettingsApi;
import com.lenovo.themecenter.ui.list.ThemeListContainer;
import com.lenovo.themecenter.wallpaper.crop.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The wallpaper grid's gallery tile: the picture a gallery app returns opens in the crop screen,
 * and the crop screen's apply sets it as the wallpaper and tells the Settings host of the change.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryWallpaperTest {

    @Test
    public void pickedPictureIsCroppedAndSet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so a runtime check of storage permissions in this flow finds them held
        // rather than asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        // Without this, Robolectric's package manager resolves nothing for the pick intent on the
        // images URI, so a check for a gallery app would find none.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        File picture = new File(app.getCacheDir(), "picked.png");
        Bitmap blue = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(picture);
        // PNG is lossless and ignores the quality argument, so every pixel stays exactly
        // Color.BLUE for the centre check at the end; the 1080 width is what shownWidth later
        // waits for.
        blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Intent intent = new Intent(app, ThemeListContainer.class)
                .putExtra(ThemeListContainer.CATEGORY_KEY, ThemeListContainer.FILTER_THEMES_WALLPAPER);
        ThemeListContainer list = Robolectric.buildActivity(ThemeListContainer.class, intent).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.localpics_gridview);
        // The grid's adapter is filled after setup returns, so the main looper is idled until it
        // has at least one tile.
        assertTrue(MainLooper.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        grid.getAdapter().getView(0, null, grid).performClick();
        // Robolectric records the request code with the intent; receiveResult finds it by that
        // intent and calls the list's onActivityResult with the picked file's URI.
        ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent cropIntent = shadowOf(list).getNextStartedActivity();
        // Resolving through the package manager checks the target whether the crop intent names
        // its class or is implicit.
        assertEquals(ThirdCropActivity.class.getName(),
                app.getPackageManager().resolveActivity(cropIntent, 0).activityInfo.name);
        ThirdCropActivity crop = Robolectric.buildActivity(ThirdCropActivity.class, cropIntent).setup().get();
        CropImageView cropView = (CropImageView) crop.findViewById(R.id.CropImageView);
        // The wait succeeds only if the crop view shows the picture at its full 1080 width, not as
        // a scaled-down copy.
        assertTrue("picture not shown", MainLooper.idleUntil(() -> shownWidth(cropView) == 1080));
        shadowOf(crop).clickMenuItem(R.id.third_crop_menu_apply);
        WallpaperManagerShadow wallpaper = Shadow.extract(WallpaperManager.getInstance(app));
        // Applying goes on after the menu click returns, so the test idles until the shadow has
        // recorded a system wallpaper.
        assertTrue("no wallpaper set", MainLooper.idleUntil(() -> wallpaper.system() != null));
        Bitmap set = wallpaper.system();
        assertEquals(Color.BLUE, set.getPixel(set.getWidth() / 2, set.getHeight() / 2));

        // The Settings host hears of the change, with the item that opens the wallpapers again.
        Intent change = shadowOf(app).getBroadcastIntents().stream()
                .filter(sent -> RecentSettingsApi.ACTION_RECENT_SETTINGS_CHANGE.equals(sent.getAction()))
                .findFirst().get();
        assertEquals(app.getPackageName(), change.getStringExtra("package"));
        assertEquals(R.string.custom_theme_wallpaper, change.getIntExtra("title", 0));
        // The broadcast's action string, limited to this app's package, must resolve to
        // ThemeListContainer.
        assertEquals(ThemeListContainer.class.getName(), app.getPackageManager().resolveActivity(
                new Intent(change.getStringExtra("action")).setPackage(app.getPackageName()), 0).activityInfo.name);
    }

    /** Width of the picture in the crop view's image, 0 while there is none. */
    private static int shownWidth(CropImageView cropView) {
        // Only direct children are searched, and the first ImageView holding a BitmapDrawable
        // wins; anything else counts as no picture.
        for (int i = 0; i < cropView.getChildCount(); i++) {
            View child = cropView.getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() instanceof BitmapDrawable) {
                return ((BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap().getWidth();
            }
        }
        return 0;
    }
}
