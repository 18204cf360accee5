package com.lenovo.themecenter.newui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The rounded-corner ImageView of widget.RoundedImageView, under the name the new home's list
 * items use.
 */
public class RoundedImageView extends com.lenovo.themecenter.widget.RoundedImageView {

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
