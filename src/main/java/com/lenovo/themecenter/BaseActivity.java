package com.lenovo.themecenter;

import lenovo.app.ActionBarActivity;

/**
 * Base of the app's screens: an activity whose getActionBar() is the vendor action bar.
 */
public class BaseActivity extends ActionBarActivity {
}
