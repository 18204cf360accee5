package com.lenovo.themecenter.bootshut;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.VideoView;

import com.lenovo.themecenter.model.ThemeResInfo;

/**
 * Plays the boot animation of a local boot/shutdown or system animation package, given by its
 * resource id in the extra "package". BootShutChangeService copies the clip out of the package's
 * content directory first; the activity finishes when the clip ends or no package has the id.
 */
public class VideoPlayerActivity extends Activity {

    private static final String TAG = "VideoPlayerActivity";
    private static final int MSG_MEDIA_PREPARED = 3;

    private VideoView mVideoView;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_MEDIA_PREPARED && mVideoView != null) {
                BootShutChangeService.MsgObj obj = (BootShutChangeService.MsgObj) msg.obj;
                mVideoView.setVideoPath(obj.mPath);
                mVideoView.start();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVideoView = new VideoView(this);
        setContentView(mVideoView);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });

        String id = getIntent().getStringExtra("package");
        ThemeResInfo info = null;
        if (id != null) {
            info = ThemeResInfo.createThemeResInfo("bootshut", id);
            if (info == null) {
                info = ThemeResInfo.createThemeResInfo("systemanim", id);
            }
        }
        if (info == null) {
            Log.d(TAG, "no package for id " + id);
            finish();
            return;
        }
        new BootShutChangeService(this).prepareMediaFiles(info.getRootPath() + "/content", mHandler);
    }

    @Override
    protected void onDestroy() {
        mVideoView.stopPlayback();
        mVideoView = null;
        super.onDestroy();
    }
}
