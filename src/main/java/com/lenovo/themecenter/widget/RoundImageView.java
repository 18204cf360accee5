/*
 * Uses the clipping of RoundedImageView with a circle in place of its outline: the circle is
 * centred in the view and its radius is half the shorter side.
 */
package com.lenovo.themecenter.widget;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * ImageView whose content is drawn inside the largest circle that fits the view, as for avatars.
 */
public class RoundImageView extends RoundedImageView {

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void addClipShape(Path path, int w, int h) {
		// A 120 by 80 view gets a circle at (60,40) with radius 40.
		path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}
}
