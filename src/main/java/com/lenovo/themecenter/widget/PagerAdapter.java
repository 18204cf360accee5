package com.lenovo.themecenter.widget;

import android.view.View;

/**
 * Pager adapter whose pages are built and removed through the View-based calls. The pager's
 * ViewGroup-based calls are routed to these by the support PagerAdapter.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {

	@Override
	public abstract Object instantiateItem(View container, int position);

	@Override
	public abstract void destroyItem(View container, int position, Object object);
}
