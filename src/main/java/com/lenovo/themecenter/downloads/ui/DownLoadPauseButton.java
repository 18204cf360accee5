/*
 * A Button that switches one download between paused and running through the DownloadManager given
 * to initButtonState, and changes its background to match. Clicks before initButtonState do
 * nothing.
 */
package com.lenovo.themecenter.downloads.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.downloads.DownloadManager;

/**
 * Pauses a running download and resumes a paused or failed one. It shows the pause image while
 * the download goes on and the continue image while it stands still.
 */
public class DownLoadPauseButton extends Button implements View.OnClickListener {
    private DownloadManager mDownloadManager;
    /**
     * Stays -1 until initButtonState sets the reference of the download this button controls.
     */
    private long mDownloadReference = -1;

    public DownLoadPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void initButtonState(DownloadManager downloadManager, long downloadReference, int status) {
        mDownloadManager = downloadManager;
        mDownloadReference = downloadReference;
        showStatus(status);
    }

    /**
     * Paused and failed both show the continue image, because a click resumes either one. Every
     * other status, unknown ones included, shows pause.
     */
    private void showStatus(int status) {
        if (status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_FAILED) {
            setBackgroundResource(R.drawable.btn_continue_selector);
        } else {
            setBackgroundResource(R.drawable.btn_pause_selector);
        }
    }

    @Override
    public void onClick(View v) {
        if (mDownloadManager == null) {
            return;
        }
        // The status is read again on each click instead of being kept, so the action follows the
        // download's current state rather than the one passed to initButtonState.
        int status = mDownloadManager.getDownloadStatusByReference(mDownloadReference);
        if (status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_FAILED) {
            mDownloadManager.resumeDownload(mDownloadReference);
        } else {
            mDownloadManager.pausedDownload(mDownloadReference);
        }
        // The status is read after the call, so the image shows the state the download actually
        // reached.
        showStatus(mDownloadManager.getDownloadStatusByReference(mDownloadReference));
    }
}
