/*
 * Wraps a list adapter so each row slides in vertically while untilting about the X axis, over the
 * platform's medium animation time and with no delay. The sign of the start offset and tilt comes
 * from the inherited mDirection. A positive value starts the row below and tilted forward;
 * otherwise it starts above and tilted back. Both animate to rest.
 */
package com.lenovo.themecenter.ui.topic.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.ui.animation.TopicAnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * A class for a fancy "cards"-animation for ListViews.
 */
public class CardsAnimationAdapter extends TopicAnimationAdapter {

    /**
     * Start offset in pixels and start tilt in degrees; every animator ends at 0, and their signs
     * are flipped when mDirection is not positive.
     */
    private float mTranslationY = 125;
    private float mRotationX = 8;
    private long mDuration = 0;

    public CardsAnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
        // Read once from the application resources, so every row animates for the same duration.
        mDuration = AppData.getInstance().getResources()
                .getInteger(android.R.integer.config_mediumAnimTime);
    }

    @Override
    protected long getAnimationDelayMillis() {
        return 0;
    }

    @Override
    protected long getAnimationDurationMillis() {
        return mDuration;
    }

    @Override
    public Animator[] getAnimators(ViewGroup parent, View view) {
        // For example, with mDirection 1 a row runs translationY 125 to 0 and rotationX 8 to 0;
        // with 0 or a negative value it runs -125 to 0 and -8 to 0.
        return (mDirection > 0) ? new Animator[] {
                ObjectAnimator.ofFloat(view, "translationY", mTranslationY, 0),
                ObjectAnimator.ofFloat(view, "rotationX", mRotationX, 0)
        } : new Animator[] {
        ObjectAnimator.ofFloat(view, "translationY", -mTranslationY, 0),
                ObjectAnimator.ofFloat(view, "rotationX", -mRotationX, 0)
        };
    }

    /**
     * Puts the row at the positive start pose whatever the direction; getAnimators then supplies
     * explicit start values, so the animation still begins from the correct side.
     */
    protected void prepareAnimation(View view) {
        view.setTranslationY(mTranslationY);
        view.setRotationX(mRotationX);
    }
}
