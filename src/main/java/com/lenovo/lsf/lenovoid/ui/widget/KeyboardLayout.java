/*
 * Plain RelativeLayout subclass with only the two-argument constructor, so it can be inflated from
 * XML.
 */
package com.lenovo.lsf.lenovoid.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the one-key sign-in screen.
 */
public class KeyboardLayout extends RelativeLayout {

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
