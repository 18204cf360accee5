/*
 * Keeps a reference to one RelativeLayout, set through setAcitonBar and replaced by each call.
 */
package com.lenovo.themecenter.widget;

import android.widget.RelativeLayout;

/**
 * Header transformer of the home screen's pull-to-refresh; holds the home screen's fake action
 * bar.
 */
public class NewHomeHeaderTransformer {

	private RelativeLayout mActionBar;

	public void setAcitonBar(RelativeLayout actionBar) {
		mActionBar = actionBar;
	}
}
