/*
 * Runs a home screen whose tab bar switches between up to four fragments, keeps them in a
 * SparseArray keyed by ConstValue ids, and shows the chosen one in R.id.realtabcontent by hiding
 * the current fragment and showing or adding the new one. onCreate lifts the VM heap growth limit,
 * restores the saved tab index and fragment names, and builds the tabs before installing the tab
 * listener and filling the fragment map. initTabHost must run first because it sets mTabHost and
 * mFragmentManager, which the later steps use. Two Handlers registered in HandlerContainer slide
 * the tab widget out or in and fade a text view in and out, and a shared Timer slides the widget
 * back in three seconds after it has gone. onSaveInstanceState records which fragments were added
 * and which one was showing, so the next onCreate can reattach them.
 */
package com.lenovo.themecenter.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.BaseActivity;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.model.reflect.VMRuntimeEx;
import com.lenovo.themecenter.model.reflect.WindowEx;
import com.lenovo.themecenter.ui.constvalue.ConstValue;
import com.lenovo.themecenter.ui.constvalue.HandlerContainer;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.util.AdapterUtils;
import com.lenovo.themecenter.util.Utils;
import com.lenovo.themecenter.util.tools.Exit;
import com.lenovo.themecenter.util.tools.ToastFactory;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseActivity {
    private static final String TAG = "HomeActivity";
    private static final boolean DBG = true;

    /**
     * Set to this activity in onCreate and cleared in onDestroy; startHomeActivity launches only
     * while it is non-null.
     */
    public static Context mContext;
    private TabHost mTabHost;
    private LayoutInflater mLayoutInflater;
    /**
     * An instance field, so each new activity instance starts with false and tries the heap-limit
     * call once in its own onCreate.
     */
    private boolean mHasClearMemoryLimit = false;
    /**
     * Message codes for mNoMoreContentTextHandler: 17 fades the text in, 18 fades it out, and 19
     * (like 4) hides it at once.
     */
    public static final int MSG_NOMORE_TEXT_IN = 17;
    public static final int MSG_NOMORE_TEXT_OUT = 18;
    public static final int MSG_CANCEL_TEXT_DIRECTLY = 19;

    /**
     * Translate values are fractions of the tab widget's own size, so DESTINATION 1.0 on the Y
     * axis places it one full height below its resting position INITIAL 0.0.
     */
    private static final float INITIAL = 0.0f;
    private static final float DESTINATION = 1.0f;

    private long firstTime = 0;
    /**
     * Last direction that mHandler acted on: -1 before any message 1 or 2, 1 after sliding out, 2
     * after sliding in; a repeat of the same direction starts no new animation.
     */
    private int mDirection = -1;
    /**
     * Keyed by ConstValue.CATEGORY, DISCOVERY, TOPIC and PERSONAL; set to null by the exit paths,
     * which onTabChanged and SaveFragmentData check before use.
     */
    private SparseArray<Fragment> mFragmentContainerHashMap = new SparseArray<Fragment>();

    /**
     * The fragment now showing; each later tab switch hides this one before showing the next, and
     * it is null only before the first add or after an exit path.
     */
    private Fragment mCurrentFragment = null;

    private FragmentManager mFragmentManager;
    private TabHost.OnTabChangeListener mTabChangeListener;

    /**
     * Set true when the slide-in starts and false when the slide-out starts, not when they end;
     * the timer task reads it to decide whether to bring the widget back.
     */
    private static boolean isActionBarShown = true;
    private static long ANIMATION_DURATION = 500l;
    public static boolean isTextExist = false;
    /**
     * Set by message 3, which already slides the widget in; the next message 2 clears it and only
     * records direction 2 instead of animating a second time.
     */
    private boolean isReachBottomBefore = false;
    private static final float ALPHA_ZERO = 0.0f;
    private static final float ALPHA_COMPLETE = 1.0f;
    private static final long ALPHA_ANIMATION_DURATION = 500l;
    private TextView mNoMoreContentTextView;
    /**
     * Set when the timer brought the widget back with SPECIAL_ANIMATION_IN; the next message 1
     * then slides out whatever mDirection holds, and the next message 2 only records direction 2.
     */
    private boolean isFromSpecialAnimationIn = false;

    /**
     * Uses the numbering of getCorrectIndexOfFragment (0 Category, 1 Discovery, 2 Topic, 3
     * Personal); the default 1 matches the Discovery fragment that a first launch shows.
     */
    private int currentIndex = 1;
    /**
     * Names of the fragments that were added when state was saved; each name is also the Bundle
     * key under which SaveFragmentData stored that fragment.
     */
    private ArrayList<String> addedFragmentName = new ArrayList<String>();

    /**
     * Shared by the tab-widget fade-in task and the text fade-out task; cancelled in onDestroy.
     */
    private Timer mTimer;
    private static boolean isStartVersionUpdateFlag = false;
    private Exit exit = new Exit();// 判断连续点返回键的类
    private TimerTask alphaOutTextWorker;// 文字消失任务定时器
    WindowEx mWindowEx = new WindowEx();
    
    private static final int MSG_RESET_CATEGORY_ADD_FLAG = 1;
    private static final int MSG_RESET_DISCOVERY_ADD_FLAG = 2;
    private static final int MSG_RESET_TOPIC_ADD_FLAG = 3;
    private static final int MSG_RESET_PERSONAL_ADD_FLAG = 4;
    private static final int SPECIAL_ANIMATION_IN = 6;
    
    /**
     * Milliseconds after which an adding flag is cleared, allowing another add attempt for that
     * tab's fragment.
     */
    private static final int  TIME_DELAY_FOR_RESET_ADD_FLAG = 3000;    
    /**
     * While a flag is true, a tab change to a fragment that is not yet isAdded skips the add; a
     * commit runs later, so two quick taps could otherwise add the same fragment twice, which
     * FragmentManager rejects.
     */
    private boolean bCategoryAdding = false;
    private boolean bDiscoveryAdding = false;
    private boolean bTopicAdding = false;
    private boolean bPersonalAdding = false;    
    /**
     * Created during construction on the main thread, so its messages run there. Codes: 1 slides
     * the tab widget out, 2 slides it in, 3 slides it in and drops the text, 4 restarts the
     * three-second timer, and SPECIAL_ANIMATION_IN slides it in from the timer.
     */
    public  Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Slides out only when the direction changes. Example: two messages 1 in a row from
            // mDirection -1: the first sets 1 and animates, and the second finds 1 and does
            // nothing.
            if (msg.what == 1) {
                if (isFromSpecialAnimationIn) {
                    isFromSpecialAnimationIn = false;
                    mDirection = 1;
                    startOutAnimation();
                } else {
                    if (mDirection == -1) {
                        mDirection = 1;
                        startOutAnimation();
                    }
                    if (mDirection == 2) {
                        mDirection = 1;
                        startOutAnimation();
                    }
                }

            } else if (msg.what == 2) {
                // Slides in when mDirection is -1 or 1; with mDirection already 2, or right after
                // message 3 or a timer slide-in, it only records direction 2.
                if (isReachBottomBefore) {
                    isReachBottomBefore = false;
                    mDirection = 2;
                    return;
                }
                if (isFromSpecialAnimationIn) {
                    isFromSpecialAnimationIn = false;
                    mDirection = 2;
                    return;
                }
                if (mDirection == -1) {
                    mDirection = 2;
                    startInAnimation();
                }
                if (mDirection == 1) {
                    mDirection = 2;
                    startInAnimation();
                }
            } else if (msg.what == 3) {
                // Slides in without touching mDirection and marks the slide, so the following
                // message 2 does not animate again.
                isReachBottomBefore = true;
                mNoMoreContentTextHandler.sendEmptyMessage(MSG_CANCEL_TEXT_DIRECTLY);
                startInAnimation();
            } else if (msg.what == 4) {
                // Restarts the three-second countdown, so another timer slide-in is pending, and
                // clears the timer slide-in mark.
                resetTimer();
                isFromSpecialAnimationIn = false;
            } else if (msg.what == SPECIAL_ANIMATION_IN) {
                isFromSpecialAnimationIn = true;
                startInAnimation();
            } 
            super.handleMessage(msg);
        }

    };
    
    private TimerTask asynActionBarFadeInTask;
    /**
     * Message 17 fades the text in and 18 fades it out; 4 and 19 hide it immediately and cancel
     * any pending fade-out task.
     */
    private Handler mNoMoreContentTextHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_NOMORE_TEXT_IN) {
                NoMoreTextAlphaIn();
            } else if (msg.what == MSG_NOMORE_TEXT_OUT) {
                NoMoreTextAlpahOut();
            } else if (msg.what == 4 || msg.what == MSG_CANCEL_TEXT_DIRECTLY) {
                mNoMoreContentTextView.setVisibility(View.GONE);
                isTextExist = false;
                if (!isTextExist && alphaOutTextWorker != null) {
                    // A cancelled TimerTask cannot be scheduled again; the next NoMoreTextAlphaIn
                    // catches the resulting IllegalStateException and builds a new task.
                    alphaOutTextWorker.cancel();
                }
            }
        }
    };
    
    /**
     * Receives the delayed messages that onTabChanged posts and clears the matching adding flag
     * three seconds after an add.
     */
    private Handler mFragmentHandler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_RESET_CATEGORY_ADD_FLAG:
                    bCategoryAdding = false;
                    break;
                case MSG_RESET_DISCOVERY_ADD_FLAG:
                    bDiscoveryAdding = false;
                    break;
                case MSG_RESET_TOPIC_ADD_FLAG:
                    bTopicAdding = false;
                    break;
                case MSG_RESET_PERSONAL_ADD_FLAG:
                    bPersonalAdding = false;
                    break;
                default:
                    break;
            };
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 先清除VM堆内存上限,才能用比较多内存
        super.onCreate(savedInstanceState);

        // VMRuntimeEx wraps the runtime object and clears its heap growth limit; any exception is
        // logged and startup goes on with the normal limit.
        try {
            if (!mHasClearMemoryLimit) {
                Log.i(TAG, "onCreate ~~, clear memory limit coming!");
                VMRuntimeEx vmRuntimeEx = new VMRuntimeEx();
                Object rumtime = VMRuntimeEx.getRuntime();
                vmRuntimeEx.setRealObject(rumtime);
                vmRuntimeEx.clearGrowthLimit();
                mHasClearMemoryLimit = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "onCreate ~~, clear memory limit exception!");
        }

        // Must run before createListener and initFragmentContainer, which read currentIndex and
        // addedFragmentName; a missing "currentIndex" key reads as 0.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("currentIndex");
            addedFragmentName = savedInstanceState
                    .getStringArrayList("addedFragments");
        }
        // Must precede initTabHost and the findViewById below, which look up views from this
        // layout.
        setContentView(R.layout.homepage_layout);
        mContext = this;

        getActionBar().hide();

        // Registered under fixed names so code holding HandlerContainer can post to these
        // handlers; onDestroy clears the container.
        HandlerContainer.getInstance().addHandler("HomeActivity",
                mHandler);
        HandlerContainer.getInstance().addHandler(
                "HomeActivityText", mNoMoreContentTextHandler);

        // initTabHost sets mTabHost and mFragmentManager, which createListener and
        // initFragmentContainer both need.
        initTabHost();
        createListener(savedInstanceState);

        initFragmentContainer(savedInstanceState);

        mNoMoreContentTextView = (TextView) findViewById(R.id.discovery_nomore_content);
        mNoMoreContentTextView.setVisibility(View.GONE);
        isTextExist = false;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        AppData application = AppData.getInstance();
        // Fetched only when AppData has no value yet, on a new thread so onCreate does not wait;
        // the result is stored even if it is empty.
        if (TextUtils.isEmpty(application.getSt())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (DBG) {
                        Log.d(TAG, "get st start");
                    }
                    String st = LenovoIDApi.getStData(HomeActivity.this,
                            "app-realm.example", false);
                    AppData.getInstance().setSt(st);
                    if (DBG) {
                        Log.d(TAG, "get st end, st empty = " + TextUtils.isEmpty(st));
                    }
                }
            }).start();
        }

        checkSUSUpdate();
        Utils.saveRunHistory(this);
    }
    
    private void checkSUSUpdate(){
        if (AdapterUtils.isUserDateCollectPermitProject()) {
            return;
        }
    }
    
	/**
	 * Any exception from the superclass handling is caught and ignored, so a configuration change
	 * does not end the activity.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
		} catch (Exception e) {
		}
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // SaveFragmentData refills addedFragmentName before the list is written below. The index
        // comes from the class of the shown fragment; for example, a TopicFragment saves 2.
        SaveFragmentData(outState);
        int index = getCorrectIndexOfFragment(mCurrentFragment);
        outState.putInt("currentIndex", index);
        outState.putStringArrayList("addedFragments",
                addedFragmentName);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Stops the shared Timer and both tasks so nothing posts to the handlers after the
        // container is cleared.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (asynActionBarFadeInTask != null) {
            asynActionBarFadeInTask.cancel();
            asynActionBarFadeInTask = null;
        }
        if (alphaOutTextWorker != null) {
            alphaOutTextWorker.cancel();
            alphaOutTextWorker = null;
        }
        HandlerContainer.getInstance().clearAll();
        mContext = null;
        super.onDestroy();
    }

    /**
     * RELATIVE_TO_SELF makes the values fractions of the view's own size; for example, startY 1.0
     * and endY 0.0 move the view from one own-height below into place. The animation is also
     * attached to the view.
     */
    private TranslateAnimation getTranslateAnimation(View v, float startX,
            float endX, float startY, float endY) {
        TranslateAnimation testTrans = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, startX, Animation.RELATIVE_TO_SELF,
                endX, Animation.RELATIVE_TO_SELF, startY,
                Animation.RELATIVE_TO_SELF, endY);
        v.setAnimation(testTrans);
        return testTrans;
    }

    /**
     * Builds the tab listener, which switches fragments for tab ids "Category", "Discovery",
     * "Topic" and "Personal", compared without case. It then selects the starting tab from
     * currentIndex.
     */
    private void createListener(Bundle savedInstanceState) {
        mTabChangeListener = new TabHost.OnTabChangeListener() {
            @Override
            public synchronized void onTabChanged(String tabId) {
                Log.d(TAG, "onTabChanged = " + tabId);
                // The map is null after exitThemeCenter or pressAgainExit, so late tab events are
                // ignored.
                if (mFragmentContainerHashMap == null) {
                    Log.d(TAG, "mFragmentContainerHashMap == null ");
                    return;
                }

                // Status bar icons are dark only while the Category tab is selected.
                WindowEx.setStatusIconDark(mWindowEx, getWindow(),
                        "Category".equalsIgnoreCase(tabId));

                if (tabId.equalsIgnoreCase("Category")) {
                    FragmentTransaction ft = mFragmentManager
                            .beginTransaction();
                    Fragment categoryFragment = (mFragmentContainerHashMap
                            .get(ConstValue.CATEGORY));
                    if (categoryFragment == null) {
                        categoryFragment = newCategoryFragment();
                        mFragmentContainerHashMap.put(ConstValue.CATEGORY,
                                categoryFragment);
                    }

                    // Three cases: with no current fragment it adds and shows; if the fragment is
                    // already added it hides the current one and shows it; otherwise it adds once,
                    // guarded by the flag. If the flag is set and the fragment is not yet added,
                    // nothing changes, including mCurrentFragment.
                    if (mCurrentFragment == null) {
                        ft.add(R.id.realtabcontent, categoryFragment)
                                .show(categoryFragment).commitAllowingStateLoss();
                        ft.show(categoryFragment);
                        mCurrentFragment = categoryFragment;
                    } else if (categoryFragment.isAdded()) {// 检查fragment是否被加入到FM的记录中
                        ft.hide(mCurrentFragment).show(categoryFragment)
                                .commitAllowingStateLoss();
                        mCurrentFragment = categoryFragment;
                    }else if(!bCategoryAdding){
                        bCategoryAdding = true;
                        mFragmentHandler.sendEmptyMessageDelayed(MSG_RESET_CATEGORY_ADD_FLAG,TIME_DELAY_FOR_RESET_ADD_FLAG);
                        ft.hide(mCurrentFragment)
                        .add(R.id.realtabcontent, categoryFragment)
                        .show(categoryFragment)
                        .commitAllowingStateLoss();
                        mCurrentFragment = categoryFragment;
                    }
                } else if (tabId.equalsIgnoreCase("Discovery")) {
                    FragmentTransaction ft = mFragmentManager
                            .beginTransaction();
                    DiscoveryFragment discoveryFragment = (DiscoveryFragment) (mFragmentContainerHashMap
                            .get(ConstValue.DISCOVERY));
                    if (discoveryFragment == null) {
                        discoveryFragment = DiscoveryFragment.newInstance();
                        mFragmentContainerHashMap.put(ConstValue.DISCOVERY,
                                discoveryFragment);
                    }

                    // Same three cases as the Category branch, using the Discovery fragment and
                    // its own adding flag.
                    if (mCurrentFragment == null) {
                        ft.add(R.id.realtabcontent, discoveryFragment)
                                .show(discoveryFragment).commitAllowingStateLoss();
                        mCurrentFragment = discoveryFragment;
                    } else if (discoveryFragment.isAdded()) {// 检查fragment是否被加入到FM的记录中
                        ft.hide(mCurrentFragment).show(discoveryFragment)
                                .commitAllowingStateLoss();
                        mCurrentFragment = discoveryFragment;
                    }else if(!bDiscoveryAdding){
                        bDiscoveryAdding = true;
                        mFragmentHandler.sendEmptyMessageDelayed(MSG_RESET_DISCOVERY_ADD_FLAG,TIME_DELAY_FOR_RESET_ADD_FLAG);
                        ft.hide(mCurrentFragment)
                        .add(R.id.realtabcontent, discoveryFragment)
                        .show(discoveryFragment)
                        .commitAllowingStateLoss();
                        mCurrentFragment = discoveryFragment;
                    }
                } else if (tabId.equalsIgnoreCase("Topic")) {
                    FragmentTransaction ft = mFragmentManager
                            .beginTransaction();
                    TopicFragment topicFragment = (TopicFragment) (mFragmentContainerHashMap
                            .get(ConstValue.TOPIC));
                    if (topicFragment == null) {
                        topicFragment = TopicFragment.newInstance();
                        mFragmentContainerHashMap.put(ConstValue.TOPIC,
                                topicFragment);
                    }
                    if (mCurrentFragment == null) {
                        // Only this first-add path gives the fragment the tag "topic"; the guarded
                        // add below adds it without a tag.
                        ft.add(R.id.realtabcontent, topicFragment, "topic")
                                .show(topicFragment).commitAllowingStateLoss();
                        mCurrentFragment = topicFragment;
                    } else if (topicFragment.isAdded()) {// 检查fragment是否被加入到FM的记录中
                        ft.hide(mCurrentFragment).show(topicFragment)
                                .commitAllowingStateLoss();
                        mCurrentFragment = topicFragment;
                    }else if(!bTopicAdding){
                        bTopicAdding = true;
                        mFragmentHandler.sendEmptyMessageDelayed(MSG_RESET_TOPIC_ADD_FLAG,TIME_DELAY_FOR_RESET_ADD_FLAG);
                        ft.hide(mCurrentFragment)
                        .add(R.id.realtabcontent, topicFragment)
                        .show(topicFragment)
                        .commitAllowingStateLoss();
                        mCurrentFragment = topicFragment;
                    }
                } else if (tabId.equalsIgnoreCase("Personal")) {
                    FragmentTransaction ft = mFragmentManager
                            .beginTransaction();
                    PersonalFragment mPersonalFragment = (PersonalFragment) (mFragmentContainerHashMap
                            .get(ConstValue.PERSONAL));
                    if (mPersonalFragment == null) {
                        mPersonalFragment = PersonalFragment.newInstance();
                        mFragmentContainerHashMap.put(ConstValue.PERSONAL,
                                mPersonalFragment);
                    }
                    if (mCurrentFragment == null) {
                        // Same pattern as the Topic branch; only the first-add path tags the
                        // fragment "personal".
                        ft.add(R.id.realtabcontent, mPersonalFragment,
                                "personal").show(mPersonalFragment)
                                .commitAllowingStateLoss();
                        mCurrentFragment = mPersonalFragment;
                    } else if (mPersonalFragment.isAdded()) {// 检查fragment是否被加入到FM的记录中
                        ft.hide(mCurrentFragment).show(mPersonalFragment)
                                .commitAllowingStateLoss();
                        mCurrentFragment = mPersonalFragment;
                    }else if(!bPersonalAdding){
                        bPersonalAdding = true;
                        mFragmentHandler.sendEmptyMessageDelayed(MSG_RESET_PERSONAL_ADD_FLAG,TIME_DELAY_FOR_RESET_ADD_FLAG);
                        ft.hide(mCurrentFragment)
                        .add(R.id.realtabcontent, mPersonalFragment)
                        .show(mPersonalFragment)
                        .commitAllowingStateLoss();
                        mCurrentFragment = mPersonalFragment;
                    }
                }

            }
        };

        // Tablets have no Category tab, so fragment index 1 (Discovery) is tab 0; for example, a
        // saved index of 3 selects tab 2. An index of 0 is left as 0.
        int index = currentIndex;

        if (AdapterUtils.isTabletProject()) {
        	if(currentIndex != 0){
        		index = index - 1;
        	}
        }
        // The listener is installed after the tab is selected, so this selection fires no
        // onTabChanged; initFragmentContainer attaches the starting fragment instead.
        mTabHost.setCurrentTab(index);
        mTabHost.setOnTabChangedListener(mTabChangeListener);
    }


    /**
     * A first launch creates all four fragments but adds only Discovery; the others are added the
     * first time their tab is chosen. On restore it reuses the fragments that FragmentManager
     * restored, recreates missing ones, hides all of them, and then shows or adds the one for
     * currentIndex.
     */
    private void initFragmentContainer(Bundle savedInstanceState) {
        if (savedInstanceState == null) {// 第一次加载
            Fragment categoryFragment = newCategoryFragment();
            DiscoveryFragment discoveryFragment = DiscoveryFragment
                    .newInstance();
            Fragment topicFragment = TopicFragment.newInstance();
            Fragment personalFragment = PersonalFragment.newInstance();

            mFragmentContainerHashMap.put(ConstValue.CATEGORY, categoryFragment);
            mFragmentContainerHashMap.put(ConstValue.DISCOVERY,
                    discoveryFragment);
            mFragmentContainerHashMap.put(ConstValue.TOPIC, topicFragment);
            mFragmentContainerHashMap.put(ConstValue.PERSONAL, personalFragment);

            FragmentTransaction ft = mFragmentManager.beginTransaction();

            DiscoveryFragment discoveryFragmentFirstToAdd = (DiscoveryFragment) mFragmentContainerHashMap
                    .get(ConstValue.DISCOVERY);
            ft.add(R.id.realtabcontent, discoveryFragmentFirstToAdd)
                    .commitAllowingStateLoss();// 默认情况下加载发现界面
            mCurrentFragment = discoveryFragmentFirstToAdd;
        } else {
            DiscoveryFragment discoveryFragment;
            for (int i = 0; i < addedFragmentName.size(); ++i) {
                // Returns the instance that FragmentManager restored under the key that
                // SaveFragmentData passed to putFragment.
                Fragment addedFragment = mFragmentManager.getFragment(
                        savedInstanceState, addedFragmentName.get(i));
                String keyString = addedFragmentName.get(i);
                if (keyString.equals("category")) {
                    mFragmentContainerHashMap.put(ConstValue.CATEGORY,
                            addedFragment);
                }
                if (keyString.equals("discovery")) {
                    mFragmentContainerHashMap.put(ConstValue.DISCOVERY,
                            addedFragment);
                }
                if (keyString.equals("topic")) {
                    mFragmentContainerHashMap.put(ConstValue.TOPIC,
                            addedFragment);
                }
                if (keyString.equals("personal")) {
                    mFragmentContainerHashMap.put(ConstValue.PERSONAL,
                            addedFragment);
                }
            }
            // Fragments that were not added at save time are recreated fresh and stay unadded
            // until their tab is chosen.
            if (mFragmentContainerHashMap.get(ConstValue.CATEGORY) == null) {
                Fragment categoryFragment = newCategoryFragment();
                mFragmentContainerHashMap.put(ConstValue.CATEGORY,
                        categoryFragment);
            }
            if (mFragmentContainerHashMap.get(ConstValue.DISCOVERY) == null) {
                discoveryFragment = DiscoveryFragment
                        .newInstance();
                mFragmentContainerHashMap.put(ConstValue.DISCOVERY, discoveryFragment);
            }
            if (mFragmentContainerHashMap.get(ConstValue.TOPIC) == null) {
                Fragment topicFragment = TopicFragment.newInstance();
                mFragmentContainerHashMap.put(ConstValue.TOPIC, topicFragment);
            }
            if (mFragmentContainerHashMap.get(ConstValue.PERSONAL) == null) {
                Fragment personalFragment = PersonalFragment.newInstance();
                mFragmentContainerHashMap.put(ConstValue.PERSONAL,
                        personalFragment);
            }

            // Hides everything in its own transaction before the transaction below shows the
            // chosen fragment, so only one fragment ends up visible.
            hideAllAddedFragment();

            WindowEx.setStatusIconDark(mWindowEx, getWindow(), currentIndex == 0);
            FragmentTransaction ft = mFragmentManager.beginTransaction();

            // Any index outside 0 to 3, such as -1 from getCorrectIndexOfFragment, leaves
            // mCurrentFragment null, so the next tab change takes the add-and-show path without
            // hiding anything.
            switch (currentIndex) {
                case 0:
                	CategoryFragment categoryFragment = (CategoryFragment) (mFragmentContainerHashMap
                        .get(ConstValue.CATEGORY));
                    if (categoryFragment.isAdded()) {
                        ft.show(categoryFragment).commitAllowingStateLoss();
                        mCurrentFragment = categoryFragment;
                    } else {
                        ft.add(R.id.realtabcontent, categoryFragment)
                                .commitAllowingStateLoss();
                        mCurrentFragment = categoryFragment;
                    }
                    break;
                case 1:
                    discoveryFragment = (DiscoveryFragment) (mFragmentContainerHashMap
                            .get(ConstValue.DISCOVERY));
                    if (discoveryFragment.isAdded()) {
                        ft.show(discoveryFragment).commitAllowingStateLoss();
                        mCurrentFragment = discoveryFragment;
                    } else {
                        ft.add(R.id.realtabcontent, discoveryFragment)
                                .commitAllowingStateLoss();
                        mCurrentFragment = discoveryFragment;
                    }
                    break;
                case 2:
                    TopicFragment topicFragment = (TopicFragment) (mFragmentContainerHashMap
                            .get(ConstValue.TOPIC));
                    if (topicFragment.isAdded()) {
                        ft.show(topicFragment).commitAllowingStateLoss();
                        mCurrentFragment = topicFragment;
                    } else {
                        ft.add(R.id.realtabcontent, topicFragment)
                                .commitAllowingStateLoss();
                        mCurrentFragment = topicFragment;
                    }
                    break;
                case 3:
                    PersonalFragment personalFragment = (PersonalFragment) (mFragmentContainerHashMap
                            .get(ConstValue.PERSONAL));
                    if (personalFragment.isAdded()) {
                        ft.show(personalFragment).commitAllowingStateLoss();
                        mCurrentFragment = personalFragment;
                    } else {
                        ft.add(R.id.realtabcontent, personalFragment)
                                .commitAllowingStateLoss();
                        mCurrentFragment = personalFragment;
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * The fragment that the Category tab shows.
     */
    protected Fragment newCategoryFragment() {
        return CategoryFragment.newInstance();
    }

    /**
     * Tablets skip the Category tab, so tab positions shift down by one there. Each tab's content
     * comes from DummyTabContent, while the fragments themselves go into R.id.realtabcontent
     * through the tab listener.
     */
    private void initTabHost() {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        mLayoutInflater = LayoutInflater.from(this);
        mFragmentManager = getFragmentManager();

        TabHost.TabSpec tSpecCategory;
        if(!AdapterUtils.isTabletProject()) {
	        tSpecCategory = mTabHost
	                .newTabSpec("Category");
	        tSpecCategory.setIndicator(mLayoutInflater.inflate(
	                R.layout.tab_category_view, null));
	        tSpecCategory.setContent(new DummyTabContent(getBaseContext()));
	        mTabHost.addTab(tSpecCategory);
        }
        TabHost.TabSpec tSpecDiscovery = mTabHost
                .newTabSpec("Discovery");
        tSpecDiscovery.setIndicator(mLayoutInflater.inflate(
                R.layout.tab_great_view, null));
        tSpecDiscovery.setContent(new DummyTabContent(getBaseContext()));
        mTabHost.addTab(tSpecDiscovery);

        TabHost.TabSpec tSpecTopic = mTabHost
                .newTabSpec("Topic");
        tSpecTopic.setIndicator(mLayoutInflater.inflate(
                R.layout.tab_topic_view, null));
        tSpecTopic.setContent(new DummyTabContent(getBaseContext()));
        mTabHost.addTab(tSpecTopic);

        TabHost.TabSpec tSpecPersonal = mTabHost
                .newTabSpec("Personal");
        tSpecPersonal.setIndicator(mLayoutInflater.inflate(
                R.layout.tab_personal_view, null));
        tSpecPersonal.setContent(new DummyTabContent(getBaseContext()));
        mTabHost.addTab(tSpecPersonal);

        // startTimer cancels and replaces asynActionBarFadeInTask before it schedules anything;
        // NoMoreTextAlphaIn schedules alphaOutTextWorker on this same Timer.
        mTimer = new Timer();
        asynActionBarFadeInTask = new TimerTask() {
            @Override
            public void run() {
                if (!isActionBarShown) {
                    startInAnimation();
                }
            }
        };
        alphaOutTextWorker = new TimerTask() {
            @Override
            public void run() {
                mNoMoreContentTextHandler.sendEmptyMessage(MSG_NOMORE_TEXT_OUT);
            }
        };

    }

    // //////////////////////////////////////////动画部分
    private void startInAnimation() {
        // Moves the widget from one own-height below into place over 500 ms and makes it visible
        // and clickable at the end; isActionBarShown turns true as soon as the animation starts.
        TranslateAnimation animation = getTranslateAnimation(
                mTabHost.getTabWidget(), 0, 0, DESTINATION, INITIAL);
        animation.setDuration(ANIMATION_DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTabHost.getTabWidget().setVisibility(View.VISIBLE);
                mTabHost.getTabWidget().setClickable(true);
            }
        });
        mTabHost.getTabWidget().startAnimation(animation);
        isActionBarShown = true;
    }

    private void startOutAnimation() {
        // Moves the widget from its place to one own-height below; at the end it becomes GONE and
        // unclickable, and the three-second timer starts.
        TranslateAnimation animation = getTranslateAnimation(
                mTabHost.getTabWidget(), 0, 0, INITIAL, DESTINATION);
        animation.setDuration(ANIMATION_DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mTabHost.getTabWidget().setVisibility(View.GONE);
                mTabHost.getTabWidget().setClickable(false);
                startTimer();// 动画结束后启动定时器
            }
        });
        mTabHost.getTabWidget().startAnimation(animation);
        isActionBarShown = false;
    }

    /**
     * Only one fade-in task from this field is pending at a time, because the previous task is
     * cancelled first. A new TimerTask is built each time because a cancelled or already-scheduled
     * task cannot be scheduled again.
     */
    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (asynActionBarFadeInTask != null) {
            asynActionBarFadeInTask.cancel();
        }
        asynActionBarFadeInTask = new TimerTask() {
            @Override
            public void run() {
                // Checks the flag on the timer thread but posts to mHandler, so the slide-in
                // itself runs on the main thread.
                if (!isActionBarShown) {
                    mHandler.sendEmptyMessage(
                            SPECIAL_ANIMATION_IN);
                }
            }
        };
        mTimer.schedule(asynActionBarFadeInTask, 3000l);
    }

    private void resetTimer() {
        // Message 4 uses this to push the pending slide-in three seconds into the future from now.
        startTimer();
    }

    /**
     * Drops any pending slide-in without scheduling a new one; it creates the Timer if there is
     * none.
     */
    private void cancelTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (asynActionBarFadeInTask != null) {
            asynActionBarFadeInTask.cancel();
        }
    }

    private void NoMoreTextAlphaIn() {
        // Fades in over 500 ms, then marks the text as shown and schedules its fade-out 1500 ms
        // later. Scheduling a task that was already scheduled or cancelled throws
        // IllegalStateException, so a second fade-in reuses the field only until that happens and
        // then builds a fresh task.
        AlphaAnimation animation = getAlphaAnimation(mNoMoreContentTextView, ALPHA_ZERO,
                ALPHA_COMPLETE);
        animation.setDuration(ALPHA_ANIMATION_DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {}
            @Override
            public void onAnimationRepeat(Animation arg0) {}
            @Override
            public void onAnimationEnd(Animation arg0) {
                mNoMoreContentTextView.setVisibility(View.VISIBLE);
                isTextExist = true;
                try {
                    if (alphaOutTextWorker != null) {
                        mTimer.schedule(alphaOutTextWorker, 1500l);
                    }
                } catch (IllegalStateException e) {
                    alphaOutTextWorker = new TimerTask() {
                        @Override
                        public void run() {
                            mNoMoreContentTextHandler
                                    .sendEmptyMessage(MSG_NOMORE_TEXT_OUT);
                        }
                    };
                    mTimer.schedule(alphaOutTextWorker, 1500l);
                }
            }
        });
        mNoMoreContentTextView.startAnimation(animation);
    }

    private void NoMoreTextAlpahOut() {
        AlphaAnimation animation = getAlphaAnimation(mNoMoreContentTextView, ALPHA_COMPLETE,
                ALPHA_ZERO);
        // When the text is not marked as shown, no animation runs and its visibility stays as it
        // is.
        if (isTextExist) {
            animation.setDuration(ALPHA_ANIMATION_DURATION);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {}
                @Override
                public void onAnimationRepeat(Animation arg0) {}
                @Override
                public void onAnimationEnd(Animation arg0) {
                    mNoMoreContentTextView.setVisibility(View.GONE);
                    isTextExist = false;
                }
            });
            mNoMoreContentTextView.startAnimation(animation);
        }
    }

    private AlphaAnimation getAlphaAnimation(View v, float start, float end) {
        AlphaAnimation anim = new AlphaAnimation(start, end);
        v.setAnimation(anim);
        return anim;
    }
    // /////////////////////////辅助函数//////////////////////////////
    private int getCorrectIndexOfFragment(Fragment fragment) {
        // Matches exact classes only; a subclass of CategoryFragment returned by an overridden
        // newCategoryFragment gives -1, not 0.
        return fragment.getClass().equals(CategoryFragment.class) ? 0
                : fragment.getClass().equals(DiscoveryFragment.class) ? 1
                        : fragment.getClass().equals(TopicFragment.class) ? 2
                                : fragment.getClass().equals(
                                        PersonalFragment.class) ? 3 : -1;
    }

    private void startHomeActivity() {
        try {
            Intent i = new Intent(Intent.ACTION_MAIN);
            // NEW_TASK is set because the launch may come from mContext rather than from this
            // activity's own task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            if (mContext != null) {
                mContext.startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pressAgainExit() {// 判断两次back
        // When exit.isExit() reports true, the activity finishes, drops its fragment records and
        // opens the launcher home screen; otherwise it shows the exit toast and calls
        // exit.doExitConfirm().
        if (exit.isExit()) {
        	finish();
            if (mFragmentContainerHashMap != null) {
                mFragmentContainerHashMap.clear();
                mFragmentContainerHashMap = null;
            }
            if (addedFragmentName != null) {
                addedFragmentName.clear();
                addedFragmentName = null;
            }
            mCurrentFragment = null;
            AppData.getInstance().setBlurActivity(null);
            startHomeActivity();
        } else {
            ToastFactory.getToast(R.string.exit_toast);
            exit.doExitConfirm();
        }
    }

    private void exitThemeCenter(){
        if (DBG) Log.d(TAG, "exitThemeCenter");
        // Clears the request cache and nulls the fragment map and name list, so onTabChanged and
        // SaveFragmentData return early afterwards.
        finish();
        // 退出时清除请求缓存
        RequestManager.clearCache();
        if (mFragmentContainerHashMap != null) {
            mFragmentContainerHashMap.clear();
            mFragmentContainerHashMap = null;
        }
        if (addedFragmentName != null) {
            addedFragmentName.clear();
            addedFragmentName = null;
        }
        mCurrentFragment = null;
        AppData.getInstance().setBlurActivity(null);
    }
    
    @Override
    public void onBackPressed() {
        // A single back press ends the activity through exitThemeCenter.
        exitThemeCenter();
    }

    private void SaveFragmentData(Bundle outState) {// 实现数据的暂存与显示fragment的记录暂存
        // Returns early when the map is null after an exit, which leaves addedFragmentName
        // untouched. Otherwise each added fragment is stored in the Bundle under the same name it
        // gets in the list.
        if (mFragmentContainerHashMap == null
                || mFragmentContainerHashMap.size() == 0) {
            return;
        }
        Fragment categoryFragment = mFragmentContainerHashMap
                .get(ConstValue.CATEGORY);
        Fragment discoveryFragment = mFragmentContainerHashMap
                .get(ConstValue.DISCOVERY);
        Fragment topicFragment = mFragmentContainerHashMap
                .get(ConstValue.TOPIC);
        Fragment personalFragment = mFragmentContainerHashMap
                .get(ConstValue.PERSONAL);

        addedFragmentName.clear();
        if (categoryFragment.isAdded()) {// 检查fragment是否被加入到FM的记录中
            addedFragmentName.add("category");
            mFragmentManager.putFragment(outState, "category",
                    categoryFragment);
        }
        if (discoveryFragment.isAdded()) {
            addedFragmentName.add("discovery");
            mFragmentManager.putFragment(outState, "discovery",
                    discoveryFragment);
        }
        if (topicFragment.isAdded()) {
            addedFragmentName.add("topic");
            mFragmentManager.putFragment(outState, "topic",
                    topicFragment);
        }
        if (personalFragment.isAdded()) {
            addedFragmentName.add("personal");
            mFragmentManager.putFragment(outState, "personal",
                    personalFragment);
        }
    }

    private void hideAllAddedFragment() {
        // An empty map is only logged; the hides below still run, one transaction for all four
        // fragments.
        if (mFragmentContainerHashMap.size() == 0) {
            Log.i(TAG, "map is empty");
        }
        Fragment categoryFragment = mFragmentContainerHashMap
                .get(ConstValue.CATEGORY);
        Fragment discoveryFragment = mFragmentContainerHashMap
                .get(ConstValue.DISCOVERY);
        Fragment topicFragment = mFragmentContainerHashMap
                .get(ConstValue.TOPIC);
        Fragment personalFragment = mFragmentContainerHashMap
                .get(ConstValue.PERSONAL);

        FragmentTransaction ft = mFragmentManager.beginTransaction();

        ft.hide(categoryFragment);
        ft.hide(discoveryFragment);
        ft.hide(topicFragment);
        ft.hide(personalFragment);

        ft.commitAllowingStateLoss();
    }
}
