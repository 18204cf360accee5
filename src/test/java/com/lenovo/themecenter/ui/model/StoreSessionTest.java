package com.lenovo.themecenter.ui.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.lenovo.themecenter.ui.model.Resource.ResourceLisRequest;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.util.OnlineUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import themestore.ThemeStoreServer;

/**
 * Session registration and the paged resource list against the store stand-in, which answers
 * on port 80 of this machine for the hosts in stubs/hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreSessionTest {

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
    public void registersSessionAndPagesTheThemeList() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final Object[] reply = new Object[1];
        SessionId.SessionIdRequest.init(app, id -> reply[0] = id, error -> reply[0] = error);
        String sessionId = (String) await(reply);
        assertEquals(sessionId, OnlineUtils.getSessionId(app));

        // Newest first (orderType 1), two a page: the catalogue holds three themes.
        ResourceLisRequest first = queryThemes(sessionId, 1);
        assertEquals(0, first.result);
        assertEquals(3, first.getAllCount());
        assertEquals(1, first.getEndPage());
        assertEquals("Night Owl", first.getResList().get(0).getResourceName());
        assertEquals("Gold Rush", first.getResList().get(1).getResourceName());
        ResourceLisRequest second = queryThemes(sessionId, 3);
        assertEquals(1, second.getCount());
        assertEquals(0, second.getEndPage());
        assertEquals("Blue Sky", second.getResList().get(0).getResourceName());
    }

    @Test
    public void unknownSessionIsOutOfTime() {
        ResourceLisRequest reply = queryThemes("no-such-session", 1);
        assertEquals(1003, reply.result);
        assertEquals(0, reply.getCount());
    }

    private static ResourceLisRequest queryThemes(String sessionId, int si) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("resTypeId", "1");
        params.put("sessionId", sessionId);
        params.put("si", String.valueOf(si));
        params.put("count", "2");
        params.put("orderType", "1");
        params.put("chargeType", "03");
        final Object[] reply = new Object[1];
        RequestManager.addRequest(new GsonRequest<ResourceLisRequest>(OnlineUtils.URL_OF_REQ_RES_LIS,
                ResourceLisRequest.class, null, list -> reply[0] = list, error -> reply[0] = error,
                params), null);
        return (ResourceLisRequest) await(reply);
    }

    /** Runs the main looper, where Volley delivers, until a reply or an error came (10 s at most). */
    private static Object await(Object[] reply) {
        for (int i = 0; i < 500 && reply[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no reply from the store", reply[0]);
        if (reply[0] instanceof VolleyError) {
            throw new AssertionError("store request failed", (VolleyError) reply[0]);
        }
        return reply[0];
    }
}
