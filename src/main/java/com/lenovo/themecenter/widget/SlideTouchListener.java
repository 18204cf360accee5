/*
 * Pans an image view sideways under one finger, and on each single tap calls the callback's
 * disappear and appear methods in turn. onTouch rewrites the view's image matrix. setpostTranslate
 * nudges the same matrix by two pixels per call and does nothing while a finger is down. Both
 * paths keep the image's left edge from moving right of the screen's left and its right edge from
 * moving left of the screen's right. They share the edge offsets mUp_Left_Position and
 * mUp_Right_Position, which are refreshed on first touch, on finger up and on each nudge.
 * setScreenSize must be called before any touch, since the right-edge offset subtracts
 * mScreenWidth.
 */
package com.lenovo.themecenter.widget;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lenovo.themecenter.frameworks.interfaces.Iwallpaperdisappear;

public class SlideTouchListener implements View.OnTouchListener,GestureDetector.OnGestureListener{
	private static final int VIEWPAGER_SHOWNEXT = 2005;
	private static final int VIEWPAGER_BITMAP_MOVE = 2006;
	private final static int MODE_DRAG = 1;
	private final static int MODE_ZOOM = 2;
	private SlideImage slideImage;
	private Iwallpaperdisappear mIwallpaperdisappear;
	private GestureDetector mGestureDetector;

	/**
	 * 0 means no gesture; otherwise MODE_DRAG while one finger pans, or MODE_ZOOM once a second
	 * finger lands. Moves only pan in MODE_DRAG.
	 */
	private int mode = 0;
	private PointF startPoint = new PointF();
	/**
	 * Working matrix, written back to the view at the end of every onTouch call. It is reset to
	 * the view's current matrix first, so actions that change nothing leave the image where it is.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * Image matrix captured at finger down. Each move translates from it, so dx is the total
	 * offset since the down point rather than a step since the last event.
	 */
	private Matrix currentMatrix = new Matrix();
	private float startDis;
	private PointF midPoint;
	private Handler mHandler;
	private static final String TAG ="SlideTouchListener";
	/**
	 * Screen x of the image's left edge. It is zero or negative while the image covers the left
	 * side; for example -100 means 100 pixels are hidden on the left.
	 */
	private float mUp_Left_Position;
	/**
	 * How far the image's right edge lies past the screen's right edge, that is left + width *
	 * scaleX - screen width. It is positive while part of the image is hidden on the right.
	 */
	private float mUp_Right_Position;
	int counter = 0;
	/**
	 * Lets the edge offsets be read from the view on its first touch instead of at construction.
	 */
	private boolean mBFirstTouch = true;
	protected int mScreenWidth;
	protected int mScreenHeight;
	/**
	 * Starts false, so the first single tap calls the disappear method and the next one calls
	 * appear.
	 */
	private boolean mBWallpaperAppear =false;
	/**
	 * True from finger down to finger up. setpostTranslate returns early while it is set, so the
	 * two-pixel steps do not move the image under the finger.
	 */
	private boolean mBBitmapMovingByHand = false;

	public SlideTouchListener(SlideImage imageview, Iwallpaperdisappear obj,Handler handler){
		slideImage = imageview;
		mIwallpaperdisappear = obj;
		mGestureDetector = new GestureDetector(this);
		mHandler = handler;
	}
	public void setScreenSize(int width, int height)
	{
		mScreenWidth = width;
		mScreenHeight = height;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d(TAG, "SlideTouchListener onTouch");
		if(null != slideImage)
	    {
			if(mBFirstTouch)
			{
		          Rect rect = slideImage.getDrawable().getBounds();	      
		          float[] values = new float[9];
		          slideImage.getImageMatrix().getValues(values);
		          mUp_Left_Position = values[Matrix.MTRANS_X];
		          mUp_Right_Position = values[Matrix.MTRANS_X] + rect.width() * values[Matrix.MSCALE_X] - mScreenWidth;
		            mBFirstTouch = false;				
			}
			
			matrix.set(slideImage.getImageMatrix());
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mode = MODE_DRAG;
				mBBitmapMovingByHand = true;
				currentMatrix.set(slideImage.getImageMatrix());
				startPoint.set(event.getX(),event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == MODE_DRAG) {
					Log.d("xxx", "MotionEvent.0");
	                float dx = event.getX() - startPoint.x; // distance moved since startPoint
	                Rect rect = slideImage.getDrawable().getBounds();	      
	                float[] values = new float[9];
	                matrix.getValues(values);
	                
	                ImageState mapState = new ImageState();
	                mapState.setLeft(values[Matrix.MTRANS_X]);
	                mapState.setTop(values[Matrix.MTRANS_Y]);
	                mapState.setRight(mapState.getLeft() + rect.width() * values[Matrix.MSCALE_X]);
	                mapState.setBottom(mapState.getTop()+ rect.height() * values[Matrix.MSCALE_X]); 
	                
	                Log.d(TAG,"mapState.left = "+mapState.getLeft());
	                Log.d(TAG,"mapState.dx1 = "+dx);
	                // Clamp example: with mUp_Left_Position -100 and dx 150 the left edge would
	                // land at 50, so dx becomes 100 and the edge stops at 0.
	                if( mUp_Left_Position + dx > 0)
	                	dx = -mUp_Left_Position;
	                // Likewise, with mUp_Right_Position 200 and dx -300 the right edge would end
	                // 100 pixels inside the screen, so dx becomes -200 and the edge stops at the
	                // screen's right side.
	                if( mUp_Right_Position+dx < 0)
	                	dx = -mUp_Right_Position;
	                Log.d(TAG,"mapState.dx2 = "+dx);
	                matrix.set(currentMatrix);
	                matrix.postTranslate(dx,0);
				} 
				break;
			// set bitmap mode when there are two fingers 
			case MotionEvent.ACTION_POINTER_DOWN:
				mode = MODE_ZOOM;
				startDis = distance(event);
				if (startDis > 10f) { 
					midPoint = mid(event); 
					currentMatrix.set(slideImage.getImageMatrix()); 
				}
				break;  
			case MotionEvent.ACTION_UP: {
                Rect rect = slideImage.getDrawable().getBounds();	      
                float[] values = new float[9];
                slideImage.getImageMatrix().getValues(values);
                
                ImageState mapState = new ImageState();
                // Offsets are taken from the final matrix so the next drag's clamp starts from
                // where this one ended.
                mUp_Left_Position  = values[Matrix.MTRANS_X];
                mUp_Right_Position = values[Matrix.MTRANS_X] + rect.width() * values[Matrix.MSCALE_X] - mScreenWidth;

                Log.d(TAG,"mapState.getLeft().up = "+mapState.getLeft());
                mBBitmapMovingByHand = false;
				break;
			}
			// Lifting one of two fingers sets no mode, so the remaining finger does not pan until
			// a new down event.
			case MotionEvent.ACTION_POINTER_UP:  
				mode = 0;
				break;
			}
			slideImage.setImageMatrix(matrix);
			// Of the detector callbacks below, only a single tap has any effect.
			mGestureDetector.onTouchEvent(event);
			
	    }
		return true;
	}

	/**
	 * Moves the image 2 pixels right when bMainLeft is true and 2 pixels left otherwise, clamped
	 * as a drag is. With the left edge at -1 the step becomes 1 and the edge lands at 0; with the
	 * left edge already at 0 the step becomes 0.
	 */
	public void setpostTranslate(boolean bMainLeft){
		if(mBBitmapMovingByHand)
			return;
		float base = 2 ;
		Rect rect = slideImage.getDrawable().getBounds();
		float[] values = new float[9];
		slideImage.getImageMatrix().getValues(values);

		mUp_Left_Position  = values[Matrix.MTRANS_X];
		mUp_Right_Position = values[Matrix.MTRANS_X]+ rect.width() * values[Matrix.MSCALE_X] - mScreenWidth;

		Matrix matrix = new Matrix();
		matrix.set(slideImage.getImageMatrix());

		if(bMainLeft)
		{
             if( mUp_Left_Position + base > 0)
            	 base = -mUp_Left_Position;
             matrix.postTranslate(base,0);
		}
		else
		{
			base = -base;
            if( mUp_Right_Position+base < 0)
            	base = -mUp_Right_Position;
            matrix.postTranslate(base,0);
		}
		
		if(!mBBitmapMovingByHand)
		   slideImage.setMatrix(matrix);
	}
	
	/**
	 * Reads the x translation of the view's current image matrix, which is where the image's
	 * origin sits in view coordinates.
	 */
	public float getBitmapLeft() {
        float []values = new float [9];
        slideImage.getImageMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
	}
	/**
	 * Same as getBitmapLeft, but for the y translation.
	 */
	public float getBitmapTop() {
        float []values = new float [9];
        slideImage.getImageMatrix().getValues(values);
        return values[Matrix.MTRANS_Y];
	}
    
	// get distance of two fingers  
    private float distance(MotionEvent event) {  
        // Uses pointer indices 0 and 1, so the event must carry at least two pointers, as it does
        // on ACTION_POINTER_DOWN.
        float x = event.getX(1) - event.getX(0);  
        float y = event.getY(1) - event.getY(0);  
        
        return FloatMath.sqrt(x * x + y * y); 
    }
    
    /**
     * Midpoint of pointers 0 and 1; for example, fingers at (100, 200) and (300, 400) give (200,
     * 300).
     */
    private PointF mid(MotionEvent event) {  
        float midx = event.getX(1) + event.getX(0);  
        float midy = event.getY(1) + event.getY(0);  
        
        return new PointF(midx / 2, midy / 2);  
    } 
    
    /**
     * Holds the left, top, right and bottom of the image in view coordinates, as derived from its
     * matrix in the drag branch.
     */
    public class ImageState{
        private float left;
        private float top;
        private float right;
        private float bottom;
        
        
        public float getLeft() {
            return left;
        }
        
        
        public void setLeft(float left) {
            this.left = left;
        }
        
        
        public float getTop() {
            return top;
        }
        
        
        public void setTop(float top) {
            this.top = top;
        }
        
        
        public float getRight() {
            return right;
        }
        
        
        public void setRight(float right) {
            this.right = right;
        }
        
        
        public float getBottom() {
            return bottom;
        }
        
        
        public void setBottom(float bottom) {
            this.bottom = bottom;
        }
        
        
    }

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}


	@Override
	public void onLongPress(MotionEvent e) {
		
	}


	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}


	@Override
	public void onShowPress(MotionEvent e) {
		
	}


	/**
	 * Alternates between the two callback calls on each tap, flipping the flag each time, and
	 * returns false.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if(mBWallpaperAppear)
		{
			mIwallpaperdisappear.wallpreviewappear();
			mBWallpaperAppear = false;
		}
		else
		{
			mIwallpaperdisappear.wallpreviewdisappear();
			mBWallpaperAppear = true;
		}
		return false;
	}
	
	/**
	 * Lets the owner set or clear the flag that makes setpostTranslate return early.
	 */
	public void setBitmapMove(boolean bMove){
		mBBitmapMovingByHand = bMove;
	}

	/**
	 * Drops the references this listener holds. Afterwards onTouch does no work because slideImage
	 * is null, but it still returns true.
	 */
	public void freeRes(){
		if(null != mIwallpaperdisappear ){
			mIwallpaperdisappear = null;
		}
		if(null != slideImage){
			slideImage = null;
		}
		if(null != mGestureDetector){
			mGestureDetector = null;
		}
		if(null != currentMatrix){
			currentMatrix = null;
		}
	}
}
