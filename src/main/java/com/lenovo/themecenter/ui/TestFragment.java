/*
 * Builds a fragment for a tab; newInstance returns a new empty instance whatever tab text is
 * passed.
 */
package com.lenovo.themecenter.ui;

import android.app.Fragment;

/**
 * Placeholder fragment of the personal tab in HomepageFragmentFactory.
 */
public class TestFragment extends Fragment {

    public static TestFragment newInstance(String tab) {
        return new TestFragment();
    }
}
