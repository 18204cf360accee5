/*
 * Abstract base for wallpaper crop screens. It records the screen size on create and pulls desktop
 * and lock-screen crops from a CropImageView. It also checks whether a source bitmap is too skewed
 * or too small to crop, and shows error dialogs. Subclasses supply createNormalView and must
 * assign mCropBitmap and mCropImageView before calling the crop or check helpers, which use them
 * without null checks.
 */
package com.lenovo.themecenter.wallpaper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.lenovo.themecenter.BaseActivity;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.wallpaper.crop.CropImageView;
import com.lenovo.themecenter.wallpaper.crop.CropUtils;

import java.io.IOException;
import java.io.InputStream;

public abstract class CropActivity extends BaseActivity {

    protected Context mContext;
    protected Bitmap mCropBitmap;
    protected Bitmap mLockScreenCroppedImage;
    protected Bitmap mDesktopCroppedImage;
    protected CropImageView mCropImageView;
    /**
     * Both targets start selected.
     */
    protected boolean mLockScreenSelect = true;
    protected boolean mDesktopSelect = true;
    /**
     * Filled in pixels by getScreenSizeMetrics during onCreate.
     */
    protected int mScreenWidth;
    protected int mScreenHeight;
    
	public CropActivity() {
	}

	public abstract void createNormalView();

	@SuppressLint("ServiceCast")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mContext = this;
		getScreenSizeMetrics();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	/**
	 * Copies only the requested crops from the view; a crop that was not requested keeps its
	 * earlier value, which may be null.
	 */
	protected void getCropBitmap(boolean desktop,boolean lockSreen){
		if(desktop)
		mDesktopCroppedImage = mCropImageView.getDesktopCroppedImage();
		if(lockSreen)
		mLockScreenCroppedImage = mCropImageView.getLockscreenCroppedImage();
	}
	
	public void getScreenSizeMetrics() {
		DisplayMetrics dm = new android.util.DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
	}

	/**
	 * Returns true when value exceeds MAX_ABNORMAL_VAL or falls below 1/MIN_ABNORMAL_VAL, or when
	 * even full zoom cannot cover the target: the bitmap width must reach DOUBLE_SCREEN_WIDTH *
	 * screen width / MAX_ZOOM_VAL and the height must reach screen height / MAX_ZOOM_VAL. The zoom
	 * argument is not read.
	 */
	protected boolean isAbnormalPicture(float value, float zoom) {
		float Ws = mScreenWidth;
		float Hs = mScreenHeight;
		float Wp = mCropBitmap.getWidth();
		float Hp = mCropBitmap.getHeight();
		if (value > CropUtils.MAX_ABNORMAL_VAL
				|| value < 1.0f / CropUtils.MIN_ABNORMAL_VAL

				 || Wp < CropUtils.DOUBLE_SCREEN_WIDTH * Ws
						/ CropUtils.MAX_ZOOM_VAL || Hp < Hs
						/ CropUtils.MAX_ZOOM_VAL)
			return true;

		return false;
	}

	/**
	 * Shows the crop error title and message with the launcher icon.
	 */
	protected void alertDialog() {
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_crop_error_titles)
				.setMessage(R.string.dialog_crop_error_content)
				.setIcon(R.drawable.ic_launcher).create();

		alertDialog.show();
	}

	/**
	 * Shows the same title and message as alertDialog.
	 */
	protected void noBitmapAlertDialog() {
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_crop_error_titles)
				.setMessage(R.string.dialog_crop_error_content)
				.setIcon(R.drawable.ic_launcher).create();
		alertDialog.show();
	}

	/**
	 * Returns null when the asset cannot be opened or decoded; an IOException is only printed.
	 */
	protected Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;
	}

	public Bitmap getDesktopCroppedImage() {
		return mDesktopCroppedImage;
	}

	public void setLockScreenCroppedImage(Bitmap mLockScreenCroppedImage) {
		this.mLockScreenCroppedImage = mLockScreenCroppedImage;
	}
	
	public Bitmap getLockScreenCroppedImage() {
		return mLockScreenCroppedImage ;
	}

	/**
	 * Always returns true, whatever mLockScreenSelect holds.
	 */
	public boolean getLockScreenSelect() {
		return true ;
	}
	public boolean getDesktopSelect() {
		return mDesktopSelect ;
	}
}
