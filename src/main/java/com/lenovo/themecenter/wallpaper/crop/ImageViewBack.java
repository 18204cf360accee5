/*
 * A custom ImageView that draws a wallpaper bitmap through its own Matrix, which the user drags
 * and pinch-zooms behind the desktop or lock-screen crop frame owned by a CropImageView.
 * setCropImageView must be called before setImageBitmap, because the initial fit reads the zoom
 * rate and screen size from that view. Touch gestures rebuild the matrix from a snapshot taken at
 * gesture start. When a gesture ends, translateCropImage and setBitmapToCorrectPosition pull the
 * image back against the active frame. The two cropped-image getters invert the same matrix to map
 * a frame rectangle into bitmap pixels, scale the cut to a size based on the initial desktop
 * frame, and report to the CropImageView whether the image still covers that frame.
 */
package com.lenovo.themecenter.wallpaper.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImageViewBack extends ImageView {
	private static final String TAG = "ImageViewBack";
	
	private int mImageWidth = 0;
	private int mImageHeight = 0;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	
	private int mode = NONE;
	/**
	 * The transform actually used for drawing; onDraw passes it straight to drawBitmap, and every
	 * gesture, snap and animation edits it in place.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * Snapshot of matrix taken at ACTION_DOWN or at the start of a pinch; each ACTION_MOVE
	 * restarts from it, so offsets are absolute for the gesture rather than accumulated per event.
	 */
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist;
	private long t;
	private Bitmap mBitmap;
	private CropImageView mCropImageView;
	private int mScreenWidth;
	private int mScreenHeight;
	protected Matrix mBaseMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	protected Handler mHandler = new Handler();
	private boolean mBBitmapMove = false;
	private boolean cropFlag = false;
	private static final int BITMAPNOTCORRECTPOSITION = 2037;
	/**
	 * When false, a second finger never enters ZOOM and ongoing zoom moves are ignored, so only
	 * dragging works.
	 */
	private boolean bTouchEventAction = true;
	private boolean translateFlag;
	
	/**
	 * Running offset already applied by the current postTranslateDur animation, used so each frame
	 * applies only the new part of the motion.
	 */
	float _movex = 0.0f;
	float _movey = 0.0f;
	float _scalex = 1.0f;
	float _scaley = 1.0f;
	
	public ImageViewBack(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		if (bitmap != null && !bitmap.isRecycled()) {
			mBitmap = bitmap;
			mImageWidth = mBitmap.getWidth();
			mImageHeight = mBitmap.getHeight();
			// Fits the scaled bitmap centred on the screen. Example: a 1000x500 bitmap at rate
			// 1.08 on a 1080x1920 screen gives 1080x540, so deltaX = 540 - 540 = 0 and deltaY =
			// 960 - 270 = 690. A null or recycled bitmap leaves the fields and matrix as they
			// were.
			float zoomRate = mCropImageView.getImageZoomRate();
			mScreenWidth = mCropImageView.getScreenWidth();
			mScreenHeight = mCropImageView.getScreenHeight();
			float zoomWidth = mImageWidth * zoomRate;
			float zoomHeight = mImageHeight * zoomRate;
			int deltaX = (int) ((mScreenWidth / 2) - (zoomWidth / 2));
			int deltaY = (int) ((mScreenHeight / 2) - (zoomHeight / 2));
			matrix.setScale(zoomRate, zoomRate);
			matrix.postTranslate(deltaX, deltaY);
			Log.i(TAG, "deltaX is: " + deltaX + "deltaY is : " + deltaY);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (matrix == null) {
			super.onDraw(canvas);
		} else {
			// Draws only mBitmap with this view's matrix instead of ImageView's own drawing, so
			// nothing appears after freeRes clears the bitmap.
			if (mBitmap != null) {
				canvas.drawBitmap(mBitmap, matrix, null);
			}
		}
	}

	public Bitmap getDesktopCroppedImage() {
		Log.d(TAG, "ImageViewBack getDesktopCroppedImage start");
		
		/* Transform the current crop rectangle to points on the originalImage */
		Matrix inverse = new Matrix();
		inverse.reset();
		
		// The inverse maps screen coordinates back to bitmap pixels, so mapping the on-screen
		// desktop frame gives the region of the source bitmap under it.
		matrix.invert(inverse);
		RectF dst = new RectF();
		RectF desktopRect = new RectF(mCropImageView.getDesktopCropRect());
		RectF initDesktopRect = new RectF(mCropImageView.getInitDesktopCropRect());
		inverse.mapRect(dst, desktopRect);
		float initwidth = initDesktopRect.right - initDesktopRect.left;
		float initheight = initDesktopRect.bottom - initDesktopRect.top;
		float framewidth = desktopRect.right - desktopRect.left;
		float frameheight = desktopRect.bottom - desktopRect.top;
		// How much the frame has been resized since it was first laid out; 1.0 while it is
		// unchanged.
		float framescalewidth = framewidth/initwidth;
		float framescaleheight = frameheight/initheight;
		float scaleWidht = 0.0f;
		float scaleHeight = 0.0f;
		
		Bitmap bitmap = null;
		if (mBitmap != null && !mBitmap.isRecycled()) {
			// Clamps the mapped region to the bitmap bounds so a frame hanging past the image edge
			// crops only real pixels; a non-positive w or h skips the crop and the method returns
			// null.
			float left = Math.max(dst.left, 0);
			float top = Math.max(dst.top, 0);
			float right = Math.min(dst.right, mBitmap.getWidth());
			float bottom = Math.min(dst.bottom, mBitmap.getHeight());
			int w = (int) (right - left);
			int h = (int) (bottom - top);
			
			// The cast binds before the multiply, so the initial frame width is truncated and then
			// doubled. Example: a 540-wide initial frame gives 1080; with an unchanged frame and a
			// 800-pixel-wide cut, the scale is 1080 / 800 * 1 = 1.35, so the result is about 1080
			// wide.
			int width = (int)initwidth * 2;
			int height = (int)initheight * 2;
			
			Matrix scaleMatrix = new Matrix();
			scaleWidht = (float)width / w * framescalewidth;
			scaleHeight = (float)height / h * framescaleheight;
			scaleMatrix.postScale(scaleWidht, scaleHeight);
			
			Bitmap b = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
			if (w > 0 && h > 0 && b != null) {
				Rect desktoopRect = mCropImageView.getDesktopCropRect();
				RectF src = new RectF(0, 0, mBitmap.getWidth(),
						mBitmap.getHeight());
				RectF dsts = new RectF();
				matrix.mapRect(dsts, src);
				Rect targetRect = new Rect((int) dsts.left, (int) dsts.top,
						(int) dsts.right, (int) dsts.bottom);
				Point[] points2 = rectToPoints(targetRect);
				// Points are top-left, top-right and bottom-left of the image's on-screen rect;
				// any side falling inside the frame means the image does not cover it. Even then
				// the position counts as correct unless the image is narrower or shorter than the
				// frame.
				if (points2[0].x > desktoopRect.left
						|| points2[1].x < desktoopRect.right
						|| points2[0].y > desktoopRect.top
						|| points2[2].y < desktoopRect.bottom) {

					if (!isImageNeedMoved(targetRect, desktoopRect)) {
						mCropImageView.setBBitmapCorrectPosition(true);
					} else {
						mCropImageView.setBBitmapCorrectPosition(false);
					}
				} else {
					mCropImageView.setBBitmapCorrectPosition(true);
				}
				bitmap = Bitmap.createBitmap(b, (int) left, (int) top, w,
						h, scaleMatrix, true);
			}
		}

		return bitmap;
	}

	/**
	 * True only when the image is strictly narrower or shorter than the frame; equal sizes return
	 * false.
	 */
	public boolean isImageNeedMoved(Rect imgRect, Rect deskRect) {
		boolean isNeedMoved = false;
		if (imgRect.height() < deskRect.height()
				|| imgRect.width() < deskRect.width()) {
			isNeedMoved = true;
		}
		return isNeedMoved;
	}

	/**
	 * Recycles the bitmap this view holds and drops the reference; afterwards onDraw draws nothing
	 * and both crop getters return null.
	 */
	public void freeRes() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	/**
	 * Same flow as getDesktopCroppedImage, but the source region comes from the lock-screen frame
	 * and its edges are rounded rather than truncated. The output size is still based on twice the
	 * initial desktop frame, scaled by how much the lock-screen frame differs from it.
	 */
	public Bitmap getLockScreenCroppedImage() {
		Log.d(TAG, "ImageViewBack getLockScreenCroppedImage start");
		/* Transform the current crop rectangle to points on the originalImage */
		Matrix inverse = new Matrix();
		inverse.reset();
		matrix.invert(inverse);

		RectF dst = new RectF();
		
		RectF lockscreenRect = new RectF(mCropImageView.getLockscreenCropRect());
		inverse.mapRect(dst, lockscreenRect);
		
		RectF initDesktopRect = new RectF(mCropImageView.getInitDesktopCropRect());
		float initwidth = initDesktopRect.right - initDesktopRect.left;
		float initheight = initDesktopRect.bottom - initDesktopRect.top;
		Bitmap bitmap = null;
		float scaleWidht = 0.0f;
		float scaleHeight = 0.0f;
		
		if (mBitmap != null && !mBitmap.isRecycled()) {
			int left = Math.max(Math.round(dst.left), 0);
			int top = Math.max(Math.round(dst.top), 0);
			int right = Math.min(Math.round(dst.right), mBitmap.getWidth());
			int bottom = Math.min(Math.round(dst.bottom), mBitmap.getHeight());
			
			int w = right - left;
			int h = bottom - top;
			
			float framewidth = lockscreenRect.right - lockscreenRect.left;
			float frameheight = lockscreenRect.bottom - lockscreenRect.top;
			float framescalewidth = framewidth/initwidth;
			float framescaleheight = frameheight/initheight;
			
			int width = (int)initwidth * 2;
			int height = (int)initheight * 2;
			
			Matrix scaleMatrix = new Matrix();
			scaleWidht = width / (float)w * framescalewidth;
			scaleHeight = height / (float)h * framescaleheight;
			scaleMatrix.postScale(scaleWidht, scaleHeight);
			
			Bitmap b = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
			if (w > 0 && h > 0 && b != null) {

				Rect lockscreentoopRect = mCropImageView.getLockscreenCropRect();
				RectF src = new RectF(0, 0, mBitmap.getWidth(),
						mBitmap.getHeight());
				RectF dsts = new RectF();
				matrix.mapRect(dsts, src);
				Rect targetRect = new Rect((int) dsts.left, (int) dsts.top,
						(int) dsts.right, (int) dsts.bottom);
				Point[] points2 = rectToPoints(targetRect);
				if (points2[0].x > lockscreentoopRect.left
						|| points2[1].x < lockscreentoopRect.right
						|| points2[0].y > lockscreentoopRect.top
						|| points2[2].y < lockscreentoopRect.bottom) {

					if (!isImageNeedMoved(targetRect, lockscreentoopRect)) {
						mCropImageView.setBBitmapCorrectPosition(true);
					} else {
						mCropImageView.setBBitmapCorrectPosition(false);
					}
				} else {
					mCropImageView.setBBitmapCorrectPosition(true);
				}
				bitmap = Bitmap.createBitmap(b, left, top, w, h,
						scaleMatrix, true);
			}
		}
		return bitmap;
	}
	
	/**
	 * Pulls the image back so its edges meet the frame rect, using corner points computed before
	 * any move. The eight checks are separate ifs rather than else-ifs, so every matching case
	 * adds its own translation, and status only records the last match for the log. Example: frame
	 * left 100, top 200, image top-left at (150, 250) matches case 1 and moves the image by (-50,
	 * -50).
	 */
	private void setBitmapToCorrectPosition(Rect rect, Point[] points) {
		int status = 0;
		if (rect.left < points[0].x && points[0].y > rect.top) {
			status = 1;
			matrix.postTranslate(-(points[0].x - rect.left), rect.top
					- points[0].y);
		}
		if (rect.left < points[0].x && points[2].y < rect.bottom) {
			status = 2;
			matrix.postTranslate(-(points[0].x - rect.left), rect.bottom
					- points[2].y);
		}
		if (rect.left < points[0].x && points[0].y <= rect.top && points[2].y >= rect.bottom) {
			status = 3;
			matrix.postTranslate(-(points[0].x - rect.left), 0.0f);
		}
		if (rect.right > points[1].x && points[0].y > rect.top) {
			status = 4;
			matrix.postTranslate(-(points[1].x - rect.right), rect.top
					- points[0].y);
		}
		if (rect.right > points[1].x && points[2].y < rect.bottom) {
			status = 5;
			matrix.postTranslate(-(points[1].x - rect.right), rect.bottom
					- points[2].y);
		}
		if (rect.right > points[1].x && points[0].y <= rect.top && points[2].y >= rect.bottom) {
			status = 6;
			matrix.postTranslate(-(points[1].x - rect.right), 0.0f);
		}
		if (points[1].y > rect.top && rect.left >= points[0].x && rect.right <= points[1].x) {
			status = 7;
			matrix.postTranslate(0.0f, rect.top - points[0].y);
		}
		if (points[2].y < rect.bottom && rect.left >= points[0].x && rect.right <= points[1].x) {
			status = 8;
			matrix.postTranslate(0.0f, rect.bottom - points[2].y);
		}
		Log.d(TAG, "MotionEvent.ACTION_UP.status = " + status);
	}

	@SuppressLint("InlinedApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MASK strips the pointer index, so POINTER_DOWN and POINTER_UP match for any
		// finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			onDownInitStatus();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (bTouchEventAction) {
				oldDist = spacing(event);
				// Fingers closer than 3 pixels are ignored so the later newDist / oldDist ratio
				// never divides by a near-zero distance.
				if (oldDist > 3f) {
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
					translateFlag = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only a one-finger drag snaps here; a pinch has already set mode to NONE at
			// POINTER_UP and snapped through refeshCropFrame. Without a usable bitmap it returns
			// false before setImageMatrix runs.
			if (mode == DRAG) {
				Rect desktoopRect = mCropImageView.getDesktopCropRect();
				Rect lockscreentoopRect = mCropImageView.getLockscreenCropRect();
				if (mBitmap != null && !mBitmap.isRecycled()) {
					RectF src = new RectF(0, 0, mBitmap.getWidth(),
							mBitmap.getHeight());
					RectF dst = new RectF();
					matrix.mapRect(dst, src);
					Rect targetRect = new Rect((int) dst.left, (int) dst.top,(int) dst.right, (int) dst.bottom);
					Point[] points = rectToPoints(targetRect);
					// The desktop frame wins whenever it is drawn; otherwise the lock-screen frame
					// is used.
					if (mCropImageView.getDesktopCropFrameDraw()) {
						setBitmapToCorrectPosition(desktoopRect, points);
					} else {
						setBitmapToCorrectPosition(lockscreentoopRect, points);
					}
					break;
				} else {
					return false;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			Log.d("wd", "ImageViewBack onTouchEvent ACTION_POINTER_UP");
			// After one finger lifts from a pinch, mode stays NONE, so the remaining finger does
			// nothing until a new ACTION_DOWN.
			mode = NONE;
			refeshCropFrame();
			break;
		case MotionEvent.ACTION_MOVE:
			mBBitmapMove = true;
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				// Translation is the total finger movement since ACTION_DOWN applied to the
				// snapshot, not the movement since the last event.
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				translateFlag = true;
				cropFlag = true;
			} else if (mode == ZOOM && bTouchEventAction) {
				float newDist = spacing(event);
				if (newDist > 3f) {
					matrix.set(savedMatrix);
					// Scale is relative to the pinch start. Example: fingers 200 pixels apart
					// growing to 300 apart give 1.5, applied around the midpoint saved at
					// POINTER_DOWN.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}
		// Runs for every action, including ones that changed nothing; returning true keeps the
		// view receiving the rest of the gesture.
		setImageMatrix(matrix);

		return true;
	}

	public boolean getIsBitmapMove() {
		return mBBitmapMove;
	}

	// Distance between the first two pointers
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// Midpoint between the first two pointers
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	public void setCropImageView(CropImageView cropImageView) {
		this.mCropImageView = cropImageView;
	}

	private void onDownInitStatus() {
		Log.d(TAG, "ImageViewBakc doAdjustUp onDownInitStatus");
	}

	/**
	 * Maps the bitmap bounds through the current matrix to get the image's on-screen rect, then
	 * corrects it against the desktop frame if drawn, else the lock-screen frame if drawn; with
	 * neither frame drawn the matrix is left alone.
	 */
	private void onUpTransform() {
		if (mBitmap != null) {
			Rect desktoopRect = mCropImageView.getDesktopCropRect();
			Rect lockscreenRect = mCropImageView.getLockscreenCropRect();
			RectF src = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());

			RectF dst = new RectF();
			matrix.mapRect(dst, src);
			Rect targetRect = new Rect((int) dst.left, (int) dst.top,
					(int) dst.right, (int) dst.bottom);
			if (mCropImageView.getDesktopCropFrameDraw()) {
				translateCropImage(targetRect, desktoopRect);
			} else if ((mCropImageView.getLockScreenCropFrameDraw())
					&& (!mCropImageView.getDesktopCropFrameDraw())) {
				translateCropImage(targetRect, lockscreenRect);
			}
		}
	}



	/**
	 * Runs the end-of-gesture correction, pushes the result to the view and clears translateFlag,
	 * which a pinch or drag sets.
	 */
	public void refeshCropFrame() {
		onUpTransform();
		setImageMatrix(matrix);
		translateFlag = false;
	}

	/**
	 * Frame sizes come from the shared Edge coordinates, not from the CropImageView rects.
	 */
	public float getCropDesktopWidth() {
		return Edge.DRIGHT.getCoordinate() - Edge.DLEFT.getCoordinate();
	}

	public float getCropDesktopHeight() {
		return Edge.DBOTTOM.getCoordinate() - Edge.DTOP.getCoordinate();
	}

	public float getCropLockscreenWidth() {
		return Edge.LRIGHT.getCoordinate() - Edge.LLEFT.getCoordinate();
	}

	public float getCropLockscreenHeight() {
		return Edge.DBOTTOM.getCoordinate() - Edge.DTOP.getCoordinate();
	}

	/**
	 * Builds a CENTER rect-to-rect transform and returns only its translation entries, truncated.
	 * For the same-sized rects from getMoveRect the scale is 1, so the result is the offset
	 * between them. Example: source (150, 250, 1150, 750) to target (100, 200, 1100, 700) gives
	 * (-50, -50).
	 */
	public Point getTargetPoint(Rect targetRect, Rect sourceRect) {
		Matrix targetMatrix = new Matrix();
		targetMatrix.reset();
		
		targetMatrix.setRectToRect(new RectF(sourceRect),
				new RectF(targetRect), Matrix.ScaleToFit.CENTER);
		
		float[] values = new float[9];
		targetMatrix.getValues(values);
		return new Point((int) values[2], (int) values[5]);
	}

	/**
	 * Corner order is top-left, top-right, bottom-left, bottom-right; index 2 is bottom-left, not
	 * bottom-right, and the snapping code relies on this order.
	 */
	public Point[] rectToPoints(Rect rect) {
		Point[] pointArray = new Point[4];
		
		for (int j = 0; j < 4; j++) {
			pointArray[j] = new Point();
		}
		
		pointArray[0].x = rect.left;
		pointArray[0].y = rect.top;
		pointArray[1].x = rect.right;
		pointArray[1].y = rect.top;
		pointArray[2].x = rect.left;
		pointArray[2].y = rect.bottom;
		pointArray[3].x = rect.right;
		pointArray[3].y = rect.bottom;
		return pointArray;
	}
	
	/**
	 * Translation part of the current matrix in screen pixels, truncated to int.
	 */
	public Point getTransformPostion() {
		float[] matrixArrays = new float[9];
		matrix.getValues(matrixArrays);
		return new Point((int) matrixArrays[Matrix.MTRANS_X],
				(int) matrixArrays[Matrix.MTRANS_Y]);
	}

	/**
	 * On-screen width of the image after scaling; 0 when there is no usable bitmap.
	 */
	public float getCurrentImageWidth() {
		if(mBitmap!= null && !mBitmap.isRecycled()){
			RectF src = new RectF(0f, 0f, mBitmap.getWidth(),
					mBitmap.getHeight());
			RectF dst = new RectF();
			matrix.mapRect(dst, src);
			return dst.right - dst.left;
		}
		return 0f;
	}

	public float getCurrentImageHeight() {
		if(mBitmap!= null && !mBitmap.isRecycled()){
			RectF src = new RectF(0f, 0f, mBitmap.getWidth(),
					mBitmap.getHeight());
			RectF dst = new RectF();
			matrix.mapRect(dst, src);
			return dst.bottom - dst.top;
		}
		return 0f;
	}

	/**
	 * Uses Rect.contains(x, y), which includes the left and top edges but excludes the right and
	 * bottom ones, so a corner lying exactly on the frame's right or bottom edge counts as
	 * outside.
	 */
	public boolean[] geInnerPoint(Rect checkedRect, Point[] points) {
		boolean[] innerPoint = { checkedRect.contains(points[0].x, points[0].y),
				checkedRect.contains(points[1].x, points[1].y),
				checkedRect.contains(points[2].x, points[2].y),
				checkedRect.contains(points[3].x, points[3].y) };
		return innerPoint;
	}

	/**
	 * Chooses a correction by how many image corners lie inside the frame. Needs mBitmap set,
	 * because the final snap reads its size; onUpTransform checks this before calling.
	 */
	public void translateCropImage(Rect rectToPoint, Rect checkedRect) {
		Point[] points = rectToPoints(rectToPoint);
		int innerNum = 0;
		boolean[] innerPoint = geInnerPoint(checkedRect, points);
		for (int i = 0; i < points.length; i++) {
			if (innerPoint[i]) {
				innerNum++;
			}
		}
		Log.d(TAG, "innerNum = " + innerNum);
		if (innerNum == 0) {
			Log.d(TAG, "ImageViewBack translateCropImage ");
			// No corner inside but the image covers the whole frame, so no move is needed. The
			// only change is capping the scale at CropUtils.MAX_ZOOM_VAL: the translation is
			// rescaled by MAX_ZOOM_VAL / scale to match. This branch returns early and skips the
			// final snap.
			if(rectToPoint.contains(checkedRect)){
				float[] values = new float[9];
				matrix.getValues(values);
				float scale = Math.max(values[0], values[4]);
				if(scale> CropUtils.MAX_ZOOM_VAL){
					Log.d(TAG, "ImageViewBack translateCropImage scale>CropUtils.MAX_ZOOM_VAL");
					matrix.setScale(CropUtils.MAX_ZOOM_VAL, CropUtils.MAX_ZOOM_VAL);
					matrix.postTranslate(values[2]/values[0]*CropUtils.MAX_ZOOM_VAL, values[5]/values[4]*CropUtils.MAX_ZOOM_VAL);
					matrix.getValues(values);
				}
				cropFlag = true;
				return;
			}else{
				Log.d(TAG, "ImageViewBack translateCropImage checkedRect 1: "+ checkedRect);
				Log.d(TAG, "ImageViewBack translateCropImage rectToPoint 1: "+ rectToPoint);
				// Rect.intersect shrinks rectToPoint in place to the overlap when the rects meet,
				// so getMoveRect and getTargetPoint below see the overlap's size. The corner
				// points used for the distance search were taken before this call.
				boolean contains = rectToPoint.intersect(checkedRect);
				Log.d(TAG, "ImageViewBack translateCropImage checkedRect 2: "+ checkedRect);
				Log.d(TAG, "ImageViewBack translateCropImage rectToPoint 2: "+ rectToPoint);
				if(contains){
					Log.d(TAG, "ImageViewBack translateCropImage --cross");
				}else{
					Log.d(TAG, "ImageViewBack translateCropImage --no--cross");
				}
				float tmp;
				float distanceSquare = Integer.MAX_VALUE;
				int index = -1;
				// Picks the image corner nearest the frame's centre; getMoveRect then lines that
				// corner up with the same frame corner.
				for (int i = 0; i < points.length; i++) {
					tmp = distanceSquare(points[i],
							new Point(checkedRect.centerX(), checkedRect
									.centerY()));
					if (tmp < distanceSquare) {
						distanceSquare = tmp;
						index = i;
					}
				}
				Rect moveRect = getMoveRect(index, rectToPoint, checkedRect);
				Point pt = getTargetPoint(moveRect, rectToPoint);
				matrix.postTranslate(pt.x, pt.y);
				cropFlag = true;
				Log.d(TAG, "cropFlag2");
			}
		} else if (innerNum == 1) {
			int index = -1;
			for (int i = 0; i < points.length; i++) {
				if (innerPoint[i]) {
					index = i;
				}
			}
			if (index != -1) {
				Rect moveRect = getMoveRect(index, rectToPoint, checkedRect);
				Point pt = getTargetPoint(moveRect, rectToPoint);
				// Resets the matrix to the smaller uniform scale that makes the image at least as
				// large as the desktop frame in both directions. Example: a 540x960 frame on a
				// 1000x1000 image gives max(0.54, 0.96) = 0.96, so the image becomes 960x960.
				float ratio1 = getCropDesktopWidth() / mImageWidth;
				float ratio2 = getCropDesktopHeight() / mImageHeight;
				float ratio = Math.max(ratio1, ratio2);
				matrix.setScale(ratio, ratio);
				matrix.postTranslate(pt.x, pt.y);
				cropFlag = false;
				Log.d(TAG, "cropFlag3");
			}
		} else if (innerNum == 3) {

		} else if (innerNum == 4 || innerNum == 2) {
			float ratio1, ratio2;

			// Same cover-scale rule, but with the sizes of whichever frame is active; the
			// translation is half the screen size, integer-divided, times that ratio.
			if (mCropImageView.getDesktopCropFrameDraw()) {
				ratio1 = getCropDesktopWidth() / (float) mImageWidth;
				ratio2 = getCropDesktopHeight() / (float) mImageHeight;

			} else {
				ratio1 = getCropLockscreenWidth() / (float) mImageWidth;
				ratio2 = getCropLockscreenHeight() / (float) mImageHeight;
			}
			float ratio = Math.max(ratio1, ratio2);
			float x = (mScreenWidth/2)*ratio;
			float y = (mScreenHeight/2)*ratio;
			matrix.setScale(ratio, ratio);
			matrix.postTranslate(x, y);
			cropFlag = false;
			Log.d(TAG, "cropFlag4");
		}
		
		// Whatever branch ran, except the early return, the result is snapped once more against
		// the active frame.
		Rect desktoopRect = mCropImageView.getDesktopCropRect();
		Rect lockscreentoopRect = mCropImageView.getLockscreenCropRect();
		RectF src = new RectF(0, 0, mBitmap.getWidth(),mBitmap.getHeight());
		RectF dst = new RectF();
		matrix.mapRect(dst, src);
		Rect targetRect = new Rect((int) dst.left, (int) dst.top,(int) dst.right, (int) dst.bottom);
		Point[] points2=rectToPoints(targetRect);
		if (mCropImageView.getDesktopCropFrameDraw()) {
			setBitmapToCorrectPosition(desktoopRect, points2);
		} else {
			setBitmapToCorrectPosition(lockscreentoopRect, points2);
		}
	}

	public boolean getCropFlag() {
		return cropFlag;
	}

	public void setCropFlag(boolean cropFlag) {
		this.cropFlag = cropFlag;
	}

	private void translateImageFunction4() {
		float ratio1 = 0.0f, ratio2 = 0.0f;
		if (mCropImageView.getDesktopCropFrameDraw()) {
			ratio1 = getCropDesktopWidth() / (float) mImageWidth;
			ratio2 = getCropDesktopHeight() / (float) mImageHeight;
		} else if (mCropImageView.getLockScreenCropFrameDraw()) {
			ratio1 = getCropLockscreenWidth() / (float) mImageWidth;
			ratio2 = getCropLockscreenHeight() / (float) mImageHeight;
		}
		float ratio = Math.max(ratio1, ratio2);
		float x = (mScreenWidth / 2) * ratio;
		float y = (mScreenHeight / 2) * ratio;
		matrix.reset();
		matrix.setScale(ratio, ratio);
		matrix.postTranslate(x, y);
	}

	/**
	 * Returns a rect of rectToPoint's size placed so its corner index (0 top-left, 1 top-right, 2
	 * bottom-left, 3 bottom-right) sits on the same corner of checkedRect. Any other index leaves
	 * an empty rect.
	 */
	public Rect getMoveRect(int index, Rect rectToPoint, Rect checkedRect) {
		int rectWidth = rectToPoint.width();
		int rectHeight = rectToPoint.height();
		Rect moveRect = new Rect();

		switch (index) {
		case 0:
			moveRect.left = checkedRect.left;
			moveRect.top = checkedRect.top;
			moveRect.right = checkedRect.left + rectToPoint.width();
			moveRect.bottom = checkedRect.top + rectToPoint.height();
			break;
		case 1:
			moveRect.left = checkedRect.left + checkedRect.width()
					- rectToPoint.width();
			moveRect.top = checkedRect.top;
			moveRect.right = checkedRect.right;
			moveRect.bottom = checkedRect.bottom - checkedRect.height()
					+ rectToPoint.height();
			break;
		case 2:
			moveRect.left = checkedRect.left;
			moveRect.top = checkedRect.top + checkedRect.height()
					- rectToPoint.height();
			moveRect.right = checkedRect.right - checkedRect.width()
					+ rectToPoint.width();
			moveRect.bottom = checkedRect.bottom;
			break;
		case 3:
			moveRect.left = checkedRect.right - rectToPoint.width();
			moveRect.top = checkedRect.bottom - rectToPoint.height();
			moveRect.right = checkedRect.right;
			moveRect.bottom = checkedRect.bottom;
			break;
		}
		return moveRect;
	}

	/**
	 * Squared distance with no square root, enough for comparing which point is nearest.
	 */
	public float distanceSquare(Point pt1, Point pt2) {
		return Math.abs(pt1.x - pt2.x) * Math.abs(pt1.x - pt2.x)
				+ Math.abs(pt1.y - pt2.y) * Math.abs(pt1.y - pt2.y);
	}

	public void setTouchEventAction(boolean bTouchEvent) {
		bTouchEventAction = bTouchEvent;
	}

	public boolean getTouchEventAction() {
		return bTouchEventAction;
	}
	
	public boolean getTranslateFlag() {
		return translateFlag;
	}

	public void setTranslateFlag(boolean translateFlag) {
		this.translateFlag = translateFlag;
	}

	/**
	 * Animates a translation by dx, dy over durationMs on the handler's thread, one Runnable
	 * repost per frame. Each frame computes the total offset due by now and applies only the
	 * difference from _movex/_movey. Example: dx 100 over 200 ms applies 25 at 50 ms and a further
	 * 35 at 120 ms. Elapsed time is clamped so the last frame lands exactly on dx, dy and stops
	 * reposting.
	 */
	protected void postTranslateDur(final float dx, final float dy,
			final float durationMs) {
		Log.d(TAG, "ImageViewBack onTouchEvent ACTION_UP");
		_movex = 0.0f;
		_movey = 0.0f;
		_scalex = 1.0f;
		_scaley = 1.0f;
		final float incrementPerMsy = dy / durationMs;
		final float incrementPerMsx = dx / durationMs;
		final long startTime = System.currentTimeMillis();

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				long now = System.currentTimeMillis();
				float currentMs = Math.min(durationMs, now - startTime);
				postTranslate(incrementPerMsx * currentMs - _movex,
						incrementPerMsy * currentMs - _movey);
				_movex = incrementPerMsx * currentMs;
				_movey = incrementPerMsy * currentMs;
				if (currentMs < durationMs) {
					mHandler.post(this);
				}
			}
		});
	}
	

	protected void translateAnimation(final Matrix src, final Matrix dst,
			final float durMs) {
		final float[] srcValues = new float[9];
		final float[] dstValues = new float[9];
		src.getValues(srcValues);
		dst.getValues(dstValues);
		final float deltaX = Math.abs(dstValues[2] - srcValues[2]);
		final float deltaY = Math.abs(dstValues[5] - srcValues[5]);
		final float scaleX = Math.abs(dstValues[0] - srcValues[0]);
		final float scaleY = Math.abs(dstValues[4] - srcValues[4]);
		final float stepDeltaX = deltaX / durMs;
		final float stepDeltaY = deltaY / durMs;
		final float stepScaleX = scaleX / durMs;
		final float stepScaleY = scaleY / durMs;
		final long startTime = System.currentTimeMillis();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				long now = System.currentTimeMillis();
				// Elapsed time is clamped to durMs so the last pass uses the full step and the
				// reposting stops.
				float currMs = Math.min(durMs, now - startTime);
				float curStepDeltaX = stepDeltaX * currMs;
				float curStepDeltaY = stepDeltaY * currMs;
				float curStepScaleX = stepScaleX * currMs;
				float curStepScaleY = stepScaleY * currMs;
				matrix.setScale(curStepDeltaX,
						curStepDeltaY, curStepScaleX, curStepScaleY);
				float[] values = new float[9];
				matrix.getValues(values);
				if (currMs < durMs) {
					mHandler.post(this);
				}
			}
		});
	}

	/**
	 * Applies the offset to the drawing matrix and pushes the combined display matrix to the view.
	 */
	public void postTranslate(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * The base matrix is reset to identity first, so the result equals matrix. The same
	 * mDisplayMatrix instance is returned and overwritten on every call.
	 */
	protected Matrix getImageViewMatrix() {
		mBaseMatrix.reset();
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(matrix);
		return mDisplayMatrix;
	}
}
