/*
 * Reacts to a package-added broadcast by deciding whether the new app should get the current
 * theme's resources again or be reverted to the default theme. Nothing happens when AdapterUtils
 * reports icon integration support. The weather package is first mapped to the installed launcher
 * package. The package is then searched for in the Utils.APPS_MAP categories, except lockscreen.
 * For the first matching category with a theme in use, the theme's template ids are compared with
 * the app's metadata, and ThemeChangeBroadcaster reverts or reapplies.
 */
package com.lenovo.themecenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.themecenter.frameworks.provider.ProviderUtils;
import com.lenovo.themecenter.model.ThemeChangeBroadcaster;
import com.lenovo.themecenter.model.ThemeResInfo;
import com.lenovo.themecenter.util.AdapterUtils;
import com.lenovo.themecenter.util.Utils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ThemeChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "ThemeChangeReceiver";
    private Context mContext;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored so that addPackage can use the same context.
        mContext = context;
        if (intent == null) {
            return;
        }

        if((AdapterUtils.isLenovoAppIconIntegrationSupport(mContext))){
        	return;
        }
        String action = intent.getAction();
        Log.d(TAG, "received : " + action);
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            Uri data = intent.getData();
            // For data "package:com.x.y" the scheme-specific part is "com.x.y".
            String pkgName = data.getEncodedSchemeSpecificPart();
            addPackage(pkgName);
        }
    }

    void addPackage(String pkgName) {
        if (pkgName == null) {
            return;
        }
        // An update of the weather package is handled as the launcher; if no launcher package is
        // found, nothing is done.
        if("com.lenovo.lewea".equalsIgnoreCase(pkgName)){
            Log.i(TAG, "leweather update, so replace pkgname to launcher ");
            pkgName = Utils.getCorrectInstalledPackageName(mContext, "launcher", null);
            if(pkgName == null){
                 return;
            }
        }

        Log.i(TAG, "Adding package " + pkgName);

        // Without an SD card no theme check runs.
        if (Utils.hasSdcard()) {
            Set<Map.Entry<String, String[]>> entrys = Utils.APPS_MAP.entrySet();
            for (Iterator<Map.Entry<String, String[]>> iterator =
                         entrys.iterator(); iterator.hasNext();) {
                Map.Entry<String, String[]> entry = iterator.next();
                if("lockscreen".equals(entry.getKey())){
                    continue;
                }
                String[] pkgNames = entry.getValue();
                for (int i = 0; i < pkgNames.length; i++) {
                    // The theme center's own package never triggers a revert or reapply.
                    if (pkgName.equals(pkgNames[i]) && !pkgName.equals("com.lenovo.themecenter")) {
                        String cur = ProviderUtils.getCurrentUsePackageByCategory(mContext,
                                entry.getKey(), null);
                        // An empty value or "0" means no theme is in use for this category, so
                        // nothing is applied, but the method still returns.
                        if(!TextUtils.isEmpty(cur)&&!cur.equals("0")){
                            ThemeResInfo themeResInfo = ThemeResInfo.createThemeResInfo(entry.getKey(), cur);
                            String themeSupportTempIds = themeResInfo.getResourceTemplateVersion();
                            Log.d(TAG, "theme temp ids = "+themeSupportTempIds);
                            PackageManager pkm = mContext.getPackageManager();
                            try {
                                ApplicationInfo appInfo = pkm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
                                if(appInfo!=null  && appInfo.metaData!=null){
                                    // String.valueOf on a missing metadata key gives the text
                                    // "null", which the next check treats as compatible.
                                    String appSupportId = String.valueOf(appInfo.metaData.get("themecenter:request_theme_versioncode"));
                                    Log.d(TAG, "app temp ids = "+appSupportId);
                                    // An app with template ids is reverted unless one of them
                                    // matches a theme template id.
                                    boolean needRevert = true;//default need clear
                                    if(appSupportId.equals("null")){
                                        needRevert = false;
                                    }
                                    String[] themeTempId = themeSupportTempIds.split(",");
                                    // For example, theme ids "3,5" and app ids "2;5" give ";2;5;",
                                    // which contains ";5;", so the theme is reapplied; app ids
                                    // "15" give no match and a revert.
                                    for(int j=0;j<themeTempId.length;j++){
                                        // This is a whole-id match against the app ids, which are separated by ';'.
                                        if((";" + appSupportId + ";").contains(";" + themeTempId[j] + ";")){
                                            Log.d(TAG, "current app match current theme, return");
                                            needRevert = false;
                                            break;
                                        }
                                    }
                                    if(needRevert){
                                        Log.d(TAG, "current app dosen't match current theme， revertToDefaultTheme");
                                        ThemeChangeBroadcaster.revertToDefaultTheme(mContext, pkgName);
                                    }else{
                                        Log.d(TAG, "current app match current theme， reAppplyCurrentThemeRes");
                                        ThemeChangeBroadcaster.reAppplyCurrentThemeRes(mContext, pkgName, themeResInfo);
                                    }

                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                // If the package is not found, the error is only logged and
                                // neither revert nor reapply happens.
                                e.printStackTrace();
                            }
                        }

                        Log.d(TAG, "return");
                        // Only the first matching category is handled for each installed package.
                        return;
                    }
                }
            }
        } else {
            Log.i(TAG, "sd doesn't exist, return");
            return;
        }
    }
}
