/*
 * Scales one of four tile images up while a touch is over that tile and back down when the touch
 * leaves or lifts. On lift, it tells the supplied Handler which enlarged tile was released by
 * sending a MSG_* code once the shrink animation ends. Each tile's big or normal state is stored
 * as an Integer in the tile view's tag, and the constructor sets it to normal before any touch.
 * The caller passes raw MotionEvents to onTouchAnimationStart, which hit-tests each tile using its
 * on-screen origin plus a shared width and height converted from dp to pixels.
 */
package com.lenovo.themecenter.actionbarpulltorefresh;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lenovo.themecenter.R;

public class AnimationTouchBoard {

    private ScrollView mTouchBoard;
    private RelativeLayout mThemeBtn, mWallpaperBtn, mRingBtn, mFontBtn;
    private ImageView mThemeImg,mWallpaperImg,mRingImg,mFontImg;
    private Context mContext;
    private Animation mBigAnimation, mSmallAnimation;
    /**
     * Tile hit-box size in pixels, converted once in the constructor; all four tiles share it.
     */
    private int width, height;

    /**
     * Message codes sent to mAnimationHandler on release, one per tile.
     */
    public static final int MSG_THEME = 0;
    public static final int MSG_WALLPAPER = 1;
    public static final int MSG_RING = 2;
    public static final int MSG_FONT = 3;
    private Handler mAnimationHandler ;
    /**
     * Values kept in each tile view's tag; only tags set through setViewState hold them.
     */
    private static final int STATE_BIG = 0;
    private static final int STATE_NORMAL = 1;

    public AnimationTouchBoard(ScrollView touchBoard, RelativeLayout themeBtn,
                               RelativeLayout wallpaperBtn,RelativeLayout ringBtn,
                               RelativeLayout fontBtn,ImageView themeImg,ImageView wallpaperImg,
                               ImageView ringImg,ImageView fontImg,int width, int height,
                               Handler handler,Context context
    ) {
        this.mContext = context;
        mTouchBoard = touchBoard;
        mThemeBtn = themeBtn;
        mWallpaperBtn = wallpaperBtn;
        mRingBtn = ringBtn;
        mFontBtn = fontBtn;
        mThemeImg = themeImg;
        mAnimationHandler = handler;
        mWallpaperImg = wallpaperImg;
        mRingImg = ringImg;
        mFontImg = fontImg;
        // The constructor's width and height arguments are taken as dp and stored as pixels.
        this.width = dip2px(mContext, width);
        this.height = dip2px(mContext, height);
        // Tags must be set here because getViewState unboxes the tag and would throw on a view
        // that has none.
        setViewState(themeBtn, STATE_NORMAL);
        setViewState(wallpaperBtn, STATE_NORMAL);
        setViewState(ringBtn, STATE_NORMAL);
        setViewState(fontBtn, STATE_NORMAL);
        // These two shared instances are reused by every tile during DOWN and MOVE, and no
        // listener is attached to them.
        mBigAnimation = AnimationUtils.loadAnimation(mContext,
                R.anim.new_home_four_icn_big);
        mSmallAnimation = AnimationUtils.loadAnimation(mContext,
                R.anim.new_home_four_icn_small);
    }

    /**
     * Discards its message; isInArea calls it only to trace hit tests.
     */
    public void LOGD(String msg) {
    }

    public void onTouchAnimationStart(MotionEvent event) {
        if ((mTouchBoard != null) && (mThemeBtn != null)
                && (mContext != null)) {
            // Buffers for getLocationOnScreen, which writes x at index 0 and y at index 1.
            int x1[] = new int[2];
            int x2[] = new int[2];
            int x3[] = new int[2];
            int x4[] = new int[2];
            switch (event.getAction()) {
                // DOWN only enlarges: any tile under the touch grows unless its tag already says
                // big, and no tile shrinks here.
                case MotionEvent.ACTION_DOWN:
                    mThemeBtn.getLocationOnScreen(x1);
                    if (isInArea(x1[0], x1[1], event)) {
                        int state = getViewState(mThemeBtn);
                        if (state != STATE_BIG) {
                            mThemeImg.startAnimation(mBigAnimation);
                            setViewState(mThemeBtn, STATE_BIG);
                        }
                    }
                    mWallpaperBtn.getLocationOnScreen(x2);
                    if (isInArea(x2[0], x2[1], event)) {
                        int state = getViewState(mWallpaperBtn);
                        if (state != STATE_BIG) {
                            mWallpaperImg.startAnimation(mBigAnimation);
                            setViewState(mWallpaperBtn, STATE_BIG);
                        }
                    }
                    mRingBtn.getLocationOnScreen(x3);
                    if (isInArea(x3[0], x3[1], event)) {
                        int state = getViewState(mRingBtn);
                        if (state != STATE_BIG) {
                            mRingImg.startAnimation(mBigAnimation);
                            setViewState(mRingBtn, STATE_BIG);
                        }
                    }
                    mFontBtn.getLocationOnScreen(x4);
                    if (isInArea(x4[0], x4[1], event)) {
                        int state = getViewState(mFontBtn);
                        if (state != STATE_BIG) {
                            mFontImg.startAnimation(mBigAnimation);
                            setViewState(mFontBtn, STATE_BIG);
                        }
                    }
                    break;
                // MOVE keeps each tile in step with the touch: a normal tile under the touch grows
                // and a big tile the touch has left shrinks. The state check stops a tile
                // restarting its animation on every move event.
                case MotionEvent.ACTION_MOVE:
                    mThemeBtn.getLocationOnScreen(x1);
                    if (isInArea(x1[0], x1[1], event)) {
                        int state = getViewState(mThemeBtn);
                        if (state != STATE_BIG) {
                            mThemeImg.startAnimation(mBigAnimation);
                            setViewState(mThemeBtn, STATE_BIG);
                        }
                    } else {
                        int state = getViewState(mThemeBtn);
                        if (state == STATE_BIG) {
                            mThemeImg.startAnimation(mSmallAnimation);
                            setViewState(mThemeBtn, STATE_NORMAL);
                        }
                    }
                    mWallpaperBtn.getLocationOnScreen(x2);
                    if (isInArea(x2[0], x2[1], event)) {
                        int state = getViewState(mWallpaperBtn);
                        if (state != STATE_BIG) {
                            mWallpaperImg.startAnimation(mBigAnimation);
                            setViewState(mWallpaperBtn, STATE_BIG);
                        }
                    } else {
                        int state = getViewState(mWallpaperBtn);
                        if (state == STATE_BIG) {
                            mWallpaperImg.startAnimation(mSmallAnimation);
                            setViewState(mWallpaperBtn, STATE_NORMAL);
                        }
                    }
                    mRingBtn.getLocationOnScreen(x3);
                    if (isInArea(x3[0], x3[1], event)) {
                        int state = getViewState(mRingBtn);
                        if (state != STATE_BIG) {
                            mRingImg.startAnimation(mBigAnimation);
                            setViewState(mRingBtn, STATE_BIG);
                        }
                    } else {
                        int state = getViewState(mRingBtn);
                        if (state == STATE_BIG) {
                            mRingImg.startAnimation(mSmallAnimation);
                            setViewState(mRingBtn, STATE_NORMAL);
                        }
                    }
                    mFontBtn.getLocationOnScreen(x4);
                    if (isInArea(x4[0], x4[1], event)) {
                        int state = getViewState(mFontBtn);
                        if (state != STATE_BIG) {
                            mFontImg.startAnimation(mBigAnimation);
                            setViewState(mFontBtn, STATE_BIG);
                        }
                    } else {
                        int state = getViewState(mFontBtn);
                        if (state == STATE_BIG) {
                            mFontImg.startAnimation(mSmallAnimation);
                            setViewState(mFontBtn, STATE_NORMAL);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                	// A fresh instance is loaded so the listener attached below stays off
                	// mSmallAnimation, which MOVE uses to shrink tiles without sending any
                	// message.
                	Animation smallAnimation = AnimationUtils.loadAnimation(mContext,R.anim.new_home_four_icn_small);
                    if (getViewState(mThemeBtn) == STATE_BIG) {
                        smallAnimation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation arg0) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {

                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                // Sent from onAnimationEnd, so the handler hears of the release
                                // only after the tile's shrink has finished.
                                mAnimationHandler.sendEmptyMessage(MSG_THEME);
                            }
                        });
                        mThemeImg.startAnimation(smallAnimation);
                        // The tag goes back to normal at once, not when the animation ends, so a
                        // new DOWN during the shrink can enlarge the tile again.
                        setViewState(mThemeBtn, STATE_NORMAL);
                    }

                    // Tiles are checked in the fixed order theme, wallpaper, ring, font; each big
                    // one is shrunk with the same smallAnimation object.
                    if (getViewState(mWallpaperBtn) == STATE_BIG) {
                        smallAnimation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation arg0) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {

                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                mAnimationHandler.sendEmptyMessage(MSG_WALLPAPER);
                            }
                        });
                        mWallpaperImg.startAnimation(smallAnimation);
                        setViewState(mWallpaperBtn, STATE_NORMAL);
                    }

                    if (getViewState(mRingBtn) == STATE_BIG) {
                        smallAnimation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation arg0) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {

                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                mAnimationHandler.sendEmptyMessage(MSG_RING);
                            }
                        });
                        mRingImg.startAnimation(smallAnimation);
                        setViewState(mRingBtn, STATE_NORMAL);
                    }

                    if (getViewState(mFontBtn) == STATE_BIG) {
                        smallAnimation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation arg0) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {

                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                mAnimationHandler.sendEmptyMessage(MSG_FONT);
                            }
                        });
                        mFontImg.startAnimation(smallAnimation);
                        setViewState(mFontBtn, STATE_NORMAL);
                    }

                    break;
            }
        }
    }

    /**
     * The tag must already hold an Integer: a null tag makes the unboxing throw
     * NullPointerException, and any other type throws ClassCastException.
     */
    private int getViewState(View view) {
        return (Integer)view.getTag();
    }

    private void setViewState(View view, int state) {
        view.setTag(state);
    }

    /**
     * The hit box is open on every side. Example: origin (100, 200) with width and height 80 px
     * accepts x from 101 to 179 and y from 201 to 279, so a touch exactly on an edge is outside.
     */
    private boolean isInArea(int xPos, int yPos, MotionEvent event) {
        int leftX = xPos;
        int topY = yPos;

        int rightX = leftX + width;
        int bottomY = topY + height;

        // Casting truncates the float coordinate: 100.7 becomes 100, which is outside a box whose
        // left edge is 100.
        int currentX = (int) event.getX();
        int currentY = (int) event.getY();

        LOGD("X Area ----- > " + leftX + "~~" + rightX);
        LOGD("Y Area ----- > " + topY + "~~" + bottomY);
        LOGD("Current XY Value --- >" + currentX + "," + currentY);

        boolean ret = (leftX < currentX) && (rightX > currentX)
                && (topY < currentY) && (bottomY > currentY);
        if (ret) {
            LOGD("In Area");
        }
        return ret;
    }

    /**
     * Multiplies dp by the display density and adds 0.5 before truncating, which rounds positive
     * results to nearest: 45 dp at density 1.5 gives 67.5 + 0.5 = 68.0, so 68 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
