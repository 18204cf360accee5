/*
 * The two makeNewIntent overloads start this screen with its data packed into extras. One carries
 * a name list with dot names, the other a package name with its ThemeResInfo, and both carry the
 * start index and font flag. initData reads the extras back to build a LocalPageAdapter. initView
 * then binds that adapter to the RootView pager and sizes the PreviewTabSlider to it, so initData
 * must run first. Each selected page moves the slider, and onDestroy detaches the adapter and
 * frees its resources.
 */
package com.lenovo.themecenter.ui.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.model.ThemeResInfo;

import java.util.ArrayList;

/**
 * Full-screen pager over a local theme's preview images, the local twin of
 * ThemePreviewFullScreenOnlineActivity. It shows either one package's previews or, for a suite or
 * custom theme, the previews of a list of application names.
 */
public class ThemePreviewFullScreenActivity extends Activity implements
        RootView.OnPageChangeListener {

    /**
     * Extra keys. The presence of the name list decides which adapter is built, and it wins over
     * the package name when both are set.
     */
    private static final String NAME_LIST = "name_list";

    private static final String DOT_NAMES = "dot_names";

    private static final String PKG_NAME = "pkg_name";

    private static final String THEME_RES_INFO = "theme_res_info";

    private static final String CUR_INDEX = "cur_index";

    private static final String SHOW_FONT = "show_font";

    private LocalPageAdapter mLocalPageAdapter = null;

    private RootView mViewPager = null;

    private PreviewTabSlider mPreviewFullScreenTabSlider;

    private int mCurIndex;

    /**
     * Opens the pager over a list of application names, with dotNames passed unchanged to the
     * adapter.
     */
    public static void makeNewIntent(Context context, ArrayList<String> nameList, int curIndex,
            boolean showfont, String[] dotNames) {
        Intent intent = new Intent(context, ThemePreviewFullScreenActivity.class);
        intent.putExtra(NAME_LIST, nameList);
        intent.putExtra(DOT_NAMES, dotNames);
        intent.putExtra(CUR_INDEX, curIndex);
        intent.putExtra(SHOW_FONT, showfont);
        start(context, intent);
    }

    public static void makeNewIntent(Context context, String pkgName, ThemeResInfo themeResInfo,
            int curIndex, boolean showfont) {
        Intent intent = new Intent(context, ThemePreviewFullScreenActivity.class);
        intent.putExtra(PKG_NAME, pkgName);
        intent.putExtra(THEME_RES_INFO, themeResInfo);
        intent.putExtra(CUR_INDEX, curIndex);
        intent.putExtra(SHOW_FONT, showfont);
        start(context, intent);
    }

    /**
     * The cast needs context to be an Activity: any other Context throws ClassCastException after
     * startActivity has already run.
     */
    private static void start(Context context, Intent intent) {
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
        // Set in onPause so that leaving this screen by any route plays activity_exit for the
        // outgoing window and no animation for the incoming one.
        overridePendingTransition(0, R.anim.activity_exit);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The adapter is detached before freeRes, so the pager no longer asks it for pages whose
        // resources are being released.
        if (mViewPager != null) {
            mViewPager.setAdapter(null);
        }
        if (mLocalPageAdapter != null) {
            mLocalPageAdapter.freeRes();
        }
        super.onDestroy();
    }

    private void initData() {
        Intent intent = getIntent();
        mCurIndex = intent.getIntExtra(CUR_INDEX, 0);
        boolean showfont = intent.getBooleanExtra(SHOW_FONT, false);
        // Null when the package overload started the screen, which sends initData to the else
        // branch.
        ArrayList<String> nameList = intent.getStringArrayListExtra(NAME_LIST);
        // The large adapters keep the preview strip's cache: it is not cleared here.
        if (nameList != null) {
            mLocalPageAdapter = new LocalPageAdapter(this, nameList, true, showfont,
                    intent.getStringArrayExtra(DOT_NAMES), false);
        } else {
            mLocalPageAdapter = new LocalPageAdapter(this, intent.getStringExtra(PKG_NAME),
                    (ThemeResInfo) intent.getSerializableExtra(THEME_RES_INFO), true, showfont,
                    false);
        }
    }

    private void initView() {
        mViewPager = (RootView) findViewById(R.id.preview_image_full_screen);
        mPreviewFullScreenTabSlider = (PreviewTabSlider) findViewById(R.id.preview_image_full_screen_tab_slider);
        mViewPager.setAdapter(mLocalPageAdapter);
        // Applied after setAdapter, because a pager with no adapter has no item to select.
        mViewPager.setCurrentItem(mCurIndex);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mViewPager.setClipChildren(false);
        mLocalPageAdapter.notifyDataSetChanged();
        // The slider's total equals the adapter's page count, so its indexes line up with pager
        // positions.
        mPreviewFullScreenTabSlider.setTotalIndexs(mLocalPageAdapter.getCount());
        mViewPager.setOnPageChangeListener(this);
        // Set by hand because setCurrentItem ran before the listener was registered, so
        // onPageSelected never reported the starting page.
        mPreviewFullScreenTabSlider.setCurrentIndex(mCurIndex);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mPreviewFullScreenTabSlider.setCurrentIndex(position);
    }
}
