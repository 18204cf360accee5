/*
 * Shows a two-tab screen of free and paid items for one content category chosen by the launching
 * intent. The action bar offers a sort choice and a shortcut to a local list. onCreate reads the
 * category index and sort method from the intent and sets the title from them. It then builds the
 * radio-button tab strip, the sliding indicator and a pager whose two fragments come from
 * HottestMoreFragmentFactory or from saved state. Tabs and pager drive each other, and a sort
 * picked in the popup is sent to the visible fragment's handler as a reload request, with the
 * title following the choice.
 */
package com.lenovo.themecenter.ui;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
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
import com.lenovo.themecenter.wallpaper.MySimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import lenovo.app.ActionBarActivity;
import lenovo.app.FragmentPagerAdapter;
import lenovo.view.ViewPager;

public class MoreHottestFragmentActivity extends ActionBarActivity {

	/**
	 * Message code sent to the visible fragment's sorting handler, with the picked popup position
	 * as obj, asking it to reload in that order.
	 */
	public static final int MSG_RELOAD = 2;

	/**
	 * Intent extra with the category index; cases 1 to 5 are handled, and a missing extra reads as
	 * -1, which falls to the default branches.
	 */
	public static final String FRAGMENT_CHOICE_STRING = "fragment_choice";
	/**
	 * Intent extra with the starting sort method, read with SORT_HOTTEST as the default.
	 */
	public static final String FRAGMENT_SORT_CHOICE_STRING = "fragment_sort_choice";
	// married with the radio button's id
	public static final int MONEY_FREE = 0;
	public static final int MONEY_COST = 1;
	/**
	 * The sort popup lists hottest first and newest second, so a clicked list position equals one
	 * of these values.
	 */
	public static final int SORT_HOTTEST = 0;
	public static final int SORT_NEWEST = 1;
	private static final int tabNum = 2;
	private static int selectedPage = 0;
	private static int preSelectedPage = 0;

	/**
	 * Scale for unchecked tab labels; the checked label is drawn at SCALE_TOTAL.
	 */
	private static final float NORMAL_SCALE = 0.75f;
	private static final float MAX_SCALE_AVAILABLE = 0.25f;
	private static final float SCALE_TOTAL = 1f;

	private static final int SCROLL_STATE_END = 0;
	private static final int SCROLL_STATE_PRESS = 1;
	private static final int SCROLL_STATE_UP = 2;
	private static int scrollState = 0;

	private ViewPager mViewPager;
	private RadioGroup rg_nav_content;
	private ArrayList<String> tabTitles = new ArrayList<String>();
	private LayoutInflater mInflater;
	private ImageView iv_nav_indicator;
	/**
	 * Half the screen width in pixels; each tab button is this wide, and the indicator's size and
	 * offset are derived from it.
	 */
	private int indicatorWidth;
	/**
	 * Index 0 is the free fragment and index 1 the paid one; the pager adapter and the sort code
	 * read it by index, so it must be filled before the adapter is set.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Start x of the next indicator animation, moved to the target each time a tab is checked.
	 */
	private int currentIndicatorLeft = 0;
	private TabFragmentPagerAdapter mAdapter;
	private int mIndicatorOffset = 0;
	private double mRate;
	private int unitWidth;
	private FragmentManager mFragmentManager;
	/**
	 * Set to this activity in onCreate and reachable statically from other classes.
	 */
	public static Context mContext;

	private ActionBar mActionBar;
	private ImageView mShowCustom;
	private TextView mActionBarTitle;
	private RelativeLayout mSortBtn;
	private PopupWindow mPopupWindow;
	private ListView mPopListview;
	private MySimpleAdapter mySimpleAdapter;
	private TextView mDivideLine;
	private ImageView mExit;
	private View mSortView;
	private TextView mLocal;
	/**
	 * Category index from the intent; it picks the title text, the fragment class the sort code
	 * casts to, and the category_key the local button sends.
	 */
	private int mCurrentFragmentIndex;
	private int mCurrentSortingMethod;
	/**
	 * Page currently in view, updated on page selection; the sort code uses it to find the
	 * fragment to talk to.
	 */
	private int mcurrentFragmentIndexInList = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.hery1_tracker_header);
		Intent recievedIntent = getIntent();
		mCurrentFragmentIndex = recievedIntent.getIntExtra(
				FRAGMENT_CHOICE_STRING, -1);
		mCurrentSortingMethod = recievedIntent.getIntExtra(
				FRAGMENT_SORT_CHOICE_STRING, SORT_HOTTEST);
		tabTitles.add(getResources().getString(R.string.font_free));
		tabTitles.add(getResources().getString(R.string.font_pay));
		// Order matters: initActionBar needs the two intent values read above, initView needs the
		// views found by findViewById, and setListener runs last so checking the first tab during
		// setup fires no listener.
		initActionBar();
		findViewById();
		initView(savedInstanceState);
		setListener();

	}

	private void setListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Stored before the click so later sort actions address the new page; the click
				// checks the button and runs the check listener, whose setCurrentItem targets the
				// page already shown.
				mcurrentFragmentIndexInList = position;
				((RadioButton) rg_nav_content.getChildAt(position)).performClick();
			}
		});
		// As in SlideTabHostActivity: the checked tab (id = index) slides the indicator under
		// itself, grows to full scale and turns the pager.
		rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Tab ids equal their index, so checkedId doubles as a child index and a page
				// number. Example: with 540-pixel tabs and a 114 offset, checking tab 1 slides the
				// indicator from 114 to 654.
				int nextIndicatorLeft = group.getChildAt(checkedId).getLeft() + mIndicatorOffset;
				TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft,
						nextIndicatorLeft, 0, 0);
				animation.setInterpolator(new LinearInterpolator());
				animation.setDuration(100);
				// A translate animation does not move the view's layout, so fillAfter is what
				// keeps the indicator at its new position.
				animation.setFillAfter(true);
				currentIndicatorLeft = nextIndicatorLeft;
				iv_nav_indicator.startAnimation(animation);
				for (int i = 0; i < group.getChildCount(); i++) {
					float scale = (i == checkedId) ? SCALE_TOTAL : NORMAL_SCALE;
					group.getChildAt(i).setScaleX(scale);
					group.getChildAt(i).setScaleY(scale);
				}
				mViewPager.setCurrentItem(checkedId);
			}
		});
	}

	private float caculateScaleValue(int positionOffsetPixels) {
		double percentDouble = ((double) positionOffsetPixels)
				/ (2 * indicatorWidth);
		float percentFloat = (float) percentDouble;
		return percentFloat * MAX_SCALE_AVAILABLE;
	}

	private void findViewById() {
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
	}

	private void initView(Bundle savedInstance) {
		mFragmentManager = getFragmentManager();
		initTabView();

		// Emptied so the list holds exactly the two fragments added below, matching the indices
		// the adapter and save code use.
		if (fragments != null) {
			fragments.clear();
		}

		Fragment fragmentFree;
		Fragment fragmentCost;

		// After recreation the fragment manager already holds the earlier fragments, so they are
		// looked up by the keys onSaveInstanceState wrote instead of being created again.
		if (savedInstance != null) {
			// help figure out if the fragment has been initizlize
			fragmentFree = mFragmentManager.getFragment(savedInstance,
					"MONEY_FREE");
			fragmentCost = mFragmentManager.getFragment(savedInstance,
					"MONEY_COST");
		} else {
			// The factory receives the category, the free or paid type and the sort method; both
			// fragments share the category and sort.
			fragmentFree = HottestMoreFragmentFactory.getInstance(
					mCurrentFragmentIndex, MONEY_FREE, mCurrentSortingMethod);
			fragmentCost = HottestMoreFragmentFactory.getInstance(
					mCurrentFragmentIndex, MONEY_COST, mCurrentSortingMethod);
		}
		fragments.add(fragmentFree);
		fragments.add(fragmentCost);

		mAdapter = new TabFragmentPagerAdapter(mFragmentManager);
		mViewPager.setAdapter(mAdapter);
	}

	private void initTabView() {
		// Must run before initNavigationHSV, since the tab buttons are sized from indicatorWidth.
		initializeIndicator();
		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initNavigationHSV();
	}

	public void initializeIndicator() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		indicatorWidth = dm.widthPixels / 2;

		// caculat left offset
		mIndicatorOffset = (indicatorWidth * 76) / 360;

		ViewGroup.LayoutParams cursor_Params = iv_nav_indicator
				.getLayoutParams();
		// The indicator is 104/180 of a tab wide and starts 76/360 of a tab in, which centres it:
		// on a 1080-pixel screen the tab is 540, the offset 114 and the indicator 312, leaving 114
		// on each side.
		cursor_Params.width = (indicatorWidth * 104) / 180;
		iv_nav_indicator.setLayoutParams(cursor_Params);

		currentIndicatorLeft = mIndicatorOffset;

		// caculate the scale rate
		mRate = (cursor_Params.width + (2 * mIndicatorOffset))
				/ indicatorWidth;
		unitWidth = (int) (indicatorWidth * mRate);

		// A zero-length animation with fillAfter places the indicator at its starting offset under
		// the first tab before any tab is checked.
		TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft,
				mIndicatorOffset, 0, 0);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(0);
		animation.setFillAfter(true);
		iv_nav_indicator.startAnimation(animation);
	}

	private void initNavigationHSV() {
		// Cleared first so the group holds exactly one button per title.
		rg_nav_content.removeAllViews();
		for (int i = 0; i < tabTitles.size(); i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(
					R.layout.nav_radiogroup_item, null);
			// The id is the index, which the check listener relies on to find the child and the
			// page.
			rb.setId(i);
			rb.setText(tabTitles.get(i));
			rb.setTextSize(17f);
			rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth,
					ViewGroup.LayoutParams.MATCH_PARENT));
			rg_nav_content.addView(rb);
			// change size
			rb.setScaleX(NORMAL_SCALE);
			rb.setScaleY(NORMAL_SCALE);

			// The first tab starts checked and full size; no check listener exists yet, so this
			// neither animates nor turns the pager.
			if (i == 0) {
				rb.setChecked(true);
				rb.setScaleX(SCALE_TOTAL);
				rb.setScaleY(SCALE_TOTAL);
			}
		}
	}

	private void initActionBar() {
		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayOptions(0x10);

		mActionBar.setCustomView(R.layout.list_main_actionbar);

		View view = mActionBar.getCustomView();

		mShowCustom = (ImageView) view.findViewById(R.id.showcustom);

		mActionBarTitle = (TextView) view
				.findViewById(R.id.new_home_normal_title);
		mActionBarTitle.setVisibility(View.VISIBLE);
		String title;
		// Title depends on category and sort; any index outside 1 to 5, including -1 from a
		// missing extra, gets the hottest theme title.
		switch (Integer.valueOf(mCurrentFragmentIndex)) {
		case 1:
			if (mCurrentSortingMethod == SORT_HOTTEST) {
				title = getResources().getString(
						R.string.new_home_hottest_theme);
			} else {
				title = getResources().getString(R.string.new_home_newest_theme);
			}
			break;
		case 2:
			if (mCurrentSortingMethod == SORT_HOTTEST) {
				title = getResources()
						.getString(R.string.new_home_hottest_lock);
			} else {
				title = getResources().getString(R.string.new_home_newest_lock);
			}
			break;
		case 3:
			if (mCurrentSortingMethod == SORT_HOTTEST) {
				title = getResources().getString(R.string.title_more_hottest_ring);
			} else {
				title = getResources().getString(R.string.custom_theme_ring);
			}
			break;
		case 4:
			if (mCurrentSortingMethod == SORT_HOTTEST) {
				title = getResources()
						.getString(R.string.new_home_hottest_font);
			} else {
				title = getResources().getString(R.string.new_home_newest_font);
			}
			break;
		case 5:
			if (mCurrentSortingMethod == SORT_HOTTEST) {
				title = getResources().getString(
						R.string.new_home_hottest_animation);
			} else {
				title = getResources().getString(R.string.title_animation);
			}
			break;
		default:
			title = getResources().getString(R.string.new_home_hottest_theme);
			break;
		}
		mActionBarTitle.setText(title);

		mExit = (ImageView) view.findViewById(R.id.exit_view);
		mExit.setClickable(true);
		mExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MoreHottestFragmentActivity.this.finish();
			}
		});

		// This screen shows the exit button in place of the showcustom icon.
		mShowCustom.setVisibility(View.GONE);
		mExit.setVisibility(View.VISIBLE);

		mSortView = view.findViewById(R.id.more_hottest_sort);
		mSortView.setVisibility(View.VISIBLE);
		mSortBtn = (RelativeLayout) view
				.findViewById(R.id.new_home_normal_title_btn);
		mSortBtn.setVisibility(View.VISIBLE);
		// Each tap builds and shows a fresh sort popup.
		mSortBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				initPopwindowSort();
			}
		});

		mDivideLine = (TextView) view.findViewById(R.id.more_hottest_divide_line);
		mDivideLine.setVisibility(View.VISIBLE);
		mLocal = (TextView) view.findViewById(R.id.more_hottest_local);
		mLocal.setVisibility(View.VISIBLE);
		mLocal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = null;
				// Each category maps to a category_key for ThemeListContainer; unlisted indices
				// send the same key as category 1.
				switch (mCurrentFragmentIndex) {
				case 1:
					intent = new Intent(MoreHottestFragmentActivity.this,
							ThemeListContainer.class);
					intent.putExtra("category_key", 1);
					break;
				case 2:
					intent = new Intent(MoreHottestFragmentActivity.this,
							ThemeListContainer.class);
					intent.putExtra("category_key", 2);
					break;
				case 3:
					intent = new Intent(MoreHottestFragmentActivity.this,
							ThemeListContainer.class);
					intent.putExtra("category_key", 14);
					break;
				case 4:
					intent = new Intent(MoreHottestFragmentActivity.this,
							ThemeListContainer.class);
					intent.putExtra("category_key", 9);
					break;
				case 5:
					intent = new Intent(MoreHottestFragmentActivity.this,
							ThemeListContainer.class);
					intent.putExtra("category_key", 8);
					break;
				default:
					intent = new Intent(MoreHottestFragmentActivity.this,
							ThemeListContainer.class);
					intent.putExtra("category_key", 1);
					break;
				}
				startActivity(intent);
			}

		});
	}

	/**
	 * Builds the sort popup under the sort button; the two rows hold the same icon and differ only
	 * in text.
	 */
	private void initPopwindowSort() {
		View layout = ((LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.wallpaper_pop_listview, null);
		mPopListview = (ListView) layout.findViewById(R.id.wallpaper_pop_listview);

		String[] strings = { getResources().getString(R.string.popsort_hottest), getResources().getString(R.string.popsort_newest) };
		final ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < strings.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", R.drawable.pop_type_sel);
			map.put("text", strings[i]);
			listItem.add(map);
		}
		// The visible fragment's current sort choice is passed to the adapter along with the rows.
		mySimpleAdapter = new MySimpleAdapter(this, listItem,
				R.layout.wallpaper_pop_listview_item, new String[] { "image",
						"text" }, new int[] {
						R.id.wallpaper_pop_ItemImage,
						R.id.wallpaper_pop_ItemTitle },
				getCurrentFragmentSortChoice());
		mPopListview.setAdapter(mySimpleAdapter);
		mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_dropdown_panel_holo_light));
		// With a background drawable set, these let a touch outside the popup or the back key
		// dismiss it.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.showAsDropDown(mSortBtn);

		mPopListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				boolean isCurrentFragmentLoading = false;
				int currentFragmentSortChoice = 0;
				Handler currentFragmentSortHandler = null;

				// Each category has its own fragment class, so the visible fragment is cast by
				// category; category 3 and any other index leave the handler null, so no reload is
				// sent.
				if (mCurrentFragmentIndex == 1) {
					HottestThemeMoreFragment currentFragment = (HottestThemeMoreFragment) fragments
							.get(mcurrentFragmentIndexInList);
					isCurrentFragmentLoading = currentFragment.getIsLoading();
					currentFragmentSortChoice = currentFragment
							.getCurrentSortingChoice();
					currentFragmentSortHandler = currentFragment
							.getSortingHandler();

				} else if (mCurrentFragmentIndex == 5) {
					HottestAnimationMoreFragment currentFragment = (HottestAnimationMoreFragment) fragments
							.get(mcurrentFragmentIndexInList);
					isCurrentFragmentLoading = currentFragment.getIsLoading();
					currentFragmentSortChoice = currentFragment
							.getCurrentSortingChoice();
					currentFragmentSortHandler = currentFragment
							.getSortingHandler();

				} else if (mCurrentFragmentIndex == 2) {
					HottestScreenLockMoreFragment currentFragment = (HottestScreenLockMoreFragment) fragments
							.get(mcurrentFragmentIndexInList);
					isCurrentFragmentLoading = currentFragment.getIsLoading();
					currentFragmentSortChoice = currentFragment
							.getCurrentSortingChoice();
					currentFragmentSortHandler = currentFragment
							.getSortingHandler();

				} else if (mCurrentFragmentIndex == 4) {
					HottestFontMoreFragment currentFragment = (HottestFontMoreFragment) fragments
							.get(mcurrentFragmentIndexInList);
					isCurrentFragmentLoading = currentFragment.getIsLoading();
					currentFragmentSortChoice = currentFragment
							.getCurrentSortingChoice();
					currentFragmentSortHandler = currentFragment
							.getSortingHandler();

				} else if (mCurrentFragmentIndex == 3) {

				}

				// Reload only when the fragment is idle, the choice changes and a handler exists.
				// Example: fragment on hottest (0), user picks newest (1): the title switches to
				// the newest text and a message with obj 1 goes out; picking 0 again only closes
				// the popup.
				if (!isCurrentFragmentLoading
						&& currentFragmentSortChoice != position
						&& currentFragmentSortHandler != null) {
					Message msg = new Message();
					msg.what = MSG_RELOAD;
					msg.obj = position;
					// The title is set from the picked position before the message is posted.
					onResetActionBar(position, true);
					currentFragmentSortHandler.sendMessage(msg);
				}
				// The popup closes whether or not a reload was sent.
				mPopupWindow.dismiss();
			}

		});
	}

	/**
	 * Sets the title for the category and a sort: with useInsertValue the given position is used,
	 * otherwise the visible fragment's choice. Categories without a fragment branch use 0,
	 * hottest. An index outside 1 to 5 matches no case and leaves the title unchanged.
	 */
	public void onResetActionBar(int validPosition, boolean useInsertValue) {
		Integer choice = Integer.valueOf(mCurrentFragmentIndex);
		int pos = 0;
		if (useInsertValue) {
			pos = validPosition;
		} else if (mCurrentFragmentIndex == 1) {
			HottestThemeMoreFragment currentFragment = (HottestThemeMoreFragment) fragments
					.get(mcurrentFragmentIndexInList);
			pos = currentFragment.getCurrentSortingChoice();

		} else if (mCurrentFragmentIndex == 5) {
			HottestAnimationMoreFragment currentFragment = (HottestAnimationMoreFragment) fragments
					.get(mcurrentFragmentIndexInList);
			pos = currentFragment.getCurrentSortingChoice();

		} else if (mCurrentFragmentIndex == 2) {
			HottestScreenLockMoreFragment currentFragment = (HottestScreenLockMoreFragment) fragments
					.get(mcurrentFragmentIndexInList);
			pos = currentFragment.getCurrentSortingChoice();

		} else if (mCurrentFragmentIndex == 4) {
			HottestFontMoreFragment currentFragment = (HottestFontMoreFragment) fragments
					.get(mcurrentFragmentIndexInList);
			pos = currentFragment.getCurrentSortingChoice();

		} else if (mCurrentFragmentIndex == 3) {

		}
		String title;
		// For category 5 the newest title here is new_home_newest_animation, whereas initActionBar
		// uses title_animation for the same case.
		switch (choice) {
		case 1:
			if (pos == SORT_HOTTEST) {
				title = getResources().getString(
						R.string.new_home_hottest_theme);
			} else {
				title = getResources().getString(R.string.new_home_newest_theme);
			}
			mActionBarTitle.setText(title);
			break;
		case 2:
			if (pos == SORT_HOTTEST) {
				title = getResources()
						.getString(R.string.new_home_hottest_lock);
			} else {
				title = getResources().getString(R.string.new_home_newest_lock);
			}
			mActionBarTitle.setText(title);
			break;
		case 3:
			if (pos == SORT_HOTTEST) {
				title = getResources().getString(R.string.title_more_hottest_ring);
			} else {
				title = getResources().getString(R.string.custom_theme_ring);
			}
			mActionBarTitle.setText(title);
			break;
		case 4:
			if (pos == SORT_HOTTEST) {
				title = getResources()
						.getString(R.string.new_home_hottest_font);
			} else {
				title = getResources().getString(R.string.new_home_newest_font);
			}
			mActionBarTitle.setText(title);
			break;
		case 5:
			if (pos == SORT_HOTTEST) {
				title = getResources().getString(
						R.string.new_home_hottest_animation);
			} else {
				title = getResources().getString(
						R.string.new_home_newest_animation);
			}
			mActionBarTitle.setText(title);
			break;
		}
	}

	/**
	 * Returns the visible fragment's sort choice; category 3 and any index other than 1, 2, 4 or 5
	 * return 0.
	 */
	public int getCurrentFragmentSortChoice() {

		int currentFragmentSortChoice = 0;

		if (mCurrentFragmentIndex == 1) {
			HottestThemeMoreFragment currentFragment = (HottestThemeMoreFragment) fragments
					.get(mcurrentFragmentIndexInList);
			currentFragmentSortChoice = currentFragment
					.getCurrentSortingChoice();

		} else if (mCurrentFragmentIndex == 5) {
			HottestAnimationMoreFragment currentFragment = (HottestAnimationMoreFragment) fragments
					.get(mcurrentFragmentIndexInList);
			currentFragmentSortChoice = currentFragment
					.getCurrentSortingChoice();

		} else if (mCurrentFragmentIndex == 2) {
			HottestScreenLockMoreFragment currentFragment = (HottestScreenLockMoreFragment) fragments
					.get(mcurrentFragmentIndexInList);
			currentFragmentSortChoice = currentFragment
					.getCurrentSortingChoice();

		} else if (mCurrentFragmentIndex == 4) {
			HottestFontMoreFragment currentFragment = (HottestFontMoreFragment) fragments
					.get(mcurrentFragmentIndexInList);
			currentFragmentSortChoice = currentFragment
					.getCurrentSortingChoice();

		} else if (mCurrentFragmentIndex == 3) {

		}
		return currentFragmentSortChoice;
	}

	/**
	 * FragmentPagerAdapter
	 */
	public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 returns the free fragment; every other position returns the paid one.
			return (position == 0) ? fragments.get(0) : fragments.get(1);
		}

		@Override
		public int getCount() {
			// Page count follows the tab titles, which onCreate fills with two entries.
			return tabTitles.size();
		}

	}

	/**
	 * Save instance when the screen change
	 */

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores both fragments under the keys initView reads on recreation; nothing is stored
		// when the list is empty.
		if (fragments.size() != 0) {
			mFragmentManager.putFragment(outState, "MONEY_FREE",
					fragments.get(0));
			mFragmentManager.putFragment(outState, "MONEY_COST",
					fragments.get(1));
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
