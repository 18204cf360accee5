package com.lenovo.themecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.model.SessionId;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import themestore.ThemeStoreServer;

/**
 * A topic from the store stand-in: one request fills a grid per resource type the topic holds,
 * and types it lacks get no section.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailTest {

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
    public void showsTheTopicsItemsByType() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final Object[] session = new Object[1];
        SessionId.SessionIdRequest.init(app, id -> session[0] = id, error -> session[0] = error);
        idleUntil(() -> session[0] != null);

        Intent intent = new Intent(app, TopicDetailActivity.class);
        intent.putExtra("bannerId", 21);
        intent.putExtra("bannerName", "Calm topic");
        intent.putExtra("bannerDescription", "Blue themes, tones and wallpapers");
        intent.putExtra("bannerLocation", "img/banner.png");
        intent.putExtra("turn_in", TopicDetailActivity.TURN_IN_FROM_OUTSIDE);
        ActivityController<TopicDetailActivity> controller =
                Robolectric.buildActivity(TopicDetailActivity.class, intent).setup();
        final TopicDetailActivity activity = controller.get();
        idleUntil(() -> activity.findViewById(R.id.net_loading_content).getVisibility() == View.GONE);

        assertEquals("Calm topic",
                ((TextView) activity.findViewById(R.id.topic_detail_header_title)).getText().toString());
        // Topic 21 holds theme 101, lock screen 201, rings 1 and 2, wallpapers 1 and 4.
        GridView themes = (GridView) activity.findViewById(R.id.theme_list);
        assertNotNull(themes.getAdapter());
        assertNotNull(activity.findViewById(R.id.lockscreen_list));
        assertEquals(2, ((GridView) activity.findViewById(R.id.ring_list)).getAdapter().getCount());
        assertNotNull(activity.findViewById(R.id.wallpaper_list));
        assertNull(activity.findViewById(R.id.font_list));
        assertNull(activity.findViewById(R.id.bootshut_list));
        assertEquals(View.GONE, activity.findViewById(R.id.net_error_content).getVisibility());
        controller.pause().stop().destroy();
    }

    private interface Condition {
        boolean holds();
    }

    /** Runs the main looper, where Volley delivers, until the condition holds (10 s at most). */
    private static void idleUntil(Condition condition) {
        for (int i = 0; i < 500 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(true, condition.holds());
    }
}
