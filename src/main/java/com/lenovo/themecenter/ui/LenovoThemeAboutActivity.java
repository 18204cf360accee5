/*
 * Shows an about screen with the app's version name, trimmed to its first three dot-separated
 * parts, under an action bar whose up button goes back.
 */
package com.lenovo.themecenter.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toolbar;

import com.lenovo.themecenter.R;

public class LenovoThemeAboutActivity extends Activity {
    private TextView mVersionName;
    private PackageManager mPackageManager;
    private Toolbar mToolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lenovo_theme_about);
        mVersionName = (TextView)findViewById(R.id.tvAppVersion);
        mPackageManager = getPackageManager();
        initActionBar();
        setVersionName();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
         switch (item.getItemId()) {
             // The action bar's up button, enabled in initActionBar, acts like the back key.
             case android.R.id.home:
                 onBackPressed();
                 break;
             default:
                 break;
         }
         return super.onMenuItemSelected(featureId, item);
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_ab_back_material);
        actionBar.setTitle(R.string.app_name);
    }

    private void initToolBar(){
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.back_selector);
        mToolbar.setTitle(R.string.app_name);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }
    
    /**
     * Example: a version name of "1.2345.6.7" splits into four parts. The second part is longer
     * than 3 characters, so it is cut to "23", giving "1.23.6". A name with fewer than three parts
     * is shown as it is.
     */
    private void setVersionName(){
        String vesionString = null;
        
        String versionName = "";
        try {
            versionName = mPackageManager.getPackageInfo(getPackageName(), 0).versionName;
            vesionString = versionName;
            String []versionItems = versionName.split("\\.");
            int length = versionItems.length;
            if(length >= 3){
                if(versionItems[1].length() > 3){
                    versionItems[1] = versionItems[1].substring(0, 2);
                }
                vesionString = versionItems[0]+ "." 
                        + versionItems[1] + "." 
                        + versionItems[2];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mVersionName.setText(vesionString);
    }
}
