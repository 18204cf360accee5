package com.lenovo.themecenter.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.list.CopyrightStatementActivity;

public class PersonalSetActivity extends Activity {

	private ActionBar mActionBar;
	private ImageView mShowCustom;
	private TextView mActionBarTitle;
	private ImageView mExit;
	private RelativeLayout mAccountManagement;
	private RelativeLayout mCopyrightStatement;
	private RelativeLayout mAbout;
	private TextView mAccountName;
	private final static String TAG = "PersonalSetActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate~~");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.personalset_activity);
		// The action bar is built, then the views are found, then listeners are attached, because
		// setListener uses the views that findViewByID assigns.
		initActionBar();
		findViewByID();
		setListener();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume~~");
		super.onResume();
		// Re-read on every resume; a null name shows as empty text.
		String mString = LenovoIDApi.getUserName(PersonalSetActivity.this);
		mAccountName.setText(mString == null ? "" : mString);
	}

	private void initActionBar() {
		mActionBar = this.getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.list_main_actionbar);

		View mActionBarView = mActionBar.getCustomView();
		mShowCustom = (ImageView) mActionBarView
				.findViewById(R.id.showcustom);
		mActionBarTitle = (TextView) mActionBarView
				.findViewById(R.id.normal_title);
		mActionBarTitle.setText(getString(R.string.personal_set));
		mExit = (ImageView) mActionBarView.findViewById(R.id.exit_view);
		mExit.setClickable(true);
		mExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The shared action bar layout has a showcustom icon, which this screen hides.
		mShowCustom.setVisibility(View.GONE);
		mExit.setVisibility(View.VISIBLE);
	}

	private void findViewByID() {
		mAccountManagement = (RelativeLayout) findViewById(R.id.personalset_account_management);
		mCopyrightStatement = (RelativeLayout) findViewById(R.id.personal_copyright_statement);
		mAccountName = (TextView) findViewById(R.id.accountname);
	}

	private void setListener() {
		mAccountManagement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Passes a fixed string identifier along with the activity.
				LenovoIDApi.showAccountPage(PersonalSetActivity.this,
						"store.example");
			}
		});
		mCopyrightStatement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(PersonalSetActivity.this,
						CopyrightStatementActivity.class));
			}
		});
		// mAbout is never looked up, so it may still be null here
		if (mAbout != null) {
			mAbout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});
		}
	}
}
