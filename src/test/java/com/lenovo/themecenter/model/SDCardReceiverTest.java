/*
 * Checks that a media-mounted broadcast makes ResourcePackageDetector rescan packages written
 * after it was created. The first test resolves the receiver from the manifest, instantiates it by
 * reflection and calls onReceive directly. The second calls SDCardReceiver itself while an empty
 * suite folder exists, and checks that the other downloads are still listed.
 */
package com.lenovo.themecenter.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.lenovo.themecenter.LocalPackages;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * A card mounted after the package index was built: the system's broadcast makes it rescan, and a
 * downloaded suite folder without content hides none of the other downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class SDCardReceiverTest {

    @Rule
    public final LocalPackages packages = new LocalPackages();

    @Test
    public void mountedCardIsRescanned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourcePackageDetector detector = ResourcePackageDetector.getInstance(app);
        packages.write("bootshut", 402, 1, "Dawn", "start.mp4", "poweroff.mp4");
        // The package was written after the detector was obtained, and the scan still returns null
        // until a rescan.
        assertNull(detector.scanResThemeInfoByCategory("bootshut"));

        // The system hands its broadcast to each receiver that the manifest declares for it.
        Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                Uri.fromFile(Environment.getExternalStorageDirectory()));
        // The resolve matches an ACTION_MEDIA_MOUNTED intent with a file URI against the manifest;
        // exactly one receiver must be declared for it.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(mounted, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance())
                .onReceive(app, mounted);

        assertEquals("Dawn", detector.scanResThemeInfoByCategory("bootshut").get(0).getResourceName());
    }

    @Test
    public void downloadedSuiteWithoutContentKeepsTheOtherDownloadsListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourcePackageDetector detector = ResourcePackageDetector.getInstance(app);
        packages.write("bootshut", 402, 1, "Dawn", "start.mp4", "poweroff.mp4");
        // A downloaded suite folder with no content folder in it.
        new File(ResourceUtils.getExternalFilesDir(null), "Download/themesuite/77").mkdirs();

        new SDCardReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_MOUNTED,
                Uri.fromFile(Environment.getExternalStorageDirectory())));

        // Checked apart from get(0), so a null list fails with this message rather than a
        // NullPointerException.
        assertNotNull("downloads lost", detector.scanResThemeInfoByCategory("bootshut"));
        assertEquals("Dawn", detector.scanResThemeInfoByCategory("bootshut").get(0).getResourceName());
    }
}
