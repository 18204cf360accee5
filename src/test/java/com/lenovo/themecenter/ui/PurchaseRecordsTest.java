package com.lenovo.themecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.model.Purchase;
import com.lenovo.themecenter.ui.model.SessionId;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import themestore.ThemeStoreServer;

/** Purchase records of the session's paid orders, from the store stand-in on port 80. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRecordsTest {

    private static ThemeStoreServer server;

    @BeforeClass
    public static void startStore() throws Exception {
        server = ThemeStoreServer.start(80, new File("stubs/themestore"));
    }

    @AfterClass
    public static void stopStore() {
        server.stop();
    }

    @Test
    public void listsThePaidOrdersOfTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final Object[] id = new Object[1];
        SessionId.SessionIdRequest.init(app, s -> id[0] = s, error -> id[0] = error);
        waitFor(() -> id[0] != null);
        server.markPaid((String) id[0], 103);

        Activity activity = Robolectric.buildActivity(PurchaseRecordsActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView1);
        waitFor(() -> list.getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.purchase_record_empty).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.net_error_pannel).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Gold Rush", ((Purchase) list.getAdapter().getItem(0)).getResName());
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no reply from the store", done.call());
    }
}
