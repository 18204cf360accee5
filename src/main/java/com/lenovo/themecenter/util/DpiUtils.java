/*
 * Maps the screen's dpi to a coarse density bucket and decides whether a preview image is large
 * enough to be resized. getCurrentDeviceDensityType builds on getDeviceDensity, and
 * isReqChangeImageSize takes the resulting bucket as input.
 */
package com.lenovo.themecenter.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.lenovo.themecenter.AppData;

/**
 * 针对分辨率适配处理类
 *
 */
public class DpiUtils {
	public static final String TAG = "DpiUtils";
	public static final int DEVICE_DEF = 0;
	public static final int DEVICE_XH = 1;
	public static final int DEVICE_XXH = 2;
	public static final int DEVICE_XXXH = 3;

	private static final double N_H = 1.5;
	private static final double N_XH = 2.0;
	private static final double N_XXH = 3.0;
	private static final double N_XXXH = 4.0;

	public static final int PREVIEW_IMAGE_XH_WIDTH = 518;
	public static final int PREVIEW_IMAGE_XH_HEIGHT = 921;

	public static final int PREVIEW_IMAGE_XXH_WIDTH = 778;
	public static final int PREVIEW_IMAGE_XXH_HEIGHT = 1383;
	
	/**
	 * Reads densityDpi from the default display's metrics, using the application context so that
	 * no Activity is needed.
	 */
	public static double getDeviceDensity() {
		DisplayMetrics mMetrics = new DisplayMetrics();  
		WindowManager mWm = (WindowManager) AppData.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);  
		mWm.getDefaultDisplay().getMetrics(mMetrics);  
		float mDensityDpi = mMetrics.densityDpi;  
		return mDensityDpi;
	}

	/**
	 * Divides dpi by 160 and picks the bucket whose upper bound is inclusive: 320 gives 2.0, which
	 * is XH; 480 gives 3.0, which is XXH. A value of 240 gives 1.5, which is not above N_H, so it
	 * is DEF. Anything above 4.0 is also DEF.
	 */
	@SuppressWarnings("unused")
	public static int getCurrentDeviceDensityType() {
		// Density = densityDpi / 160
		double Density = getDeviceDensity() / 160;  
		int DensityType = DEVICE_DEF;  
		if(Density > N_H && Density <= N_XH){  
			DensityType = DEVICE_XH;  
		} else if(Density > N_XH && Density <= N_XXH){  
			DensityType = DEVICE_XXH;  
		} else if(Density > N_XXH && Density <= N_XXXH){  
			DensityType = DEVICE_XXXH;  
		}  
	
		return DensityType;
	}
	
	
	/**
	 * Only the XH bucket can return true, and only when both the width exceeds 518 and the height
	 * exceeds 921. Every other bucket returns false.
	 */
	public static boolean isReqChangeImageSize(int densityType, int width,
			int height) {
		boolean isReq = false;

		Log.d(TAG, "densityType=" + densityType);
		Log.d(TAG, "width=" + width);
		Log.d(TAG, "height=" + height);

		switch (densityType) {
		case DEVICE_XH:
			if (width > PREVIEW_IMAGE_XH_WIDTH
					&& height > PREVIEW_IMAGE_XH_HEIGHT) {
				isReq = true;
			}
			break;
		default:
			break;
		}

		return isReq;
	}
}
