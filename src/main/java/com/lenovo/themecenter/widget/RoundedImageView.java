/*
 * Clips the image to an outline path that is rebuilt on every size change and applied around the
 * normal ImageView drawing. Subclasses change the shape by overriding addClipShape, which receives
 * the cleared path.
 */
package com.lenovo.themecenter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose content is drawn inside a rectangle with rounded corners.
 */
public class RoundedImageView extends ImageView {

	private static final float CORNER_RADIUS_DP = 4;

	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();
	private float mRadius;

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 4 dp in pixels: at density 2 the corners have radius 8.
		mRadius = CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The path is reset first so the outline for the previous size is not kept alongside the
		// new one.
		mClipPath.reset();
		addClipShape(mClipPath, w, h);
	}

	/**
	 * Adds the outline that the content is drawn inside of for a view of w by h.
	 */
	protected void addClipShape(Path path, int w, int h) {
		mRect.set(0, 0, w, h);
		path.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Saving and restoring to the count confines the clip to this content drawing.
		int saveCount = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
