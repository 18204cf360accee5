/*
 * Draws a slider thumb that snaps to one of five horizontal areas while the finger drags, and
 * reports area changes. onTouchEvent sends a down on the thumb and every up to the
 * Iwallpreviewdisappear callbacks, which hide or show the preview. Moves go to
 * updateSliderPostion, which clamps the position, snaps it to an area boundary and calls the
 * SliderMoveListener when the area changes. onDraw translates the canvas to mSliderLeft and draws
 * the thumb. Both callbacks are called without null checks, so they must be set before touches
 * arrive.
 */
package com.lenovo.themecenter.bootshut;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.frameworks.interfaces.IHorzontalSliderViewMove;
import com.lenovo.themecenter.frameworks.interfaces.Iwallpreviewdisappear;

public class BootHorzontalSliderView extends LinearLayout implements View.OnTouchListener {

	public int				mAnimationInt;
	private String TAG = "BootHorzontalSliderView";
    private SliderMoveListener mMoveListener;
	private Drawable        mSliderDrawable;
	private int             mSliderCenterPositionX = -1;
    private int             mSliderLeft = -1;
    private int             mSliderMaxLeft = -1;
    private int             mSliderMinLeft = -1;
    private int mSliderStartMoveX = -1;
    private int	mCurrentMoveX = 0;
    public  boolean mBCanMove = false;

    private IHorzontalSliderViewMove mIHorzontalSliderViewMove;
    
    
    /**
     * Both start at 1, so a first move that lands in area 1 sends no callback.
     */
    private int mlastArea = 1;
    private int mcurrentArea = 1;
    private Iwallpreviewdisappear miWallpreviewdisapppear = null;
    
	
	public void setHorzontalSliderViewMove(IHorzontalSliderViewMove iHorzontalSliderViewMove){
		mIHorzontalSliderViewMove = iHorzontalSliderViewMove;
	}
	
	
	private int getSliderCanMoveDistance(){
		return (mSliderMaxLeft - mSliderMinLeft)/2;
	}
	
	
	
	public BootHorzontalSliderView(Context context) {
		this(context,null);
	}

	public BootHorzontalSliderView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	@SuppressLint("NewApi")
	public BootHorzontalSliderView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
    
        mSliderDrawable = getResources().getDrawable(R.drawable.bootshut_horzontalsliderview);
        mSliderDrawable.setBounds(0, 0, mSliderDrawable.getIntrinsicWidth(), mSliderDrawable.getIntrinsicHeight());
        
        mSliderMinLeft = getPaddingLeft();
        // getWidth() is still 0 before layout, so this value is recomputed in updateSliderPostion
        // once the view has a size.
        mSliderMaxLeft = getWidth() - mSliderDrawable.getIntrinsicWidth() - getPaddingRight();
		
	}

	
	

	
	public void setIwallpreviewdisappear(Iwallpreviewdisappear iwallpreviewdisappear){
		miWallpreviewdisapppear = iwallpreviewdisappear;
	}

	private boolean inSliderDrawableArea(int x){
		boolean result = false;
		if((mSliderLeft<= x) && (x <= (mSliderLeft + mSliderDrawable.getIntrinsicWidth())))
			result = true;
		return result;
	}

	 private void updateSliderPostion(int x, boolean inAnimating){
		 int area = 0;
 
		 mBCanMove = true;
		
	    int oldX = mSliderLeft;
	    // The touch x is shifted by the left padding, then clamped to the range mSliderMinLeft to
	    // mSliderMaxLeft.
	    int newX = x + getPaddingLeft();
	    
	    mSliderMinLeft = getPaddingLeft();
	    mSliderMaxLeft = getWidth() - mSliderDrawable.getIntrinsicWidth() - getPaddingRight();
	    
	    if(newX < mSliderMinLeft)
	    	newX = mSliderMinLeft;
	    
	    if(newX > (mSliderMaxLeft))
	    	newX = mSliderMaxLeft;
	    
	    // When the clamped position equals the current one, nothing happens, not even a redraw.
	    if(oldX != newX){
	    	mSliderLeft = newX;
	    	
	    	// Example: a width of 600 gives a gap of 100 and boundaries 0, 100, 200, 300, 400, so
	    	// a left of 250 snaps to 200 in area 3. A left of 400 or more matches no branch, keeps
	    	// its clamped value and leaves mcurrentArea unchanged, so no callback fires.
	    	int gap = getWidth()/6;

	    	  //区间的范围
	        int acreage[] = new int[6];
	        acreage[0] = 0;
	        
	        for (int i = 1; i < acreage.length; i++) {
	            acreage[i] = acreage[i - 1] + gap;
	        }

	        if (mSliderLeft < acreage[1]) {
	        	mcurrentArea = 1;
	        	mSliderLeft = 0;
	        	area = 1;
	        } else if (mSliderLeft < acreage[2]) {
	        	mcurrentArea = 2;
	        	mSliderLeft = acreage[1];
	        	area = 2;
	        } else if (mSliderLeft < acreage[3]) {
	        	mcurrentArea = 3;
	        	mSliderLeft =acreage[2];
	        	area = 3;
	        } else if (mSliderLeft < acreage[4]) {
	        	mcurrentArea = 4; 
	        	mSliderLeft = acreage[3];
	        	area = 4;
	        } else if (mSliderLeft < acreage[5]) {
	        	mSliderLeft = acreage[4];
	        	mcurrentArea = 5; 
	        	area = 5;
	        }
	        
	        // Only a change of area notifies the listener; it passes the new area (1 to 5) and the
	        // inAnimating flag.
	        if (mcurrentArea != mlastArea) {
	        	mMoveListener.movePercent(area, inAnimating);
	        	mlastArea = mcurrentArea;
	        }
	        
	        Log.i(TAG, "mSliderLeft  0" + mSliderLeft);
	        invalidate();
	    }
	}

	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        

		// mSliderLeft starts at -1, so until the first move the thumb is drawn at the left
		// padding.
		if(mSliderLeft < 0) {
			mSliderLeft = getPaddingLeft();
		}
		
		int count = canvas.getSaveCount();
		canvas.translate(mSliderLeft, getPaddingTop());
		mSliderDrawable.draw(canvas);
		canvas.restoreToCount(count);

    }


	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		
		Log.i(TAG, "onTouch");
		
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		final int x = (int) event.getX();
		
		// The values 0, 1 and 2 are MotionEvent ACTION_DOWN, ACTION_UP and ACTION_MOVE.
		switch(event.getAction()){
		case 0:
			
			Log.i(TAG, "case  0");
			if( inSliderDrawableArea(x) ){

				
				miWallpreviewdisapppear.wallpreviewdisappear();
			
			}
			break;
		case 1:
			
			Log.i(TAG, "case  1");
		
			miWallpreviewdisapppear.wallpreviewappear();
			
			
			
			break;
		case 2:
			
			Log.i(TAG, "case  2");
			
			  updateSliderPostion(x, false);
			  
			 
			
			break;
		default:
			break;
		}
		
		
		// Returning true consumes every event, including the down, so the view goes on receiving
		// the move and up events of the gesture.
		return true;
	}
	

    public interface SliderMoveListener {
        /**
         * mArea is the snapped area from 1 to 5; isFlash receives the inAnimating flag, which is
         * false for touch moves.
         */
        public void movePercent(int mArea, boolean isFlash);
    }
    
    public void regeisterMoveListener(SliderMoveListener mListener){
        this.mMoveListener = mListener;
    }

    public void setmBCanMove(boolean bCanMove) {
        mBCanMove = bCanMove;
    }
	
	
}
