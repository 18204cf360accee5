package com.lenovo.themecenter;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lenovo.themecenter.ui.model.SessionId;
import com.lenovo.themecenter.ui.volley.RequestManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import themestore.ThemeStoreServer;

/** Test helper: the store stand-in on port 80 around each test, and the app's session with it. */
public class StoreStandIn extends ExternalResource {

    private ThemeStoreServer server;

    @Override
    protected void before() throws Exception {
        freshProcess();
        server = ThemeStoreServer.start(80, new File("stubs/themestore"));
    }

    /**
     * Each test starts as a fresh process. Robolectric drops the main looper's messages at a
     * test's end, so a reply posted then never finishes its request: the queue would keep its URL,
     * and the session request its in-flight flag, and later requests for either would wait
     * forever. The earlier test's queue is cancelled and stopped, so none of its replies reach
     * this test.
     */
    private static void freshProcess() {
        RequestQueue queue =
                ReflectionHelpers.getStaticField(RequestManager.class, "mRequestQueue");
        if (queue != null) {
            queue.cancelAll(request -> true);
            queue.stop();
        }
        ReflectionHelpers.setStaticField(RequestManager.class, "mRequestQueue", null);
        ReflectionHelpers.setStaticField(RequestManager.class, "mImageMemoryCache", null);
        ReflectionHelpers.setStaticField(RequestManager.class, "mImageLoader", null);
        ReflectionHelpers.setStaticField(RequestManager.class, "mConfigImageLoaders",
                new HashMap<>());
        Class<?> session = SessionId.SessionIdRequest.class;
        ReflectionHelpers.setStaticField(session, "mIsRequestInFlight", false);
        ReflectionHelpers.setStaticField(session, "mListenerList", null);
        ReflectionHelpers.setStaticField(session, "mErrorListenerList", null);
    }

    @Override
    protected void after() {
        server.stop();
    }

    public ThemeStoreServer server() {
        return server;
    }

    /** The stand-in's own catalogue, as stubs/themestore serves it. */
    public static JsonObject catalogue() throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(
                new File("stubs/themestore/catalogue.json").toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /**
     * Serves, for the rest of the test, a copy of the catalogue (in folder) with one list replaced,
     * and the stand-in's own static files.
     */
    public void restartWith(File folder, String list, JsonArray items) throws Exception {
        JsonObject catalogue = catalogue();
        catalogue.add(list, items);
        Files.write(new File(folder, "catalogue.json").toPath(),
                catalogue.toString().getBytes(StandardCharsets.UTF_8));
        Files.createSymbolicLink(new File(folder, "static").toPath(),
                new File("stubs/themestore/static").getAbsoluteFile().toPath());
        server.stop();
        server = ThemeStoreServer.start(80, folder);
    }

    /** Registers the app's session as it does on start and returns the session id. */
    public String registerSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final Object[] reply = new Object[1];
        SessionId.SessionIdRequest.init(app, id -> reply[0] = id, error -> reply[0] = error);
        return (String) await(reply);
    }

    /** Waits on the main looper, where Volley delivers, for a reply; fails on none or an error. */
    public static Object await(Object[] reply) throws Exception {
        MainLooper.idleUntil(() -> reply[0] != null);
        assertNotNull("no reply from the store", reply[0]);
        if (reply[0] instanceof VolleyError) {
            throw new AssertionError("store request failed", (VolleyError) reply[0]);
        }
        return reply[0];
    }
}
