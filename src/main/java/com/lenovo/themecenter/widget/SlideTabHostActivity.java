/*
 * An abstract activity with a tab bar of radio buttons above a ViewPager, plus an indicator image
 * that slides under the chosen tab. Subclasses supply the adapter, the tab count and the titles.
 * onCreate reads the window width, finds the views, builds the tabs and adapter, and then installs
 * the listeners. When a page is selected, the matching radio button is clicked. The checked-change
 * handler then animates the indicator and sets the pager item. On a configuration change the sizes
 * are worked out again and the buttons are rebuilt. With one tab the bar is hidden and no
 * listeners are installed.
 */
package com.lenovo.themecenter.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.util.AdapterUtils;

import java.util.Locale;

import lenovo.app.ActionBarActivity;

public abstract class SlideTabHostActivity extends ActionBarActivity {

	private RadioGroup rg_nav_content;
	private ImageView iv_nav_indicator;
	private ViewPager mViewPager;
	private MyFragmentPagerAdapter mAdapter;

	private int indicatorWidth;// 移动条的宽度
	private int mIndicatorOffset = 0;// 移动条居中的偏移量的值
	private int currentIndicatorLeft = 0;// 当前移动条的左边距的位置

	private LayoutInflater mInflater;
	/**
	 * The window width in pixels, used only to place the indicator for right-to-left languages.
	 */
	private int mWindowWitdh;

	private RelativeLayout rl_nav;
	
	/**
	 * Empty until initNavigationHSV fills it from getTabTitles.
	 */
	private String[] tabTitles = new String[0];
	
	/**
	 * Only onPageSelected updates this. It stays 0 with a single tab, or until the first page
	 * change.
	 */
	private int currentItem = 0;
	
	protected int getcurrentItem() {
		return currentItem;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain all four ids looked up in findViewById.
		setContentView(R.layout.theme_list_container);
		// 初始化屏幕属性
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWindowWitdh = dm.widthPixels;
		// The order matters: initView and setListener use the views found here.
		findViewById();
		initView();
		setListener();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateIndicatorStatus();
	}

	/**
	 * 初始化控件
	 */
	private void findViewById() {
		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		
		// A single tab hides the whole bar. With zero tabs the bar stays visible, but no tabs are
		// built, because the other methods need a count above 1.
		if(getTabCount() == 1) {
			rl_nav.setVisibility(View.GONE);
			rg_nav_content.setVisibility(View.GONE);
			iv_nav_indicator.setVisibility(View.GONE);
		} 
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		initTabView();

		// The adapter comes from the subclass and is set after the tabs are built.
		mAdapter = getFragmentPagerAdapter(); 
		mViewPager.setAdapter(mAdapter);
	}

	/**
	 * 初始化tab
	 */
	private void initTabView() {
		if(getTabCount() > 1) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Each tab gets an equal share of the width. For example, 1080 px over 3 tabs gives
			// 360.
			indicatorWidth = dm.widthPixels / getTabCount();
			if(AdapterUtils.isTabletProject()){
				if(this.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
					mIndicatorOffset = indicatorWidth * 146 / 320;
				}else{
					mIndicatorOffset = indicatorWidth * 86 / 200;
				}
			}else{
				// The offset and the width set below centre the indicator in its tab. On a phone,
				// a 360 px tab gives an offset of 76 and a width of 208, and 76 + 208 + 76 = 360.
				// The tablet ratios add up the same way: 86/200 twice plus 14/100 is 1, and
				// 146/320 twice plus 14/160 is 1.
				mIndicatorOffset = indicatorWidth * 76 / 360;
			}
			
			ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
			if(AdapterUtils.isTabletProject()){
				if(this.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
					cursor_Params.width = indicatorWidth * 14 / 160;
				}else{
					cursor_Params.width = indicatorWidth * 14 / 100;
				}
			}else{
			cursor_Params.width = indicatorWidth * 104 / 180;// 初始化滑动下标的宽
			}
			iv_nav_indicator.setLayoutParams(cursor_Params);

			Locale l = this.getResources().getConfiguration().locale;
			// Arabic, Persian and Urdu are treated as right-to-left, and the indicator is moved by
			// a negative amount.
			if ("ar".equalsIgnoreCase(l.getLanguage()) || "fa".equalsIgnoreCase(l.getLanguage()) || "ur".equalsIgnoreCase(l.getLanguage())) {
				currentIndicatorLeft = -mIndicatorOffset;
			}else{
				currentIndicatorLeft = mIndicatorOffset;
			}

			// This zero-length animation with fill-after only moves where the indicator is drawn.
			// Later animations start from currentIndicatorLeft.
			TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft, currentIndicatorLeft, 0, 0);
			animation.setInterpolator(new LinearInterpolator());
			animation.setDuration(0);
			animation.setFillAfter(true);
			iv_nav_indicator.startAnimation(animation);
			// mInflater is set only here. initNavigationHSV needs it, so updateIndicatorStatus
			// depends on initTabView having run first.
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			initNavigationHSV();
		}
	}

	@SuppressLint("NewApi")
	private void updateIndicatorStatus() {
		if(getTabCount() > 1) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The width is read again so the right-to-left placement in the checked-change handler
			// uses the new width.
			mWindowWitdh = dm.widthPixels;
			indicatorWidth = dm.widthPixels / getTabCount();
			if(AdapterUtils.isTabletProject()){
				if(this.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
					mIndicatorOffset = indicatorWidth * 146 / 320;
				}else{
					mIndicatorOffset = indicatorWidth * 86 / 200;
				}
			}else{
				mIndicatorOffset = indicatorWidth * 76 / 360;
			}

			ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
			if(AdapterUtils.isTabletProject()){
				if(this.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
					cursor_Params.width = indicatorWidth * 14 / 160;
				}else{
					cursor_Params.width = indicatorWidth * 14 / 100;
				}
			}else{
			cursor_Params.width = indicatorWidth * 104 / 180;// 初始化滑动下标的宽
			}
			iv_nav_indicator.setLayoutParams(cursor_Params);

			Locale l = this.getResources().getConfiguration().locale;
			// The indicator stays under the page shown, each tab being indicatorWidth wide.
			int shownTabLeft = mViewPager.getCurrentItem() * indicatorWidth;
			if ("ar".equalsIgnoreCase(l.getLanguage()) || "fa".equalsIgnoreCase(l.getLanguage()) || "ur".equalsIgnoreCase(l.getLanguage())) {
				currentIndicatorLeft = -shownTabLeft - mIndicatorOffset;
			}else{
				currentIndicatorLeft = shownTabLeft + mIndicatorOffset;
			}

			TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft, currentIndicatorLeft, 0, 0);
			animation.setInterpolator(new LinearInterpolator());
			animation.setDuration(0);
			animation.setFillAfter(true);
			iv_nav_indicator.startAnimation(animation);
			// The buttons are rebuilt so their widths match the new indicatorWidth.
			initNavigationHSV();
		}
	}

	private void initNavigationHSV() {
		tabTitles = getTabTitles();
		rg_nav_content.removeAllViews();
		for (int i = 0; i < tabTitles.length; i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(R.layout.nav_radiogroup_item, null);
			// The id equals the index, so checkedId in the handler is both the child index and the
			// page number.
			rb.setId(i);
			rb.setText(tabTitles[i]);
			// Each button is indicatorWidth wide, which the indicator arithmetic relies on.
			rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			rg_nav_content.addView(rb);
		}
	}
	
	/**
	 * 设置监听事件
	 */
	private void setListener() {
		if(getTabCount() > 1) {
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				/*
				 * 页面选中状态改变时调用的回调函数
				 */
				@Override
				public void onPageSelected(int position) {
					// A position beyond the built buttons is skipped. performClick checks the
					// button, which runs the checked-change handler below.
					if (rg_nav_content != null && rg_nav_content.getChildCount() > position) {
						((RadioButton) rg_nav_content.getChildAt(position)).performClick();
					}
					currentItem = position;
				}
				/*
				 * 页面拖动时调用的回调函数
				 */
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				/*
				 * 页面滚动状态改变时调用的回调函数
				 */
				public void onPageScrollStateChanged(int arg0) {

				}
			});
	
			rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// An id with no matching child returns null and is ignored; for example, -1
					// when the group is cleared.
					if (rg_nav_content.getChildAt(checkedId) != null) {
						int nextIndicatorLeft;
						Locale l = SlideTabHostActivity.this.getResources().getConfiguration().locale;
						if ("ar".equalsIgnoreCase(l.getLanguage()) || "fa".equalsIgnoreCase(l.getLanguage()) || "ur".equalsIgnoreCase(l.getLanguage())) {
							// For right-to-left, the button's distance from the right edge of the
							// window is negated, then the offset is taken off. Width 1080 and
							// right 720 give -360 - 76 = -436. mWindowWitdh is read in onCreate
							// and again on each configuration change.
							nextIndicatorLeft = -(mWindowWitdh-((RadioButton) rg_nav_content.getChildAt(checkedId)).getRight())-mIndicatorOffset;
						}else {
							// Left-to-right example: the second of three 360 px buttons has left
							// 360, so the target is 360 + 76 = 436.
							nextIndicatorLeft = ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft()+mIndicatorOffset;
						}
						// The animation runs from the last recorded position to the new one over
						// 100 ms. fill-after keeps the indicator there.
						TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft, nextIndicatorLeft, 0, 0);
						animation.setInterpolator(new LinearInterpolator());
						animation.setDuration(100);
						animation.setFillAfter(true);
						// 记录下标最后一次偏移的距离X
						currentIndicatorLeft =nextIndicatorLeft;
						iv_nav_indicator.startAnimation(animation);
						// Moves the pager to the checked tab, so a tap on a tab changes the page.
						mViewPager.setCurrentItem(checkedId);
					}
				}
			});
		}
	}
	
	//get the fragment pager adapter
	protected abstract MyFragmentPagerAdapter getFragmentPagerAdapter();
	
	//get tab count
	protected abstract int getTabCount();
	
	//get tab titles
	protected abstract String[] getTabTitles();
}
