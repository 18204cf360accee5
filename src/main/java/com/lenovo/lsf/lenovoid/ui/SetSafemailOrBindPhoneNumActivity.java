/*
 * Lets the user attach a second account name to the current one, or remove one already bound. An
 * account containing "@" gets a phone-number panel, any other account gets a safe-mail panel, and
 * an intent flag switches to a panel that shows and unbinds an existing bound name. A bind click
 * validates the input and runs CheckIsCanUseTask to ask the server whether the name is free. It
 * then validates again and runs SetSafemailTask or AssociatePhoneTask to request a verification
 * code, opening the confirm screen on success. Each task sits in a field that is non-null only
 * while it runs, so a second click cannot start a duplicate, and the shared tgt value is re-read
 * from DataCache just before each send or unbind.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.utility.LoadingDialogUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

import java.util.ArrayList;
import java.util.List;

public class SetSafemailOrBindPhoneNumActivity extends BaseActivity implements
		View.OnClickListener {
	private final static String TAG = "SetSafemailOrBindPhoneNumActivity";
	private TextView tv_set_safemail_error_tip;
	private TextView tv_associated_phone_error_tip;
	private LinearLayout ll_associate_phone_number;
	private LinearLayout ll_set_safemail;
	private EditText et_set_phone_number;
	private AutoCompleteTextView et_set_safemail_mailbox;
	private Button btn_send_verify_message;
	private Button btn_set_safemail_verify;
	/**
	 * Assigned only in getCustomTitle from the current_account extra; its "@" test decides the
	 * title, the visible panel and whether mail suggestions are set up.
	 */
	private String currentAccount;
	/**
	 * Cached account names that contain "@", filled once in setAutoCompleteTextviewAdapter and
	 * shared with preAdapter; it stays null for accounts containing "@", since that method is then
	 * never called.
	 */
	private List<String> catchedUsers;
	private ArrayAdapter<String> preAdapter;
	/**
	 * Mail suffixes from the emails array resource, appended to the typed prefix to build
	 * suggestions.
	 */
	private String[] mailends;
	/**
	 * Trimmed inputs captured by the check and send methods; the background tasks and the confirm
	 * intent read these fields rather than the views.
	 */
	private String subEmailAccount;
	private String subPhoneAccount;
	/**
	 * Read from DataCache under "TgtData" for currentAccount just before each server request, and
	 * sent with it.
	 */
	private String tgt;
	private String bindAccountName;
	private LinearLayout ll_has_set;
	private TextView tv_drawable_tip;
	private TextView tv_has_band__tip;
	private TextView tv_has_band_current_account;
	private TextView tv_band_account_error_tip;
	private Button btn_set_unbind;
	private Button clearAccountName;
	private boolean isBindDeputyAccount;
	/**
	 * Each task field is non-null only while its task runs; onPostExecute resets it, and the
	 * starting methods skip creating a task while it is set.
	 */
	private SetSafemailTask setSafemailTask;
	private AssociatePhoneTask associatedPhoneTask;
	private CheckIsCanUseTask checkIsCanUseTask;
	private UnbindTask unbindTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceProxy.getResource(this, "layout",
				"com_lenovo_lsf_activity_set_safemail_and_associate_phone"));
		initViews();
		setLayoutAndTitle();
		setClickListener();
		// Depends on getCustomTitle having run before this point, because that is the only place
		// currentAccount is assigned.
		if (!currentAccount.contains("@")) {
			// Must run before showTipDown, which wraps the catchedUsers list created here in
			// preAdapter.
			setAutoCompleteTextviewAdapter();
			showTipDown();
		}

	}

	private void setAutoCompleteTextviewAdapter() {
		catchedUsers = new ArrayList<String>();
		String[] users = DataCache.getInstance().getNonLenovoAccount(this);
		// A null or empty result leaves catchedUsers as an empty list, which the size checks below
		// treat as no cached accounts.
		if (users != null && users.length != 0) {
			for (String user : users) {
				if (user.contains("@")) {
					catchedUsers.add(user);
				}
			}
		}

		et_set_safemail_mailbox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button shows only while the field has text; clearing it through
				// onClearAccountClicked arrives here with empty text and hides the button.
				if (!"".equalsIgnoreCase(s.toString())) {
					clearAccountName.setVisibility(View.VISIBLE);
				} else {
					clearAccountName.setVisibility(View.INVISIBLE);
				}
				ArrayList<String> tempUsers = new ArrayList<String>();
				String prefix = s.toString();
				// prefix ends up holding the text before the first "@". For
				// example, typing "abc@x" gives "abc".
				if (prefix.contains("@")) {
					prefix = prefix
							.substring(0, s.toString().indexOf("@"));
				}
				// With typed text "abc" and two suffixes s1 and s2, the list becomes "abc",
				// "abc"+s1, "abc"+s2 and then every cached account, because the bare prefix is
				// inserted at index 0 after the suffix loop.
				for (String mailend : mailends) {
					tempUsers.add(prefix + mailend);
				}
				tempUsers.add(0, prefix);
				if(catchedUsers.size()!=0){
					tempUsers.addAll(catchedUsers);
				}
				// A new adapter is built on each text change because every suggestion depends on
				// the current prefix.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						SetSafemailOrBindPhoneNumActivity.this,
						ResourceProxy.getResource(
								SetSafemailOrBindPhoneNumActivity.this,
								"layout", "com_lenovo_lsf_autocomplete_item"),
						tempUsers);
				et_set_safemail_mailbox.setAdapter(adapter);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
	}

	private void showTipDown() {
		preAdapter = new ArrayAdapter<String>(this,
				ResourceProxy.getResource(this, "layout",
						"com_lenovo_lsf_autocomplete_item"), catchedUsers);
		et_set_safemail_mailbox
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						try {
							if (hasFocus) {
								// With no cached accounts there is nothing to pre-suggest, so
								// gaining focus does nothing.
								if (catchedUsers.size() == 0) {
									return;
								}
								// Cached accounts pop up only while the field is empty; once text
								// is typed, the text watcher's adapter replaces preAdapter.
								if (TextUtils
										.isEmpty(et_set_safemail_mailbox
												.getText())) {

									et_set_safemail_mailbox
											.setAdapter(preAdapter);
									et_set_safemail_mailbox.showDropDown();
								}
							}
						} catch (Exception e) {
							// Any exception while showing the dropdown is only logged at debug
							// level, so a focus change does not end the activity.
							LogUtil.d(TAG, e.toString());
						}
					}
				});

	}

	private void setClickListener() {
		btn_send_verify_message.setOnClickListener(this);
		btn_set_safemail_verify.setOnClickListener(this);
		btn_set_unbind.setOnClickListener(this);
	}

	private void setUnbindLayout() {
		tv_has_band_current_account.setText(bindAccountName);
		// A bound name with "@" gets the safe-mail icon and text; any other bound name is shown as
		// a phone number.
		if (bindAccountName.contains("@")) {
			tv_drawable_tip.setBackgroundResource(ResourceProxy.getResource(
					this, "drawable", "unbind_set_safemail_backgroud"));
			tv_has_band__tip
					.setText(ResourceProxy.getResource(this, "string",
							"com_lenovo_lsf_string_has_band_safemail"));
		} else {
			tv_drawable_tip.setBackgroundResource(ResourceProxy.getResource(
					this, "drawable", "unbind_associate_phone_background"));
			tv_has_band__tip
					.setText(ResourceProxy.getResource(this, "string",
							"com_lenovo_lsf_string_has_associated_phone"));
		}
	}

	private void setLayoutAndTitle() {
		// mailends is loaded here, before onCreate installs the text watcher that reads it.
		mailends = getResources().getStringArray(
				ResourceProxy.getResource(this, "array", "emails"));
		// A bound deputy account shows only the unbind panel and returns early; otherwise an
		// account with "@" gets the phone panel and any other account gets the safe-mail panel.
		if (isBindDeputyAccount) {
			setUnbindLayout();
			ll_has_set.setVisibility(View.VISIBLE);
			ll_associate_phone_number.setVisibility(View.GONE);
			ll_set_safemail.setVisibility(View.GONE);
			return;
		} else {
			ll_has_set.setVisibility(View.GONE);
		}
		if (currentAccount.contains("@")) {
			ll_associate_phone_number.setVisibility(View.VISIBLE);
			ll_set_safemail.setVisibility(View.GONE);
			return;
		}
		ll_associate_phone_number.setVisibility(View.GONE);
		ll_set_safemail.setVisibility(View.VISIBLE);
	}

	private void initViews() {
		isBindDeputyAccount = getIntent().getBooleanExtra(
				"isBindDeputyAccount", false);
		tv_set_safemail_error_tip = (TextView) findViewById(ResourceProxy
				.getResource(this, "id", "tv_set_safemail_error_tip"));
		tv_associated_phone_error_tip = (TextView) findViewById(ResourceProxy
				.getResource(this, "id", "tv_associated_phone_error_tip"));
		ll_associate_phone_number = (LinearLayout) findViewById(ResourceProxy
				.getResource(this, "id", "ll_associate_phone_number"));
		ll_set_safemail = (LinearLayout) findViewById(ResourceProxy
				.getResource(this, "id", "ll_set_safemail"));
		et_set_phone_number = (EditText) findViewById(ResourceProxy
				.getResource(this, "id", "et_set_phone_number"));
		et_set_safemail_mailbox = (AutoCompleteTextView) findViewById(ResourceProxy
				.getResource(this, "id", "et_set_safemail_mailbox"));
		btn_send_verify_message = (Button) findViewById(ResourceProxy
				.getResource(this, "id", "btn_send_verify_message"));
		btn_set_safemail_verify = (Button) findViewById(ResourceProxy
				.getResource(this, "id", "btn_set_safemail_verify"));
		// getStringExtra gives null when the extra is absent; setUnbindLayout reads this value
		// only on the isBindDeputyAccount path.
		bindAccountName = getIntent().getStringExtra("bindAccountName");
		ll_has_set = (LinearLayout) findViewById(ResourceProxy.getResource(
				this, "id", "ll_has_set"));
		tv_drawable_tip = (TextView) findViewById(ResourceProxy.getResource(
				this, "id", "tv_drawable_tip"));
		tv_has_band__tip = (TextView) findViewById(ResourceProxy.getResource(
				this, "id", "tv_has_band__tip"));
		tv_has_band_current_account = (TextView) findViewById(ResourceProxy
				.getResource(this, "id", "tv_has_band_current_account"));
		tv_band_account_error_tip = (TextView) findViewById(ResourceProxy
				.getResource(this, "id", "tv_band_account_error_tip"));
		btn_set_unbind = (Button) findViewById(ResourceProxy.getResource(this,
				"id", "btn_set_unbind"));
		clearAccountName = (Button)findViewById(id("setothername_clearAccountName"));
	}

	public void onClearAccountClicked(View v){
		// When the text watcher is installed, clearing fires it with empty text, which hides the
		// clear button and leaves only the bare suffixes and cached accounts as suggestions.
		et_set_safemail_mailbox.setText("");
	}
	
	private void showErrorTipByAssociatePhone(int id) {
		// Only INVISIBLE is switched to VISIBLE; a tip set to GONE stays hidden even though its
		// text is replaced.
		if (tv_associated_phone_error_tip.getVisibility() == View.INVISIBLE) {
			tv_associated_phone_error_tip.setVisibility(View.VISIBLE);
		}
		tv_associated_phone_error_tip.setText(id);
	}

	private void sendVerifyMessage() {
		// Reached from CheckIsCanUseTask after the server reports the number free, so the field is
		// read and checked again, since it may have changed while the check ran.
		subPhoneAccount = et_set_phone_number.getText().toString().trim();
		if (TextUtils.isEmpty(subPhoneAccount)) {
			showErrorTipByAssociatePhone(ResourceProxy.getResource(this,
					"string", "com_lenovo_lsf_string_empty_phone_number"));
			return;
		}

		if (!PatternUtil.checkPhoneNum(subPhoneAccount)) {
			showErrorTipByAssociatePhone(ResourceProxy.getResource(this, "string",
					"com_lenovo_lsf_string_account_pattern_is_wrong"));
			return;
		}

		if (!NetworkUtil.hasNetwork(this)) {
			showErrorTipByAssociatePhone(ResourceProxy.getResource(this,
					"string", "com_lenovo_lsf_string_no_net_work"));
			return;
		}
		tv_associated_phone_error_tip.setText("");
		if (associatedPhoneTask == null) {
			// tgt is refreshed right before the request; while an earlier send is still running
			// the call is dropped.
			tgt = DataCache.getInstance().getUserData(this,
					"TgtData", currentAccount);
			associatedPhoneTask = new AssociatePhoneTask();
			associatedPhoneTask.execute();
		}
	}
	
	private void showErrorTipBySetSafemail(int id) {
		
		if (tv_set_safemail_error_tip.getVisibility() == View.INVISIBLE) {
			tv_set_safemail_error_tip.setVisibility(View.VISIBLE);
		}
		tv_set_safemail_error_tip.setText(id);
	}

	private void sendVerifyMail() {
		// Mail counterpart of sendVerifyMessage, entered from CheckIsCanUseTask once the address
		// is reported free.
		subEmailAccount = et_set_safemail_mailbox.getText().toString().trim();
		if (TextUtils.isEmpty(subEmailAccount)) {
			showErrorTipBySetSafemail(ResourceProxy.getResource(this,
					"string", "com_lenovo_lsf_string_account_is_empty"));
			return;
		}

		if (!PatternUtil.checkEmail(subEmailAccount)) {
			showErrorTipBySetSafemail(ResourceProxy.getResource(this,
					"string", "com_lenovo_lsf_string_email_patter_is_wrong"));
			return;
		}

		if (!NetworkUtil.hasNetwork(this)) {
			showErrorTipBySetSafemail(ResourceProxy.getResource(this, "string",
					"com_lenovo_lsf_string_no_net_work"));
			return;
		}
		tv_set_safemail_error_tip.setText("");
		if (setSafemailTask == null) {
			tgt = DataCache.getInstance().getUserData(this,
					"TgtData", currentAccount);
			setSafemailTask = new SetSafemailTask();
			setSafemailTask.execute();
		}
	}

	private void unbindAccount() {
		// A second unbind click while one is running is ignored.
		if (unbindTask == null) {
			unbindTask = new UnbindTask();
			unbindTask.execute();
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch compares against an id looked up through ResourceProxy at click time; ids
		// matching no branch are ignored.
		if (v.getId() == ResourceProxy.getResource(this, "id",
				"tv_set_safemail_back")) {
			finish();
		} else if (v.getId() == ResourceProxy.getResource(this, "id",
				"btn_send_verify_message")) {
			checkPhoneAccount();
		} else if (v.getId() == ResourceProxy.getResource(this, "id",
				"btn_set_safemail_verify")) {
			checkMailAccount();
		} else if (v.getId() == ResourceProxy.getResource(this, "id",
				"btn_set_unbind")) {
			// Without a network the message goes to the unbind tip and no task starts.
			if (!NetworkUtil.hasNetwork(this)){
				tv_band_account_error_tip.setText(ResourceProxy
						.getResource(this, "string",
								"com_lenovo_lsf_string_no_net_work"));
			}
			else{
				unbindAccount();
			}
		}
	}

	private void checkMailAccount() {
		subEmailAccount = et_set_safemail_mailbox.getText().toString().trim();
		if (TextUtils.isEmpty(subEmailAccount)) {
			showErrorTipBySetSafemail(ResourceProxy.getResource(this,
					"string", "com_lenovo_lsf_string_account_is_empty"));
			return;
		}

		if (!PatternUtil.checkEmail(subEmailAccount)) {
			showErrorTipBySetSafemail(ResourceProxy.getResource(this,
					"string", "com_lenovo_lsf_string_email_patter_is_wrong"));
			return;
		}

		if (!NetworkUtil.hasNetwork(this)) {
			showErrorTipBySetSafemail(ResourceProxy.getResource(this, "string",
					"com_lenovo_lsf_string_no_net_work"));
			return;
		}
		// checkIsCanUseTask is shared by the mail and phone flows, so while either check runs,
		// both bind buttons do nothing.
		if (checkIsCanUseTask == null) {
			tv_set_safemail_error_tip.setText("");
			checkIsCanUseTask = new CheckIsCanUseTask(
					et_set_safemail_mailbox.getText().toString().trim(), false);
			checkIsCanUseTask.execute();
		}
	}

	private void checkPhoneAccount() {
		subPhoneAccount = et_set_phone_number.getText().toString().trim();
		if (TextUtils.isEmpty(subPhoneAccount)) {
			showErrorTipByAssociatePhone(ResourceProxy.getResource(this,
					"string", "com_lenovo_lsf_string_empty_phone_number"));
			return;
		}

		if (!PatternUtil.checkPhoneNum(subPhoneAccount)) {
			showErrorTipByAssociatePhone(ResourceProxy.getResource(this, "string",
					"com_lenovo_lsf_string_account_pattern_is_wrong"));
			return;
		}

		if (!NetworkUtil.hasNetwork(this)) {
			showErrorTipByAssociatePhone(ResourceProxy.getResource(this,
					"string", "com_lenovo_lsf_string_no_net_work"));
			return;
		}
		if (checkIsCanUseTask == null) {
			tv_associated_phone_error_tip.setText("");
			checkIsCanUseTask = new CheckIsCanUseTask(
					et_set_phone_number.getText().toString().trim(), true);
			checkIsCanUseTask.execute();
		}
	}

	@Override
	public String getCustomTitle() {
		// Sets currentAccount as a side effect; an account with "@" gets the phone-binding title,
		// any other the safe-mail title.
		currentAccount = getIntent().getStringExtra("current_account");
		return currentAccount.contains("@") ? getString(ResourceProxy
				.getResource(this, "string",
						"com_lenovo_lsf_string_associated_with_phone_number"))
				: getString(ResourceProxy.getResource(this, "string",
						"com_lenovo_lsf_string_set_safemail"));
	}

	private class SetSafemailTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... arg0) {
			// Returns a server status code; onPostExecute treats 0 as sent, 135 as an
			// invalid-parameter reply and any other value as a failed request.
			return LenovoIdServerApi.getVerifyCode(
					SetSafemailOrBindPhoneNumActivity.this, subEmailAccount,
					5, "+86",
					tgt);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Reset before handling the result so the user can send again after an error tip.
			setSafemailTask = null;
			LoadingDialogUtil.dismissLoadingDialog();
			int ret = result.intValue();
			if (ret == 0) {
				Intent intent = new Intent(
						SetSafemailOrBindPhoneNumActivity.this,
						SetSafemailOrBindPhoneNumConfirmActivity.class);
				intent.putExtra("currentAccount", currentAccount);
				intent.putExtra("subAccount", subEmailAccount);
				// Request code 5 ties the confirm screen's result to onActivityResult.
				startActivityForResult(intent, 5);
			} else if (ret == 135) {
				showErrorTipBySetSafemail(ResourceProxy.getResource(
						SetSafemailOrBindPhoneNumActivity.this, "string",
						"com_lenovo_lsf_string_invalid_param_request"));
			} else {
				showErrorTipBySetSafemail(ResourceProxy.getResource(
						SetSafemailOrBindPhoneNumActivity.this, "string",
						"com_lenovo_lsf_string_failed_get_captcha"));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 6 from a request-5 confirm screen closes this screen; any other result
		// leaves the form open for another try.
		if (requestCode == 5 && resultCode == 6) {
			finish();
		}
	}

	private class AssociatePhoneTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Same request as SetSafemailTask, with the phone number as the account name.
			return LenovoIdServerApi.getVerifyCode(
					SetSafemailOrBindPhoneNumActivity.this, subPhoneAccount,
					5, "+86",
					tgt);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Dismisses the loading dialog that CheckIsCanUseTask opened before handing off to
			// this task.
			LoadingDialogUtil.dismissLoadingDialog();
			associatedPhoneTask = null;
			int ret = result.intValue();
			if (ret == 0) {
				Intent intent = new Intent(
						SetSafemailOrBindPhoneNumActivity.this,
						SetSafemailOrBindPhoneNumConfirmActivity.class);
				intent.putExtra("currentAccount", currentAccount);
				intent.putExtra("subAccount", subPhoneAccount);
				startActivityForResult(intent, 5);
			} else if (ret == 135) {
				showErrorTipByAssociatePhone(ResourceProxy.getResource(
						SetSafemailOrBindPhoneNumActivity.this, "string",
						"com_lenovo_lsf_string_invalid_param_request"));
			} else {
				showErrorTipByAssociatePhone(ResourceProxy.getResource(
						SetSafemailOrBindPhoneNumActivity.this, "string",
						"com_lenovo_lsf_string_failed_get_captcha"));
			}
		}
	}

	/**
	 * Asks the server whether subAccount is still unused, then either hands off to the send step
	 * or reports that the name exists; isSendSmsCaptcha chooses the phone or mail branch.
	 */
	private class CheckIsCanUseTask extends AsyncTask<Void, Void, Boolean> {
		private String subAccount;
		private boolean isSendSmsCaptcha;

		public CheckIsCanUseTask(String account, boolean sendSms) {
			subAccount = account;
			isSendSmsCaptcha = sendSms;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return LenovoIdServerApi.isAccountCanUse(
					SetSafemailOrBindPhoneNumActivity.this, subAccount);
		}

		@Override
		protected void onPreExecute() {
			// When the name is free, this dialog stays up through the send task, and that task's
			// onPostExecute dismisses it.
			LoadingDialogUtil.showLoadingDialog(
					SetSafemailOrBindPhoneNumActivity.this, ResourceProxy
							.getResource(SetSafemailOrBindPhoneNumActivity.this,
									"string",
									"com_lenovo_lsf_string_sending_captch"));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Cleared first so the send method called below and any later click can run.
			checkIsCanUseTask = null;
			boolean ret = result.booleanValue();
			// A free name records an analytics event and re-enters the send method, which
			// validates again and starts the code request.
			if (ret) {
				if (isSendSmsCaptcha) {
					AnalyticsDataHelper.trackEvent("lenovoid_bindname", "clk_bind_name_phone");
					sendVerifyMessage();
				} else {
					AnalyticsDataHelper.trackEvent("lenovoid_bindname", "clk_bind_name_mail");
					sendVerifyMail();					
				}
				return;
			}
			// A taken name ends the flow here, so the dialog is dismissed before the exists tip is
			// shown in the panel that started the check.
			LoadingDialogUtil.dismissLoadingDialog();
			if (isSendSmsCaptcha) {
				showErrorTipByAssociatePhone(ResourceProxy.getResource(
						SetSafemailOrBindPhoneNumActivity.this, "string",
						"com_lenovo_lsf_string_username_has_exist"));
			} else {
				showErrorTipBySetSafemail(ResourceProxy.getResource(
						SetSafemailOrBindPhoneNumActivity.this, "string",
						"com_lenovo_lsf_string_username_has_exist"));
			}
		}
	}

	/**
	 * 解绑定任务
	 * 
	 */
	private class UnbindTask extends
			AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Sends tgt and the bound name; the result is a status code where 0 means the unbind
			// succeeded.
			return LenovoIdServerApi.unbindAccount(
					SetSafemailOrBindPhoneNumActivity.this, tgt,
					bindAccountName, "+86");
		}

		@Override
		protected void onPreExecute() {
			// tgt is read in onPreExecute on the UI thread so doInBackground sends the value
			// cached for currentAccount at click time.
			tgt = DataCache.getInstance().getUserData(
					SetSafemailOrBindPhoneNumActivity.this,
					"TgtData", currentAccount);
			LoadingDialogUtil.showLoadingDialog(
					SetSafemailOrBindPhoneNumActivity.this, ResourceProxy
							.getResource(SetSafemailOrBindPhoneNumActivity.this,
									"string",
									"com_lenovo_lsf_string_is_unbanding"));
		}

		@Override
		protected void onPostExecute(Integer result) {
			unbindTask = null;
			LoadingDialogUtil.dismissLoadingDialog();
			int ret = result.intValue();
			// Success closes the screen; any other code leaves it open with a failure tip.
			if (ret == 0) {
				finish();
			} else {
				tv_band_account_error_tip.setText(ResourceProxy
						.getResource(SetSafemailOrBindPhoneNumActivity.this,
								"string", "com_lenovo_lsf_string_bind_failure"));
			}
		}
	}
}
