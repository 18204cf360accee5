/*
 * A plain ImageView subclass that adds only the constructor used when inflating from XML.
 */
package com.lenovo.themecenter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for one theme preview picture in the preview strip.
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
