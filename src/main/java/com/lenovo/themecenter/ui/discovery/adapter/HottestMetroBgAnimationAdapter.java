/*
 * Supplies the slide-in animations that the base SpecialMetroAnimationAdapter applies to the rows
 * of a wrapped adapter. getAnimators reads the inherited mDirection: a positive value slides from
 * +mTranslationX, a negative one from -mTranslationX, each ending at 0, and zero gives a 0-to-0
 * animation. Rows whose Integer tag is 2 animate their two outline images instead of the whole
 * row. Distance and duration can be set; the delay is fixed at 30 ms.
 */
package com.lenovo.themecenter.ui.discovery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.animation.SpecialMetroAnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class HottestMetroBgAnimationAdapter extends
        SpecialMetroAnimationAdapter{
    /**
     * Start offset in pixels for the horizontal slide; with the default 300 and a positive
     * direction a row starts 300 px to the right and moves to its laid-out position.
     */
    private float mTranslationX = 300;
    private float mRotationY = 0;
    /**
     * Duration in ms reported to the base class through getAnimationDurationMillis.
     */
    private long mDuration = 500;
    
    public float getmTranslationX() {
        return mTranslationX;
    }

    public void setmTranslationX(float mTranslationX) {
        this.mTranslationX = mTranslationX;
    }

    public float getmRotationY() {
        return mRotationY;
    }

    public void setmRotationY(float mRotationY) {
        this.mRotationY = mRotationY;
    }

    public long getmDuration() {
        return mDuration;
    }

    public void setmDuration(long mDuration) {
        this.mDuration = mDuration;
    }

    public HottestMetroBgAnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }

    @Override
    protected long getAnimationDelayMillis() {
        return 30;
    }

    @Override
    protected long getAnimationDurationMillis() {
        return mDuration;
    }

    @Override
    public Animator[] getAnimators(ViewGroup parent, View view) {
        Animator[] animators;
        if(mDirection>0){
            // The row's tag must be an Integer here: any other type fails the cast, and a null tag
            // fails when unboxed.
            int type = (Integer)view.getTag();
            if(type == 2){
                // Two-background items slide in their two outline images instead of the whole row
                View smallBgOne = view.findViewById(R.id.hotest_background_image_outline);
                View smallBgTwo = view.findViewById(R.id.hotest_background_image_outline2);
                ObjectAnimator oa = ObjectAnimator.ofFloat(smallBgOne, "translationX", mTranslationX, 0);
                ObjectAnimator oa2 = ObjectAnimator.ofFloat(smallBgTwo, "translationX", mTranslationX, 0);
                animators = new Animator[]{oa,oa2};
            }else{
                animators= new Animator[1];
                ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationX", mTranslationX, 0);
                animators[0] = oa;
            }
        }else if(mDirection<0){
            int type = (Integer)view.getTag();
            if(type == 2){
                View smallBgOne = view.findViewById(R.id.hotest_background_image_outline);
                View smallBgTwo = view.findViewById(R.id.hotest_background_image_outline2);
                ObjectAnimator oa = ObjectAnimator.ofFloat(smallBgOne, "translationX", -mTranslationX, 0);
                ObjectAnimator oa2 = ObjectAnimator.ofFloat(smallBgTwo, "translationX", -mTranslationX, 0);
                animators = new Animator[]{oa,oa2};
            }else{
                animators= new Animator[1];
                ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationX", -mTranslationX, 0);
                animators[0] = oa;
            }
        }else{
            // With no direction the row still gets one animator, from 0 to 0, so every branch
            // returns a non-empty array.
            animators= new Animator[1];
            ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationX", 0, 0);
            animators[0] = oa;
        }
        return animators;
    }

    protected void prepareAnimation(View view) {
        view.setTranslationY(mTranslationX);
        view.setRotationX(mRotationY);
    }

}
