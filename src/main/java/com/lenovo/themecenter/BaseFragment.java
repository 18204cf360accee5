/*
 * Every IDeleteMode call is a no-op here, and getDelCnt reports zero, so a subclass overrides only
 * the calls its own list needs.
 */
package com.lenovo.themecenter;

import android.app.Fragment;

import com.lenovo.themecenter.ui.list.IDeleteMode;

/**
 * Base of the app's list fragments. Delete mode does nothing unless a fragment supports it.
 */
public class BaseFragment extends Fragment implements IDeleteMode {

    @Override
    public void setDeleteMode(boolean mode) {
    }

    @Override
    public void setAllSelected(boolean selected) {
    }

    @Override
    public void doDelete() {
    }

    @Override
    public int getDelCnt() {
        return 0;
    }
}
