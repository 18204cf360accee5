package com.lenovo.pay.mobile.iapppaysecservice.ui;

import android.content.Context;
import android.widget.TextView;

/**
 * A text view that scrolls its marquee whether or not it has the focus.
 */
public class AlwaysMarqueeTextView extends TextView {
    public AlwaysMarqueeTextView(Context context) {
        super(context);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
