/*
 * Draws one dot per page, with the count and the highlighted index set from outside; each setter
 * asks for a redraw.
 */
package com.lenovo.themecenter.ui.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.themecenter.R;

/**
 * A row of dots under a preview pager, one per page, centred; the dot of the current page is
 * drawn in the selected colour.
 */
public class PreviewTabSlider extends View {

    private int mTotal = 0;
    private int mCurrent = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PreviewTabSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTotalIndexs(int total) {
        mTotal = total;
        invalidate();
    }

    public void setCurrentIndex(int index) {
        mCurrent = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn with no pages. An index outside 0 to total - 1 leaves every dot in the
        // normal colour.
        if (mTotal <= 0) {
            return;
        }
        // The radius is a quarter of the height, and dots are spaced two diameters apart. For
        // example, with height 20, width 200 and 3 pages: radius 5, step 20, first centre (200 -
        // 40) / 2 = 80, so the centres are at 80, 100 and 120.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        float x = (getWidth() - step * (mTotal - 1)) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < mTotal; i++) {
            mPaint.setColor(getResources().getColor(i == mCurrent
                    ? R.color.preview_tab_slider_selected : R.color.preview_tab_slider_normal));
            canvas.drawCircle(x + i * step, y, radius, mPaint);
        }
    }
}
