/*
 * Stand-in for the vendor ROM's lenovo.view.ViewPager (not available here): the support library's
 * ViewPager under the vendor name, so that layouts and screens can use it.
 */
package lenovo.view;

import android.content.Context;
import android.util.AttributeSet;

public class ViewPager extends android.support.v4.view.ViewPager {
    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
