/*
 * A FrameLayout that hosts an ImageViewBack and a CropOverlayView and sets up the starting desktop
 * and lock-screen crop frames for a wallpaper bitmap. A caller passes the bitmap to
 * initWallpaperPicture or initWallpaperSharePicture, which centre both frames on the screen and
 * derive the starting image zoom rate. onMeasure then scales the view to fit the bitmap, and
 * onLayout triggers a redraw of both children. The crop rectangles and the bitmap are held here
 * and reached by the child views and callers through getters and setters; release recycles the
 * bitmap.
 */
package com.lenovo.themecenter.wallpaper.crop;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.util.SystemBarTintManager;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends FrameLayout {
    
	private static final String TAG = "CropImageView";
	
    private CropOverlayView mCropOverlayView;
    
    private ImageViewBack   mImageView;
    
    private Bitmap mBitmap;

    /**
     * Starting image scale, recomputed by calCropFrameRect each time a frame is laid out; read
     * through getImageZoomRate.
     */
    private float mCropZoomRate = 1.0f;
    
    private Rect mLockscreenCropRect = new Rect();
    private Rect mDesktopCropRect = new Rect();
    /**
     * Copy of the desktop frame as first computed, kept so getCropFlag can tell whether the user
     * moved the frame sideways.
     */
    private Rect initDesktopCropRect=new Rect();
    
    private float mDrawingDesktopEdgeWidth;
    private float mDrawingLockscreenEdgeWidth;
    
    private String mCropType;
    
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    
    private boolean mBisTabLet = false;
    
    /**
     * Last size chosen by onMeasure, reused by onLayout to pin the layout params.
     */
    private int mLayoutWidth;
    private int mLayoutHeight;
    
    /**
     * Largest share of the available height the bitmap may fill in onMeasure.
     */
    public final static float heightMax = 0.7f;
    
    /**
     * Boxed value unboxed in onMeasure and onLayout, so it must be set, as initProgram does,
     * before the first measure pass.
     */
    private Boolean hasNavigtionbar;
    
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initProgram(context);
    }

    public CropImageView(Context context) {
        super(context);
        
        initProgram(context);
    }
    public Rect getInitDesktopCropRect(){
    	return initDesktopCropRect;
    }
    
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.d(TAG, "CropImageView onSizeChanged");
		if(mBitmap!=null) {
			Rect bitmapRect=ImageViewUtil.getBitmapRectCenterInside(mBitmap, this);
			mCropOverlayView.initialBitmapRect(bitmapRect);
		} 
		
		
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.d(TAG, "CropImageView onMeasure"+" widthMeasureSpec: " +widthMeasureSpec+"heightMeasureSpec: "+heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        
        
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // With a navigation bar, the parent's height is replaced by the full real screen height
        // from initScreenSize.
        if(hasNavigtionbar) {
        	heightSize=mScreenHeight;
        }

        if(mBitmap!=null) {
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	        // A zero height, as an unspecified spec may give, falls back to the bitmap's own
	        // height.
	        if(heightSize==0) {
	        	heightSize=mBitmap.getHeight();
	        }
	        // Infinity marks a side on which the bitmap already fits, so Math.min below picks the
	        // ratio of the side that overflows.
	        double viewToBitmapWidthRatio = Double.POSITIVE_INFINITY;
	        double viewToBitmapHeightRatio = Double.POSITIVE_INFINITY;
	        
	        if (widthSize < mBitmap.getWidth()) {
	        	viewToBitmapWidthRatio =
	                            (double) widthSize / (double) (mBitmap.getWidth());
	        }
	        if (heightSize*heightMax<mBitmap.getHeight()) {
	        	viewToBitmapHeightRatio =
	                            (double) heightSize * heightMax / (double) (mBitmap.getHeight());
	        }
	        int desiredWidth;
            int desiredHeight;
	        // Both sides fit, so the bitmap is scaled up by the smaller ratio. Example: view
	        // 1080x1920 and bitmap 540x480 give ratios 2.0 and 1344/480=2.8, so the size becomes
	        // 1080x960.
	        if(viewToBitmapWidthRatio==Double.POSITIVE_INFINITY&&viewToBitmapHeightRatio==Double.POSITIVE_INFINITY){
	        	double viewToBitmapWidthRatior = (double) widthSize / (double) (mBitmap.getWidth());
	        	double viewToBitmapHeightRatior = (double) (heightSize*heightMax) / (double) (mBitmap.getHeight());;
	        	double viewToBitmapRatior=Math.min(viewToBitmapWidthRatior, viewToBitmapHeightRatior);
	        	 desiredWidth = (int) (mBitmap.getWidth() * viewToBitmapRatior);
	             desiredHeight = (int) (mBitmap.getHeight() * viewToBitmapRatior);
	        }else{
	        	// At least one side overflows, so the bitmap is scaled down. Example: view
	        	// 1080x1920 and bitmap 2160x1920 give 0.5 and 0.7, so the size becomes 1080x960.
	        	double viewToBitmapRatio=Math.min(viewToBitmapWidthRatio, viewToBitmapHeightRatio);
	        	desiredWidth = (int) (mBitmap.getWidth() * viewToBitmapRatio);
	            desiredHeight = (int) (mBitmap.getHeight() * viewToBitmapRatio);
	        }
	        

	        int width = getOnMeasureSpec(widthMode, widthSize, desiredWidth);
	        int height  = getOnMeasureSpec(heightMode, heightSize, desiredHeight);
	        mLayoutWidth=width;
	        mLayoutHeight=height;
	        // The measured size is passed as both the bitmap size and the view size.
	        Rect bitmapRect=ImageViewUtil.getBitmapRectCenterInside(mLayoutWidth,mLayoutHeight, mLayoutWidth,mLayoutHeight);
	       if(mCropOverlayView!=null) {
	    	   mCropOverlayView.setBitmapSize(mBitmap.getWidth(), mBitmap.getHeight());
		       mCropOverlayView.initialBitmapRect(bitmapRect);
	       }
	       
	        setMeasuredDimension(mLayoutWidth,mLayoutHeight);
        } else {
        	setMeasuredDimension(widthSize,heightSize);
        }
	}
	/**
	 * EXACTLY takes the parent's size, AT_MOST caps the desired size at it, and UNSPECIFIED uses
	 * the desired size unchanged.
	 */
	private static int getOnMeasureSpec(int measureSpecMode,int measureSpecSize,int desiredSize) {
		int spec;
		if (measureSpecMode == MeasureSpec.EXACTLY) {
        	spec = measureSpecSize;
        } else if(measureSpecMode == MeasureSpec.AT_MOST) {
        	spec= Math.min(desiredSize, measureSpecSize);
        }else {
        	spec = desiredSize;
        }
		return spec;
		
	}

	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Log.d(TAG, "CropImageView onLayout ");
		// Without a navigation bar, the measured size is written into the layout params;
		// setLayoutParams requests another layout pass.
		if(!hasNavigtionbar) {
			ViewGroup.LayoutParams origparams= getLayoutParams();
			origparams.width=mLayoutWidth;
			origparams.height=mLayoutHeight;
			setLayoutParams(origparams);
		}
		
		refresh();
	}
	
	private void initProgram(Context context) {       
		
        // Inflation must come first, since both children are looked up by id from the inflated
        // layout.
        LayoutInflater.from(context).inflate(R.layout.crop_image_view, this, true);
        
        mImageView = (ImageViewBack) findViewById(R.id.ImageView_image);
        mImageView.setCropImageView(this);
        
        mCropOverlayView = (CropOverlayView) findViewById(R.id.CropOverlayView);
        mCropOverlayView.setCropImageView(this);

        mDrawingDesktopEdgeWidth = PaintUtil.getDesktopEdgeWidth(context);
        mDrawingLockscreenEdgeWidth = PaintUtil.getLockScreenEdgeWidth(context);
        
        initScreenSize(context);
       hasNavigtionbar=checkNavigtionBar(context);
    }
	/**
	 * The context is cast to Activity here and in initScreenSize, so this view can only be created
	 * with an Activity context.
	 */
	private Boolean checkNavigtionBar(Context context) {
		getLayoutParams();
		SystemBarTintManager cc = new SystemBarTintManager((Activity) context);
		return cc.getConfig().hasNavigtionBar();
		
	}
    public void resetCropImageView() {
        if (mCropOverlayView != null) {
            mCropOverlayView.resetCropOverlayView();
        }
    }
    
    /**
     * Decodes the raw resource at the given sample size, in RGB_565 to halve memory per pixel
     * against ARGB_8888.
     */
    public Bitmap decodeSampledBitmapFromResource(Resources res, int resId,int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = sampleSize;

        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        InputStream inputStream = res.openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);

        return bitmap;
    }

    /**
     * postInvalidate is used so this can be called from any thread, unlike refreshView.
     */
    public void refresh() {
        if (mImageView != null) {
            mImageView.postInvalidate();
        }

        if (mCropOverlayView != null) {
            mCropOverlayView.postInvalidate();
        }
    }

    /**
     * Takes the larger ratio so the picture covers the crop frame in both directions. Example:
     * frame 1080x960 and picture 2000x1000 give 0.54 and 0.96, so the result is 0.96.
     */
    public float calculateInitImageZoomRate(int cropScreenW, int pictureW, int cropScreenH, int pictureH) {
       
        float wZoomRate = (float)cropScreenW / (float)pictureW;
        float hZoomRate = (float)cropScreenH / (float)pictureH;
        float zoomRate = Math.max(wZoomRate, hZoomRate);
        
        return zoomRate;
    }

    public float getImageZoomRate() {
        
        return mCropZoomRate;
    }
    
    /*
     * @desc Calculate crop frame for crop screen and lockscreen
     * @param screenW
     * @param screenH
     * @param pictureW
     * @param pictureH
     * @param desktopRec
     * @param lockscreenRec
     * @return void
     */
    private void calculateCropFrameSize(int screenW, int screenH, int pictureW, int pictureH, Rect desktopRec, Rect lockscreenRec) {
    	Log.d(TAG, "CropOverlayView calculateCropFrameSize");
        // The value from CropUtils picks one of five frame layouts. The first test's range is
        // open, so a value of exactly 1 falls to the near-1 case. Anything outside every range
        // falls back to type 1.
        float abnormalVal = CropUtils.getAbnormalValue(screenW, screenH, pictureW, pictureH);
        Log.d(TAG, "CropOverlayView calculateCropFrameSize abnormalVal: " + abnormalVal);
        if (1 > abnormalVal && abnormalVal > (float)1/ CropUtils.MIN_ABNORMAL_VAL) {
        	Log.d(TAG, "CropOverlayView calculateCropFrameSize 1 type");   
            calCropFrameRect(screenW, screenH, pictureW, pictureH, 1, desktopRec, lockscreenRec);
        }else if (CropUtils.MAX_ABNORMAL_VAL > abnormalVal && abnormalVal > 2) {
        	Log.d(TAG, "CropOverlayView calculateCropFrameSize 2 type");
            calCropFrameRect(screenW, screenH, pictureW, pictureH, 2, desktopRec, lockscreenRec);
        }else if (Math.abs(1 - abnormalVal) < 0.001f) {
        	Log.d(TAG, "CropOverlayView calculateCropFrameSize 3 type");
            calCropFrameRect(screenW, screenH, pictureW, pictureH, 3, desktopRec, lockscreenRec);
        }
        else if (Math.abs(2 - abnormalVal) < 0.001f) {
        	Log.d(TAG, "CropOverlayView calculateCropFrameSize 4 type");
            calCropFrameRect(screenW, screenH, pictureW, pictureH, 4, desktopRec, lockscreenRec);
        }else if (2 > abnormalVal && abnormalVal > 1) {
        	Log.d(TAG, "CropOverlayView calculateCropFrameSize 5 type");
            calCropFrameRect(screenW, screenH, pictureW, pictureH, 5, desktopRec, lockscreenRec);
        }else {
        	calCropFrameRect(screenW, screenH, pictureW, pictureH, 1, desktopRec, lockscreenRec);
        }
    }
    
    /*
     * @desc Calculate crop frame for crop screen and lockscreen, the basic algorithm
     * @param screenW
     * @param screenH
     * @param pictureW
     * @param pictureH
     * @param type
     * @param desktopRec
     * @param lockscreenRec
     * @return void
     */
    private void calCropFrameRect(int screenW, int screenH, int pictureW, int pictureH, int type, Rect desktopRec, Rect lockscreenRec) {
    	Log.d(TAG, "CropOverlayView calCropFrameRect");
    	int screenCenterX = screenW/2;
    	int screenCenterY = screenH /2;
    	int cropScreenW = screenW;
    	// Works out to about half the screen height. Example: a 1080x2340 screen gives
    	// (540/1080)*2340 = 1170.
    	int cropScreenH = (int)((float)(cropScreenW/2)/(float)screenW * (float)screenH);
        int cropLockW = 0;
        int cropLockH = 0;
        
        Log.d(TAG, "CropOverlayView calCropFrameRect 1 cropScreenW : " + cropScreenW + "cropScreenH: "
				+ cropScreenH);
        Log.d(TAG, "CropOverlayView calCropFrameRect 1 cropScreenW : " + cropScreenW + "cropScreenH: "
				+ cropScreenH + "cropLockW: " + cropLockW + "cropLockH: " + cropLockH);
        // On a portrait screen the lock frame is half the screen width. On a landscape screen it
        // is cropLockH*screenH/screenW wide. Types 1 and 5 halve the desktop width only on
        // landscape screens, type 3 always halves it, and types 2 and 4 keep it at full width. The
        // default case leaves the lock size at zero.
        switch (type) {
        case 1:
        	Log.d(TAG, "CropOverlayView calCropFrameRect 1 type");
            cropLockH = cropScreenH;
            if (screenH < screenW) {
                cropLockW = cropLockH * screenH / screenW;
                cropScreenW = cropScreenW / 2;
            }else {
                cropLockW = cropScreenW / 2;
            }
            break;
        case 2:
        	Log.d(TAG, "CropOverlayView calCropFrameRect 2 type");
            cropLockH = cropScreenH;
            if (screenH < screenW) {
                cropLockW = cropLockH * screenH / screenW;
            }else {
                cropLockW = cropScreenW / 2;
            }
            break;
        case 3:
        	Log.d(TAG, "CropOverlayView calCropFrameRect 3 type");
            cropLockH = cropScreenH;
            if (screenH < screenW) {
                cropLockW = cropLockH * screenH / screenW;
            }else {
                cropLockW = cropScreenW / 2;
            }
            cropScreenW = cropScreenW / 2;
            break;
        case 4:
        	Log.d(TAG, "CropOverlayView calCropFrameRect 4 type");
            cropLockH = cropScreenH;
            if (screenH < screenW) {
                cropLockW = cropLockH * screenH / screenW;
            }else {
                cropLockW = cropScreenW / 2;
            }
            break;
        case 5:
        	Log.d(TAG, "CropOverlayView calCropFrameRect 5 type");
            cropLockH = cropScreenH;
            if (screenH < screenW) {
                cropLockW = cropLockH * screenH / screenW;
                cropScreenW = cropScreenW / 2;
            }else {
                cropLockW = cropScreenW / 2;
            }
            break;
        default:
            break;
        }
    	Log.d(TAG, "CropOverlayView calCropFrameRect 2 cropScreenW : " + cropScreenW + "cropScreenH: "
				+ cropScreenH + "cropLockW: " + cropLockW + "cropLockH: " + cropLockH);

        // Both frames are centred on the screen centre; integer halving can make an odd size one
        // pixel smaller. Example: 1080x2340 with type 1 gives desktop (0,585,1080,1755) and lock
        // (270,585,810,1755).
        desktopRec.left = screenCenterX - cropScreenW /2;
        desktopRec.top = screenCenterY - cropScreenH /2;
        desktopRec.right = cropScreenW /2 + screenCenterX;
        desktopRec.bottom = cropScreenH /2 + screenCenterY;
        // The same values are copied into initDesktopCropRect so that getCropFlag compares against
        // where the desktop frame started.
        initDesktopCropRect.left = screenCenterX - cropScreenW /2;
        initDesktopCropRect.top = screenCenterY - cropScreenH /2;
        initDesktopCropRect.right = cropScreenW /2 + screenCenterX;
        initDesktopCropRect.bottom = cropScreenH /2 + screenCenterY;
        
        lockscreenRec.left = screenCenterX - cropLockW /2;
        lockscreenRec.top = screenCenterY - cropLockH /2;
        lockscreenRec.right = cropLockW /2 + screenCenterX;
        lockscreenRec.bottom = cropLockH /2 + screenCenterY;
        
        // The zoom rate depends on the final desktop frame size, so it must come after the
        // type-specific width changes.
        mCropZoomRate = calculateInitImageZoomRate(cropScreenW, pictureW, cropScreenH, pictureH);                         
    }

    public Rect getLockscreenCropRect() {
        return mLockscreenCropRect;
    }
    
    /**
     * Returns a new Rect each call that spans the full screen width and the lock frame's vertical
     * extent.
     */
    public Rect getMaxDesktopCropRect(){
		Rect rect= new Rect(0,mLockscreenCropRect.top,mScreenWidth,mLockscreenCropRect.bottom);	
    	return rect;
		
	}

    public void setLockScreenCropRect(Rect lockScreenRect) {
        // Stores the caller's Rect itself, so later frame calculations write straight into that
        // object.
        mLockscreenCropRect = lockScreenRect;
    }

    public Rect getDesktopCropRect() {
        return mDesktopCropRect;
    }

    public void setDesktopCropRect(Rect desktoprect) {
        mDesktopCropRect = desktoprect;
    }

    public void initWallpaperPicture(Bitmap bitmap) {
    	
        // A null or recycled bitmap is ignored and the previous bitmap and frames are kept. Frames
        // are computed before the image view gets the bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            mBitmap = bitmap;

            calculateCropFrameSize(mScreenWidth, mScreenHeight, mBitmap.getWidth(), mBitmap.getHeight(), mDesktopCropRect, mLockscreenCropRect);

            mImageView.setImageBitmap(mBitmap);
        }
    }
    
    public void initWallpaperSharePicture(Bitmap bitmap, int mRequestFlag) {
    	
        if (bitmap != null && !bitmap.isRecycled()) {
        	mBitmap = bitmap;
        	
        	// Skips the ratio test: flag 1 forces type 4, a full-width desktop frame, and any
        	// other value forces type 3, a half-width desktop frame.
        	if (mRequestFlag == 1) {
        		calCropFrameRect(mScreenWidth, mScreenHeight, mBitmap.getWidth(), mBitmap.getHeight(), 4,
        				mDesktopCropRect, mLockscreenCropRect);
        	}else {
        		calCropFrameRect(mScreenWidth, mScreenHeight, mBitmap.getWidth(), mBitmap.getHeight(), 3,
        				mDesktopCropRect, mLockscreenCropRect);
        	}
        	
        	mImageView.setImageBitmap(mBitmap);
        }
    }

    private Bitmap getImageFromAssetsFile(String fileName)
    {
       Bitmap image = null;
       AssetManager am = getResources().getAssets();
       try
       {
          InputStream is = am.open(fileName);
          image = BitmapFactory.decodeStream(is);
          is.close();
       }
       catch (IOException e)
       {
          e.printStackTrace();
       }

       // Null when the asset cannot be opened or read.
       return image;

    }
    private void initScreenSize(Context context) {

       DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
       mScreenWidth=displayMetrics.widthPixels;
       // The height comes from the display's real size, which includes system bars, while the
       // width comes from display metrics; the height is 0 if the lookup fails.
       mScreenHeight=getScreentHeight((Activity)context);
       
    }


    public int getScreenWidth() {
        return mScreenWidth;
    }

    public int getScreenHeight() {
        
        return mScreenHeight;
    }

    public Bitmap getDesktopCroppedImage() {
        
        return mImageView.getDesktopCroppedImage();
    }
    
    public Bitmap getLockscreenCroppedImage() {
        
        return mImageView.getLockScreenCroppedImage();
    }

    
    
    public void setDesktopCropFrameDraw(boolean draw) {
        
        mCropOverlayView.setDesktopWallpaperFlag(draw);
    }
    
    public boolean getDesktopCropFrameDraw() {
        
        return mCropOverlayView.getDesktopWallpaperFlag();
    }
    
	public void setLockScreenCropFrameDraw(boolean draw) {
        
        mCropOverlayView.setLockScreenWallpaperFlag(draw);
    }
    
    public boolean getLockScreenCropFrameDraw() {
        
        return mCropOverlayView.getLockScreenWallpaperFlag();
    }
    
    /**
     * Calls invalidate directly, so it must run on the UI thread.
     */
    public void refreshView(){
    	mImageView.refeshCropFrame();
    	mCropOverlayView.invalidate();
    }
    
    public boolean getTranlateEnable(){
    	return mImageView.getTranslateFlag();
    }
    
    public boolean  getCropFlag(){
    	try {
			
			// Reports no crop only when the desktop frame's left and right edges equal their
			// starting values and the image view reports no crop of its own. All three tests are
			// evaluated, and any exception counts as cropped.
			if ((mDesktopCropRect.right==initDesktopCropRect.right)&(mDesktopCropRect.left==initDesktopCropRect.left)&(!mImageView.getCropFlag())) {
					return false;	
				}
			return true;
			
		} catch (Exception e) {
		return true;
		}
    
    }
    
    public void setTouchEnable(boolean bTouch) {
        mImageView.setTouchEventAction(bTouch);
    }
    
    public boolean getTouchEnable() {
        return mImageView.getTouchEventAction();
    }
    
    public void setIsTablet(boolean isTablet) {
        mCropOverlayView.setIsTablet(isTablet);
    }
    
    public void notifyAlign() {
        mImageView.refeshCropFrame();
    }

    public boolean getIsBitmapMove() {
        
        return mImageView.getIsBitmapMove();
    }
    
    public boolean getIsFrameMove() {
        
        return mCropOverlayView.getIsFrameMove();
    }

    /**
     * The bitmap handed in by initWallpaperPicture is recycled here, so the caller must not use it
     * afterwards. Calls that reach the overlay will fail once it is cleared.
     */
    public void release() {
        if (mImageView != null) {
            mImageView.freeRes();
        }
        if (mCropOverlayView != null) {
            mCropOverlayView = null;
        }
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
    
    /**
     * getRealSize reports the full display including the navigation bar; any exception leaves the
     * result at 0.
     */
    public static int getScreentHeight(Activity context) {  
    	 int screenHeight= 0;
    	try {
			
	        WindowManager windowManager = context.getWindowManager();  
	  
	        Display display = windowManager.getDefaultDisplay();  
	  
	        Point outPoint = new Point();  
	  
	        display.getRealSize(outPoint);  
	        screenHeight = outPoint.y;  
		} catch (Exception e) {
		}
        return screenHeight;  
    } 
    public void setCropType(String cropType){
    	mCropOverlayView.setCropType(cropType);
    }
    /**
     * Only stored and returned here; it starts as true.
     */
    private Boolean mBBitmapCorrectPosition=true;
    public boolean getBBitmapCorrcetPosition(){
    	return mBBitmapCorrectPosition;
    }
    public void setBBitmapCorrectPosition(boolean correct){
    	mBBitmapCorrectPosition=correct;
    } 
    
}
