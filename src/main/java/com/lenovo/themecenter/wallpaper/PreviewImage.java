/*
 * Draws a wallpaper bitmap through its own translation matrix instead of ImageView's scaling:
 * initWallpaperPicture centers the bitmap on the screen size, and
 * updateCurrentWallpaperShowingArea later slides it horizontally by a scroll offset. The screen
 * size is static, so setScreenWidthAndHeight must run before either of them and applies to every
 * instance.
 */
package com.lenovo.themecenter.wallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PreviewImage extends ImageView{

   
    float faceLeft;
    float faceRight;
    float faceTop;
    float faceBottom;
	
	float centerX; 
    float centerY; 
    
    float backX;
    float backY;

    private Matrix matrix = new Matrix();  
    private Bitmap mBitmap;
    protected Matrix mBaseMatrix = new Matrix();
    protected Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    
    
    protected static int mScreenWidth;
	protected static int mScreenHeight;
	private String mPreviewPicturePath = "";
	private Context mContext;

	public PreviewImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	public void setScreenWidthAndHeight(int w,int h) {
		mScreenWidth = w;
		mScreenHeight = h;
	}
	public String getPreviewPicturePath() {
		return mPreviewPicturePath;
	}
	
	@SuppressLint("ServiceCast")
	public void initWallpaperPicture(Bitmap bm) {
		if (bm != null) {
			mBitmap = bm;
			setImageBitmap(mBitmap);

			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();
			 

	        // Centering example: a 1080x1920 screen and a 1440x1920 bitmap give deltaX = 540 - 720
	        // = -180 and deltaY = 0.
	        int deltaX = (mScreenWidth / 2) - (width/2);  
	        int deltaY = (mScreenHeight / 2) - (height/2);  
	        
	        matrix.setTranslate(deltaX, deltaY);
	        setImageMatrix(matrix);

		}
	}
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		mBitmap = bitmap;
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

	/**
	 * With a bitmap set, it is drawn with matrix alone; with none, nothing is drawn.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (matrix == null) {
			super.onDraw(canvas);
		} else {
			if(mBitmap != null){
			  
				canvas.drawBitmap(mBitmap, matrix, null);
			}
		}
	}

    /**
     * Returns the shared mDisplayMatrix, equal to matrix because the base is reset to identity
     * first; callers get the same object each time.
     */
    protected Matrix getImageViewMatrix() {
        // Combine the base matrix and the translation matrix to make the final matrix.
        mBaseMatrix.reset();
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(matrix);
        return mDisplayMatrix;
    }
	
    /**
     * Clamps the offset to -1..1 and translates so that the offset spreads the bitmap's excess
     * width: with a 1440 px bitmap on a 1080 px screen half the excess is 180, so 1 gives dx 0
     * (left edge), 0 gives -180 (centered) and -1 gives -360 (right edge). The vertical position
     * is reset to 0, and a bitmap must already be set.
     */
    public void updateCurrentWallpaperShowingArea(float posFixOffset,
            boolean isPhoto) {
        if (posFixOffset < -1f) {
            posFixOffset = -1f;
        }
        if (posFixOffset > 1f) {
            posFixOffset = 1f;
        }
    	float dx = ((mBitmap.getWidth() - mScreenWidth) / 2.0f)
                * (posFixOffset - 1.f);
    	matrix.setTranslate(dx, 0f);
    	setImageMatrix(matrix);
    	float[] values = new float[9];
        matrix.getValues(values);
    }
}
