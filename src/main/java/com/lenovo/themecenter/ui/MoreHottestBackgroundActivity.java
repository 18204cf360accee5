/*
 * Hosts a screen whose view pager shows one fragment from HottestMoreFragmentFactory with argument
 * 7, under an action bar with an up button. onCreate fixes the order of setup: the action bar
 * first, then view lookup, then the tab strip and pager built from tabTitles and fragments, which
 * TabFragmentPagerAdapter reads back later. Tab sizes come from half the screen width. Each radio
 * button and the indicator take their widths from it, and unselected tabs are drawn at 0.75 scale.
 * initPopwindow builds a four-row drop-down list whose rows all just close the popup.
 */
package com.lenovo.themecenter.ui;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.list.ThemeListContainer;
import com.lenovo.themecenter.ui.model.Resource;
import com.lenovo.themecenter.wallpaper.MySimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import lenovo.app.ActionBarActivity;
import lenovo.app.FragmentPagerAdapter;
import lenovo.view.ViewPager;

public class MoreHottestBackgroundActivity extends ActionBarActivity {

	/**
	 * Page indices; selectedPage starts at RECOMMANDATION.
	 */
	public static final int RECOMMANDATION = 0;
	public static final int CLASSIFICATION = 1;

	private static final int SCROLL_STATE_END = 0;
	private static final int SCROLL_STATE_PRESS = 1;
	private static final int SCROLL_STATE_UP = 2;

	/**
	 * Static, so this field and the page fields below are shared by every instance of the activity
	 * and keep their values across recreation within the same process.
	 */
	private static int scrollState = SCROLL_STATE_END;

	private static int selectedPage = RECOMMANDATION;
	private static int preSelectedPage = 0;

	private LayoutInflater mInflater;
	private static final int tabNum = 2;
	private ArrayList<String> tabTitles = new ArrayList<String>();

	private RelativeLayout mTabContent;
	private RadioGroup rg_nav_content;
	private ImageView iv_nav_indicator;

	private int currentIndicatorLeft = 0;
	private int mIndicatorOffset = 0;
	private double mRate;
	private int unitWidth;
	private ViewPager mViewPager;
	private TabFragmentPagerAdapter mAdapter;

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ActionBar mActionBar;
	private ImageView mExit;

	private TextView mActionBarTitle;
	private View mAppView;

	/**
	 * Set to the activity in onCreate; because it is static it refers to the most recently created
	 * instance.
	 */
	public static Context mContext;
	private ImageView mShowCustom;

	private ListView mPopListview;

	private MySimpleAdapter mySimpleAdapter;
	private PopupWindow mPopupWindow;

	public static final int POP_POSITION_WALLPAPER = 0;
	public static final int POP_POSITION_DYNAMIC_WALLPAPER = 1;
	public static final int POP_POSITION_WANDOU = 2;
	public static final int POP_POSITION_SOUGOU = 3;

	private int indicatorWidth;  //indicator的宽度，与navbar的宽度一致

	private static final float SCALE_TOTAL = 1 ;
	private static final float NORMAL_SCALE = 0.75f;
	/**
	 * Works out to 0.25, the scale a tab can gain above NORMAL_SCALE to reach SCALE_TOTAL.
	 */
	private static final float MAX_SCALE_AVAILABLE = SCALE_TOTAL - NORMAL_SCALE;
	private Resource.ResourceLisRequest mRequestRes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.hery1_tracker_header);
		String titleString = getResources().getString(
				R.string.discovery_hottest_background_more_recommand);
		// The recommendation string is overwritten before use, so only the classification title is
		// added; tabTitles therefore holds one entry and the pager has one page.
		titleString = getResources().getString(
				R.string.discovery_hottest_background_more_classification);
		tabTitles.add(titleString);

		// findViewById must run before initView, because initializeIndicator and initNavigationHSV
		// use iv_nav_indicator and rg_nav_content.
		initActionBar();
		findViewById();
		initView();
		setListener();
	}

	private void setListener() {
	}

	/**
	 * 根据viewpager偏离的像素计算缩放值
	 * @param positionOffsetPixels 偏离这个位置的像素
	 */
	private float caculateScaleValue(int positionOffsetPixels) {
		// The divisor is two tab widths. For example, with indicatorWidth 540, an offset of 540 px
		// gives 0.5, and 0.5 * 0.25 = 0.125 extra scale.
		double scaleFloatVlaue = (double) positionOffsetPixels / (indicatorWidth*2);
		float scaleFloatVlaueFloat = (float)scaleFloatVlaue;
		return scaleFloatVlaueFloat * MAX_SCALE_AVAILABLE;
	}

	private void findViewById() {
		mTabContent = (RelativeLayout) findViewById(R.id.rl_tab);
		// The tab strip is hidden, so only the pager shows.
		mTabContent.setVisibility(View.GONE);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
	}

	private void initView() {
		initTabView();

		Fragment fragment;

		// The fragment must be in fragments before the adapter is attached, since getItem reads
		// from that list.
		fragment = HottestMoreFragmentFactory
				.getHottestBackgroundFragmentIntance(7);
		fragments.add(fragment);

		mAdapter = new TabFragmentPagerAdapter(getFragmentManager());
		mViewPager.setAdapter(mAdapter);
	}

	private void initTabView() {
		initializeIndicator();
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		initNavigationHSV();
	}

	public void initializeIndicator() {
		// get the screen width
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each tab spans half the screen. A 1080 px display gives 540, an offset of 540*76/360 =
		// 114 and an indicator width of 540*104/180 = 312.
		indicatorWidth = dm.widthPixels / 2;
		mIndicatorOffset = indicatorWidth * 76 / 360;

		ViewGroup.LayoutParams cursor_Params = iv_nav_indicator
				.getLayoutParams();
		cursor_Params.width = indicatorWidth * 104 / 180;

		iv_nav_indicator.setLayoutParams(cursor_Params);

		currentIndicatorLeft = mIndicatorOffset;

		// The sum is divided as ints before widening to double, so mRate is always a whole number.
		// With the numbers above, (312 + 228) / 540 = 1, so unitWidth is 540.
		mRate = (cursor_Params.width + mIndicatorOffset * 2) / indicatorWidth;
		unitWidth = (int) (indicatorWidth * mRate);

		// Start and end are both mIndicatorOffset. With zero duration and fill-after, the
		// indicator jumps to that offset at once and stays there.
		TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft,
				mIndicatorOffset, 0, 0);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(0);
		animation.setFillAfter(true);

		iv_nav_indicator.startAnimation(animation);
	}

	private void initNavigationHSV() {
		// Cleared first so that calling this again does not add duplicate buttons.
		rg_nav_content.removeAllViews();

		for (int i = 0; i < tabTitles.size(); i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(
					R.layout.nav_radiogroup_item, null);
			// Each button's id equals its tab index.
			rb.setId(i);
			rb.setText(tabTitles.get(i));
			rb.setTextSize(17);
			rb.setSingleLine(true);
			// Each button is exactly indicatorWidth wide, the same unit the indicator sizing uses.
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(indicatorWidth,
					ViewGroup.LayoutParams.MATCH_PARENT);
			rb.setLayoutParams(lp);
			rg_nav_content.addView(rb);
			rb.setScaleX(NORMAL_SCALE);
			rb.setScaleY(NORMAL_SCALE);
			// the first tab starts selected at full size
			if (i == 0) {
				rb.setChecked(true);
				rb.setScaleX(SCALE_TOTAL);
				rb.setScaleY(SCALE_TOTAL);
			}
		}
	}

	private void initActionBar() {
		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(true);

		String titleString = this.getResources().getString(
				R.string.filter_themes_online);
		mActionBar.setTitle(titleString);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up closes the activity; both cases still fall through to the superclass call below.
			MoreHottestBackgroundActivity.this.finish();
			break;
		case R.id.back_to_local: {
			Intent intent = new Intent(this, ThemeListContainer.class);
			// Opens the theme list with category_key 3; this item is hidden in
			// onCreateOptionsMenu.
			intent.putExtra("category_key", 3);
			startActivity(intent);
			break;
		}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.more_hottest_manu, menu);

		final MenuItem menuItem = menu
				.findItem(R.id.back_to_local);
		menuItem.setVisible(false);
		return true;
	}

	public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 maps to the second list entry. getCount follows tabTitles,
			// which has one entry, so the pager has a single page.
			if(position == 0) {
				return fragments.get(0);
			}
			return fragments.get(1);
		}

		@Override
		public int getCount() {
			return tabTitles.size();
		}
	}

	private void initPopwindow() {
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menu_pop = layoutInflater.inflate(
				R.layout.wallpaper_pop_listview, null);
		mPopListview = (ListView) menu_pop
				.findViewById(R.id.wallpaper_pop_listview);
		// The four rows follow the order of the POP_POSITION constants, 0 to 3.
		String[] strings = new String[] {
				getResources().getString(
						R.string.discovery_hottest_background_more_pop_wallpaper),
				getResources().getString(
						R.string.discovery_hottest_background_more_pop_dynamic_wallpaper),
				getResources().getString(
						R.string.discovery_hottest_background_more_pop_wandou),
				getResources().getString(
						R.string.discovery_hottest_background_more_pop_sougou) };

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < strings.length; i++) {
			// The keys "image" and "text" match the from-array passed to the adapter, which pairs
			// them in order with the item's image view and title view.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", R.drawable.pop_type_sel);// 图像资源的ID
			map.put("text", strings[i]);
			listItem.add(map);
		}
		mySimpleAdapter = new MySimpleAdapter(this, listItem,
				R.layout.wallpaper_pop_listview_item, new String[] { "image",
						"text" }, new int[] { R.id.wallpaper_pop_ItemImage,
						R.id.wallpaper_pop_ItemTitle }, 0);
		mPopListview.setAdapter(mySimpleAdapter);
		// Sized to its content and anchored below mAppView.
		mPopupWindow = new PopupWindow(menu_pop,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_dropdown_panel_holo_light));
		mPopupWindow.setOutsideTouchable(true); // 触控非children区域是否消失
		mPopupWindow.setFocusable(true); // 让popupWindow获取焦点以应用点击无响应的效果
		mPopupWindow.showAsDropDown(mAppView);
		mPopListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// every item only closes the popup
				mPopupWindow.dismiss();
			}
		});
	}
}
