/*
 * Shows the preview layout without a title bar and swings its background view in, rotating it
 * about the Y axis from -90 to 0 degrees over 500 ms when the activity is created.
 */
package com.lenovo.themecenter.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.lenovo.themecenter.R;

public class DetailActivity extends Activity {
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView is called.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.preview_activity);

        View view = findViewById(R.id.activity_detail_background);
        Animator valueAnimator = ObjectAnimator.ofFloat(view, "rotationY", -90, 0);
        valueAnimator.setTarget(view);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(valueAnimator);
        animatorSet.setDuration(500);
        animatorSet.start();
    }
}
