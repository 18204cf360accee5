package com.lenovo.themecenter.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lenovo.themecenter.model.ThemeInfo;
import com.lenovo.themecenter.ui.preview.ThemePreviewBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner of the row home: one page per installed theme suite, showing its thumbnail. A tap opens
 * the suite's preview.
 */
public class RowBannerFragmentForPhone extends Fragment {

    private List<ThemeInfo> mThemeSuites = new ArrayList<ThemeInfo>();
    private Activity mActivity;

    public void setThemeSuiteInfo(List<ThemeInfo> themeSuites, Activity activity) {
        mThemeSuites = themeSuites;
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (mActivity == null) {
            mActivity = getActivity();
        }
        ViewPager pager = new ViewPager(mActivity);
        pager.setAdapter(new SuitePagerAdapter());
        return pager;
    }

    private class SuitePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mThemeSuites == null ? 0 : mThemeSuites.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ThemeInfo info = mThemeSuites.get(position);
            ImageView image = new ImageView(mActivity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageBitmap(info.getThumbnailBitmap(mActivity));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, ThemePreviewBaseActivity.class);
                    intent.putExtra("com.themecenter.objecttran.ser", info);
                    mActivity.startActivity(intent);
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
