/*
 * Hosts a TopicFragment under a custom action bar that shows the topic title and an exit icon that
 * finishes the activity. The fragment is added only on first creation; after recreation the
 * FragmentManager restores it, so adding it again would stack a second copy.
 */
package com.lenovo.themecenter.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.themecenter.R;

public class NewHomeLaunchedActivity extends Activity {

	/**
	 * Values for the "fragment_choice" extra; PurchaseRecordsFragment sends CHOICE_TOPIC.
	 */
	public static final int CHOICE_PERSONAL = 0;
	public static final int CHOICE_TOPIC = 1;

	private ActionBar mActionBar;
	private TextView mActionBarTitle;
	private ImageView mExit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_home_topic_activity_layout);
		initActionBar();

		if (savedInstanceState == null) {
			FragmentManager fm = this.getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.new_home_topic_content, new TopicFragment());
			ft.commit();
		}
	}

	public void initActionBar() {
		mActionBar = this.getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		// setDisplayOptions replaces every display flag, so only the custom view stays visible.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.list_main_actionbar);
		View mActionBarView = mActionBar.getCustomView();
		mActionBarTitle = (TextView) mActionBarView
				.findViewById(R.id.normal_title);
		String title = getResources().getString(R.string.tabs_topic);
		mActionBarTitle.setText(title);

		mExit = (ImageView) mActionBarView.findViewById(R.id.exit_view);
		mExit.setClickable(true);
		mExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mExit.setVisibility(View.VISIBLE);
	}

}
