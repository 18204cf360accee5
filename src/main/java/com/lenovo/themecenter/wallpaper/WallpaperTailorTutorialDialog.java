/*
 * Full-screen tutorial overlay shown over an activity, inflating one of three layouts chosen by a
 * type code and a big-wallpaper flag. onCreate picks the layout and wires its OK button to fade
 * the overlay out over 500 ms and then dismiss the dialog. It then sets the content view and sizes
 * the window to fill the screen. The context must be an Activity, because it is cast to one to
 * check for a navigation bar and read the display size.
 */
package com.lenovo.themecenter.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.util.SystemBarTintManager;

public class WallpaperTailorTutorialDialog extends Dialog {
    private Button mButton;
    private RelativeLayout mFrameLayout;
    private int mType;
    /**
     * Codes compared with mType: 1 selects the crop tutorial and 2 selects the preview tutorial.
     */
    private static int WALLPAPERCROP = 1;
    private static int WALLPAPERPREVIEW = 2;
    private boolean mIsBigWallpaper = false;
    private Context mContext;

    public WallpaperTailorTutorialDialog(Context context, int theme, int type, boolean isBigWallpaper) {
        super(context, theme);
        mType = type;
        mContext = context;
        mIsBigWallpaper = isBigWallpaper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View wallpaperTutorView = null;
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Type 1 ignores the big-wallpaper flag, while type 2 chooses the regular or the big
        // layout by it.
        if (mType == WALLPAPERCROP) {
            if (layoutInflater != null) {
                wallpaperTutorView = layoutInflater.inflate(R.layout.wallpaper_tailor_tutorial_cut, null);
                mFrameLayout = (RelativeLayout) wallpaperTutorView.findViewById(R.id.wallpaper_tailor_linearlayout_cut);
                mButton = (Button) wallpaperTutorView.findViewById(R.id.CUT_OK);
            }
        } else if (mType == WALLPAPERPREVIEW && !mIsBigWallpaper) {
            if (layoutInflater != null) {
                wallpaperTutorView = layoutInflater.inflate(R.layout.wallpaper_tailor_tutorial, null);
                mFrameLayout = (RelativeLayout) wallpaperTutorView.findViewById(R.id.wallpaper_tailor_linearlayout);
                mButton = (Button) wallpaperTutorView.findViewById(R.id.OK);
            }
        } else if (mType == WALLPAPERPREVIEW && mIsBigWallpaper) {
            if (layoutInflater != null) {
                wallpaperTutorView = layoutInflater.inflate(R.layout.wallpaper_tailor_tutorial_big, null);
                mFrameLayout = (RelativeLayout) wallpaperTutorView.findViewById(R.id.wallpaper_tailor_linearlayout_big);
                mButton = (Button) wallpaperTutorView.findViewById(R.id.OK_BIG);
            }
        }
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fades the overlay from opaque to transparent; fill-after keeps it invisible once
                // the animation ends, so it does not flash back before the dialog closes.
                AlphaAnimation mAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                mAlphaAnimation.setDuration(500);
                mAlphaAnimation.setFillAfter(true);
                mFrameLayout.startAnimation(mAlphaAnimation);
                // Dismissal waits the same 500 ms as the fade, so the fade finishes first; the
                // Handler posts to the thread that created it, which here is the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {                                         
                        WallpaperTailorTutorialDialog.this.dismiss();
                    }
                }, 500);
            }
        });
        setContentView(wallpaperTutorView);
        // Asks for the dialog window to fill the screen in both directions.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        SystemBarTintManager tintManager = new SystemBarTintManager((Activity) mContext);
        Boolean hasNavigtionBar = tintManager.getConfig().hasNavigtionBar();
        // With a navigation bar, the overlay's height is set to the display's full real height,
        // which includes the bar area, so the tutorial reaches the bottom edge. Example: a real
        // display 1920 pixels tall gives a 1920-pixel overlay even when the usable height is
        // shorter.
        if (hasNavigtionBar) {
            WindowManager w = ((Activity)mContext).getWindowManager();
            Display d = w.getDefaultDisplay();
            Point realSize = new Point();
            d.getRealSize(realSize);
            ViewGroup.LayoutParams lp = mFrameLayout.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = realSize.y;
            mFrameLayout.setLayoutParams(lp);
        } 
}

@Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

  
}
