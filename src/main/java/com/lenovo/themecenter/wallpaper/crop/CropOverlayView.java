package com.lenovo.themecenter.wallpaper.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * CropOverlayView is the custom View where the croppable image and the crop frame area reside.
 *
 * CropOverlayView 自定义视图是裁剪图像保持裁剪框区域的所在。
 */
@SuppressLint("NewApi")
public class CropOverlayView extends View 
{
	/**
	 * 命中目标矩形与的句柄位置的距离画布坐标系统中的像素边缘。
	 */
    private float mHandleRadius;
	/**
	 * 可移动位置感动边缘或拐角的距离画布坐标系统中的像素。
	 */
    private float mSnapRadius;
	/**
	 * 裁剪窗口的最小窗口范围(锁屏裁剪区域)
	 */
    private Rect minRect = null;
	/**
	 * 裁剪窗口的最大窗口范围
	 */
    private Rect maxRect = null;
    public static final float DEFAULT_SHOW_GUIDELINES_LIMIT = 100;
	/**
	 * 裁剪框中部圆形手柄的半径(dp)
	 */
    private static final int RADIUS = 11;
    private static final int SNAP_RADIUS_DP = 0;
    private static final float DEFAULT_CORNER_THICKNESS_DP = PaintUtil.getCornerThickness();
    private static final float DEFAULT_LINE_THICKNESS_DP = PaintUtil.getLineThickness();
    private static final float DEFAULT_CORNER_OFFSET_DP = DEFAULT_CORNER_THICKNESS_DP / 2.0f
            - DEFAULT_LINE_THICKNESS_DP / 2.0f;

	/**
	 * The Paint used to draw the white rectangle around the crop area.
	 * Paint 用来画白色矩形裁剪面积。
	 */
    private Paint mBorderPaint;
	/**
	 * The Paint used to draw the lock screen crop frame.
	 * Paint 用于绘制锁屏裁剪框
	 */
    private Paint mLockScreenBorderPaint;
	/**
	 * The Paint used to draw the semi-transparent background outside the crop area.
	 * Paint 用来绘制半透明的背景外面的裁剪区域。
	 */
    private Paint mBackgroundPaint;
	/**
	 * whether the desktop crop window is shown
	 * 是否显示桌面裁剪窗口
	 */
    private boolean bDesktopWallpaper = true;
	/**
	 * lock screen whether the cut window
	 * 锁定屏幕是否裁剪窗体
	 */
    private boolean bLockScreenWallpaper = false;
	/**
	 * Whether the tablet
	 * 判断是否平板
	 */
    private boolean bIsTablet = false;
	/**
	 * Whether the crop window is initialization done.
	 * @true when done.
	 * 裁剪窗口是否初始化完成 当完成时 变为true。
	 */
    private boolean initializedCropWindow = false;

	/**
	 * crop type
	 * 裁剪类型
	 */
    private String mCropType = "thirdcrop";

	/**
	 * Store lockscreen Window Rect finally crop.
	 * 存储剪裁区域锁屏Rect.
	 */
    private Rect mLockScreenRect = new Rect();
	/**
	 * The corresponding desktop Window Rect finally crop.
	 * 存储剪裁区域桌面Rect.
	 */
    private Rect mLauncherRect = new Rect();
	/**
	 * Save the system status bar (status bar) Rect
	 * 保存系统状态栏(状态栏)Rect
	 */
    private Rect mStatusBarRect = new Rect();
    private Context mContext;

    /**
     * Screen Height
     * screen Width.
     * 屏幕 宽度 高度
     * */
    private int mScreenWidth;
    private int mScreenHeight;
    int mleft;
    int mtop;
    int mbottom;
    int mright;
    private Handle mLockScreenHandle;
    private Handle mDesktopHandle;
	/**
	 * Offset of the touch point is pressed handles row distance.
	 * 触摸偏移量位置被按手柄行距离。
    */
    private Pair<Float, Float> mTouchOffsetLockScreen;
    
    private Pair<Float, Float> mTouchOffsetDesktop;
	/**
	 * Bitmap height wide
	 * Bitmap 高 宽
	 */
    private int mBitmapWidth;
    private int mBitmapHeight;
	/**
	 * Bitmap Rect
	 * Bitmap 矩形
	 */
    private Rect mBitmapRect;

    private CropImageView mCropImageView;
	/**
	 * Whether the crop frame has been moved by a drag gesture.
	 * 是否发生过拖动裁剪框的操作
	 * */
    private boolean mBFrameMove = false;

    /**
     * Creates a new crop overlay view.
     *
     * @param context the context
     * 创建一个新的裁剪视图
     * 上下文
     */
    public CropOverlayView(Context context) 
    {
        super(context);
        init(context);
    }

    /**
     * Creates a new crop overlay view.
     *
     * @param context the context
     * @param attrs   the attribute set
     */
    public CropOverlayView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        init(context);
    }

    /**
     * The view is re-initialised from mBitmapRect whenever its size changes. setCropImageView must
     * be called before the first layout, because initCropWindow reads the crop rects from
     * mCropImageView.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
    {
        initCropWindow(mBitmapRect);
    }

    /**
     * Draws their face Rect, BorderLine
     * 绘制他们的面Rect  BorderLine  包含 裁剪框阴影 background
     */
    @Override
    protected void onDraw(Canvas canvas) 
    {
        super.onDraw(canvas);
        // The shade is drawn first so the frames and handles paint over it. mBitmapRect must be
        // set before the first draw.
        drawBackground(canvas, mBitmapRect);
        if (bDesktopWallpaper) 
        {        	  
        	  drawDesktopCropFrame(canvas);
        }

        if (bLockScreenWallpaper) 
        {
            drawLockScreenCropFrame(canvas);
        }

    }

	// /////////////////////////////////////////////////////////////////////
	//Touch event
	//触摸事件
	/**
	 * The Views native onTouchEvent method. Modifies the cropping area and aspect ratio according to the user's touch events.
	 * Views 的本机 onTouchEvent 方法。修改裁剪区域和根据用户触摸事件的长宽比。
	 * @param event the MotionEvent
	 * 事件 MotionEvent
	 * @return true if enabled, progress and a crop window handle is selected
	 * 返回True 如果启用, 进度裁剪窗口句柄被选定
	 *
	 */
    @Override 
    public boolean onTouchEvent(MotionEvent event) 
    {
        if (!isEnabled()) 
        {
            return false;
        }

        boolean handled = false;


        switch (event.getAction()) 
        {

            case MotionEvent.ACTION_DOWN:
                onActionDown(event.getX(), event.getY());

                // A touch counts as handled only when it lands on a handle. If ACTION_DOWN is not
                // consumed, Android delivers no further events of that gesture to this view.
                if (mDesktopHandle != null || mLockScreenHandle !=null) 
                {
                    handled = true;
                }
                break;

            // Release only asks the image view to align. The pressed handles stay set until the
            // next ACTION_DOWN recomputes them or a cancel clears them.
            case MotionEvent.ACTION_UP:
                mCropImageView.notifyAlign();
                break;

            case MotionEvent.ACTION_MOVE:
                // Once set, this flag is never cleared here, so it reports whether any drag has
                // ever happened on this view.
                mBFrameMove = true;
                onActionMove(event.getX(), event.getY());
                // Stops the parent from intercepting the gesture, such as scrolling it, while a
                // frame is being dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                handled = true;
                break;

            case MotionEvent.ACTION_CANCEL:
                // Gives interception back to the parent before the pressed handles are dropped.
                getParent().requestDisallowInterceptTouchEvent(false);
                onActionUp();
                handled = true;
                break;

            default:
                break;
        }

        return handled;
    }

    public boolean getIsFrameMove(){
        return mBFrameMove;
    }

	/**
	 * 设置图片显示的区域。
	 * @param bitmapRect
	 */
    public void setBitmapRect(Rect bitmapRect){
        mBitmapRect = bitmapRect;
    }

	/**
	 * 裁剪框位置设置初始化
	 * @param bitmapRect
	 */
    public void initialBitmapRect(Rect bitmapRect){
        // Unlike setBitmapRect, this also reloads the crop rects and edge coordinates from the
        // crop image view.
        mBitmapRect = bitmapRect;
        initCropWindow(mBitmapRect);
    }

	/**
	 * 设置Bitmap 的大小
	 * @param w 宽
	 * @param h 高
	 */
    public void setBitmapSize(int w, int h){
        mBitmapWidth = w;
        mBitmapHeight = h;
    }

	/**
	 * 图片显示区域 通过可视的canvas得到边界位置设置
	 * @param top
	 * @param bottom
	 * @param left
	 * @param right
	 */
    public void setRect(int top, int bottom, int left, int right){
        // The parameter order is top, bottom, left, right, not the Rect order.
        mtop = top;
        mbottom = bottom;
        mleft = left;
        mright = right;   
    }

    public Rect getRect(){
        return mBitmapRect;
    }

	/**
	 *  设置关联的裁剪图片视图
	 */
    public void setCropImageView(CropImageView cropImageView){
        mCropImageView = cropImageView;
    }

	/**
	 * 重置裁剪视图。
	 *
	 *
	 */
    public void resetCropOverlayView() 
    {
        // Does nothing until the first initCropWindow, so a reset before layout cannot reach the
        // crop image view early.
        if (initializedCropWindow) 
        {

            initCropWindow(mBitmapRect);


            invalidate();
        }
    }

	/**
	 * set the Picture is desktop wallpaper cut
	 * set 是否桌面裁剪窗口
	 * @param desktopWallpaperDraw
	 */
    public void setDesktopWallpaperFlag(boolean desktopWallpaperDraw)
    {
    	this.bDesktopWallpaper = desktopWallpaperDraw;  	
    }
	/**
	 * get the Picture is desktop wallpaper cut
	 * get 是否桌面裁剪窗口
	 */
    public boolean getDesktopWallpaperFlag() 
    {
        return bDesktopWallpaper;
    }

	/**
	 * set the Picture is lock screen wallpaper cut
	 * set 是否锁屏幕裁剪窗口
	 * @param lockScreenWallpaperDraw
	 */
    public void setLockScreenWallpaperFlag(boolean lockScreenWallpaperDraw)
    {
    	this.bLockScreenWallpaper = lockScreenWallpaperDraw;
    }
    /**
	 * get the Picture is lock screen wallpaper cut
	 * get 是否锁屏幕裁剪窗口
	 */
    public boolean getLockScreenWallpaperFlag() 
    {
        return bLockScreenWallpaper;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////
    // Private Methods 私有方法
	/**
	 * view 的初始化。
	 */
    private void init(Context context) 
    {
    	mContext = context;
    	getWindowVisibleDisplayFrame(mStatusBarRect);
    	DisplayMetrics dm = context.getResources().getDisplayMetrics();
    	mScreenWidth = dm.widthPixels;
    	mScreenHeight = dm.heightPixels;
        mHandleRadius = HandleUtil.getTargetRadius(context);
        // SNAP_RADIUS_DP is 0, so this is 0 px at any density.
        mSnapRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SNAP_RADIUS_DP, dm);

        mBorderPaint = PaintUtil.newBorderPaint(context);
        // This uses bDesktopWallpaper's value at construction, the default true. Later
        // setDesktopWallpaperFlag calls do not rebuild this paint.
        mLockScreenBorderPaint = PaintUtil.newLockScreenPaint(context, bDesktopWallpaper);
        mBackgroundPaint = PaintUtil.newBackgroundPaint(context);

    }

    /**
     * Set the desktop crop Edge and lock screen crop Edge.
     * @param bitmapRect the displayed bitmap rect
     */
    private void initCropWindow(Rect bitmapRect) 
    {
    	//根据不同的裁剪设定，获取裁剪区域
    	if (!initializedCropWindow)
    	{
    	    initializedCropWindow = true;
    	}
        // All four rects come from the crop image view on every call, so any drag state kept here
        // is replaced.
        mLauncherRect = mCropImageView.getDesktopCropRect();
        maxRect = mCropImageView.getMaxDesktopCropRect();
        mLockScreenRect = mCropImageView.getLockscreenCropRect();
        // minRect is a copy of the lock screen rect. Later moves of mLockScreenRect therefore do
        // not change the desktop frame's lower limit.
        minRect = new Rect(mLockScreenRect);
        // Only the frames whose flag is set get new edge coordinates. The other edges keep their
        // earlier values.
        if(bDesktopWallpaper){
            Edge.DLEFT.setCoordinate(mLauncherRect.left);
            Edge.DTOP.setCoordinate(mLauncherRect.top);
            Edge.DRIGHT.setCoordinate(mLauncherRect.right);
            Edge.DBOTTOM.setCoordinate(mLauncherRect.bottom);
        }
        if(bLockScreenWallpaper){
            Edge.LLEFT.setCoordinate(mLockScreenRect.left);
            Edge.LTOP.setCoordinate(mLockScreenRect.top);
            Edge.LRIGHT.setCoordinate(mLockScreenRect.right);
            Edge.LBOTTOM.setCoordinate(mLockScreenRect.bottom);
        }
    }

	/**
	 * Draw 阴影
	 * @param canvas bitmap 画布
	 * @param  bitmapRect
	 */
    private void drawBackground(Canvas canvas, Rect bitmapRect) 
    {    	
    	float left = 0;
    	float top = 0;
    	float right = 0;
    	float bottom = 0;
    	// The desktop frame takes priority for the cut-out. The lock frame is used only when the
    	// desktop frame is hidden.
    	if(bDesktopWallpaper)
    	{
    		left = Edge.DLEFT.getCoordinate();
        	top = Edge.DTOP.getCoordinate();
        	right = Edge.DRIGHT.getCoordinate();
        	bottom = Edge.DBOTTOM.getCoordinate();    		
    	}
    	else if(bLockScreenWallpaper)
    	{
    		left = Edge.LLEFT.getCoordinate();
        	top = Edge.LTOP.getCoordinate();
        	right = Edge.LRIGHT.getCoordinate();
        	bottom = Edge.LBOTTOM.getCoordinate();    		
    	}
    	// The four strips are top and bottom at full width, then left and right only between top
    	// and bottom. This way no area is shaded twice, which would darken the semi-transparent
    	// corners.
    	canvas.drawRect(bitmapRect.left, bitmapRect.top, bitmapRect.right, top, mBackgroundPaint);
        canvas.drawRect(bitmapRect.left, bottom, bitmapRect.right, bitmapRect.bottom, mBackgroundPaint);
        canvas.drawRect(bitmapRect.left, top, left, bottom, mBackgroundPaint);
        canvas.drawRect(right, top, bitmapRect.right, bottom, mBackgroundPaint);
    }

	/**
	 * 绘制 桌面裁剪框
	 * @param canvas
	 */
    private void drawDesktopCropFrame(Canvas canvas)
    {
    	final float left = Edge.DLEFT.getCoordinate();
        final float top = Edge.DTOP.getCoordinate();
        final float right = Edge.DRIGHT.getCoordinate();
        final float bottom = Edge.DBOTTOM.getCoordinate();

        int dp = TypedValue.COMPLEX_UNIT_DIP;
        // 11 dp handle radius in pixels. At density 3.0 this is 33 px.
        final float rdp = TypedValue.applyDimension( dp, RADIUS, mContext.getResources().getDisplayMetrics());

    	Path path = new Path();
    	Path cPath = new Path();

    	if(mCropType.equals("wallpapersharecrop")){
            // The path starts half an edge width above the top-left corner and ends half a width
            // left of it. The first and last strokes then overlap there and leave no notch.
            path.moveTo(left, top - PaintUtil.getDesktopEdgeWidth(mContext) / 2.0f);
            path.lineTo(left, bottom);
            path.lineTo(right, bottom);
            path.lineTo(right, top);
            path.lineTo(left - PaintUtil.getDesktopEdgeWidth(mContext) / 2.0f, top);
            mBorderPaint.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawPath(path, mBorderPaint);
        }else {
            path.moveTo(left, top - PaintUtil.getDesktopEdgeWidth(mContext) / 2.0f);
            path.lineTo(left, bottom);
            path.lineTo(right, bottom);
            // Tablets get a plain right edge with no handle circle. onActionMove also ignores the
            // desktop handle on tablets.
            if (!bIsTablet) {
                // The right edge stops one radius below the vertical centre, the circle is added,
                // and the edge resumes one radius above. For example, with top 100, bottom 500 and
                // rdp 33, the centre is 300, the line stops at 333 and resumes at 267.
                path.lineTo(right, (bottom + top) / 2.0f + rdp);

                path.addCircle(right, (bottom + top) / 2.0f, rdp, Path.Direction.CCW);
                path.moveTo(right, (bottom + top) / 2.0f - rdp);
                path.lineTo(right, top);
                path.lineTo(left - PaintUtil.getDesktopEdgeWidth(mContext) / 2.0f, top);

                // cPath holds the same circle. A default Paint fills, so it is drawn as a solid
                // white disc under the stroked border.
                cPath.addCircle(right, (bottom + top) / 2.0f, rdp, Path.Direction.CCW);

            } else {
                path.lineTo(right, top);
                path.lineTo(left - PaintUtil.getDesktopEdgeWidth(mContext) / 2.0f, top);
            }

            Paint p = new Paint();
            p.setColor(Color.parseColor("#FFFFFF"));
            p.setStrokeWidth(1.0f);

            // The fill goes first so the border stroke stays visible around the disc.
            canvas.drawPath(cPath, p);
            canvas.drawPath(path, mBorderPaint);
        }
    }
	/**
	 * 绘制锁屏剪裁框
	 */
    private void drawLockScreenCropFrame(Canvas canvas) 
    {
    	float left = Edge.LLEFT.getCoordinate();
        float top = Edge.LTOP.getCoordinate();
        float right = Edge.LRIGHT.getCoordinate();
        float bottom = Edge.LBOTTOM.getCoordinate(); 

        int dp = TypedValue.COMPLEX_UNIT_DIP;
        float rdp = TypedValue.applyDimension( dp, RADIUS, mContext.getResources().getDisplayMetrics());

        Path path = new Path();
        Path cPath = new Path();

        if(mCropType.equals("wallpapersharecrop")){
            path.moveTo(left, top - PaintUtil.getDesktopEdgeWidth(mContext) / 2.0f);
            path.lineTo(left, bottom);
            path.lineTo(right, bottom);
            path.lineTo(right, top);
            path.lineTo(left - PaintUtil.getDesktopEdgeWidth(mContext) / 2.0f, top);
            mLockScreenBorderPaint.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawPath(path, mLockScreenBorderPaint);
        }else {
            path.moveTo(left, top - PaintUtil.getDesktopEdgeWidth(mContext) / 2.0f);
            // The lock frame's handle sits on the left edge, broken around the circle in the same
            // way as the desktop's right edge.
            path.lineTo(left, (bottom + top) / 2.0f - rdp);

            path.addCircle(left, (bottom + top) / 2.0f, rdp, Path.Direction.CCW);
            path.moveTo(left, (bottom + top) / 2.0f + rdp);
            path.lineTo(left, bottom);
            path.lineTo(right, bottom);
            path.lineTo(right, top);
            // Unlike the desktop frame, the closing line ends exactly at the top-left corner.
            path.lineTo(left, top);

            cPath.addCircle(left, (bottom + top) / 2.0f, rdp, Path.Direction.CCW);


            Paint p = new Paint();
            p.setColor(Color.parseColor("#FFFFFF"));
            p.setStrokeWidth(1.0f);

            canvas.drawPath(cPath, p);

            canvas.drawPath(path, mLockScreenBorderPaint);
        }
    }

	//手指按下时的操作
    private void onActionDown(float x, float y) 
    {
        if (bDesktopWallpaper) 
        {
            getDesktopTouchOffset(x, y);
        }
        if(bLockScreenWallpaper)
        {
        	getLockScreenTouchOffset(x, y);
        }
        invalidate();
    }
	//手指松开时的操作

    private void onActionUp() 
    {
        if (mDesktopHandle != null) 
        {
            mDesktopHandle = null;
        }
        if (mLockScreenHandle != null) 
        {
            mLockScreenHandle = null;
        }
        invalidate();
    }
	//手指拖动时的操作
    @SuppressLint("NewApi") 
    private void onActionMove(float x, float y) 
    {
        if (mDesktopHandle == null && mLockScreenHandle == null) 
        {
            return;
        }

        // Desktop-only mode drags only when not in wallpapersharecrop, so that frame cannot be
        // resized.
        if(bDesktopWallpaper && !bLockScreenWallpaper && !mCropType.equals("wallpapersharecrop"))
        {
        	x += mTouchOffsetDesktop.first;
        	y += mTouchOffsetDesktop.second;

        	if (mDesktopHandle != null) {
                mDesktopHandle.updateCropWindow(x, y, mLauncherRect, minRect, maxRect);
                mCropImageView.setDesktopCropRect(mLauncherRect);
            }
        }
        else if(bLockScreenWallpaper && !bDesktopWallpaper)
        {
        	//依据图片当前路径位置决定边界的位置
        	Edge.LLEFT.setCoordinate(mLockScreenRect.left);
            Edge.LRIGHT.setCoordinate(mLockScreenRect.right);
            Edge.LTOP.setCoordinate(mLockScreenRect.top);
            Edge.LBOTTOM.setCoordinate(mLockScreenRect.bottom);
        }
        else if(bLockScreenWallpaper && bDesktopWallpaper)
        {
        	// With both frames shown, the desktop handle wins when both are pressed. It drives
        	// both rects and is ignored on tablets.
        	if (mDesktopHandle != null&&!bIsTablet)
        	{
                x += mTouchOffsetDesktop.first;
                y += mTouchOffsetDesktop.second;
                //依据图片当前路径位置决定边界的位置
                mDesktopHandle.updateCropWindow(x, y,mLockScreenRect,mLauncherRect, minRect, maxRect);
                mCropImageView.setLockScreenCropRect(mLockScreenRect);
                mCropImageView.setDesktopCropRect(mLauncherRect);
            }
            else if(mLockScreenHandle != null)
            {
            	x += mTouchOffsetLockScreen.first;
            	y +=  mTouchOffsetLockScreen.second;
                //依据图片当前路径位置决定边界的位置
            	mLockScreenHandle.updateCropWindow(x, y,mLockScreenRect,mLauncherRect);
                mCropImageView.setLockScreenCropRect(mLockScreenRect);
            }
        }
        invalidate();
    }
    
	/**
	 * Calculate the offset of the current point from the center of the desktop
	 * Handle.
	 * 计算偏移量从偏移画笔位置从到点桌面 Handle 的中心
	 * @param x
	 * @param y
	 */
    private void getDesktopTouchOffset(float x, float y) 
    {
        final float left = Edge.DLEFT.getCoordinate();
        final float top = Edge.DTOP.getCoordinate();
        final float right = Edge.DRIGHT.getCoordinate();
        final float bottom = Edge.DBOTTOM.getCoordinate();

        // The result is null when the touch is not within mHandleRadius of a handle.
        mDesktopHandle = HandleUtil.getPressedHandle(x, y, left, top, right, bottom, mHandleRadius);

        if (mDesktopHandle != null)
        {        	
        	// The offset is added on every move, so the handle keeps its distance from the finger
        	// instead of jumping to it.
        	mTouchOffsetDesktop = HandleUtil.getOffset(mDesktopHandle, x, y, left, top, right, bottom);
        }
    }

	/**
	 * Calculate the offset of the current point from the center of the lockScreen Handle.
	 * 计算偏移量从偏移画笔位置从到点锁屏  Handle 的中心
	 * @param x
	 * @param y
	 */
    private void getLockScreenTouchOffset(float x, float y) 
    {
    	final float left = Edge.LLEFT.getCoordinate();
        final float top = Edge.LTOP.getCoordinate();
        final float right = Edge.LRIGHT.getCoordinate();
        final float bottom = Edge.LBOTTOM.getCoordinate();

        mLockScreenHandle = HandleUtil.getLockScreenPressedHandle(x, y, left, top, right, bottom, mHandleRadius);

        if (mLockScreenHandle != null)
        {        	
        	mTouchOffsetLockScreen = HandleUtil.getOffset(mLockScreenHandle, x, y, left, top, right, bottom);
        }
    }

    public void setIsTablet(boolean isTablet){
        bIsTablet = isTablet;
    }

    public void setCropType(String cropType){
        mCropType = cropType;
    }
}
