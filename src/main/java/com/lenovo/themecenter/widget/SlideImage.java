/*
 * An ImageView that shows wallpaper bitmaps, keeps a caller-supplied Matrix, and passes touches to
 * a SlideTouchListener. The screen size is stored in static fields, so it is shared by every
 * instance. getImageViewMatrix combines the stored matrix into a reused display matrix.
 */
package com.lenovo.themecenter.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SlideImage extends ImageView {
	
	private Context mContext;
    
	float centerX; 
	
	float centerY; 
	
	float backX; 
	
	float backY;

	float faceLeft; 
            	    
	float faceRight; 
            	 
	float faceTop; 
            	 
	float faceBottom;  
    private Matrix matrix = new Matrix();
    private String mPreviewPicturePath = "";
	/**
	 * Static, so the latest setScreenWidthAndHeight call on any instance applies to all of them.
	 */
	protected static int mScreenWidth;
	protected static int mScreenHeight;
    protected Matrix mBaseMatrix = new Matrix();
    protected Matrix mSuppMatrix = new Matrix(); 
    private final Matrix mDisplayMatrix = new Matrix();
    SlideTouchListener mTouchListener2;
	public SlideImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	public void setScreenWidthAndHeight(int screenWidth, int screenHeight) {
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
	}
	public String getPreviewPicturePath() {
		return mPreviewPicturePath;
	}
	@SuppressLint("ServiceCast")
	public void initWallpaperPicture(Bitmap mBitmap) {
		// A null or recycled bitmap is ignored, and the current image stays.
		if(mBitmap==null||mBitmap.isRecycled()) return;
		setImageBitmap(mBitmap);
		invalidate();
	}
	public void initWallpaperClearPicture(Bitmap mBitmap) {
		if(mBitmap==null||mBitmap.isRecycled()) return;
		setImageBitmap(mBitmap);
		invalidate();
	}
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}
	
	 @Override
	 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	     super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	 }
	 
	 protected Matrix getImageViewMatrix() {
		 // The base matrix is reset to identity, so the result is simply a copy of the stored
		 // matrix. The same mDisplayMatrix object is returned on every call, so callers must copy
		 // it before calling again.
		 mBaseMatrix.reset();
		 mDisplayMatrix.set(mBaseMatrix);
		 mDisplayMatrix.postConcat(matrix);
	     return mDisplayMatrix;
	 }	
	 
	public void setMatrix(Matrix m)	{		
		// The caller's Matrix is kept by reference, so later changes to it show up in
		// getImageViewMatrix.
		matrix = m;
		setImageMatrix(matrix);
		invalidate();
	}	
	

	public void freeRes(){
		
		if(mContext != null){	
			mContext = null;
		}
	}	
	
	public void setListener(SlideTouchListener TouchListener){
		mTouchListener2 = TouchListener;
		// Passing null clears the stored listener, but any touch listener already set on the view
		// stays attached.
		if(TouchListener != null)
			setOnTouchListener(TouchListener);
	}

	public SlideTouchListener getListener() {
		return mTouchListener2;
	}
}
