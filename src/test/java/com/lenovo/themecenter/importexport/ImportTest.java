/*
 * Writes two zips into the external themes folder, each holding a meta.json for lock screen 601,
 * one at version 2 and one at version 1. The version 2 copy goes into whichever file the folder
 * lists first. It then opens import from the home menu, picks the lock screen category and checks
 * that exactly one entry, the newer, is offered.
 */
package com.lenovo.themecenter.importexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.lenovo.themecenter.LocalPackages;
import com.lenovo.themecenter.MainLooper;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.RowHomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Import from the card: of two copies of one lock screen, only the newer one is offered. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    @Rule
    public final LocalPackages packages = new LocalPackages();

    @Test
    public void olderCopyFoundLaterIsNotOffered() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "themes");
        folder.mkdirs();
        // The files are created empty first, so listFiles can report their order before each one's
        // content is chosen.
        new File(folder, "a.zip").createNewFile();
        new File(folder, "b.zip").createNewFile();
        // The search meets the files in the order the folder lists them: the newer copy comes first.
        File[] listed = folder.listFiles();
        writeZip(listed[0], LocalPackages.meta("lockscreen", 601, 2, "Night 2"));
        writeZip(listed[1], LocalPackages.meta("lockscreen", 601, 1, "Night 1"));

        RowHomeActivity home = Robolectric.buildActivity(RowHomeActivity.class).setup().get();
        // Menu item 1 opens the category dialog, which appears after the looper is idled.
        shadowOf(home).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog categories = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = categories.getListView();
        // The category row is found by its label rather than its position, so a change in category
        // order does not break the test.
        for (int i = 0; i < rows.getCount(); i++) {
            if (home.getString(R.string.custom_theme_lockscreen).equals(rows.getItemAtPosition(i))) {
                rows.performItemClick(null, i, i);
            }
        }

        // The wait needs a new dialog, different from the category one, that is an AlertDialog
        // with a list.
        assertTrue(MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() != categories
                && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null));
        ListView offered = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, offered.getCount());
        // Each row starts with the name and a newline, so "Night 2\n" matches the newer copy by
        // its full name.
        assertTrue(offered.getItemAtPosition(0).toString().startsWith("Night 2\n"));
    }

    private static void writeZip(File file, String meta) throws Exception {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        zip.putNextEntry(new ZipEntry("meta.json"));
        // Closing the stream finishes the entry and writes the zip's directory; without it the
        // archive would be unreadable.
        zip.write(meta.getBytes("UTF-8"));
        zip.close();
    }
}
