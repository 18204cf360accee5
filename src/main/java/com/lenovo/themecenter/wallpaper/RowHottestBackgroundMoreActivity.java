/*
 * Shows one wallpaper category as two swipeable tabs, newest and hottest, each backed by its own
 * fragment. onCreate reads the category name and two wallpaper type codes from the launching
 * Intent. initActionBar then puts the name in the title, and initView builds the tab titles, the
 * pager and the tab strip. The inner adapter reads the activity's fields only when the pager asks
 * for a page, so those fields must be set before initView attaches it.
 */
package com.lenovo.themecenter.wallpaper;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.lenovo.themecenter.BaseActivity;
import com.lenovo.themecenter.R;

import java.util.ArrayList;

import lenovo.app.ActionBar;
import lenovo.support.design.widget.TabLayout;
import lenovo.support.v7.app.FragmentPagerAdapter;
import lenovo.support.v7.view.ViewPager;

public class RowHottestBackgroundMoreActivity extends BaseActivity {
    public static final String TAG = "RowHottestBackgroundMoreActivity";
    private int mWallpaperType; // 当前壁纸的类型
    public String mCategoryName;

    /**
     * Static, so it is shared by every instance of this activity; each onCreate overwrites it with
     * the value from its own Intent.
     */
    public static int mOriginWallpaperType;

    private ViewPager mOnlineViewPager;
    private TabLayout mTabLayout;
    private ArrayList<String> mTabTitles = new ArrayList<String>();
    private OnlinePagerAdapter mPagerAdapter;
    /**
     * Page indexes used by the adapter; they match the order in which initView adds the tab
     * titles.
     */
    private static final int FRAGMENT_NEW = 0;
    private static final int FRAGMENT_HOT = 1;
    private ActionBar mActionBar;
    RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.row_hottest_background_more_activity);
        Intent intent = getIntent();
        // A missing extra defaults to 202, the same value WallpaperCategoryUtils uses for its
        // all-categories entry.
        mOriginWallpaperType = intent.getIntExtra("OriginWallpaperType", 202);
        mCategoryName = intent.getStringExtra("wallpaper_categoty_name");
        // An absent or empty name falls back to the all-categories label, so the action bar title
        // is never blank.
        if(TextUtils.isEmpty(mCategoryName)){
            mCategoryName = getString(R.string.wallpaper_select_all);
        }
        mWallpaperType = intent.getIntExtra("WallpaperType", 202);
        // The action bar comes first because it needs mCategoryName set above; initView then
        // builds pages that also read mWallpaperType.
        initActionBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up arrow closes this screen; the super call still runs afterwards and its return
            // value is what gets reported.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void initView() {
        // Two titles make getCount report two pages: position 0 is newest and 1 is hottest,
        // matching FRAGMENT_NEW and FRAGMENT_HOT.
        mTabTitles.add(getString(R.string.popsort_newest));// 最新
        mTabTitles.add(getString(R.string.popsort_hottest));// 最热

        mPagerAdapter = new OnlinePagerAdapter(getFragmentManager());

        mOnlineViewPager = (ViewPager) findViewById(R.id.online_viewpager);

        // Keeps one page on each side alive, which with only two pages holds both fragments at
        // once.
        mOnlineViewPager.setOffscreenPageLimit(1);
        mOnlineViewPager.setAdapter(mPagerAdapter);
        mOnlineViewPager.setCurrentItem(0);

        mTabLayout = (TabLayout) findViewById(R.id.online_pagertap);
        // fixed tab mode
        mTabLayout.setTabMode(1);
        mTabLayout.setupWithViewPager(mOnlineViewPager);
        mTabLayout.setTabsFromPagerAdapter(mPagerAdapter);
    }

    public void initActionBar() {
        // 初始化起ActionBar
        mActionBar = getActionBar();
        mActionBar.setTitle(mCategoryName);
        // 设置导航条可用并显示返回菜单
        mActionBar.setDisplayHomeAsUpEnabled(true);
        Log.i("OnlineWallpaperNewFragment", "mOriginWallpaperType is : " + mOriginWallpaperType);
    }

    public class OnlinePagerAdapter extends FragmentPagerAdapter {
        public OnlinePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case FRAGMENT_NEW:
                    fragment = OnlineWallpaperNewFragment.getInstance(mWallpaperType, mOriginWallpaperType,mCategoryName);

                    break;
                case FRAGMENT_HOT:
                    fragment = OnlineWallpaperHotFragment.getInstance(mWallpaperType, mOriginWallpaperType,mCategoryName);

                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mTabTitles != null ? mTabTitles.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (mTabTitles != null ? mTabTitles.get(position) : "");
        }
    }
}
