/*
 * Stand-in for the vendor ROM's lenovo.app.FragmentPagerAdapter (the vendor framework is not
 * available here): the app's own pager adapter over platform fragments.
 */
package lenovo.app;

import android.app.FragmentManager;

import com.lenovo.themecenter.widget.MyFragmentPagerAdapter;

public abstract class FragmentPagerAdapter extends MyFragmentPagerAdapter {
    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
