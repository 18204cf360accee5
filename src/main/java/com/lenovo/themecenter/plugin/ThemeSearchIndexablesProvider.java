/*
 * Supplies settings search with a single raw entry for theme and wallpaper customization. Only
 * queryRawData returns rows; the XML-resource and non-indexable-key queries return null. The row
 * sends a search hit to the wallpaperex action and the ThemeListContainer class in this package.
 */
package com.lenovo.themecenter.plugin;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.lenovo.settings.search.provider.SearchIndexableRaw;
import com.lenovo.settings.search.provider.SearchIndexablesContract;
import com.lenovo.settings.search.provider.SearchIndexablesProvider;
import com.lenovo.themecenter.R;

public class ThemeSearchIndexablesProvider extends SearchIndexablesProvider{
    /**
     * Static array that is rebuilt on every queryRawData call.
     */
    private static SearchIndexableRaw[] INDEXABLE_RAW;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryXmlResources(String[] projection) {
        return null;
    }

    @Override
    public Cursor queryRawData(String[] projection) {
        Context context = getContext();
        MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS);

        INDEXABLE_RAW = new SearchIndexableRaw[1];

        SearchIndexableRaw  temp = new SearchIndexableRaw(null);

        temp.rank = 1;
        temp.key = "theme_settings";
        // Title and screen title use the same string resource.
        temp.title = context.getString(R.string.custom_theme_wallpaper);
        temp.summaryOn = null;
        temp.summaryOff = null;
        temp.screenTitle =  context.getString(R.string.custom_theme_wallpaper);
        temp.iconResId = R.drawable.ic_settings_theme;
        INDEXABLE_RAW[0] = temp;

        
        // Values must follow the column order of INDEXABLES_RAW_COLUMNS; MatrixCursor.addRow
        // rejects an array whose length differs from the column count.
        for (SearchIndexableRaw indexable :  INDEXABLE_RAW) {
            // rank, title, summaryOn, summaryOff, entries, keywords, screenTitle, className,
            // iconResId, intentAction, intentTargetPackage, intentTargetClass, key, userId
            Object[] ref = {indexable.rank, indexable.title, indexable.summaryOn, indexable.summaryOff,
                    null, null, indexable.screenTitle, null,
                    indexable.iconResId, "com.lenovo.themecenter.action.wallpaperex", context.getPackageName(),
                    "com.lenovo.themecenter.ui.list.ThemeListContainer", indexable.key, indexable.key};

            cursor.addRow(ref);
        }
        return cursor;
    }

    @Override
    public Cursor queryNonIndexableKeys(String[] projection) {
        return null;
    }
}
