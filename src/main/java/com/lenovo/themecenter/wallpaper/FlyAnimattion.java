/*
 * A frame layout holding one full-size ImageView that fades in and out. The first show call sets
 * the image from a drawable resource, and every show replays a 600 ms decelerating fade from
 * transparent to opaque. showOut runs a 600 ms fade back to transparent that stays applied after
 * it ends. The class implements the global layout listener, but its callback does nothing.
 */
package com.lenovo.themecenter.wallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FlyAnimattion extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    public static final int IDX_X = 0;
    public static final int IDX_Y = 1;
    public static final int IDX_TXT_LENGTH = 2;
    public static final int IDX_DIS_Y = 3;
    private Context mContext;
    private Interpolator interpolator;
    private AlphaAnimation animAlpha2Opaque;
    private AlphaAnimation animAlpha2Opaqueout;
    private AlphaAnimation animAlpha2Transparent;
    private int width;
    private int height;


    int xCenter;
    int yCenter;
    LinearLayout.LayoutParams layParams2 = null;
    public ImageView imageView;
    public boolean mBfirst = true;

    public FlyAnimattion(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public FlyAnimattion(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public FlyAnimattion(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        // A decelerating interpolator is shared by every fade-in set.
        interpolator = AnimationUtils.loadInterpolator(mContext, android.R.anim.decelerate_interpolator);
        

        // One fade-in instance is reused by every set that getAnimationSet builds.
        animAlpha2Opaque = new AlphaAnimation(0.f, 1.f);

        
        layParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layParams2.gravity = Gravity.TOP | Gravity.LEFT;
        // width and height are still 0 when init runs from a constructor, so both margins are 0,
        // and a later setMetrics does not move the view.
        layParams2.leftMargin = width / 2;
        layParams2.topMargin = height / 2;
        imageView = new ImageView(mContext);
        addView(imageView, layParams2);
    }

    /**
     * Builds a fresh set on each call around the shared fade-in; x, y and offset are not used.
     * setDuration on the set applies 600 ms to its child.
     */
    public AnimationSet getAnimationSet(int x, int y, int offset) {
        AnimationSet animSet = new AnimationSet(true);
        animSet.setInterpolator(interpolator);
        animSet.addAnimation(animAlpha2Opaque);
        animSet.setDuration(600);
        return animSet;
    }

    @Override
    public void onGlobalLayout() {
    }
    public void setMetrics(int width,int height) {
    	this.width=width;
    	this.height=height;
    }
    
    @SuppressLint("NewApi")
    public void show(int id) {
       
        // The background is set only once, so later calls with a different id keep the first
        // image.
        if(mBfirst) {
        	// id must name a bitmap drawable, or the cast throws.
        	imageView.setBackground((BitmapDrawable)getResources().getDrawable(id));
        	mBfirst=false;
        }

        // Clearing the field does not affect the view, which already holds these params from
        // addView.
        layParams2 = null;
        AnimationSet animSet = getAnimationSet(xCenter, yCenter, 0);
        imageView.startAnimation(animSet);
    }
    @SuppressLint("NewApi")
    public void showOut() {
        // A new fade-out is built on each call; fill-after keeps the image transparent after it
        // ends until a show call starts the fade-in again.
        animAlpha2Opaqueout = new AlphaAnimation(1.f, 0.f);
        animAlpha2Opaqueout.setFillAfter(true);
        animAlpha2Opaqueout.setDuration(600);
        if(imageView!=null){
        	imageView.startAnimation(animAlpha2Opaqueout);        	
        }
    }
}
