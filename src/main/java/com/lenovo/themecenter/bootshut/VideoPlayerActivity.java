/*
 * onCreate looks up the id, builds the video view and an apply button in code, and asks
 * BootShutChangeService to prepare the clip. The service answers through mHandler with
 * MSG_MEDIA_PREPARED and the clip's path, and only then does playback start. onDestroy stops
 * playback and clears mVideoView, so a prepared message that arrives afterwards is dropped by the
 * handler's null check.
 */
package com.lenovo.themecenter.bootshut;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ThemeChangeService;
import com.lenovo.themecenter.model.ThemeResInfo;

/**
 * The preview of a local boot/shutdown or system animation package, given by its resource id in
 * the extra "package": plays its boot clip once (BootShutChangeService copies it out of the
 * package's content directory first) and offers apply, which ThemeChangeService runs as for
 * the other previews. The activity finishes at once when no package has the id.
 */
public class VideoPlayerActivity extends Activity {

    private static final String TAG = "VideoPlayerActivity";
    private static final int MSG_MEDIA_PREPARED = 3;

    private VideoView mVideoView;

    /**
     * Built without a looper argument while the activity is constructed, so it runs on the main
     * thread and may touch the view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_MEDIA_PREPARED && mVideoView != null) {
                // msg.obj must be a BootShutChangeService.MsgObj; its mPath is the file that gets
                // played.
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

        String id = getIntent().getStringExtra("package");
        ThemeResInfo info = null;
        if (id != null) {
            info = ThemeResInfo.createThemeResInfo("bootshut", id);
            // A boot/shutdown package wins when both categories have one with this id.
            if (info == null) {
                info = ThemeResInfo.createThemeResInfo("systemanim", id);
            }
        }
        if (info == null) {
            Log.d(TAG, "no package for id " + id);
            finish();
            return;
        }
        // A final copy is needed so the anonymous listener can capture it.
        final ThemeResInfo applied = info;
        Button apply = new Button(this);
        apply.setId(R.id.set);
        apply.setText(R.string.apply);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeChangeService.getInstance().startThemeChange(VideoPlayerActivity.this, applied, null);
            }
        });
        FrameLayout root = new FrameLayout(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the video fills the screen, and the button
        // sits at the bottom center.
        root.addView(mVideoView, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        root.addView(apply, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        // The clip is looked for under the content directory of the package's root path.
        new BootShutChangeService(this).prepareMediaFiles(info.getRootPath() + "/content", mHandler);
    }

    @Override
    protected void onDestroy() {
        mVideoView.stopPlayback();
        mVideoView = null;
        super.onDestroy();
    }
}
