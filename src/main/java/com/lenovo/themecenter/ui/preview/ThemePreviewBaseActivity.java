/*
 * Hosts the preview of one theme. onCreate reads the ThemeInfo from the intent and builds the
 * custom action bar. Then, on a first start only, it picks the local or online fragment by theme
 * type and adds it to the container. The action bar views exist before any fragment does, so the
 * fragment can reach them through the two getters. A holiday-theme intent arriving while the
 * screen is open restarts the screen with that intent.
 */
package com.lenovo.themecenter.ui.preview;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.themecenter.BaseActivity;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.model.ThemeInfo;

/**
 * Preview screen for one theme. The launching intent's extras (the ThemeInfo under
 * "com.themecenter.objecttran.ser", and optionally "customThemeId", "lockscreen" and
 * "preview_cancel_collection_position_callback") are handed as they are to the hosted fragment:
 * ThemePreviewLocalFragment for local (type 0) and custom (type 2) themes, ThemePreviewOnlineFragment
 * for any other type. The action bar holds the back button, the title and the favorite views that
 * the online fragment fills.
 */
public class ThemePreviewBaseActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ThemePreviewBaseActivity";

    private static final String HOLIDAY_ACTION = "com.lenovo.themecenter.holiday_theme";

    private ThemeInfo mThemeInfo = null;
    private ImageView mBackBtn;
    private TextView mTitleView;
    private ImageView mFavoriteBtn;
    private TextView mFavoriteNumberView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_preview_base_activity);
        // The intent must carry a ThemeInfo: both fragments read it without a null check.
        Bundle bundle = getIntent().getExtras();
        mThemeInfo = (ThemeInfo) bundle.getSerializable("com.themecenter.objecttran.ser");
        // This must run after mThemeInfo is read, since the title is taken from it.
        initActionbar();
        // On re-creation the fragment manager restores the earlier fragment itself.
        if (savedInstanceState == null) {
            Fragment fragment;
            int themeType = mThemeInfo.getThemeType();
            if (themeType == 0 || themeType == 2) {
                fragment = ThemePreviewLocalFragment.newInstance(bundle);
            } else {
                fragment = ThemePreviewOnlineFragment.newInstance(bundle);
            }
            Log.d(TAG, "theme type = " + themeType + ", id = " + mThemeInfo.getResourceId());
            // commit is carried out after onCreate returns, so the fragment attaches once the
            // action bar views already exist.
            getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any other intent delivered to the running screen is ignored, so its extras never replace
        // the theme shown.
        if (intent != null && HOLIDAY_ACTION.equals(intent.getAction())) {
            // A notification for another theme restarts the screen, so onCreate reads the new
            // extras instead of the old intent's.
            finish();
            startActivity(intent);
        }
    }

    private void initActionbar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // setDisplayOptions replaces every display flag, leaving only the custom view, with no
        // home icon or title.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_preview_layout);
        // The custom view was inflated from the layout just set, so these ids are looked up in the
        // action bar, not in the activity content.
        View actionView = actionBar.getCustomView();
        mBackBtn = (ImageView) actionView.findViewById(R.id.icon_back);
        mTitleView = (TextView) actionView.findViewById(R.id.title);
        mFavoriteBtn = (ImageView) actionView.findViewById(R.id.icon_favorite);
        mFavoriteNumberView = (TextView) actionView.findViewById(R.id.favorite_number);
        mTitleView.setText(mThemeInfo.getResourceName());
        // Only the back button is wired here, so onClick has no case for the favorite id.
        mBackBtn.setOnClickListener(this);
    }

    /**
     * Hidden until the online fragment has the theme's favorite state; the fragment sets its
     * click listener.
     */
    public ImageView getFavoriteImageView() {
        return mFavoriteBtn;
    }

    /**
     * The count beside the favorite icon, for the online fragment to fill.
     */
    public TextView getFavoriteNumberView() {
        return mFavoriteNumberView;
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this activity as its listener, so other ids fall through
        // unused.
        switch (v.getId()) {
            case R.id.icon_back:
                finish();
                break;
            default:
                break;
        }
    }
}
