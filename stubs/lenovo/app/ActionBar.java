/*
 * Stand-in for the vendor ROM's lenovo.app.ActionBar (the vendor framework is not available here).
 * It forwards every call to the activity's real platform action bar.
 */
package lenovo.app;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SpinnerAdapter;

public class ActionBar extends android.app.ActionBar {
    private final android.app.ActionBar mReal;

    public ActionBar(android.app.ActionBar real) {
        mReal = real;
    }

    @Override public void setSplitBackgroundDrawable(Drawable d) { mReal.setSplitBackgroundDrawable(d); }
    @Override public void setCustomView(View a0) { mReal.setCustomView(a0); }
    @Override public void setCustomView(View a0, LayoutParams a1) { mReal.setCustomView(a0, a1); }
    @Override public void setCustomView(int a0) { mReal.setCustomView(a0); }
    @Override public void setIcon(int a0) { mReal.setIcon(a0); }
    @Override public void setIcon(Drawable a0) { mReal.setIcon(a0); }
    @Override public void setLogo(int a0) { mReal.setLogo(a0); }
    @Override public void setLogo(Drawable a0) { mReal.setLogo(a0); }
    @Override public void setListNavigationCallbacks(SpinnerAdapter a0, OnNavigationListener a1) { mReal.setListNavigationCallbacks(a0, a1); }
    @Override public void setSelectedNavigationItem(int a0) { mReal.setSelectedNavigationItem(a0); }
    @Override public int getSelectedNavigationIndex() { return mReal.getSelectedNavigationIndex(); }
    @Override public int getNavigationItemCount() { return mReal.getNavigationItemCount(); }
    @Override public void setTitle(CharSequence a0) { mReal.setTitle(a0); }
    @Override public void setTitle(int a0) { mReal.setTitle(a0); }
    @Override public void setSubtitle(CharSequence a0) { mReal.setSubtitle(a0); }
    @Override public void setSubtitle(int a0) { mReal.setSubtitle(a0); }
    @Override public void setDisplayOptions(int a0) { mReal.setDisplayOptions(a0); }
    @Override public void setDisplayOptions(int a0, int a1) { mReal.setDisplayOptions(a0, a1); }
    @Override public void setDisplayUseLogoEnabled(boolean a0) { mReal.setDisplayUseLogoEnabled(a0); }
    @Override public void setDisplayShowHomeEnabled(boolean a0) { mReal.setDisplayShowHomeEnabled(a0); }
    @Override public void setDisplayHomeAsUpEnabled(boolean a0) { mReal.setDisplayHomeAsUpEnabled(a0); }
    @Override public void setDisplayShowTitleEnabled(boolean a0) { mReal.setDisplayShowTitleEnabled(a0); }
    @Override public void setDisplayShowCustomEnabled(boolean a0) { mReal.setDisplayShowCustomEnabled(a0); }
    @Override public void setBackgroundDrawable(Drawable a0) { mReal.setBackgroundDrawable(a0); }
    @Override public View getCustomView() { return mReal.getCustomView(); }
    @Override public CharSequence getTitle() { return mReal.getTitle(); }
    @Override public CharSequence getSubtitle() { return mReal.getSubtitle(); }
    @Override public int getNavigationMode() { return mReal.getNavigationMode(); }
    @Override public void setNavigationMode(int a0) { mReal.setNavigationMode(a0); }
    @Override public int getDisplayOptions() { return mReal.getDisplayOptions(); }
    @Override public Tab newTab() { return mReal.newTab(); }
    @Override public void addTab(Tab a0) { mReal.addTab(a0); }
    @Override public void addTab(Tab a0, boolean a1) { mReal.addTab(a0, a1); }
    @Override public void addTab(Tab a0, int a1) { mReal.addTab(a0, a1); }
    @Override public void addTab(Tab a0, int a1, boolean a2) { mReal.addTab(a0, a1, a2); }
    @Override public void removeTab(Tab a0) { mReal.removeTab(a0); }
    @Override public void removeTabAt(int a0) { mReal.removeTabAt(a0); }
    @Override public void removeAllTabs() { mReal.removeAllTabs(); }
    @Override public void selectTab(Tab a0) { mReal.selectTab(a0); }
    @Override public Tab getSelectedTab() { return mReal.getSelectedTab(); }
    @Override public Tab getTabAt(int a0) { return mReal.getTabAt(a0); }
    @Override public int getTabCount() { return mReal.getTabCount(); }
    @Override public int getHeight() { return mReal.getHeight(); }
    @Override public void show() { mReal.show(); }
    @Override public void hide() { mReal.hide(); }
    @Override public boolean isShowing() { return mReal.isShowing(); }
    @Override public void addOnMenuVisibilityListener(OnMenuVisibilityListener a0) { mReal.addOnMenuVisibilityListener(a0); }
    @Override public void removeOnMenuVisibilityListener(OnMenuVisibilityListener a0) { mReal.removeOnMenuVisibilityListener(a0); }
}
