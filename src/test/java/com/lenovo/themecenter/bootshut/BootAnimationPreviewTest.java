/*
 * Writes a bootshut package holding start.mp4 and poweroff.mp4 through the LocalPackages rule,
 * opens ThemeListContainer filtered to boot animations and waits for the scan to finish. Tapping
 * the first item starts VideoPlayerActivity, and its set button shows a ProgressDialog and records
 * the package in ProviderUtils. The test then waits for the result text to replace the changing
 * message. Finally it moves the main looper's clock past the dialog's display time and checks that
 * the dialog has closed.
 */
package com.lenovo.themecenter.bootshut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.lenovo.themecenter.LocalPackages;
import com.lenovo.themecenter.MainLooper;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.frameworks.provider.ProviderUtils;
import com.lenovo.themecenter.ui.list.ThemeListContainer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * A local boot animation: tapped in its list it opens its preview, whose apply hands it to
 * ThemeChangeService as the other previews do.
 */
@RunWith(RobolectricTestRunner.class)
public class BootAnimationPreviewTest {

    @Rule
    public final LocalPackages packages = new LocalPackages();

    @Test
    public void previewAppliesTheBootAnimation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Package id 401 is what queryLastReplacePackageName must report once the preview applies
        // the package.
        packages.write("bootshut", 401, 1, "Sunrise", "start.mp4", "poweroff.mp4");
        Intent list = new Intent(app, ThemeListContainer.class)
                .putExtra(ThemeListContainer.CATEGORY_KEY, ThemeListContainer.FILTER_THEMES_BOOT_SHUT);
        ThemeListContainer container = Robolectric.buildActivity(ThemeListContainer.class, list).setup().get();
        GridView grid = (GridView) container.findViewById(R.id.theme_list_gird);
        // The packages are scanned on a worker thread, whose message to the list hides its loading.
        View loading = ((View) grid.getParent().getParent()).findViewById(R.id.loading_container);
        // loading_container is found two levels above the grid; its turning INVISIBLE shows that
        // the scan's message has been delivered.
        assertTrue(MainLooper.idleUntil(() -> loading.getVisibility() == View.INVISIBLE));
        // Position 0 is the only package written, so this icon is the one for the Sunrise package.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.theme_icon_item).performClick();

        Intent preview = shadowOf(container).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), preview.getComponent().getClassName());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, preview).setup().get();
        // performClick returns true only if a click listener ran, so the assertion fails when the
        // set button has none.
        assertTrue(player.findViewById(R.id.set).performClick());

        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The provider holds the package's id as a string, as the last bootshut package replaced.
        assertEquals("401", ProviderUtils.queryLastReplacePackageName(app, "bootshut", null));
        // The apply's worker thread reports a result, which replaces the dialog's text; it shows
        // for a moment (800 ms on the main looper's clock), then the dialog closes.
        String changing = app.getString(R.string.theme_changing);
        assertTrue("no result", MainLooper.idleUntil(
                () -> !changing.equals(shadowOf(progress).getMessage().toString())));
        // Moving the clock a full second passes the 800 ms display time and runs the dismiss that
        // was posted for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(progress.isShowing());
    }
}
