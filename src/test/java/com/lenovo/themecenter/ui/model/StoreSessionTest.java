/*
 * Calls the resource list URL directly through RequestManager with a GsonRequest, outside any
 * activity, and waits for the reply with StoreStandIn.await. queryThemes fixes every parameter
 * except the session and the start index si, so the tests vary only those two.
 */
package com.lenovo.themecenter.ui.model;

import static org.junit.Assert.assertEquals;

import com.lenovo.themecenter.StoreStandIn;
import com.lenovo.themecenter.ui.model.Resource.ResourceLisRequest;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.util.OnlineUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * Session registration and the paged resource list against the store stand-in, which answers
 * on port 80 of this machine for the hosts in stubs/hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreSessionTest {

    @Rule
    public final StoreStandIn store = new StoreStandIn();

    @Test
    public void registersSessionAndPagesTheThemeList() throws Exception {
        String sessionId = store.registerSession();
        // The id that registerSession returns must equal the one OnlineUtils keeps for the
        // application.
        assertEquals(sessionId, OnlineUtils.getSessionId(RuntimeEnvironment.getApplication()));

        // Newest first (orderType 1), two a page: the catalogue holds three themes.
        ResourceLisRequest first = queryThemes(sessionId, 1);
        assertEquals(0, first.result);
        assertEquals(3, first.getAllCount());
        // si starts at 1: with a count of 2, si 1 returns two themes and si 3 returns the third,
        // and getEndPage reads 1 on the first page and 0 on the last.
        assertEquals(1, first.getEndPage());
        assertEquals("Night Owl", first.getResList().get(0).getResourceName());
        assertEquals("Gold Rush", first.getResList().get(1).getResourceName());
        ResourceLisRequest second = queryThemes(sessionId, 3);
        assertEquals(1, second.getCount());
        assertEquals(0, second.getEndPage());
        assertEquals("Blue Sky", second.getResList().get(0).getResourceName());
    }

    @Test
    public void unknownSessionIsOutOfTime() throws Exception {
        ResourceLisRequest reply = queryThemes("no-such-session", 1);
        // An unknown session still produces a parsed reply, with result 1003 and a count of 0,
        // rather than an error callback.
        assertEquals(1003, reply.result);
        assertEquals(0, reply.getCount());
    }

    private static ResourceLisRequest queryThemes(String sessionId, int si) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("resTypeId", "1");
        params.put("sessionId", sessionId);
        params.put("si", String.valueOf(si));
        params.put("count", "2");
        params.put("orderType", "1");
        params.put("chargeType", "03");
        // The one-element array receives either the parsed list or the error object from the
        // callbacks, and await returns whichever arrives.
        final Object[] reply = new Object[1];
        RequestManager.addRequest(new GsonRequest<ResourceLisRequest>(OnlineUtils.URL_OF_REQ_RES_LIS,
                ResourceLisRequest.class, null, list -> reply[0] = list, error -> reply[0] = error,
                params), null);
        // If an error arrives, the cast throws ClassCastException, so a failed request fails the
        // test at this line.
        return (ResourceLisRequest) StoreStandIn.await(reply);
    }
}
