/*
 * Passes its constructor through to widget.RoundedImageView and adds nothing else.
 */
package com.lenovo.themecenter.newui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The rounded-corner ImageView of widget.RoundedImageView, under the name the local theme list's
 * items use.
 */
public class RoundedImageView extends com.lenovo.themecenter.widget.RoundedImageView {

	/**
	 * The two-argument form is the one that layout inflation calls.
	 */
	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
