/*
 * Opens TopicDetailActivity for topic 21 with the intent topic21 builds and waits on the main
 * looper for the topic's reply. It checks that the header takes the banner name and that one grid
 * exists for each resource type the topic holds. The second test only calls create() and recreates
 * the activity at once, then checks that the new instance still ends with filled grids. Each test
 * ends its controller through pause, stop and destroy.
 */
package com.lenovo.themecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lenovo.themecenter.MainLooper;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.StoreStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A topic from the store stand-in: one request fills a grid per resource type the topic holds,
 * and types it lacks get no section; a topic turned (recreated) while it loads is loaded again.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailTest {

    @Rule
    public final StoreStandIn store = new StoreStandIn();

    @Test
    public void showsTheTopicsItemsByType() throws Exception {
        store.registerSession();

        Intent intent = topic21();
        ActivityController<TopicDetailActivity> controller =
                Robolectric.buildActivity(TopicDetailActivity.class, intent).setup();
        final TopicDetailActivity activity = controller.get();
        // The wait ends as soon as the loading view is GONE, whether the load succeeded or failed,
        // which is why the error view is checked further down.
        assertEquals(true, MainLooper.idleUntil(
                () -> activity.findViewById(R.id.net_loading_content).getVisibility() == View.GONE));

        assertEquals("Calm topic",
                ((TextView) activity.findViewById(R.id.topic_detail_header_title)).getText().toString());
        // Topic 21 holds theme 101, lock screen 201, rings 1 and 2, wallpapers 1 and 4.
        GridView themes = (GridView) activity.findViewById(R.id.theme_list);
        assertNotNull(themes.getAdapter());
        assertNotNull(activity.findViewById(R.id.lockscreen_list));
        // Only the ring grid's count is checked exactly; the theme, lock screen and wallpaper
        // sections are checked only for being present.
        assertEquals(2, ((GridView) activity.findViewById(R.id.ring_list)).getAdapter().getCount());
        assertNotNull(activity.findViewById(R.id.wallpaper_list));
        // The result is null here, not a hidden view, because a type the topic lacks leaves no
        // view at all under this id.
        assertNull(activity.findViewById(R.id.font_list));
        assertNull(activity.findViewById(R.id.bootshut_list));
        assertEquals(View.GONE, activity.findViewById(R.id.net_error_content).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void topicRecreatedBeforeItsReplyIsLoadedAgain() throws Exception {
        store.registerSession();

        Intent intent = topic21();
        // create() runs no looper, so the first request's reply cannot come before the recreation
        // saves the state.
        ActivityController<TopicDetailActivity> controller =
                Robolectric.buildActivity(TopicDetailActivity.class, intent).create();
        controller.recreate();
        final TopicDetailActivity activity = controller.get();
        // ring_list stays null until the sections are added, so its appearance shows that the
        // recreated instance handled the reply.
        assertTrue("topic never shown", MainLooper.idleUntil(
                () -> activity.findViewById(R.id.ring_list) != null));

        assertNotNull(((GridView) activity.findViewById(R.id.theme_list)).getAdapter());
        assertEquals(2, ((GridView) activity.findViewById(R.id.ring_list)).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.net_loading_content).getVisibility());
        controller.pause().stop().destroy();
    }

    /** The intent with which a banner from outside opens topic 21. */
    private static Intent topic21() {
        // The extras give the banner's id, name, description and image path, with turn_in set to
        // TURN_IN_FROM_OUTSIDE; the header title is checked against bannerName.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class);
        intent.putExtra("bannerId", 21);
        intent.putExtra("bannerName", "Calm topic");
        intent.putExtra("bannerDescription", "Blue themes, tones and wallpapers");
        intent.putExtra("bannerLocation", "img/banner.png");
        intent.putExtra("turn_in", TopicDetailActivity.TURN_IN_FROM_OUTSIDE);
        return intent;
    }
}
