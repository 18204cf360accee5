/*
 * Runs two theme package downloads under Robolectric, both driven by MainLooper.idleUntil, which
 * pumps the main looper while background work goes on. The first starts a download through
 * AppDownloadManager and waits for the service start whose EXTRA_STATE is 1. It then runs
 * OnlineDownloadService by hand with that intent and checks the status codes, the handler messages
 * and the files left on disk. The second serves a body that blocks on a latch from a local
 * HttpServer, so the download stays running while its notification is checked, then releases it
 * and waits for the notification to go.
 */
package com.lenovo.themecenter.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lenovo.themecenter.MainLooper;
import com.lenovo.themecenter.StoreStandIn;
import com.lenovo.themecenter.downloads.ui.AppDownloadManager;
import com.lenovo.themecenter.model.ResourceUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * A theme package download from the store stand-in, through completion and unpacking, as the
 * download controllers start and watch it; while a download runs, a notification shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {

    /**
     * The StoreStandIn rule is set up around each test; the first test's package URL is served by
     * it.
     */
    @Rule
    public final StoreStandIn store = new StoreStandIn();

    @Test
    public void themeDownloadIsUnpackedAndReportedInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<Integer> messages = new ArrayList<Integer>();
        AppDownloadManager manager =
                AppDownloadManager.getAppDownloadManagerInstance(app, "101", "themesuite");
        // The handler is bound to the main looper, so its messages arrive only when the test idles
        // that looper. Every msg.what is kept, so the final checks hold whatever the order or
        // number of repeats.
        manager.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
        manager.registerObserver();
        long ref = manager.startThemeDownLoad(
                "http://static.theme.store.example/static/theme2/packages/101.zip", "Blue Sky", null, "101");
        DownloadManager downloads = DownloadManager.getInstance(app);
        // The completion broadcast, sent after the status, reaches LocalDownloadReceiver, which
        // starts the service.
        Intent[] complete = new Intent[1];
        // getNextStartedService removes one intent per call, so each poll uses up earlier starts.
        // Only a start with EXTRA_STATE 1 is kept. Once found it stays in complete[0], a
        // one-element array because the lambda cannot assign a local variable.
        assertTrue("no completion", MainLooper.idleUntil(() -> {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && started.getIntExtra(OnlineDownloadService.EXTRA_STATE, 0) == 1) {
                complete[0] = started;
            }
            return complete[0] != null;
        }));
        assertEquals(8, downloads.getDownloadStatusByReference(ref));
        // Robolectric does not run a started service by itself, so the service is built from the
        // captured intent and given one start command (flags 0, startId 1), which runs the
        // unpacking.
        Robolectric.buildService(OnlineDownloadService.class, complete[0]).create().startCommand(0, 1);
        // The status leaves 8 only through the service's work, so this wait covers the whole
        // unpack.
        assertTrue(MainLooper.idleUntil(() -> downloads.getDownloadStatusByReference(ref) == 64));
        // One more idle delivers handler messages that were posted while the status changed.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(messages.contains(2));
        assertTrue(messages.contains(5));
        // The meta.json under the suite folder named by id 101 shows the zip was extracted.
        assertTrue(new File(ResourceUtils.getExternalFilesDir(null)
                + "/Download/themesuite/101/meta.json").isFile());
        // The downloaded zip itself no longer exists in the app's downloads folder.
        assertFalse(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "101.zip").exists());
    }

    @Test
    public void runningDownloadShowsANotification() throws Exception {
        // A server that sends the headers and then holds the body until the test lets it go.
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            // The headers promise one byte and the handler then blocks, so the client's transfer
            // stays open and the download counts as running until the latch opens.
            exchange.sendResponseHeaders(200, 1);
            try {
                release.await();
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the server thread can still see it.
                Thread.currentThread().interrupt();
            }
            // The single promised byte completes the response, which lets the download end.
            exchange.getResponseBody().write(1);
            exchange.close();
        });
        slow.start();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        try {
            AppDownloadManager.getAppDownloadManagerInstance(app, "801", "bootshut").startThemeDownLoad(
                    "http://localhost:" + slow.getAddress().getPort() + "/801.zip", "Spark Boot", null, "801");
            // Polls until exactly one notification is posted; its title must be the name passed to
            // startThemeDownLoad.
            assertTrue(MainLooper.idleUntil(() -> shadowOf(notifications).size() == 1));
            assertEquals("Spark Boot", shadowOf(notifications).getAllNotifications().get(0).extras
                    .getString(Notification.EXTRA_TITLE));
            release.countDown();
            // Once the download ends, its notification goes.
            assertTrue(MainLooper.idleUntil(() -> shadowOf(notifications).size() == 0));
        } finally {
            // Counting down again is harmless, because a latch at zero stays at zero. It frees the
            // blocked handler thread even when an assertion failed before the first release.
            release.countDown();
            slow.stop(0);
        }
    }
}
