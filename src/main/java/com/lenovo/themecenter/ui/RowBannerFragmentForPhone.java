/*
 * Shows installed theme suites in a ViewPager built in code, with one CENTER_CROP thumbnail per
 * page. The list comes from setThemeSuiteInfo, which should run before the view is created,
 * because the adapter reads the list whenever the pager asks for the count or a page.
 */
package com.lenovo.themecenter.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lenovo.themecenter.model.ThemeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner of the row home: one page per installed theme suite, showing its thumbnail.
 */
public class RowBannerFragmentForPhone extends Fragment {

    /**
     * Starts empty, so a pager created before setThemeSuiteInfo shows zero pages instead of
     * failing.
     */
    private List<ThemeInfo> mThemeSuites = new ArrayList<ThemeInfo>();

    public void setThemeSuiteInfo(List<ThemeInfo> themeSuites, Activity activity) {
        // Keeps the caller's list itself; the adapter is not notified when that list changes
        // later.
        mThemeSuites = themeSuites;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewPager pager = new ViewPager(getActivity());
        pager.setAdapter(new SuitePagerAdapter());
        return pager;
    }

    private class SuitePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mThemeSuites.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView, so the view and the key are the same
            // object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(getActivity());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The thumbnail is fetched each time a page is built, including when a page scrolls
            // back into range.
            image.setImageBitmap(mThemeSuites.get(position).getThumbnailBitmap(getActivity()));
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
