/*
 * Runs a zoom transition between a tapped view in one screen and the full content of the next.
 * setViewArguments writes the view's screen position, size and orientation, plus a flag, into an
 * Intent. The receiving side calls getViewArguments and then setViewAnimation, which waits for the
 * first pre-draw to compute scale and offset and then grows the content from the view's rectangle.
 * setExitAnimation reverses that, using the same static fields. All state is static and shared, so
 * only one transition is tracked at a time, and the calls must come in that order.
 * runSinkAnimation and runComeUpAnimation are independent press-style scale effects.
 */
package com.lenovo.themecenter.util;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

public class LenovoAnimationUtils {
    private static final int ANIM_DURATION = 400;

    private static final TimeInterpolator sDecelerator = new DecelerateInterpolator();
    private static final String TAG = "PreviewAnimationUtils";
    private static final String ORIENTATION = "orientation";
    private static final String VIEW_W = "view_w";
    private static final String VIEW_H = "view_h";
    private static final String VIEW_X = "view_x";
    private static final String VIEW_Y = "view_y";
    private static final String NEED_ANIMATION = "need_animation";

    private static int view_X;
    private static int view_Y;
    private static int view_W;
    private static int view_H;
    private static int mOriginalOrientation;
    private static boolean need_animation;
    private static FrameLayout mTopLevelLayout;
    private static View contentLayout;
    private static ColorDrawable mBackground;
    private static boolean mAnimate;
    private static float mWidthScale;
    private static float mHeightScale;
    private static int mLeftDelta;
    private static int mTopDelta;

    /**
     * Stores the view's on-screen coordinates, including any status bar offset, with its current
     * size and the device orientation. It also sets NEED_ANIMATION to true, which tells the
     * receiver to animate.
     */
    public static void setViewArguments(Context context, View view, Intent data) {
        int[] vlocation = new int[2];
        view.getLocationOnScreen(vlocation);
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        Log.i(TAG, vlocation[0] + " " + vlocation[1] + " " + viewWidth + " " + viewHeight);
        data.putExtra(VIEW_X, vlocation[0]);
        data.putExtra(VIEW_Y, vlocation[1]);
        data.putExtra(VIEW_W, viewWidth);
        data.putExtra(VIEW_H, viewHeight);
        data.putExtra(ORIENTATION, context.getResources().getConfiguration().orientation);
        data.putExtra(NEED_ANIMATION, true);
    }

    public static void getViewArguments(Intent data) {
        // The assignment runs on every call, so an Intent without the flag resets need_animation
        // to false and disables both the enter and exit animations.
        if (need_animation = data.getBooleanExtra(NEED_ANIMATION, false)) {
            view_X = data.getIntExtra(VIEW_X, 0);
            view_Y = data.getIntExtra(VIEW_Y, 0);
            view_W = data.getIntExtra(VIEW_W, 0);
            view_H = data.getIntExtra(VIEW_H, 0);
            // If the Intent lacks an orientation, portrait is assumed, which decides whether the
            // exit animation later treats the screen as rotated.
            mOriginalOrientation = data.getIntExtra(ORIENTATION, Configuration.ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The context is cast to Activity and the decor view to FrameLayout, so passing any other kind
     * throws ClassCastException.
     */
    public static void setViewAnimation(Context context) {
        if (need_animation) {
            ((Activity) context).getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // An opaque white drawable becomes the decor background. Its alpha, not the window's
            // own background, produces the fade seen behind the content.
            mBackground = new ColorDrawable(0xFFFFFFFF);
            mTopLevelLayout = (FrameLayout) ((Activity) context).getWindow().getDecorView();
            mTopLevelLayout.setBackground(mBackground);
            // The decor's first child is the view that is scaled and moved. It must exist when
            // this runs, so the content view has to be set first.
            contentLayout = mTopLevelLayout.getChildAt(0);
            prepareAnimation();
        }
    }

    private static void prepareAnimation() {
        final ViewTreeObserver observer = contentLayout.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes the setup run once, on the first frame after
                // layout, when getWidth and getHeight are valid. Returning true lets that frame
                // draw.
                contentLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                // Figure out where the content is on screen
                int[] screenLocation = new int[2];
                contentLayout.getLocationOnScreen(screenLocation);
                Log.i(TAG, "screenLocation x is " + screenLocation[0] + " screenLocation y is "
                        + screenLocation[1]);

                Rect rect = new Rect();
                mTopLevelLayout.getWindowVisibleDisplayFrame(rect);
                Log.i(TAG, "rect.top is " + rect.top);

                // Scale factors to make the content the same size as the source view
                mWidthScale = (float) view_W / contentLayout.getWidth();
                mHeightScale = (float) view_H / contentLayout.getHeight();
                // Calculate the starting position so that its initial position 
                // is where the source view's position
                mLeftDelta = view_X - screenLocation[0];
                // The visible frame's top is subtracted after scaling by the height ratio. For
                // example, view_Y 500, content y 0, top 75 and scale 0.25 give 500 − 0 − 18.75,
                // which is cast to 481.
                mTopDelta = (int) (view_Y - screenLocation[1] - rect.top * mHeightScale);
                // Start the enter animation
                runEnterAnimation();
                return true;
            }
        });
    }

    private static void runEnterAnimation() {
        // With the pivot at the top-left corner, scaling leaves that corner fixed, so the
        // translation alone places it on the source view's corner.
        contentLayout.setPivotX(0.0f);
        contentLayout.setPivotY(0.0f);
        contentLayout.setScaleX(mWidthScale);
        contentLayout.setScaleY(mHeightScale);
        contentLayout.setTranslationX(mLeftDelta);
        contentLayout.setTranslationY(mTopDelta);
        // The property animator starts on its own at the next frame, so no start call is needed.
        contentLayout.animate().setDuration(ANIM_DURATION).scaleX(1).scaleY(1)
                .translationX(0).translationY(0).setInterpolator(sDecelerator);
        // "alpha" targets ColorDrawable.setAlpha(int), fading the white background in from 0 to
        // 255 over the same 400 ms.
        ObjectAnimator bgAnim = ObjectAnimator.ofInt(mBackground, "alpha", 0, 255);
        bgAnim.setDuration(ANIM_DURATION);
        bgAnim.start();
    }

    public static void setExitAnimation(Context context, Runnable endAction) {
        if (need_animation) {
            int currentOrientation = context.getResources().getConfiguration().orientation;
            // After a rotation, the stored source rectangle no longer matches the screen. The
            // pivot moves to the centre and the offsets are zeroed, so the content shrinks in
            // place while fading.
            if (currentOrientation != mOriginalOrientation) {
                // Simulate a fade out for rotations
                contentLayout.setPivotX(contentLayout.getWidth() / 2f);
                contentLayout.setPivotY(contentLayout.getHeight() / 2f);
                mLeftDelta = 0;
                mTopDelta = 0;
            }

            // This reuses the scale and offsets computed on entry, so setViewAnimation must have
            // run first. endAction runs only once this content animation finishes.
            contentLayout.animate().setDuration(ANIM_DURATION).scaleX(mWidthScale)
                    .scaleY(mHeightScale).translationX(mLeftDelta).translationY(mTopDelta)
                    .alpha(0).withEndAction(endAction);
            // With a single value, the animator starts from the drawable's current alpha and moves
            // it to 0.
            ObjectAnimator bgAnim = ObjectAnimator.ofInt(mBackground, "alpha", 0);
            bgAnim.setDuration(ANIM_DURATION);
            bgAnim.start();
        }
    }

    /**
     * Reflects only the flag from the most recent getViewArguments call.
     */
    public static boolean ifNeedAnimation() {
        return need_animation;
    }

    /**
     * Shrinks the view to 85% about its centre. Because fill-after is not set, the view snaps back
     * to full size when the animation ends.
     */
    public static void runSinkAnimation(View view, int duration) {
        ScaleAnimation animation = new ScaleAnimation(1.0f, 0.85f, 1.0f, 0.85f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    /**
     * Scales the view from 85% to 125% about its centre, and it too returns to normal size at the
     * end.
     */
    public static void runComeUpAnimation(View view, int duration) {
        ScaleAnimation animation = new ScaleAnimation(0.85f, 1.25f, 0.85f, 1.25f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }
}
