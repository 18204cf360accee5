/*
 * A ListView that can let the list over-scroll further at the bottom, and that fades in a supplied
 * bottom TextView as it does so. The constructors scale a fixed distance by screen density.
 * overScrollBy then sends each scroll step either to the standard limits or to that distance,
 * depending on the switch. Before applying the step, resetBottomText maps the current scroll
 * offset to the text's alpha. setBottomTextView must be called before any step ends more than 10
 * px down, because resetBottomText calls the view directly.
 */
package com.lenovo.themecenter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

public class ListViewElastic extends ListView {

	private static final String TAG = "ListViewElastic";

	/**
	 * Distance in density-independent units, turned into pixels by initBounceListView. For
	 * example, density 3 gives 300 px.
	 */
	private static final int MAX_Y_OVERSCROLL_DISTANCE = 100;

    private Context mContext;
    private int mMaxYOverscrollDistance;
    private boolean overScrollSwitch = false;
    private TextView bottomTextView;
    private boolean textAlphaSwitch = false;

    public ListViewElastic(Context context) {
        super(context);
        mContext = context;
        initBounceListView();
    }

    public ListViewElastic(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        initBounceListView();
    }

    public ListViewElastic(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        initBounceListView();
    }

    public void openSwitch(){
    	overScrollSwitch = true;
    }

    public void closeSwith(){
    	overScrollSwitch = false;
    }

    public void setTextAlphaSwitch(boolean bTextAlphaSwitch){
    	textAlphaSwitch = bTextAlphaSwitch;
    }
    @Override
      protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                      int scrollRangeX, int scrollRangeY, int maxOverScrollX, 
                      int maxOverScrollY, boolean isTouchEvent)
      {
    	  boolean bOverScrollBy = false;
    	  // If the step ends at or above 10 px, as in over-scroll at the top or near rest, the
    	  // caller's limits apply and the text is left alone.
    	  if(deltaY + scrollY <= 10)
    		  bOverScrollBy = super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
    				  scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    	  else{ 
    		  // This reads getScrollY before super.overScrollBy moves the list, so the alpha
    		  // follows the position from the previous step.
    		  resetBottomText();
    		  // When openSwitch has been called, the vertical limit becomes the density-scaled
    		  // distance in place of the caller's maxOverScrollY.
    		  bOverScrollBy = overScrollSwitch ? super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
    				  scrollRangeX, scrollRangeY, maxOverScrollX, mMaxYOverscrollDistance, isTouchEvent)
    				  : super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
    	                      scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    	  }
          return bOverScrollBy;
      }

      @Override
      protected void onOverScrolled(int scrollX, int scrollY, 
    		                        boolean clampedX, boolean clampedY) 
      {
    	      super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
      }

      public void resetBottomText(){
    	  double rawNum;
    	  int curNum ,trueNum;

    	  rawNum = this.getScrollY();
    	  LOGD("rawNum = " + this.getScrollY());
    	  // Example with a limit of 300 px: a scrollY of 225 gives 75, trueNum (75-50)*2 = 50, and
    	  // alpha 0.5. Below half the limit the alpha is 0, and at the full limit it is 1.0. A
    	  // negative scrollY, from over-scroll at the top, hides the text.
    	  if(rawNum >= 0){
    		  rawNum = (rawNum/mMaxYOverscrollDistance) * 100;
        	  curNum = (int) rawNum;
        	  if(curNum >= 50){
        		  trueNum= (curNum-50) * 2;
        		  float alpha = (float)(trueNum / 100.0);
        		  
        		  bottomTextView.setAlpha(alpha);        		 
        	  }else
        		  bottomTextView.setAlpha(0.0f);
    	  }else{
    		  bottomTextView.setAlpha(0.0f);
    	  }
      }

      public void setBottomTextView(TextView bottom){
    	  bottomTextView = bottom;
      }
      private void initBounceListView()
      {
      //get the density of the screen and do some maths with it on the max overscroll distance
      //variable so that you get similar behaviors no matter what the screen size

              final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
              final float density = metrics.density;

              // Truncating multiply; for example, 100 at density 2.75 gives 275 px.
              mMaxYOverscrollDistance = (int) (MAX_Y_OVERSCROLL_DISTANCE * density);
              LOGD("mMaxYOverscrollDistance = " + mMaxYOverscrollDistance);
      }

      private void LOGD(String msg)
      {
              Log.i(TAG, msg);
      }
}
