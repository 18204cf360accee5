/*
 * Carries a width and a height in pixels, set once in the constructor and read through the two
 * getters.
 */
package com.lenovo.themecenter.widget;

/**
 * Screen width and height in pixels, as measured for the wallpaper screens.
 */
public class ScreenSizeMetricsItem {

	private int mScreenWidth;
	private int mScreenHeight;

	public ScreenSizeMetricsItem(int screenWidth, int screenHeight) {
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
	}

	public int getmScreenWidth() {
		return mScreenWidth;
	}

	public int getmScreenHeight() {
		return mScreenHeight;
	}
}
