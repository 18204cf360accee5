/*
 * Adds a fade from alpha 0 to 1 to whatever animators the subclass supplies, so every item also
 * fades in while its other animations run.
 */
package com.lenovo.themecenter.ui.animation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Fades each item in, together with the animators of the subclass.
 */
public abstract class SpecialAlphaContainedAnimationAdapter extends SpecialMetroAnimationAdapter {

	public SpecialAlphaContainedAnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
	}

	@Override
	Animator[] getAllAnimators(ViewGroup parent, View view) {
		// The result is one longer than the subclass's array, with the fade last. For example, two
		// animators become three, and animateView plays them together with one duration.
		Animator[] animators = getAnimators(parent, view);
		Animator[] all = new Animator[animators.length + 1];
		System.arraycopy(animators, 0, all, 0, animators.length);
		all[animators.length] = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
		return all;
	}
}
