/*
 * onCreate reads the ThemeInfo first, because the action bar title, the progress controller and
 * the snapshot load all read mThemeInfo. The controller's progress observer is registered only
 * between onResume and onPause, and refreshStates(false) is called right after each registration.
 * The snapshot is loaded once, through Volley's image loader, and failure leaves the preview empty
 * with a short toast.
 */
package com.lenovo.themecenter.bootshut;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lenovo.themecenter.BaseActivity;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.downloads.ui.DownloadProgressController;
import com.lenovo.themecenter.model.ThemeInfo;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.util.OnlineUtils;

import java.util.ArrayList;

/**
 * Preview of one online boot/shutdown or system animation resource: its first snapshot, with the
 * download, purchase and apply controls of DownloadProgressController. The intent carries the
 * resource as a ThemeInfo under "com.themecenter.objecttran.ser".
 */
public class BootOnlinePreviewActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "BootOnlinePreviewActivity";

    private ThemeInfo mThemeInfo = null;
    private ImageView mPreview;
    private TextView mPreviewLoadingTips;
    private DownloadProgressController mProgressController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Precondition: the intent must carry this extra, since every later step reads mThemeInfo
        // without a null check.
        mThemeInfo = (ThemeInfo) intent.getSerializableExtra("com.themecenter.objecttran.ser");
        Log.d(TAG, "id = " + mThemeInfo.getResourceId() + ", category = "
                + mThemeInfo.getResourceCategory());
        setContentView(R.layout.boot_online_preview_activity);
        mPreview = (ImageView) findViewById(R.id.boot_preview);
        mPreviewLoadingTips = (TextView) findViewById(R.id.boot_preview_loading_tips);
        initActionbar();
        mProgressController = (DownloadProgressController) findViewById(R.id.progresscontroller);
        mProgressController.initData(mThemeInfo);
        mProgressController.updateSetButtonStatus(false);
        refreshOnlinePreviewImage();
    }

    private void initActionbar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // setDisplayOptions replaces all display flags with show-custom alone, so home and title
        // stay hidden whatever the calls above set.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.list_detail_actionbar);
        View actionView = actionBar.getCustomView();
        ImageView backBtn = (ImageView) actionView.findViewById(R.id.icon_back);
        TextView titleView = (TextView) actionView.findViewById(R.id.title);
        // Only the title is shown: downloaded packages are deleted from the local list.
        actionView.findViewById(R.id.detail).setVisibility(View.GONE);
        actionView.findViewById(R.id.icon_delete).setVisibility(View.GONE);
        titleView.setText(mThemeInfo.getResourceName());
        // The back icon is the only control handled by onClick.
        backBtn.setOnClickListener(this);
    }

    private void refreshOnlinePreviewImage() {
        ArrayList<String> urls = mThemeInfo.getResourceSnapPaths();
        // With no snapshots, the tips are hidden and no request is made, so the preview stays
        // empty.
        if (urls == null || urls.size() == 0) {
            mPreviewLoadingTips.setVisibility(View.INVISIBLE);
            return;
        }
        // Only the first snapshot is loaded; any others are not shown here.
        final String url = OnlineUtils.getImageUrlWithNoCompress(urls.get(0));
        // Volley first answers with a null bitmap when the image is not cached, so the tips are
        // hidden only once a bitmap arrives.
        RequestManager.loadImage(url,
                new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "load image error = " + url);
                        // On failure, the tips are hidden as well, so the loading text doesn't
                        // stay on screen.
                        mPreviewLoadingTips.setVisibility(View.INVISIBLE);
                        Toast.makeText(BootOnlinePreviewActivity.this,
                                getString(R.string.image_failed), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmed) {
                        if (response.getBitmap() != null) {
                            mPreview.setImageBitmap(response.getBitmap());
                            mPreviewLoadingTips.setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and removed on every pause, so the observer is active only
        // while the screen is in the foreground.
        mProgressController.registerProgressObserver();
        mProgressController.refreshStates(false);
    }

    @Override
    protected void onPause() {
        // The observer is removed before super.onPause runs.
        mProgressController.unRegisterProgressObserver();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_back:
                finish();
                break;
            default:
                break;
        }
    }
}
