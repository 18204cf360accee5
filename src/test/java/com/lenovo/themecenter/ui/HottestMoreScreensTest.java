/*
 * Starts each of four list screens with the same two-item resource list in its intent, checks that
 * the package manager resolves the screen, and checks that the screen's grid adapter then holds
 * both items. The screens, the extra keys and the grid ids are parallel arrays walked by one
 * index, so entry i of each must belong to the same screen.
 */
package com.lenovo.themecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import com.google.gson.Gson;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.model.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The four Hottest*MoreActivity screens are declared and show the list they are handed.
 */
@RunWith(RobolectricTestRunner.class)
public class HottestMoreScreensTest {

    @Test
    public void eachScreenIsDeclaredAndShowsItsList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Gson fills the request type from lenient JSON with unquoted keys and single-quoted
        // strings; these two entries are what every grid must count.
        Resource.ResourceLisRequest list = new Gson().fromJson(
                "{resList:[{resId:1,name:'One'},{resId:2,name:'Two'}]}", Resource.ResourceLisRequest.class);
        Class<?>[] screens = {HottestThemeMoreActivity.class, HottestDynamicScreenLockMoreActivity.class,
                HottestFontMoreActivity.class, HottestAnimationMoreActivity.class};
        String[] extras = {"ThemeResList", "DynamicScreenLockResList", "FontResList", "AnimationResList"};
        int[] grids = {R.id.discovery_hottesttheme_more, R.id.discovery_hottestdynamicscreenlock_more,
                R.id.discovery_hottestfont_more, R.id.discovery_hottestanimation_more};
        for (int i = 0; i < screens.length; i++) {
            Intent intent = new Intent(app, screens[i]).putExtra(extras[i], list);
            // resolveActivity returns null for a screen the manifest does not declare, and the
            // class name then becomes the failure message.
            assertNotNull(screens[i].getName(), app.getPackageManager().resolveActivity(intent, 0));
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent)
                    .setup().get();
            assertEquals(2, ((GridView) screen.findViewById(grids[i])).getAdapter().getCount());
        }
    }
}
