/*
 * Resizes the desktop crop rectangle when its right handle is dragged, growing or shrinking it
 * equally on both sides and clamping its right edge between minRect and maxRect. The six-argument
 * overload also brings the lock-screen rectangle back inside it; both write the new left and right
 * values into the shared Edge coordinates.
 */
package com.lenovo.themecenter.wallpaper.crop;

import android.graphics.Rect;

/**
 * Handles desktop edge adjustments
 * 处理桌面边处理
 */
class DesktopHandleHelper extends HandleHelper{

    private Edge mEdge;

    //构造
    DesktopHandleHelper(Edge edge) {
        super(null,edge);
        mEdge = edge;
    }

    /**
     * 桌面手柄不处理该情况，不做任何调整
     * */
    @Override
    protected void updateCropWindow(
        float x, float y, Rect lockScreenRect,Rect launcherRect) {
		// This overload changes neither rectangle nor any Edge coordinate.
		return;
    }
    /**
     * (自定义) 更新两个剪裁框桌面剪裁框和锁屏剪裁框
     * 剪坐标和矩形到边界坐标的移动多少距离
     * */
    @Override
    protected void updateCropWindow(
        float x, float y, Rect lockScreenRect,Rect launcherRect, Rect minRect, Rect maxRect) {
        	
    	 //确定调整距离
        final int rightDiff = Math.round(x - Edge.DRIGHT.getCoordinate());
        //调整桌面边界
        launcherRect.inset(-rightDiff, 0);
        
        //调整右侧桌面边界在规定范围内
        if(launcherRect.right < minRect.right)
        {
        	// A negative inset widens both sides equally: left=100, right=500 dragged to x=520
        	// gives rightDiff=20, then left=80, right=520. Here it lifts right back to
        	// minRect.right.
        	final int rightDiffM = minRect.right - launcherRect.right;
            launcherRect.inset(-rightDiffM, 0);
        }
        //调整右侧桌面边界在规定范围内
        if(launcherRect.right > maxRect.right)
        {
        	// A positive inset pulls both sides in by the overshoot, so right lands on
        	// maxRect.right.
        	final int rightDiffX = launcherRect.right - maxRect.right;
            launcherRect.inset(rightDiffX, 0);
        }
        
      //调整锁屏边界与桌面图片边界一致
        final int LeftDiff = launcherRect.left - lockScreenRect.left;
        //调整右侧桌面边界
        final int rightDiff2 = launcherRect.right - lockScreenRect.right;
        //图片当前路径位置决定边界的位置
        if(LeftDiff > 0 && rightDiff2 > 0)
        {
            // The lock frame sticks out on the left, so it shifts right until its left edge
            // matches: lock 80..400 with desktop 100..520 becomes 100..420.
            lockScreenRect.offset(LeftDiff, 0);
            
        }
        else if(LeftDiff < 0 && rightDiff2 < 0)
        {       
            // The lock frame sticks out on the right, so it shifts left until the right edges
            // match.
            lockScreenRect.offset(rightDiff2, 0);
            
        }
        else if(LeftDiff > 0 && rightDiff2 < 0)
        {
        	// Desktop narrower on both sides: the lock frame takes all of its bounds. If the lock
        	// frame already lies inside, no branch runs.
        	lockScreenRect.set(launcherRect);       	
        }

        
        //给桌面边界赋予新值
        Edge.DLEFT.setCoordinate(launcherRect.left);
        Edge.DRIGHT.setCoordinate(launcherRect.right);
        
        //给锁屏边界赋予新值
    	Edge.LLEFT.setCoordinate(lockScreenRect.left);
        // Only horizontal Edges change; top and bottom keep their values.
        Edge.LRIGHT.setCoordinate(lockScreenRect.right);
    }

    /**
     * Desktop-only variant: the same resize and clamp, leaving the lock-screen rectangle alone.
     */
    @Override
    protected void updateCropWindow(
        float x, float y, Rect launcherRect, Rect minRect, Rect maxRect) {      

        //确定调整距离
        final int rightDiff = Math.round(x - Edge.DRIGHT.getCoordinate());
        //调整桌面边界
        launcherRect.inset(-rightDiff, 0);
        //调整右侧桌面边界在规定范围内
        
        if(launcherRect.right < minRect.right)
        {
        	final int rightDiffM = minRect.right - launcherRect.right;
            launcherRect.inset(-rightDiffM, 0);
        }
        
        
        
        //调整右侧桌面边界在规定范围内
        if(launcherRect.right > maxRect.right)
        {
        	final int rightDiffX = launcherRect.right - maxRect.right;
            launcherRect.inset(rightDiffX, 0);
        }
        //给桌面边界赋予新值
        Edge.DLEFT.setCoordinate(launcherRect.left);
        Edge.DRIGHT.setCoordinate(launcherRect.right);

    }
}
