/*
 * The per-category duration comes from the category's last apply record, so saveReplaceRecord has
 * to run on every apply for the totals to be right; saveDownloadRecord stands alone. Both pass the
 * package name and category as the two-key map that packageInfo builds.
 */
package com.lenovo.themecenter;

import android.content.Context;

import com.lenovo.themecenter.frameworks.provider.ProviderUtils;

import java.util.HashMap;

/**
 * Keeps the usage records of theme_record that the personal page reads back: each apply closes the
 * category's previous apply and adds its duration to that package's totals, and each download is
 * stamped.
 */
public class LenovoAnalyticsTracker {

    public void saveReplaceRecord(Context context, String packageName, String category) {
        String lastPackage = ProviderUtils.queryLastReplacePackageName(context, category, null);
        // No earlier apply in this category means there is nothing to close and no duration to
        // add, as happens on a category's first apply.
        if (lastPackage != null) {
            ProviderUtils.updateLastReplaceRecord(context, category);
            // The duration is read only after the previous record has been updated; a null
            // duration adds nothing to the totals.
            String duration = ProviderUtils.getLastUsedTimeDuration(context, category, null);
            if (duration != null) {
                ProviderUtils.updatePackageUsedSumRecord(context, lastPackage, duration);
            }
        }
        HashMap<String, String> info = packageInfo(packageName, category);
        ProviderUtils.insertNewReplaceRecord(context, info);
        // The per-package total row is created once, on the package's first apply. Later durations
        // reach it only through the update above, when this package is the one being replaced.
        if (!ProviderUtils.hasPackageUsedSumRecord(context, packageName)) {
            ProviderUtils.insertPackageUsedSumRecord(context, info);
        }
    }

    public void saveDownloadRecord(Context context, String packageName, String category) {
        ProviderUtils.insertDownloadRecord(context, packageInfo(packageName, category));
    }

    private static HashMap<String, String> packageInfo(String packageName, String category) {
        HashMap<String, String> info = new HashMap<String, String>();
        info.put(ProviderUtils.KEY_THEME_PACKAGENAME, packageName);
        info.put(ProviderUtils.KEY_THEME_CATEGORY, category);
        return info;
    }
}
