/*
 * Stand-in for the vendor ROM's lenovo.app.ActionBar (the vendor framework is not available here).
 * It forwards every call to the activity's real platform action bar.
 */
package lenovo.app;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SpinnerAdapter;

/**
 * Only the overridden calls reach the wrapped bar. Other calls, such as setHomeButtonEnabled or
 * setHomeAsUpIndicator, fall through to android.app.ActionBar's own empty bodies and change
 * nothing on screen. The activity's real bar would act on them.
 */
public class ActionBar extends android.app.ActionBar {
    private final android.app.ActionBar mReal;

    public ActionBar(android.app.ActionBar real) {
        mReal = real;
    }

    @Override public void setSplitBackgroundDrawable(Drawable d) { mReal.setSplitBackgroundDrawable(d); }
    @Override public void setCustomView(View view) { mReal.setCustomView(view); }
    @Override public void setCustomView(View view, LayoutParams layoutParams) { mReal.setCustomView(view, layoutParams); }
    @Override public void setCustomView(int resId) { mReal.setCustomView(resId); }
    @Override public void setIcon(int resId) { mReal.setIcon(resId); }
    @Override public void setIcon(Drawable icon) { mReal.setIcon(icon); }
    @Override public void setLogo(int resId) { mReal.setLogo(resId); }
    @Override public void setLogo(Drawable logo) { mReal.setLogo(logo); }
    @Override public void setListNavigationCallbacks(SpinnerAdapter adapter, OnNavigationListener callback) { mReal.setListNavigationCallbacks(adapter, callback); }
    @Override public void setSelectedNavigationItem(int position) { mReal.setSelectedNavigationItem(position); }
    @Override public int getSelectedNavigationIndex() { return mReal.getSelectedNavigationIndex(); }
    @Override public int getNavigationItemCount() { return mReal.getNavigationItemCount(); }
    @Override public void setTitle(CharSequence title) { mReal.setTitle(title); }
    @Override public void setTitle(int resId) { mReal.setTitle(resId); }
    @Override public void setSubtitle(CharSequence subtitle) { mReal.setSubtitle(subtitle); }
    @Override public void setSubtitle(int resId) { mReal.setSubtitle(resId); }
    @Override public void setDisplayOptions(int options) { mReal.setDisplayOptions(options); }
    @Override public void setDisplayOptions(int options, int mask) { mReal.setDisplayOptions(options, mask); }
    @Override public void setDisplayUseLogoEnabled(boolean useLogo) { mReal.setDisplayUseLogoEnabled(useLogo); }
    @Override public void setDisplayShowHomeEnabled(boolean showHome) { mReal.setDisplayShowHomeEnabled(showHome); }
    @Override public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) { mReal.setDisplayHomeAsUpEnabled(showHomeAsUp); }
    @Override public void setDisplayShowTitleEnabled(boolean showTitle) { mReal.setDisplayShowTitleEnabled(showTitle); }
    @Override public void setDisplayShowCustomEnabled(boolean showCustom) { mReal.setDisplayShowCustomEnabled(showCustom); }
    @Override public void setBackgroundDrawable(Drawable d) { mReal.setBackgroundDrawable(d); }
    @Override public View getCustomView() { return mReal.getCustomView(); }
    @Override public CharSequence getTitle() { return mReal.getTitle(); }
    @Override public CharSequence getSubtitle() { return mReal.getSubtitle(); }
    @Override public int getNavigationMode() { return mReal.getNavigationMode(); }
    @Override public void setNavigationMode(int mode) { mReal.setNavigationMode(mode); }
    @Override public int getDisplayOptions() { return mReal.getDisplayOptions(); }
    @Override public Tab newTab() { return mReal.newTab(); }
    @Override public void addTab(Tab tab) { mReal.addTab(tab); }
    @Override public void addTab(Tab tab, boolean setSelected) { mReal.addTab(tab, setSelected); }
    @Override public void addTab(Tab tab, int position) { mReal.addTab(tab, position); }
    @Override public void addTab(Tab tab, int position, boolean setSelected) { mReal.addTab(tab, position, setSelected); }
    @Override public void removeTab(Tab tab) { mReal.removeTab(tab); }
    @Override public void removeTabAt(int position) { mReal.removeTabAt(position); }
    @Override public void removeAllTabs() { mReal.removeAllTabs(); }
    @Override public void selectTab(Tab tab) { mReal.selectTab(tab); }
    @Override public Tab getSelectedTab() { return mReal.getSelectedTab(); }
    @Override public Tab getTabAt(int index) { return mReal.getTabAt(index); }
    @Override public int getTabCount() { return mReal.getTabCount(); }
    @Override public int getHeight() { return mReal.getHeight(); }
    @Override public void show() { mReal.show(); }
    @Override public void hide() { mReal.hide(); }
    @Override public boolean isShowing() { return mReal.isShowing(); }
    @Override public void addOnMenuVisibilityListener(OnMenuVisibilityListener listener) { mReal.addOnMenuVisibilityListener(listener); }
    @Override public void removeOnMenuVisibilityListener(OnMenuVisibilityListener listener) { mReal.removeOnMenuVisibilityListener(listener); }
}
