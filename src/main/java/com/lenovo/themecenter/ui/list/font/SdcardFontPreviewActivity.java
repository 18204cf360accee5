/*
 * Previews a font file from external storage and lets the user apply or delete it. Intent extras
 * supply the font's name, path, size and resource id, and a Typeface is loaded from the path; 10
 * ms after setup the preview text views switch to that typeface. A custom action bar shows the
 * title, a back icon and a delete icon. The delete icon is visible only when Utils reports the
 * font neither in use nor a preloaded package and the file exists. Clicks go through one onClick:
 * back navigation, a confirm-then-delete dialog, or applying through ThemeChangeService, with a
 * multi-font variant when the device reports multiple font support.
 */
package com.lenovo.themecenter.ui.list.font;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.BaseActivity;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ThemeChangeService;
import com.lenovo.themecenter.jni.ImageUtils;
import com.lenovo.themecenter.util.AdapterUtils;
import com.lenovo.themecenter.util.Utils;
import com.lenovo.themecenter.util.tools.ToastFactory;

import java.io.File;

public class SdcardFontPreviewActivity extends BaseActivity implements View.OnClickListener {

    private static final boolean DBG = true;
    private static final String TAG = "SdcardFontPreviewActivity";

    private static final String THEME_TYPE_LOCAL = "ThemeType_Local";

    private Context mContext = null;
    /**
     * Fetched from the ThemeChangeService singleton when the activity object is constructed;
     * doApply sends the apply request through it, and onDestroy hands this activity back to it.
     */
    private ThemeChangeService mChangeService = ThemeChangeService.getInstance();
    private String mCategory = "Font";
    private String mName;
    private String mPath;
    private String mSize;
    private String mResid;
    /**
     * Stays null when initData could not load the file; the delayed runnable in initView then
     * passes null to every preview view's setTypeface.
     */
    private Typeface mTypeface;
    private LinearLayout mActionbarlView;
    private TextView mTitleView;
    private TextView mThemeName;
    private TextView mThemeDescription;
    private TextView mThemeDescriptionSubCn;
    private TextView mThemeDescriptionEn;
    private TextView mThemeDescriptionEnTwo;
    private LinearLayout mDetailView;
    private LinearLayout mFontLayout;
    private ImageView mBackBtn;
    private ImageView mDeleteBtn;
    private Button mApplyBtn;
    private CheckBox mUseFontCheckBox;
    /**
     * Set only in initView, in the same branch that looks up mUseFontCheckBox, so doApply reads
     * the checkbox only when this flag is true.
     */
    private boolean mIsMultiFontEnable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DBG) {
            Log.d(TAG, "onCreate ~");
        }
        mContext = this;
        // The layout must be set before initView, whose findViewById calls search it; initData
        // runs before initView because initView builds a File from mPath and shows mName as the
        // title.
        setContentView(R.layout.font_sdcard_preview);
        initData(getIntent());
        initView();
    }

    private void blurBackground() {
        boolean isBlured = false;
        Activity callingAct = AppData.getInstance().getBlurActivity();
        if (callingAct != null) {
            Drawable draw = ImageUtils.getBluredBackground();
            if (draw != null) {
                getWindow().setBackgroundDrawable(draw);
                isBlured = true;
            }
        }

        if (!isBlured) {
            View unBlurBackgroundView = findViewById(com.lenovo.themecenter.R.id.main);
            if (unBlurBackgroundView != null) {
                unBlurBackgroundView.setBackgroundResource(R.color.not_blur_bg_color);
            }
            unBlurBackgroundView = getActionBar().getCustomView();
            if (unBlurBackgroundView != null) {
                unBlurBackgroundView.setBackgroundResource(R.color.not_blur_bg_color);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (DBG) Log.d(TAG, "onStart ~");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DBG) Log.d(TAG, "onResume ~");
    }

    /**
     * Any exception thrown while reading the extras or loading the typeface is only logged;
     * mTypeface then stays null and the extras read before the failure are kept.
     */
    private void initData(Intent intent) {
        if (intent != null) {
            try {
                mName = intent.getStringExtra("sdcard_font_name");
                mPath = intent.getStringExtra("sdcard_font_path");
                mSize = intent.getStringExtra("sdcard_font_size");
                mResid = intent.getStringExtra("sdcard_font_resid");
                mTypeface = Typeface.createFromFile(mPath);
            } catch(Exception e) {
                Log.e(TAG, "create typeface from file fail ~" + e);
            }
        }
    }

    /**
     * Builds the action bar, decides whether deletion is offered, finds the preview views and
     * schedules the typeface change, then wires clicks and, with multiple font support, reveals
     * the font option row.
     */
    private void initView() {
        if (DBG) Log.d(TAG, "initView ~");

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(false);
        // setDisplayOptions with a single flag replaces the whole option mask, so only the custom
        // view is shown and the home icon and title stay hidden.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.list_detail_actionbar);

        View actionView = actionBar.getCustomView();
        mActionbarlView = (LinearLayout) actionView.findViewById(R.id.custom_actionbar);
        // ARGB value: alpha 0xEE over pure white, so the bar is almost fully opaque white.
        mActionbarlView.setBackgroundColor(0xEEFFFFFF);
        mDetailView = (LinearLayout) actionView.findViewById(R.id.detail);
        if (mDetailView != null) {
            mDetailView.setVisibility(View.GONE);
        }
        mTitleView = (TextView) actionView.findViewById(R.id.title);
        mBackBtn = (ImageView) actionView.findViewById(R.id.icon_back);
        mDeleteBtn = (ImageView) actionView.findViewById(R.id.icon_delete);

        // All three checks must pass for the delete icon to show; for example, a downloaded font
        // that is not applied and whose file is present shows it, while an applied one hides it.
        boolean using = Utils.isPackageUsing(this, mPath, "font", false);
        boolean preload = Utils.isPreloadZipPackage("font", mResid);
        boolean exit = new File(mPath).exists();

        if (mDeleteBtn != null) {
            mDeleteBtn.setVisibility(!using && !preload && exit ? View.VISIBLE : View.GONE);
        }

        // The apply button and preview texts come from the content layout, not from the action
        // bar's custom view.
        mApplyBtn = (Button) findViewById(R.id.set);

        mThemeName = (TextView)findViewById(R.id.theme_name);
        mThemeDescription = (TextView)findViewById(R.id.theme_description);
        mThemeDescriptionSubCn = (TextView) findViewById(R.id.theme_description_sub_cn);
        mThemeDescriptionEn = (TextView)findViewById(R.id.theme_description_en);
        mThemeDescriptionEnTwo = (TextView)findViewById(R.id.theme_description_en_two);

        mTitleView.setText(mName);

        // The Handler is created on the main thread, so the runnable runs on the main looper 10 ms
        // later, after onCreate has returned, and swaps all five preview views to the loaded
        // typeface together.
        Handler fontHandler = new Handler();
        fontHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mThemeName.setTypeface(mTypeface);
                mThemeDescription.setTypeface(mTypeface);
                mThemeDescriptionSubCn.setTypeface(mTypeface);
                mThemeDescriptionEn.setTypeface(mTypeface);
                mThemeDescriptionEnTwo.setTypeface(mTypeface);
            }
        }, 10);

        // This activity is the one listener for all three controls, and onClick tells them apart
        // by view id.
        mBackBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mApplyBtn.setOnClickListener(this);

        // The checkbox is only looked up when this branch runs; otherwise it stays null and the
        // single-font apply path is used.
        if(AdapterUtils.isMultipleFontSupport(mContext)) {
            mIsMultiFontEnable = true;
            mFontLayout = (LinearLayout) findViewById(R.id.font_linearLayout);
            mFontLayout.setVisibility(View.VISIBLE);
            mUseFontCheckBox = (CheckBox) findViewById(R.id.use_font);
        }
    }

    @Override
    protected void onPause() {
        if (DBG) Log.d(TAG, "onPause ~");
        super.onPause();
    }

    @Override
    public void onStop() {
        if (DBG) Log.d(TAG, "onStop ~");
        super.onStop();
    }

    /**
     * The service is handed this activity before super.onDestroy, and the typeface reference is
     * dropped with it.
     */
    @Override
    public void onDestroy() {
        if (mChangeService != null) {
            mChangeService.onDestroy(this);
        }

        if (DBG) Log.d(TAG, "onDestroy ~");

        mTypeface = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (DBG) Log.d(TAG, "onBackPressed ~");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (DBG) Log.d(TAG, "onConfigurationChanged ~");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (DBG) Log.d(TAG, "onSaveInstanceState ~");
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // The Up/home item goes straight to the superclass back handling; every other item returns
        // false so default menu handling continues.
        if (android.R.id.home == itemId) {
            super.onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The two icons sit in the action bar's custom view and the set button in the content
        // layout; ids from both places are handled here.
        switch (v.getId()) {
            case R.id.icon_back:
                onBackPressed();
                break;
            case R.id.icon_delete:
                doDelete();
                break;
            case R.id.set:
                doApply();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when no service instance was obtained.
     */
    private void doApply() {
        if (DBG) Log.d(TAG, "doApply ~");
        if (mChangeService != null) {
            // In the multi-font path the last argument is 0 when the checkbox is ticked and 1 when
            // it is not; for example, ticked gives startSdcardMultiFontChange(this, mPath, mName,
            // 0).
            if(!mIsMultiFontEnable)
                mChangeService.startSdcardFontChange(SdcardFontPreviewActivity.this, mPath, mName);
            else
                mChangeService.startSdcardMultiFontChange(SdcardFontPreviewActivity.this, mPath, mName, mUseFontCheckBox.isChecked() ? 0:1);
        }
    }

    /**
     * Asks for confirmation first; only the positive button deletes, and the negative button has a
     * null listener, so it just closes the dialog.
     */
    private void doDelete() {
        if (DBG) Log.d(TAG, "doDelete ~");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.delete_download));
        builder.setMessage(getString(R.string.delete_themeinfo_msg));

        builder.setPositiveButton(getString(R.string.lcapackageinstaller_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        boolean result = false;
                        // With no path nothing is deleted, no message is chosen and the activity
                        // stays open.
                        if (mPath != null) {
                            File f = new File(mPath);
                            if ((f != null) && f.exists()) {
                                // result stays false when the file is already gone, so the failure
                                // message is picked.
                                result = f.delete();
                            }
                            ToastFactory.getToast(result ? R.string.delete_success_msg
                                    : R.string.delete_fail_msg);
                            // The activity closes after any deletion attempt, whether it succeeded
                            // or not.
                            finish();
                        }
                    }
                });
        builder.setNegativeButton(getString(R.string.lcapackageinstaller_cancel),
                null);
        builder.create();
        builder.show();
    }
}
