/*
 * Hosts three child ring lists (call, alarm and message) in one container and switches between
 * them by hiding the visible list and showing another, rather than replacing it. The radio buttons
 * and the options menu both go through swithFragments, which hides the list for mCurRingType,
 * records the new type, recolors the buttons, and then shows the target list, creating and adding
 * it under its tag on first use. onAttach first removes stale lists left under those tags,
 * onCreateView sets the buttons and mFragmentManager, and onActivityCreated then loads the call
 * list as the starting state. Because every load and hide uses mFragmentManager, no switch may
 * happen before onCreateView has run.
 */
package com.lenovo.themecenter.ui.list.ring;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.list.RingLocalFragment;

public class RowRingLocaFragment extends Fragment implements View.OnClickListener {

    /**
     * Each list is added to the fragment manager under one of these tags, and onAttach looks up
     * the same strings to remove stale copies.
     */
    public static final String RING_CALL_TAG = "ring_call_tag";
    public static final String RING_ALARMS_TAG = "ring_alarm_tag";
    public static final String RING_MSG_TAG = "ring_msg_tag";
    
    public static final String TAG = "RowRingLocaFragment";

    /**
     * Identifies which of the three lists is active; callers obtain values through the int
     * overload of valueOf below.
     */
    enum RingType {
        CALLALERT, ALARM, NOTIFICATION;
        /**
         * Maps 0, 1 and 2 to CALLALERT, ALARM and NOTIFICATION with a switch rather than by
         * ordinal; any other value returns null, and the callers in this class only pass 0, 1 or
         * 2.
         */
        public static RingType valueOf(int ringType) {
            RingType curRingType = null;
            switch (ringType) {
                case 0:
                    curRingType = CALLALERT;
                    break;
                case 1:
                    curRingType = ALARM;
                    break;
                case 2:
                    curRingType = NOTIFICATION;
                    break;
                default:
                    break;
            }
            return curRingType;
        }
    }

    /**
     * hideCurrentFragment reads this to know which list to hide, so it must change only after
     * hiding and before loading the next list.
     */
    private RingType mCurRingType = RingType.CALLALERT;

    private LinearLayout mContentLayout;
    private RadioButton mBtnRingCall;
    private RadioButton mBtnRingAlarms;
    private RadioButton mBtnRingMsg;

    /**
     * Each list is created on its first selection and then kept, so switching back normally shows
     * the same instance instead of adding another.
     */
    private RingLocalFragment mRingCallFragment;
    private RingLocalFragment mRingAlarmsFragment;
    private RingLocalFragment mRingMsgFragment;

    /**
     * Captured in onCreateView; every load and hide method depends on it.
     */
    private FragmentManager mFragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "oncreate");
        // Needed for onCreateOptionsMenu to be called, which gives a second way to switch lists
        // besides the radio buttons.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // Inflated with a null root, so layout parameters from the container are not applied to
        // the root view.
        mContentLayout = (LinearLayout) inflater.inflate(
                R.layout.row_ring_local_layout, null);
        // All three buttons send clicks to onClick in this class, which maps their ids to ring
        // types.
        mBtnRingAlarms = (RadioButton) mContentLayout
                .findViewById(R.id.ringtone_alamrs);
        mBtnRingAlarms.setOnClickListener(this);
        mBtnRingCall = (RadioButton) mContentLayout
                .findViewById(R.id.ringtone_call);
        mBtnRingCall.setOnClickListener(this);
        mBtnRingMsg = (RadioButton) mContentLayout
                .findViewById(R.id.ringtone_msg);
        mBtnRingMsg.setOnClickListener(this);
        mFragmentManager = getFragmentManager();
        return mContentLayout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(TAG, "onCreateOptionsMenu");
        inflater.inflate(R.menu.local_ringtone_manu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.local_ringtone_call:
                // Menu items use the same codes as the buttons: call 0, message 2, alarms 1.
                swithFragments(RingType.valueOf(0));
                break;

            case R.id.local_ringtone_msg:
                swithFragments(RingType.valueOf(2));
                break;

            case R.id.local_ringtone_alarms:
                swithFragments(RingType.valueOf(1));
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated mCurRingType is : " + mCurRingType);
        // Forces the call list as the starting state whatever the field held before, so the list
        // loaded next matches what hideCurrentFragment will later hide.
        mCurRingType = RingType.valueOf(0);
        loadRingCallFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i(TAG, "onAttached");
        FragmentManager fragmentManager = getFragmentManager();
        // Remove any ring list fragments left over from an earlier attach.
        FragmentTransaction ft = fragmentManager.beginTransaction();

        RingLocalFragment fragment = (RingLocalFragment) fragmentManager
                .findFragmentByTag(RING_CALL_TAG);
        if (fragment != null) {
            ft.remove(fragment);
        }
        fragment = (RingLocalFragment) fragmentManager
                .findFragmentByTag(RING_ALARMS_TAG);
        if (fragment != null) {
            ft.remove(fragment);
        }
        fragment = (RingLocalFragment) fragmentManager
                .findFragmentByTag(RING_MSG_TAG);
        if (fragment != null) {
            ft.remove(fragment);
        }
        // One commit covers all removals; it is a plain commit, which throws if state has already
        // been saved, unlike the other transactions here, which use commitAllowingStateLoss.
        ft.commit();
    }

    /**
     * Shows or creates the call list. The existing instance is reused only when its lists field is
     * null or has elements; if lists is empty, a new RingLocalFragment is built and added under
     * RING_CALL_TAG. For example, after a first load whose lists ended up with size 0, selecting
     * calls again adds a fresh list.
     */
    public void loadRingCallFragment() {
        // If RingCallFragment is not null, then
        // it has been created before.
        if (mRingCallFragment != null
                && (mRingCallFragment.lists == null || mRingCallFragment.lists
                        .size() != 0)) {
            Log.i(TAG, "mRingCallFragment != null");
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.show(mRingCallFragment);
            ft.commitAllowingStateLoss();
        } else {
            Log.i(TAG, "mRingCallFragment == null ");
            // The constructor argument differs per list: 1 here, 4 for alarms and 2 for messages;
            // the same three values are the mAsType cases in SelectDialog.
            mRingCallFragment = new RingLocalFragment(1);
            // Perform the FragmentTransaction to load in the list view
            // fragment.
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            // All three lists share ring_fragment_content, and which one is seen depends on show
            // and hide, so hidden lists stay attached.
            ft.add(R.id.ring_fragment_content, mRingCallFragment, RING_CALL_TAG);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Follows the same pattern as loadRingCallFragment, but reuses any existing instance without
     * checking its contents.
     */
    public void loadRingAlarmFragment() {
        if (mRingAlarmsFragment == null) {
            mRingAlarmsFragment = new RingLocalFragment(4);
            // Perform the FragmentTransaction to load in the list view
            // fragment.
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.add(R.id.ring_fragment_content, mRingAlarmsFragment,
                    RING_ALARMS_TAG);
            ft.commitAllowingStateLoss();
        } else {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.show(mRingAlarmsFragment);
            ft.commitAllowingStateLoss();
        }
    }

    public void loadRingMsgFragment() {
        if (mRingMsgFragment == null) {
            mRingMsgFragment = new RingLocalFragment(2);
            // Perform the FragmentTransaction to load in the list view
            // fragment.
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.add(R.id.ring_fragment_content, mRingMsgFragment, RING_MSG_TAG);
            ft.commitAllowingStateLoss();
        } else {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.show(mRingMsgFragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Gives the button for mCurRingType the color parsed from the hex string and sets the other
     * two to black, so it must run after mCurRingType is updated.
     */
    public void setRadioButtonState() {
        switch (mCurRingType) {
            case CALLALERT:
                mBtnRingCall.setTextColor(Color.parseColor("#1976d2"));
                mBtnRingAlarms.setTextColor(Color.BLACK);
                mBtnRingMsg.setTextColor(Color.BLACK);
                break;
            case ALARM:
                mBtnRingCall.setTextColor(Color.BLACK);
                mBtnRingAlarms.setTextColor(Color.parseColor("#1976d2"));
                mBtnRingMsg.setTextColor(Color.BLACK);
                break;
            case NOTIFICATION:
                mBtnRingCall.setTextColor(Color.BLACK);
                mBtnRingAlarms.setTextColor(Color.BLACK);
                mBtnRingMsg.setTextColor(Color.parseColor("#1976d2"));
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when the requested type is already active, so tapping the current button again
     * neither adds nor shows anything. Otherwise order matters: the hide uses the old
     * mCurRingType, and then the field is updated so the colors and the load follow the new type.
     * Example: from CALLALERT, valueOf(1) hides the call list, sets ALARM and adds the alarm list
     * on first use.
     */
    public void swithFragments(RingType ringType) {
        Log.i(TAG, "hideCurrentFragment mCurRingType is : " + mCurRingType + " ringType is : " + ringType);
        if (mCurRingType != ringType) {
            hideCurrentFragment();
            mCurRingType = ringType;
            setRadioButtonState();
            switch (ringType) {
                case CALLALERT:
                    loadRingCallFragment();
                    break;
                case ALARM:
                    loadRingAlarmFragment();
                    break;
                case NOTIFICATION:
                    loadRingMsgFragment();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hides only the list for mCurRingType, and skips it if that list was never created.
     */
    public void hideCurrentFragment() {
        Log.i(TAG, "hideCurrentFragment mCurRingType is : " + mCurRingType);
        switch (mCurRingType) {
            case CALLALERT:
                if (mRingCallFragment != null) {
                    FragmentTransaction ft = mFragmentManager
                            .beginTransaction();
                    ft.hide(mRingCallFragment);
                    ft.commitAllowingStateLoss();
                }
                break;
            case ALARM:
                if (mRingAlarmsFragment != null) {
                    FragmentTransaction ft = mFragmentManager
                            .beginTransaction();
                    ft.hide(mRingAlarmsFragment);
                    ft.commitAllowingStateLoss();
                }
                break;
            case NOTIFICATION:
                if (mRingMsgFragment != null) {
                    FragmentTransaction ft = mFragmentManager
                            .beginTransaction();
                    ft.hide(mRingMsgFragment);
                    ft.commitAllowingStateLoss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");
    }

    @Override
    public void onClick(View v) {
        // Routes button clicks through swithFragments, so a tap on the active button changes
        // nothing.
        switch (v.getId()) {
            case R.id.ringtone_call:
                swithFragments(RingType.valueOf(0));
                break;

            case R.id.ringtone_msg:
                swithFragments(RingType.valueOf(2));
                break;

            case R.id.ringtone_alamrs:
                swithFragments(RingType.valueOf(1));
                break;

            default:
                break;
        }
    }
}
