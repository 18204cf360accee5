package com.lenovo.themecenter.ui;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Placeholder fragment of the personal tab in HomepageFragmentFactory; it keeps the tab name in
 * its arguments.
 */
public class TestFragment extends Fragment {

    public static TestFragment newInstance(String tab) {
        TestFragment fragment = new TestFragment();
        Bundle args = new Bundle();
        args.putString("tab", tab);
        fragment.setArguments(args);
        return fragment;
    }
}
