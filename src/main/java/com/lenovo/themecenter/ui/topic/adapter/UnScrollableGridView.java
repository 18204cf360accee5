/*
 * Only adds the inflation constructor to SpecialGridView, and inherits all measuring and drawing
 * from it.
 */
package com.lenovo.themecenter.ui.topic.adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.lenovo.themecenter.ui.SpecialGridView;

/**
 * A GridView as tall as all its rows, for use inside a list item: the list does the scrolling.
 */
public class UnScrollableGridView extends SpecialGridView {

    public UnScrollableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
