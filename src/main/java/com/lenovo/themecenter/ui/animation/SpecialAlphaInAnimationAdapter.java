/*
 * Wraps a BaseAdapter through its parent class, supplying a fixed 100 ms animation delay and 300
 * ms duration, and adds no animators of its own for any item view.
 */
package com.lenovo.themecenter.ui.animation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.Animator;

public class SpecialAlphaInAnimationAdapter extends SpecialAlphaContainedAnimationAdapter {
	private static final int START = 0;
	private static final int END = 1;
	private static final int DELAY_MILLS = 100;
	private static final int DURATION_MILLS = 300;

	@Override
	protected long getAnimationDelayMillis() {
		return DELAY_MILLS;
	}

	@Override
	protected long getAnimationDurationMillis() {
		return DURATION_MILLS;
	}
	
	public SpecialAlphaInAnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
	}

	@Override
	public Animator[] getAnimators(ViewGroup parent, View view) {
		// A zero-length array rather than null, so each item contributes no extra animators.
		return new Animator[0];
	}

}
