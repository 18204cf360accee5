/*
 * Exposes a theme entry as a plugin item of a settings screen. getKey and getParentKey place it
 * under "display_settings", and both getPreference and getIntent open the wallpaperex action.
 * getFragment supplies a nested fragment that inflates a sample layout with a label and a test
 * button that shows a toast.
 */
package com.lenovo.themecenter.plugin;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.settings.pluginItem.AbstractSettingItem;
import com.lenovo.settings.pluginItem.BaseSettingFragment;
import com.lenovo.themecenter.R;

@SuppressLint("ValidFragment")
public class ThemeSettingItem extends AbstractSettingItem {

    private Context mContext;
    /**
     * Same key as the entry returned by ThemeSearchIndexablesProvider, tying the search result to
     * this item.
     */
    private static final String PREF_KEY = "theme_settings";

    public ThemeSettingItem(Context mClassContext) {
        super(mClassContext);
        mContext = mClassContext;
    }

    public String getKey() {
        return PREF_KEY;
    }

    public String getParentKey() {
        return "display_settings";
    }

    public float getPosition() {
        return 1.8f;
    }

    public Preference getPreference(Context context) {
        Preference prf = new Preference(context);
        prf.setKey(PREF_KEY);
        prf.setTitle(getText(R.string.custom_theme_wallpaper));

        // The intent carries only an action, so it opens whichever activity declares that action.
        Intent intent = new Intent();
        intent.setAction("com.lenovo.themecenter.action.wallpaperex");
        prf.setIntent(intent);

        return prf;
    }

    public Intent getIntent() {
        Intent intent = new Intent();
        intent.setAction("com.lenovo.themecenter.action.wallpaperex");
        return intent;
    }

    /**
     * Builds a new fragment on every call, initialized with AppTheme.
     */
    public Fragment getFragment() {
        BaseSettingFragment fra = new ThemeSettingFragment();
        fra.initFragment(mClassContext, R.style.AppTheme);
        return fra;
    }

    /**
     * Static nested class, so the fragment keeps no reference to the outer item.
     */
    private static class ThemeSettingFragment extends BaseSettingFragment implements View.OnClickListener {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflating with a null parent means layout parameters on the layout's root element
            // are not applied.
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_example, null);
            TextView tv = (TextView) rootView.findViewById(R.id.tv_label);
            tv.setText("ThemeSettingFragment");
            rootView.findViewById(R.id.btn_test).setOnClickListener(this);
            return rootView;
        }

        @Override
        public void onClick(View v) {
            // Only the test button reacts; clicks from other views fall through to default.
            switch (v.getId()) {
                case R.id.btn_test:
                    Toast.makeText(mHostContext, "ThemeSettingFragment: click Test button.", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }
}
