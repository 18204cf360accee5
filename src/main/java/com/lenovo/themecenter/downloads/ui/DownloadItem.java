/*
 * A list row view shows one download's title, size and progress, with a cancel button and a
 * pause/continue button that act on the shared DownloadManager through the bound download id.
 * setData binds the id and file name, and refreshView pushes the shown values and status. Both
 * refreshView and the pause button go through refreshStatus. It is the single place that records
 * the status, tells the manager to pause or resume, and swaps the pause button's drawable.
 */
package com.lenovo.themecenter.downloads.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.downloads.DownloadManager;

public class DownloadItem extends LinearLayout implements Checkable {
    /**
     * Pixel size read from resources by the first instance and shared by all instances; -1 marks
     * it as not yet loaded.
     */
    private static float CHECKMARK_AREA = -1;
    private long mDownloadId;
    private Button mCancelBtn;
    private Button mPauseBtn;

    private TextView mTitleText;
    private TextView mSizeText;
    private ProgressBar mProgressBar;
    private DownloadList mDownloadList;
    private int mStatus = -1;
    private DownloadManager mDownloadManager;
    private CheckBox mCheckBox;
    private String mFileName;

    public DownloadItem(Context context) {
        super(context);
        initialize(context);
    }

    public DownloadItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DownloadItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        if (CHECKMARK_AREA == -1) {
            CHECKMARK_AREA = getResources().getDimensionPixelSize(
                    R.dimen.checkmark_area);
        }
        mDownloadManager = DownloadManager.getInstance(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only once inflation finishes, so lookups and listeners are set here
        // rather than in the constructors.
        mCancelBtn = (Button) findViewById(R.id.download_cancel_btn);
        mPauseBtn = (Button) findViewById(R.id.download_pause_btn);
        mTitleText = (TextView) findViewById(R.id.download_title);
        mSizeText = (TextView) findViewById(R.id.size_text);
        mProgressBar = (ProgressBar) findViewById(R.id.download_progress_bar);
        mCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
					// Uses whatever id setData last bound; before any setData call the field still
					// holds its default 0.
					mDownloadManager.remove(mDownloadId);
            }
        });
        mPauseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// status codes are the DownloadManager's
            	if (mStatus == DownloadManager.STATUS_RUNNING) {
                	// Any status other than running, including pending, failed or the initial -1,
                	// makes a click request running.
                	refreshStatus(DownloadManager.STATUS_PAUSED);
                } else {
                	refreshStatus(DownloadManager.STATUS_RUNNING);
                }
            }
        });
    }
    
    /**
     * Rows may be reused for other downloads, so this must run on each bind before the buttons or
     * refreshView act.
     */
    public void setData(long downloadId, int position, String fileName) {
        this.mDownloadId = downloadId;
        mFileName = fileName;
    }
    
    public void refreshView(String name, String size, int progress, int status) { 
        mTitleText.setText(name);
        mSizeText.setText(size);
        mProgressBar.setProgress(progress);
        refreshStatus(status);
    }
    
    private void refreshStatus(int status) {
        // Repeated identical statuses do nothing, so a redraw that reports the same status again
        // issues no second pause or resume; e.g. two refreshView calls with running call
        // resumeDownload once.
        if (mStatus != status) {
            mStatus = status;
            if (status == DownloadManager.STATUS_PAUSED) {
            	mDownloadManager.pausedDownload(mDownloadId);
                mPauseBtn.setBackgroundResource(R.drawable.btn_continue_selector);
            } else if (status == DownloadManager.STATUS_RUNNING) {
            	mDownloadManager.resumeDownload(mDownloadId);
                mPauseBtn.setBackgroundResource(R.drawable.btn_pause_selector);
            } else if (status == DownloadManager.STATUS_PENDING) {
                mPauseBtn.setBackgroundResource(R.drawable.btn_continue_selector);
            }else if (status == DownloadManager.STATUS_FAILED) {
                mPauseBtn.setBackgroundResource(R.drawable.btn_continue_selector);
            }
           
        }
    }
    
    public void setDownloadListObj(DownloadList downloadList) {
        this.mDownloadList = downloadList;
    }
       
    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public void setChecked(boolean checked) {
        
    }

    @Override
    public void toggle() {
        
    }
    
    public CheckBox getCheckBox() {
        return mCheckBox;
    }
    
    public String getFileName() {
        return mFileName;
    }
    public String getMimeType(){
    	// Returns a fixed extension string no matter which file is bound.
    	return ".zip";
    }
}
