package com.lenovo.themecenter.ui.animation;

import android.widget.AbsListView;

/**
 * One call can carry several positions, and the interface keeps no state between calls.
 */
public interface SpecialOnDismissCallback {

    /**
     * Called when the user dismisses items in {@code listView}.
     *
     * @param listView               The originating {@link AbsListView}.
     * @param reverseSortedPositions An array of positions to dismiss.
     */
    void onDismiss(AbsListView listView, int[] reverseSortedPositions);

}
