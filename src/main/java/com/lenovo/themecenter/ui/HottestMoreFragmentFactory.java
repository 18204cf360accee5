/*
 * Builds the fragments for the "more" screens from an integer type. getInstance packs the pay mode
 * and sort method into a Bundle, which a fragment such as HottestFontMoreFragment reads back in
 * onCreateView. getHottestBackgroundFragmentIntance picks one of two fragments and gives it no
 * arguments.
 */
package com.lenovo.themecenter.ui;

import android.app.Fragment;
import android.os.Bundle;

public class HottestMoreFragmentFactory {
    public static final int FRAGMENT_HOTTEST_THEME = 1;
    public static final int FRAGMENT_DYNAMIC_SCREEN_LOCK = 2;
    public static final int FRAGMENT_RING = 3;
    public static final int FRAGMENT_FONT = 4;
    public static final int FRAGMENT_ANIMATION = 5;
    public static final int BACKGROUND_FRAGMENT_RECOMMANDATION = 6;
    public static final int BACKGROUND_FRAGMENT_CLASSIFICATION = 7;

    /**
     * Argument keys shared with the fragments that read them. If a key differs on the reading
     * side, Bundle.getInt returns 0 there instead of the passed value.
     */
    public static final String PAY_MODE_STRING = "pay_mode";
    public static final String SORTING_METHOD_STRING = "sorting_method";

    /**
     * Types 1, 2, 4 and 5 get a fragment with both arguments set. FRAGMENT_RING and any unknown
     * type return null, so callers must check the result.
     */
    public static Fragment getInstance(int fragmentType, int payMode , int sortingMethod) {
        Fragment fragment = null;
        Bundle bundle = null;
        switch (fragmentType) {
        case FRAGMENT_HOTTEST_THEME:
            bundle = new Bundle();
            bundle.putInt(PAY_MODE_STRING, payMode);
            bundle.putInt(SORTING_METHOD_STRING, sortingMethod);
            fragment = new HottestThemeMoreFragment();
            fragment.setArguments(bundle);
            break;
        case FRAGMENT_DYNAMIC_SCREEN_LOCK:
            bundle = new Bundle();
            bundle.putInt(PAY_MODE_STRING, payMode);
            bundle.putInt(SORTING_METHOD_STRING, sortingMethod);
            fragment = new HottestScreenLockMoreFragment();
            fragment.setArguments(bundle);
            break;
        case FRAGMENT_RING:

            break;
        case FRAGMENT_FONT:
            bundle = new Bundle();
            bundle.putInt(PAY_MODE_STRING, payMode);
            bundle.putInt(SORTING_METHOD_STRING, sortingMethod);
            fragment = new HottestFontMoreFragment();
            fragment.setArguments(bundle);
            break;
        case FRAGMENT_ANIMATION:
            bundle = new Bundle();
            bundle.putInt(PAY_MODE_STRING, payMode);
            bundle.putInt(SORTING_METHOD_STRING, sortingMethod);
            fragment = new HottestAnimationMoreFragment();
            fragment.setArguments(bundle);
            break;
        }
        return fragment;
    }

    /**
     * Only BACKGROUND_FRAGMENT_RECOMMANDATION and BACKGROUND_FRAGMENT_CLASSIFICATION yield a
     * fragment; any other choice returns null.
     */
    public static Fragment getHottestBackgroundFragmentIntance(int choice) {
        if (choice == BACKGROUND_FRAGMENT_RECOMMANDATION) {
            return new HottestBackgroundMoreRecommandationFragment();
        } else if (choice == BACKGROUND_FRAGMENT_CLASSIFICATION) {
            return new HottestBackgroundMoreCategoryFragment();
        }
        return null;
    }


}
