/*
 * Shows a preview for one ring item picked from a serialized list in the launching intent, and
 * treats it as local only when a file of exactly the item's size is already on disk. onCreate
 * reads the intent, binds the action bar and the download controller, then loads a cover image
 * either from the audio file or over the network; a successful load also toggles playback on.
 * Playback runs in MyMediaPlayerService, driven by command intents, and mHandler, handed to that
 * service, updates the play icon on MSG_PREPARED and MSG_PLAYEND. mBPlayPicture is the shared flag
 * for whether playback was last requested. onPause stops playback and cancels an unfinished image
 * load, which onResume then retries.
 */
package com.lenovo.themecenter.ui.list.ring;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lenovo.themecenter.BaseActivity;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.downloads.ui.RingDownloadController;
import com.lenovo.themecenter.jni.ImageUtils;
import com.lenovo.themecenter.ui.model.RingList;
import com.lenovo.themecenter.ui.volley.RequestManager;

import java.io.File;
import java.util.ArrayList;

public class RingPreviewActivity extends BaseActivity implements MusicControler, View.OnClickListener {

    private static final String TAG = "RingPreviewActivity";
    /**
     * Full list from the intent; only the entry at the passed position is used.
     */
    private ArrayList<RingList.RingItem> mThemeInfos;

    private RingList.RingItem mRingItem;
    private ImageView mRingPreview;
    private ImageView mRingPlay;
    private TextView mPreviewLoadingTips;
    private ProgressBar mProgressBar;
    private ProgressBar mProgressBarNo;
    private RelativeLayout mPlayLayout;
    private RingDownloadController mProgressController;
    private String mMusicName;
    private long mMusicSize;
    private String mMusicArtist;
    private String mMusicLocalPath;
    private String mMusicLocation;
    private String mMusicCoverImage;
    private String mMusicOnlinePath;

    private TextView mSizeView;
    private ImageView mBackBtn;
    private ImageView mDeleteBtn;
    private TextView mTitleView;
    private String mCategory = "ring";
    private static final String THEME_TYPE_LOCAL = "ThemeType_Local";
    private static final String THEME_TYPE_ONLINE = "ThemeType_Online";
    /**
     * True only when the file at mMusicLocalPath exists with a length equal to mMusicSize; chooses
     * local or online behaviour throughout.
     */
    private boolean isLocalMusic = false;
    /**
     * True after a play command was sent and false after a stop or playback end; changePlaying
     * toggles on it.
     */
    private boolean mBPlayPicture = false;
    public static final int MSG_PREPARED = 0;
    public static final int MSG_PLAYEND = 1;
    private String mVersionCode;
    private AudioManager mAudioManager;
    /**
     * Set in onPause when an online cover load was cancelled before its bitmap arrived, so
     * onResume can start it again.
     */
    private boolean mPreviewCancelled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Thread CPU time, not wall time, so the logged duration leaves out time the thread spent
        // waiting.
        long cur = SystemClock.currentThreadTimeMillis();
        setContentView(R.layout.ring_preview_activity);
        mRingPreview = (ImageView) findViewById(R.id.ring_preview);
        mPreviewLoadingTips = (TextView) findViewById(R.id.ring_preview_loading_tips);
        mPlayLayout = (RelativeLayout) findViewById(R.id.ring_play_and_progressBar);
        mRingPlay = (ImageView) findViewById(R.id.ring_play);
        mProgressBar = (ProgressBar) findViewById(R.id.ring_progressBar);
        mProgressBarNo = (ProgressBar) findViewById(R.id.ring_progressBar_no);
        // initData must run first: initView reads mRingItem and isLocalMusic, which initData sets.
        initData();
        initView();
        // Only valid after initView, which assigns mProgressController.
        mProgressController.setMusicControler(this);
        // The handler is set on the service class statically, so it reaches whichever service
        // instance handles the play commands.
        MyMediaPlayerService.setHandler(mHandler);
        long curTime = SystemClock.currentThreadTimeMillis() - cur;
        Log.d(TAG, "onCreate curTime == " + curTime);
    }

    /**
     * Uses the blurred drawable from ImageUtils as the window background when one exists;
     * otherwise both the main view and the action bar's custom view get a solid colour.
     */
    private void blurBackground() {
        Drawable draw = ImageUtils.getBluredBackground();
        if (draw != null) {
            getWindow().setBackgroundDrawable(draw);
        } else {
            View main = findViewById(R.id.main);
            if (main != null) {
                main.setBackgroundResource(R.color.not_blur_bg_color);
            }
            View custom = getActionBar().getCustomView();
            if (custom != null) {
                custom.setBackgroundResource(R.color.not_blur_bg_color);
            }
        }
    }

    /**
     * Copies the chosen item's fields into this activity's fields; mMusicOnlinePath, the playback
     * URL, comes from location, while the cover image URL is built later from coverImage.
     */
    private void initData() {
        Intent intent = this.getIntent();
        if (intent != null) {
            mThemeInfos = (ArrayList<RingList.RingItem>) intent
                    .getSerializableExtra("com.themecenter.objecttran.ser");
            int mpos = intent.getIntExtra("position", -1);
            mRingItem = mThemeInfos.get(mpos);
            mMusicName = mThemeInfos.get(mpos).name;
            mMusicLocalPath = MediaUtil.getLocalPath(mMusicName);

            mMusicSize = mThemeInfos.get(mpos).size;
            mMusicArtist = mThemeInfos.get(mpos).artist;
            mMusicLocation = mThemeInfos.get(mpos).location;
            mMusicCoverImage = mThemeInfos.get(mpos).coverImage;
            mMusicOnlinePath = MediaUtil.getImageUrlWithNoCompress(mMusicLocation);
            // Needs mMusicLocalPath and mMusicSize already set, since it compares the file's
            // length against the size.
            changeLocalPath();
            Log.i(TAG, " mpos = " + mpos + " / mMusicName = "
                    + mMusicName + "\n / mMusicSize = " + mMusicSize
                    + " / mMusicArtist = " + mMusicArtist + "\n / mMusicLocalPath = " + mMusicLocalPath
                    + " / isLocalMusic = " + isLocalMusic);
        }
    }

    /**
     * A partially downloaded file counts as online: with a size of 512000 and a file of 300000
     * bytes on disk, isLocalMusic stays false.
     */
    private void changeLocalPath() {
        File filedir = new File(mMusicLocalPath);
        if (filedir != null && !filedir.exists()) { //online
            isLocalMusic = false;
        } else {
            if (filedir.length() == mMusicSize) { //local
                isLocalMusic = true;
            } else {
                isLocalMusic = false;
            }
        }
    }

    private void initView() {
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // Replaces all display flags, so only the custom view stays shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        actionBar.setCustomView(R.layout.actionbar_custom_layout);

        final View actionView = actionBar.getCustomView();
        mSizeView = (TextView) actionView.findViewById(R.id.textView1);
        mBackBtn = (ImageView) actionView.findViewById(R.id.icon_back);
        mDeleteBtn = (ImageView) actionView.findViewById(R.id.icon_delete);
        mTitleView = (TextView) actionView.findViewById(R.id.title);
        mBackBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mPlayLayout.setOnClickListener(this);
        // The controller lives in the activity layout, not in the action bar view.
        mProgressController = (RingDownloadController) findViewById(R.id.progresscontroller);

        mProgressController.initData(mRingItem);
        // Download state changes come back through mOnlineHandler as message 1001.
        mProgressController.setOwnerHandler(mOnlineHandler);
        mProgressController.updateSetButtonStatus(isLocalMusic);
        setTitle();

        // A local file supplies its own cover image; otherwise the cover is fetched from the
        // network.
        if (isLocalMusic) {
            refreshLocalPreviewImage();
        } else {
            refreshOnlinePreviewImage();
        }
    }

    /**
     * The guard tests mMusicLocation, while the request uses mMusicCoverImage.
     */
    private void refreshOnlinePreviewImage() {
        if (mMusicLocation != null && mMusicLocation.length() > 0) {
            final String url = MediaUtil.getImageUrlWithNoCompress(mMusicCoverImage);
            ImageLoader.ImageContainer container = RequestManager.loadImage(url, new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "load image error = " + url);
                    showOnlinefailtoast();
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley may call onResponse first with a null bitmap when the image is not
                    // cached, so only a real bitmap shows the preview and starts playback.
                    if (response.getBitmap() != null && mRingPreview != null) {
                        mRingPreview.setImageBitmap(response.getBitmap());
                        mPlayLayout.setVisibility(View.VISIBLE);
                        changePlaying();
                        if (mPreviewLoadingTips != null) {
                            mPreviewLoadingTips.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
            // The container is kept as the view's tag so onPause can cancel a request that has not
            // yet delivered its bitmap.
            mRingPreview.setTag(container);
        }
    }

    protected void showOnlinefailtoast() {
        Toast.makeText(this, getResources().getString(R.string.image_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the cover from the local audio file, then shows the play controls and starts playback,
     * as the online path does after its image arrives.
     */
    private void refreshLocalPreviewImage() {
        Bitmap bitmap = MediaUtil.getIconDrawableForAudio(mMusicLocalPath);
        mRingPreview.setImageBitmap(bitmap);
        mPlayLayout.setVisibility(View.VISIBLE);
        changePlaying();
        if (mPreviewLoadingTips != null) {
            mPreviewLoadingTips.setVisibility(View.INVISIBLE);
        }
    }

    private void setTitle() {
        if (isLocalMusic) {
            updateLocalTitle();
        } else {
            updateOnlineTitle();
        }
    }

    private void updateOnlineTitle() {
        mTitleView.setText(mMusicName);
        mSizeView.setText(getString(R.string.size)
                + MediaUtil.formatByteToMB(mMusicSize) + "MB");
        updateDeleteStatus();
    }

    /**
     * The delete button is visible only for a complete local file.
     */
    private void updateDeleteStatus() {
        if (!isLocalMusic) { //online music does not need delete button
            mDeleteBtn.setVisibility(View.GONE);
        } else {              //local music
            mDeleteBtn.setVisibility(View.VISIBLE);
        }
    }

    private void updateOnlineDeleteStatus() {
    }

    private void updateLocalTitle() {
        mTitleView.setText(mMusicName);
        mSizeView.setText(getString(R.string.size)
                + MediaUtil.formatByteToMB(mMusicSize) + "MB");
        updateDeleteStatus();
    }

    /**
     * Back finishes the activity, delete asks for confirmation, and a tap on the play area toggles
     * playback.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_back:
                destoryActivity();
                break;
            case R.id.icon_delete:
                doDelete();
                break;
            case R.id.ring_play_and_progressBar:
                changePlaying();
                break;

            default:
                break;
        }

    }

    /**
     * The first call sends play and sets mBPlayPicture; the next sends stop and clears it. Online
     * playback shows the spinning bar until MSG_PREPARED hides it; local playback skips it.
     */
    private void changePlaying() {
        String paths = null;
        if (!isLocalMusic) { // Online
            paths = mMusicOnlinePath;
        } else {
            paths = mMusicLocalPath;
        }
        Log.d(TAG, "changePlaying() paths = " + paths);
        if (!mBPlayPicture) {
            if (!isLocalMusic) { // Online
                mRingPlay.setImageResource(R.drawable.ring_pause);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBarNo.setVisibility(View.GONE);
            } else {
                mRingPlay.setImageResource(R.drawable.ring_pause);
                mProgressBar.setVisibility(View.GONE);
                mProgressBarNo.setVisibility(View.VISIBLE);
            }
            // The numeric argument is the command value the service reads from the "CMD" extra.
            playMusic(paths, 5);
            mBPlayPicture = true;
        } else {
            stopMusic(7);
            mRingPlay.setImageResource(R.drawable.ring_play);
            mProgressBar.setVisibility(View.GONE);
            mProgressBarNo.setVisibility(View.VISIBLE);
            mBPlayPicture = false;
        }
    }

    /**
     * Only the positive button deletes, removing the file and its database row before closing the
     * screen; the negative button just dismisses the dialog.
     */
    private void doDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete_download));
        builder.setMessage(getString(R.string.delete_themeinfo_msg));
        builder.setPositiveButton(getString(R.string.lcapackageinstaller_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                delMusic(mMusicLocalPath);
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.lcapackageinstaller_cancel), null);
        builder.create();
        builder.show();
    }

    /**
     * Removes the file through MediaUtil first, then its entry in the ring database.
     */
    protected void delMusic(String path) {
        MusicInfoProvider helper = new MusicInfoProvider(this);
        MediaUtil.deleteMusic(this, path);
        helper.delRingDB(path); // delete from ring data base
    }

    private void destoryActivity() {
        this.finish();
    }

    /**
     * Runs on every resume: re-registers the observer removed in onPause, refreshes the controller
     * for the current local state, and requests audio focus again.
     */
    @Override
    protected void onResume() {
        mProgressController.registerProgressObserver();
        mProgressController.refreshStates(isLocalMusic);
        if (mPreviewCancelled) {
            mPreviewCancelled = false;
            // Only an online cover load can be cancelled in onPause, so the retry is always the
            // online path.
            refreshOnlinePreviewImage();
        }
        if (isLocalMusic) {
            updateDeleteStatus();
        } else {
            updateOnlineDeleteStatus();
        }
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.requestAudioFocus(mAudioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        super.onResume();
    }

    /**
     * A completed download makes the file length match the size, which flips isLocalMusic to true
     * and shows the delete button; the cover and the play path are not reloaded here.
     */
    private final Handler mOnlineHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // download state changed, re-check the local file
                    changeLocalPath();
                    updateDeleteStatus();
                    break;
                default:

                    break;
            }
        }
    };

    /**
     * Runs on the main thread, so it may touch the views directly.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PREPARED:

                    Log.d(TAG, " onPrepared finish!!!!!");
                    // The icon follows mBPlayPicture, so a stop sent while the stream was still
                    // preparing leaves the play icon in place.
                    if (mBPlayPicture) {
                        mRingPlay.setImageResource(R.drawable.ring_pause);
                    } else {
                        mRingPlay.setImageResource(R.drawable.ring_play);
                    }
                    mProgressBar.setVisibility(View.GONE);
                    mProgressBarNo.setVisibility(View.VISIBLE);
                    break;
                case MSG_PLAYEND:
                    // Resets only while playback is still flagged, so a stop the user already made
                    // is not processed twice.
                    if (mBPlayPicture) {
                        mRingPlay.setImageResource(R.drawable.ring_play);
                        mBPlayPicture = false;
                        if (mProgressBar.getVisibility() != View.GONE) {
                            mProgressBar.setVisibility(View.GONE);
                        }
                        mProgressBarNo.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onDestroy() {
        // mAudioManager is null if onResume never ran, hence the check before abandoning focus.
        stopService();
        if (mAudioManager != null && mAudioFocusListener != null) {
            mAudioManager.abandonAudioFocus(mAudioFocusListener);
        }
        super.onDestroy();
    }

    /**
     * Mirrors onResume: unregisters the observer, cancels only a cover request still waiting for
     * its bitmap, stops playback and closes any open controller dialog.
     */
    @Override
    protected void onPause() {
        mProgressController.unRegisterProgressObserver();
        Object tag = mRingPreview.getTag();
        if (tag instanceof ImageLoader.ImageContainer
                && ((ImageLoader.ImageContainer) tag).getBitmap() == null) {
            ((ImageLoader.ImageContainer) tag).cancelRequest();
            mPreviewCancelled = true;
        }
        stopMusic(7);
        isDialogshowing();
        super.onPause();
    }

    /**
     * Dismisses the controller's ring dialog only when it exists and is showing.
     */
    private void isDialogshowing() {
        if (mProgressController != null
                && mProgressController.getmRingDialog() != null
                && mProgressController.getmRingDialog().isShowing()) {
            mProgressController.getmRingDialog().dismiss();
        }
    }

    /**
     * Each call starts the service with a new intent carrying the command, the path and the local
     * flag; "form" marks the caller as this screen.
     */
    @Override
    public void playMusic(String path, int status) {
        Intent intent = new Intent();
        intent.putExtra("isLocalMusic", isLocalMusic);
        intent.putExtra("form", "RingPreview");
        intent.putExtra("CMD", status);
        intent.putExtra("path", path);
        intent.setClass(this, MyMediaPlayerService.class);
        startService(intent);
    }

    /**
     * Sends only the caller tag and the command, without path or local flag.
     */
    @Override
    public void stopMusic(int status) {
        Intent intent = new Intent();
        intent.putExtra("form", "RingPreview");
        intent.putExtra("CMD", status);
        intent.setClass(this, MyMediaPlayerService.class);
        startService(intent);
    }

    /**
     * This overload without arguments stops the service completely, unlike a stop command sent
     * through stopMusic.
     */
    @Override
    public void stopService() {
        Intent intent = new Intent(this, MyMediaPlayerService.class);
        stopService(intent);
    }

    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        // Only logs the focus change; playback does not react to it.
        public void onAudioFocusChange(int focusChange) {

            Log.i(TAG, "local onAudioFocusChange" + focusChange);
            switch (focusChange) {
                default:
                    break;
            }
        }
    };
}
