/*
 * Stand-in for the Settings app's search index entry (com.lenovo.settings.search.provider), which
 * the vendor Settings app provides and which is not available here: one raw searchable entry.
 */
package com.lenovo.settings.search.provider;

import android.content.Context;

public class SearchIndexableRaw {

    public int rank;
    public String key;
    public String title;
    public String summaryOn;
    public String summaryOff;
    public String screenTitle;
    public int iconResId;

    public SearchIndexableRaw(Context context) {
    }
}
