/*
 * Ties pager pages to fragments held by a fragment manager. instantiateItem re-attaches a fragment
 * found by its tag or adds a new one from getItem, destroyItem detaches it, and both queue their
 * work in one shared transaction. After each batch the pager calls finishUpdate, which commits the
 * transaction and runs it at once. setPrimaryItem tracks the current page so that only its
 * fragment has a visible menu and a true user-visible hint.
 */
package com.lenovo.themecenter.widget;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager adapter whose pages are platform fragments. Each page's fragment is created once by
 * getItem and is kept by the fragment manager under a tag made from the pager id and position;
 * pages that leave the pager are detached, not destroyed.
 */
public abstract class MyFragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction;
    private Fragment mCurrentPrimaryItem;

    public MyFragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            // One transaction is opened on first need and shared by every add, attach and detach
            // until finishUpdate commits it.
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // The tag depends on the container id, so fragments are found again only while the pager
        // keeps the same id. For example, id 7 and position 2 give android:switcher:7:2.
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            // getItem is called only when no fragment has this tag, and its result is added, so it
            // has to return a fragment that is not yet added.
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment, tag);
        }
        if (fragment != mCurrentPrimaryItem) {
            // Every page except the current one starts with its menu hidden and its user-visible
            // hint false.
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detaching keeps the fragment in the manager, so its state survives and the next
        // instantiateItem reattaches it by tag.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Committing with state loss allowed means a commit after the activity saved its state
            // does not throw. executePendingTransactions then applies the work before the pager
            // calls isViewFromObject.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches a page view to its fragment through the fragment's root view.
        return ((Fragment) object).getView() == view;
    }
}
