/*
 * Reads the account name from the launching intent's "current_account" extra and shows it. It then
 * passes the same extra on to the update-name and personal-information screens that it opens.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The account row of the account page: shows the account name and leads to changing it and to
 * the personal information page.
 */
public class AccountSettingActivity extends BaseActivity {
    private String curAccountName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field so that open() can forward it later; when the extra is missing the name
        // is null and the label shows nothing.
        curAccountName = getIntent().getStringExtra("current_account");
        setContentView(layout("com_lenovo_lsf_activity_account_setting"));
        ((TextView) findViewById(id("tv_account_setting_name"))).setText(curAccountName);
    }

    @Override
    public String getCustomTitle() {
        return getString(stringInternal("title_account_setting"));
    }

    public void onUpdateAccountNameClicked(View v) {
        open(UpdateAccountNameActivity.class);
    }

    public void onMyInformationClicked(View v) {
        open(MyselfInformationActivity.class);
    }

    private void open(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        // SINGLE_TOP reuses the target screen when it is already on top of the stack instead of
        // stacking a second copy; that screen then gets the extra through onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("current_account", curAccountName);
        startActivity(intent);
    }
}
