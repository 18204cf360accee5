/*
 * Shows a swipeable full-screen pager of online preview images for one package. makeNewIntent
 * packs the URL list, start index and package name into the launch intent. onCreate reads them
 * back in initData and then builds the pager in initView, so initData must run first. The pager
 * uses an OnlinePageAdapter over those URLs, and the activity listens for page changes to move the
 * tab slider to the selected page.
 */
package com.lenovo.themecenter.ui.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lenovo.themecenter.R;

import java.util.ArrayList;

public class ThemePreviewFullScreenOnlineActivity extends Activity implements
        RootView.OnPageChangeListener {

    /**
     * These extra keys are shared by makeNewIntent and initData, so renaming one side alone leaves
     * the read side with defaults.
     */
    private static final String URL_LIST = "theme_info";

    private static final String CUR_INDEX = "cur_index";

    private static final String PKG_NAME = "pkg_name";

    private String mPkgName = null;

    private ArrayList<String> mUrls = null;

    private int mCurIndex;

    private OnlinePageAdapter mOnlinePageAdapter = null;

    private RootView mViewPager = null;

    private PreviewTabSlider mPreviewOnlineFullScreenTabSlider;

    /**
     * The context must be an Activity because it is cast to one to set the enter animation; any
     * other Context throws ClassCastException after startActivity has already been called.
     */
    public static void makeNewIntent(Context context,
            ArrayList<String> thumbUrls, String pkgName, int curIndex) {

        Intent intent = new Intent(context,
                ThemePreviewFullScreenOnlineActivity.class);
        intent.putExtra(URL_LIST, thumbUrls);
        intent.putExtra(CUR_INDEX, curIndex);
        intent.putExtra(PKG_NAME, pkgName);

        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.preview_enter, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_preview_fullscreen_activity);
        initData();
        initView();
    }

    @Override
    protected void onPause() {
        // The exit animation is set here, so it also applies when the activity finishes.
        overridePendingTransition(0, R.anim.activity_exit);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mViewPager != null) {
            mViewPager.setAdapter(null);
        }
        super.onDestroy();
    }

    private void initData() {
        Intent intent = getIntent();

        if (intent != null) {
            mPkgName = intent.getStringExtra(PKG_NAME);
            // A missing index extra falls back to page 0, and a missing URL list leaves mUrls null
            // as it is handed to the adapter.
            mCurIndex = intent.getIntExtra(CUR_INDEX, 0);
            mUrls = intent.getStringArrayListExtra(URL_LIST);

        }
    }

    private void initView() {
        mViewPager = (RootView) findViewById(R.id.preview_image_full_screen);
        mPreviewOnlineFullScreenTabSlider = (PreviewTabSlider) findViewById(R.id.preview_image_full_screen_tab_slider);
        if (mOnlinePageAdapter == null) {
            mOnlinePageAdapter = new OnlinePageAdapter(this, mUrls, mPkgName, true);
        }

        mViewPager.setAdapter(mOnlinePageAdapter);
        // The start page is selected only after the adapter is attached, since the pager needs its
        // pages to jump to an index.
        mViewPager.setCurrentItem(mCurIndex);
        // Disable the over-scroll effect
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mViewPager.setClipChildren(false);

        mOnlinePageAdapter.notifyDataSetChanged();

        mPreviewOnlineFullScreenTabSlider.setTotalIndexs(mOnlinePageAdapter
                .getCount());
        mViewPager.setOnPageChangeListener(this);

        updatePreviewTabSlider(mCurIndex);
    }

    public void onFinish() {
        finish();
    }

    private void updatePreviewTabSlider(int index) {
        if (mPreviewOnlineFullScreenTabSlider != null) {
            mPreviewOnlineFullScreenTabSlider.setCurrentIndex(index);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the slider indicator in step with each page the user swipes to.
        updatePreviewTabSlider(position);
        setCurItem(position);
    }

    private void setCurItem(int item) {
    }

}
