/*
 * Shows PersonalFragment with the action bar hidden, adding it only on first creation so a
 * restored instance is not added a second time.
 */
package com.lenovo.themecenter.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.lenovo.themecenter.R;

public class NewHomePersonalActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_home_personal_activity_layout);
		getActionBar().hide();
		if (savedInstanceState == null) {
			FragmentManager fm = this.getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.new_home_topic_content, new PersonalFragment());
			ft.commit();
		}
	}

}
