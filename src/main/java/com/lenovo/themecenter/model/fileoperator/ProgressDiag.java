/*
 * Wraps an AlertDialog around the inflated progress layout: a text line above a bar that starts at
 * max 100 and progress 0. Every method works on the dialog built in the constructor. Values can
 * therefore be updated before or after showProgressDiag, and showProgress closes it. The Cancel
 * button and a dialog cancel both route to the single onProgressCancel listener. Because that
 * field is read at click time, setOnProgressCancel may be called after construction.
 */
package com.lenovo.themecenter.model.fileoperator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.themecenter.R;

public class ProgressDiag {

    AlertDialog mAlertDialog;
    
    private ProgressBar mProgressBar;
    
    private TextView mTextView;
    
    String mTitle;
    
    onProgressCancel mCancelListener;
    
    private Context mContext;
    
    public ProgressDiag(Context paramContext, String title) {
        mContext = paramContext;
        mTitle = title;
        initProgressDiag();
    }
    
    private void initProgressDiag() {
        View mProgressView = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
        
        mTextView = ((TextView) mProgressView.findViewById(R.id.progress_text));
        mTextView.setText("");
        
        mProgressBar = ((ProgressBar) mProgressView.findViewById(R.id.progress_bar));
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(mProgressView);
        // A null title leaves the dialog without a title bar text.
        if(mTitle != null)
            builder.setTitle(mTitle);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if(mCancelListener != null)
                    mCancelListener.onCancel();
            }
        });
        
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if(mCancelListener != null)
                    mCancelListener.onCancel();
            }
        });
        
        mAlertDialog = builder.create();
        // Touches outside do not cancel, but the back key still does unless setCancelable(false)
        // is called.
        mAlertDialog.setCanceledOnTouchOutside(false);
    }
    
    public void showProgressDiag() {
        mAlertDialog.show();
    }
    
    public void setOnProgressCancel(onProgressCancel cancelListener) {
        mCancelListener = cancelListener;
    }
    
    /**
     * A non-null title wins and titleid is then ignored. Otherwise titleid must be a valid string
     * resource.
     */
    public void setProgressTitle(String title, int titleid) {
        if(title != null) {
            mTextView.setText(title);
        } else {
            mTextView.setText(mContext.getResources().getString(titleid));
        }
    }
    
    public void setProgressMax(int mMax) {
        mProgressBar.setMax(mMax);
    }
    
    public void setProgressValue(int mValue) {
        mProgressBar.setProgress(mValue);
    }
    
    public void showProgressBar(boolean bOn) {
        if(bOn) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }
    
    /**
     * Ignores bOn and always dismisses the dialog.
     */
    public void showProgress(boolean bOn) {
        mAlertDialog.dismiss();
    }
    
    public void setCancelable(boolean bOn) {
        mAlertDialog.setCancelable(bOn);
    }
    
    public interface onProgressCancel {
        void onCancel();
    }

}
