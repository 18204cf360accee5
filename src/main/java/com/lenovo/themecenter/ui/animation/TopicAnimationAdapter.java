/*
 * Adds nothing to SpecialMetroAnimationAdapter; the delay, duration and animators are all left for
 * topic subclasses to supply.
 */
package com.lenovo.themecenter.ui.animation;

import android.widget.BaseAdapter;

/**
 * Animation adapter for the topic lists; the animators come from the subclass.
 */
public abstract class TopicAnimationAdapter extends SpecialMetroAnimationAdapter {

	public TopicAnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
	}
}
