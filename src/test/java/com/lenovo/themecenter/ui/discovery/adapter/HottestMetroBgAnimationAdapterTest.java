package com.lenovo.themecenter.ui.discovery.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.lenovo.themecenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HottestMetroBgAnimationAdapterTest {

    /** A two-wallpaper row slides in its two outlines, not the row itself. */
    @Test
    public void twoWallpaperRowSlidesItsOutlinesIn() {
        final Context context = RuntimeEnvironment.getApplication();
        BaseAdapter rows = new BaseAdapter() {
            public int getCount() { return 1; }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = LayoutInflater.from(context).inflate(
                        R.layout.discovery_hottest_backgroud_listview_item_two, null);
                row.setTag(2);
                return row;
            }
        };
        View row = new HottestMetroBgAnimationAdapter(rows).getView(0, null, new FrameLayout(context));

        assertEquals(300f, row.findViewById(R.id.hotest_background_image_outline).getTranslationX(), 0f);
        assertEquals(300f, row.findViewById(R.id.hotest_background_image_outline2).getTranslationX(), 0f);
        assertEquals(0f, row.getTranslationX(), 0f);
    }
}
