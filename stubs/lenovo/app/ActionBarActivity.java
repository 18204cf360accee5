/*
 * Stand-in for the vendor ROM's lenovo.app.ActionBarActivity (the vendor framework is not available
 * here): a plain Activity whose getActionBar() hands out the vendor action bar over the real one.
 */
package lenovo.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
    private ActionBar mActionBar;

    @Override
    public ActionBar getActionBar() {
        android.app.ActionBar real = super.getActionBar();
        if (real == null) {
            return null;
        }
        if (mActionBar == null) {
            mActionBar = new ActionBar(real);
        }
        return mActionBar;
    }
}
