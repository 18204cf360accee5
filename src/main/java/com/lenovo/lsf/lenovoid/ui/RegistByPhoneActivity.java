/*
 * Runs a two-step registration by phone number. The first step checks the number, asks the server
 * whether it can be used, then requests an SMS code. The second step takes that code, which an SMS
 * receiver can fill in, then registers, logs in and returns the login data as this activity's
 * result. The fragments are never handed to a fragment manager: the activity calls their lifecycle
 * methods itself, stacks their views in one container, and uses fragmentList as the back stack.
 * Each step keeps its running task in a field and clears it when the task ends, so repeated taps
 * never start a second copy.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.ResponseResult;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.LoadingDialogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

import java.util.ArrayList;
import java.util.Locale;

public class RegistByPhoneActivity extends BaseActivity {

	/**
	 * Read from the launching intent in onCreate; later passed on to the email registration screen
	 * and to the registration request.
	 */
	private String rid;
	private String appPackageName;
	/**
	 * Back stack of the hand-driven fragments; the last entry is the step on screen, and index 0
	 * is the first step.
	 */
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

	/**
	 * Loaded once in onCreate; initTerm joins this with termString, and resend is the prefix of
	 * the countdown label on the resend button.
	 */
	private String aggressString;
	private String termString;
	private String resend = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aggressString = getString(stringInternal("regist_read_access"));
		termString = getString(stringInternal("lenovouser_userinfo_registerlegalt"));
		resend = getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_resend"));
		FirstStepFragment first = new FirstStepFragment();

		setUpFragment(first);

		// Read after the first step is set up, which is fine because that step only uses these
		// values later, inside click handlers.
		rid = getIntent().getStringExtra("rid");
		appPackageName = getIntent().getStringExtra("appPackageName");
	}

	/**
	 * Calls onAttach, onCreate, onCreateView and onActivityCreated in that order, so the view
	 * exists before onActivityCreated looks up its children. Only steps after the first slide in
	 * from the right, and the view at index 0 is hidden before the new view is appended on top.
	 */
	private void setUpFragment(Fragment fragment) {
		fragment.onAttach(this);
		fragment.onCreate(null);
		ViewGroup container = getContainer();
		fragment.onCreateView(getLayoutInflater(), container, null);
		fragment.onActivityCreated(null);
		View child = fragment.getView();
		if (fragmentList.size() > 0) {
			child.startAnimation(getInAnimation(true));
		}
		if (container.getChildCount() > 0) {
			container.getChildAt(0).setVisibility(View.GONE);
		}
		container.addView(child);
		fragmentList.add(fragment);
	}

	@Override
	public void onBackClicked(View v) {
		// Pops the top step: onDestroy dismisses its dialog and, for the second step, its SMS
		// receiver. The view slides out and is removed by the animation listener. The step below
		// is shown again and its views rebound. With one step left, the base class handles the
		// tap.
		if (fragmentList.size() > 1) {
			Fragment frag = fragmentList.remove(fragmentList.size() - 1);
			frag.onDestroy();
			frag.getView().startAnimation(getOutAnimation(false));
			Fragment previous = fragmentList.get(fragmentList.size() - 1);
			previous.getView().setVisibility(View.VISIBLE);
			previous.onActivityCreated(null);
		} else {
			super.onBackClicked(v);
		}
	}

	@Override
	public void onBackPressed() {
		// Same pop logic as onBackClicked, so the hardware back key and the on-screen back button
		// act alike.
		if (fragmentList.size() > 1) {
			Fragment frag = fragmentList.remove(fragmentList.size() - 1);
			frag.onDestroy();
			frag.getView().startAnimation(getOutAnimation(false));
			Fragment previous = fragmentList.get(fragmentList.size() - 1);
			previous.getView().setVisibility(View.VISIBLE);
			previous.onActivityCreated(null);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Tapping the notification opens the set-password screen for this phone. Request code 1 with
	 * FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its extra. Notification id 1
	 * replaces any earlier notice.
	 */
	private void showNotification(String mPhone) {
		Intent intent = new Intent(getBaseContext(), SetPasswordActivity.class);
		intent.putExtra("current_account", mPhone);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification();
		notification.icon = drawableInternal("lenovo_account_icon");
		notification.tickerText = "";
		notification.setLatestEventInfo(this, getString(stringInternal("notification_set_pwd"))
				, getString(stringInternal("notification_content"),mPhone)
				, pendingIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(1, notification);

	}

	/**
	 * 获取页面退出动画.
	 * 
	 * @param special 为true时返回缩放动画; <br />
	 *            为false时返回右移动画,动画结束后移除最上层页面.
	 */
	private Animation getOutAnimation(boolean special) {
		TranslateAnimation lockTranslation;
		Animation LockAnimation;
		if (special) {
			LockAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
		} else {
			// Moves the view from its own position to one full width to the right, with no
			// vertical motion.
			lockTranslation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			lockTranslation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				// Removes the last child of the container, which is the popped view, because
				// setUpFragment always appends new views at the end.
				@Override
				public void onAnimationEnd(Animation animation) {
					ViewGroup group = getContainer();
					group.removeViewAt(group.getChildCount() - 1);
				}
			});
			LockAnimation = lockTranslation;
		}
		// 30 ms, so the slide is close to instant and the removal follows almost at once.
		LockAnimation.setDuration(30);
		return LockAnimation;
	}

	/**
	 * 获取页面进入动画.
	 * 
	 * @return <br />
	 *         special为true时 从右侧移入的动画 <br />
	 *         special为false时 缩放动画.
	 */
	private Animation getInAnimation(boolean special) {
		TranslateAnimation lockTranslation;
		ScaleAnimation lockscale;
		Animation LockAnimation;
		if (special) {
			// Starts one full width to the right and slides into place.
			lockTranslation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			LockAnimation = lockTranslation;
		} else {
			lockscale = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			LockAnimation = lockscale;
		}
		LockAnimation.setDuration(30);
		return LockAnimation;
	}

	/**
	 * Phone entry step. A tap on the register button validates the number, then shows a dialog and
	 * runs CheckIsCanUseTask. If the number is available, that task runs GetSMSVerifyCodeTask, and
	 * on success gotoSecond pushes the code step. One progress dialog stays open across both tasks
	 * and is dismissed when either one ends the flow.
	 */
	private class FirstStepFragment extends Fragment implements View.OnClickListener {
		private AutoCompleteTextView phoneEText;
		private TextView errorMessage;
		private Button registBtn;
		private View view;
		private ProgressDialog progressDialog;
		private Button clearAccountName;
		private TextView register_term;

		private GetSMSVerifyCodeTask getSMSVerifyCodeTask;
		private CheckIsCanUseTask checkIsCanUseTask;

		/**
		 * Returns the activity's inflater, because this fragment is driven by hand rather than
		 * hosted.
		 */
		@Override
		public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
			return RegistByPhoneActivity.this.getLayoutInflater();
		}

		@Override
		public void onDestroy() {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		/**
		 * Returns the view kept by onCreateView, since the manual setup never gives the view to
		 * the framework.
		 */
		@Override
		public View getView() {
			return view;
		}

		private View findViewById(int id) {
			return view.findViewById(id);
		}

		/**
		 * Binds views and listeners. It runs on setup and again whenever back navigation shows
		 * this step once more.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			phoneEText = (AutoCompleteTextView) findViewById(id("phone_etext"));
			findViewById(id("no_phone_btn")).setOnClickListener(this);
			register_term = (TextView) findViewById(id("service_protocol"));
			register_term.setOnClickListener(this);
			initTerm();

			errorMessage = (TextView) findViewById(id("error_msg"));
			registBtn = (Button) findViewById(id("regist_btn"));
			clearAccountName = (Button) findViewById(id("regist_phone_clearAccountName"));
			clearAccountName.setOnClickListener(this);
			registBtn.setOnClickListener(this);

			phoneEText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The clear button shows only while there is text; INVISIBLE keeps its layout
					// space so the field does not shift.
					if (!"".equalsIgnoreCase(s.toString())) {
						clearAccountName.setVisibility(View.VISIBLE);
					} else {
						clearAccountName.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			setAutoCompleteTextviewAdapter();
		}

		/**
		 * Colours the agreement prefix grey and the terms part dark. The dark span ends at
		 * term.length() - 1. For example, a 5-char prefix and a 4-char terms string make a 9-char
		 * text with dark span 5..8, so indices 5 to 7 are coloured.
		 */
		private void initTerm() {
			String term = aggressString + termString;
			SpannableStringBuilder style = new SpannableStringBuilder(term);
			style.setSpan(new ForegroundColorSpan(0xFF191919), aggressString.length(), term.length() - 1,
					SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
			style.setSpan(new ForegroundColorSpan(0xFFA3A3A3), 0, aggressString.length(),
					SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
			register_term.setText(style);
		}

		/**
		 * Suggests cached accounts that contain no '@', so email addresses are left out; no
		 * adapter is set when none qualify.
		 */
		private void setAutoCompleteTextviewAdapter() {
			ArrayList<String> userByPhone = new ArrayList<String>();
			String accounts[] = DataCache.getInstance().getNonLenovoAccount(RegistByPhoneActivity.this);
			for (String account : accounts) {
				if (!account.contains("@")) {
					userByPhone.add(account);
				}
			}

			if (userByPhone.size() != 0) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegistByPhoneActivity.this,
						ResourceProxy.getResource(RegistByPhoneActivity.this, "layout", "com_lenovo_lsf_autocomplete_item"),
						userByPhone);
				phoneEText.setAdapter(adapter);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			view = inflater.inflate(layout("com_lenovo_lsf_activity_regist_by_phone_step1"), container, false);
			return view;
		}

		@Override
		public void onClick(View v) {
			// Resource ids are looked up at runtime through id(), so the dispatch uses if/else
			// comparisons instead of a switch.
			final int id = v.getId();
			if (id == id("regist_btn")) {
				if (checkInputAndNetwork()) {
					errorMessage.setText("");
					AnalyticsDataHelper.trackEvent("lenovoid_signup", "clk_signup_phone");
					checkIsRegist();
				}
			} else if (id == id("no_phone_btn")) {
				// Opens email registration with request code 1; its result comes back to the
				// activity's onActivityResult.
				Intent intent = new Intent(getBaseContext(), RegistByEmailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("rid", rid);
				intent.putExtra("appPackageName", appPackageName);
				RegistByPhoneActivity.this.startActivityForResult(intent, 1);

			} else if (id == id("service_protocol")) {
				gotoActivity(ServiceProtocolActivity.class);
			} else if (id == id("regist_phone_clearAccountName")) {
				phoneEText.setText("");
			}
		}

		/**
		 * Checks in order: empty, pattern, then network. The first failure sets its message, and
		 * only a full pass returns true.
		 */
		private boolean checkInputAndNetwork() {
			boolean valid = false;
			if (TextUtils.isEmpty(phoneEText.getText())) {
				errorMessage.setText(stringInternal("error_empty_phone"));
			} else if (!PatternUtil.checkPhoneNum(phoneEText.getText().toString())) {
				errorMessage.setText(stringInternal("error_wrong_phone"));
			} else if (!NetworkUtil.hasNetwork(RegistByPhoneActivity.this)) {
				errorMessage.setText(stringInternal("string_no_net_work"));
			} else {
				valid = true;
			}
			return valid;
		}

		/**
		 * Reuses the dialog if it still exists. The null check on the task field blocks a second
		 * check while one runs; onPostExecute clears the field.
		 */
		private void checkIsRegist() {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(RegistByPhoneActivity.this);
				DialogUtil.showLoadingDialog(getBaseContext(), progressDialog,
						RegistByPhoneActivity.this.getString(ResourceProxy.getResource(RegistByPhoneActivity.this, "string", "com_lenovo_lsf_string_getting_captcha")));
			} else {
				progressDialog.show();
			}
			if (checkIsCanUseTask == null) {
				checkIsCanUseTask = new CheckIsCanUseTask();
				checkIsCanUseTask.execute();
			}
		}

		/**
		 * Same guard as the check task; the phone is read from the field's current text.
		 */
		private void getVerifyCode() {
			if (getSMSVerifyCodeTask == null) {
				getSMSVerifyCodeTask = new GetSMSVerifyCodeTask();
				getSMSVerifyCodeTask.execute(phoneEText.getText().toString());
			}
		}

		private void gotoSecond(String phone) {

			SecondStepFragment second = new SecondStepFragment(phone);
			setUpFragment(second);

		}

		private class CheckIsCanUseTask extends AsyncTask<Void, Void, Boolean> {
			protected Boolean doInBackground(Void... params) {

				// The query runs off the main thread because it waits on the server.
				final boolean ret = LenovoIdServerApi.isAccountCanUse(RegistByPhoneActivity.this, phoneEText.getText().toString());
				return ret;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Cleared first so a later tap can start a new check. A false result closes the
				// dialog and shows a fixed error resource. A true result requests the code and
				// leaves the dialog open.
				checkIsCanUseTask = null;
				final boolean ret = result;
				if (!ret) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					errorMessage.setText(ResourceProxy.getResource(RegistByPhoneActivity.this, "string", "com_lenovo_lsf_error_uss_0104"));
				} else {
					getVerifyCode();
				}

			}
		}

		/**
		 * The error text is mapped to a resource name. For example, "USS-0104" is lowercased and
		 * its hyphens become underscores, giving "uss_0104", which is then looked up with the
		 * error_ prefix. A lookup of zero or less falls back to the net-exception message.
		 * getPhone is the number the code was sent to, not the field's current text.
		 */
		private class GetSMSVerifyCodeTask extends SmsVerifyCodeTask {

			@Override
			protected void onPostExecute(ResponseResult result) {
				getSMSVerifyCodeTask = null;
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				if (result.isSuccess()) {
					gotoSecond(getPhone());
				} else {
					String ussCode = result.getErrorMessage();
					String uCode = ussCode.toLowerCase(Locale.US).replace("-", "_");
					int errorCode = ResourceProxy.getResource(getBaseContext(), "string",
							"com_lenovo_lsf_error_" + uCode);
					if (errorCode <= 0) {
						errorCode = ResourceProxy.getResource(getBaseContext(), "string",
								"com_lenovo_lsf_error_net_exception");
					}

					errorMessage.setText(errorCode);
				}
			}
		}
	}

	/**
	 * Code entry step for mPhone. It shows the number, locks resend for 60 seconds, and fills the
	 * code field from an incoming SMS. A valid commit runs RegistTask, and on success the activity
	 * finishes with the login data.
	 */
	private class SecondStepFragment extends Fragment implements View.OnClickListener {
		private EditText verifyCodeText;
		private View view;
		private String verifyCode;
		private ProgressDialog progressDialog;
		private TextView phoneNumberView;
		private Button resendButton;
		private TextView errorMsg;
		private LenovoSMSReceiver smsReceiver;

		private Button commitButton;

		private GetSMSVerifyCodeTask getSMSVerifyCodeTask;
		private RegistTask registTask;

		private String mPhone;

		public SecondStepFragment(String phone) {
			this.mPhone = phone;
		}

		@Override
		public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
			return RegistByPhoneActivity.this.getLayoutInflater();
		}

		@Override
		public View getView() {
			return view;
		}

		private View findViewById(int id) {
			return view.findViewById(id);
		}

		/**
		 * Called on a back pop and from the activity's onDestroy; it unregisters the SMS receiver
		 * and closes the dialog.
		 */
		@Override
		public void onDestroy() {
			if (smsReceiver != null) {
				smsReceiver.unRegist();
				smsReceiver = null;
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			verifyCodeText = (EditText) findViewById(id("verify_code_etext"));
			phoneNumberView = (TextView) findViewById(id("phone_send"));
			phoneNumberView.setText(mPhone);
			resendButton = (Button) findViewById(id("resend_btn"));
			resendButton.setOnClickListener(this);
			commitButton = (Button) findViewById(id("commit_btn"));
			commitButton.setOnClickListener(this);
			errorMsg = (TextView) findViewById(id("error_msg"));

			// Created once. Its regist() is called only after a resend succeeds.
			if (smsReceiver == null) {
				smsReceiver = new LenovoSMSReceiver(RegistByPhoneActivity.this, new VerifyCodeReceiver());
			}
			// The first step has just sent a code, so resend stays disabled until this 60-second
			// countdown ends and reset() runs.
			resendButton.setEnabled(false);
			new CountDown(60*1000).start();
		}

		/**
		 * getSMSVerifyCodeTask is cleared only by reset(), on countdown end or failure. After a
		 * successful resend, further resends are blocked until the new countdown finishes.
		 */
		private void resend() {
			errorMsg.setText("");
			if (getSMSVerifyCodeTask == null) {
				getSMSVerifyCodeTask = new GetSMSVerifyCodeTask();
				getSMSVerifyCodeTask.execute(mPhone);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			view = inflater.inflate(layout("com_lenovo_lsf_activity_regist_by_phone_step2"), container, false);
			return view;
		}

		@Override
		public void onClick(View v) {
			final int id = v.getId();
			if (id == id("resend_btn")) {
				resend();
			} else if (id == id("commit_btn")) {
				if (checkInput()) {
					startRegist();
				}
			}
		}

		private boolean checkInput() {
			boolean valid = false;
			// Stored in the field because startRegist sends this value.
			verifyCode = verifyCodeText.getText().toString();
			if (TextUtils.isEmpty(verifyCode)) {
				errorMsg.setText(stringInternal("error_empty_verycode"));
			} else if (!PatternUtil.checkCode(verifyCode)) {
				errorMsg.setText(ResourceProxy.getResource(RegistByPhoneActivity.this, "string", "com_lenovo_lsf_string_captcha_pattern_is_wrong"));
			} else if (!NetworkUtil.hasNetwork(RegistByPhoneActivity.this)) {
				errorMsg.setText(ResourceProxy.getResource(RegistByPhoneActivity.this, "string", "com_lenovo_lsf_string_no_net_work"));
			} else {
				valid = true;
			}

			return valid;
		}

		/**
		 * Reuses the dialog if present, and the registTask guard blocks a second request. The area
		 * code comes from a string resource.
		 */
		private void startRegist() {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(RegistByPhoneActivity.this);
				DialogUtil.showLoadingDialog(getBaseContext(), progressDialog, RegistByPhoneActivity.this.getString(ResourceProxy.getResource(RegistByPhoneActivity.this, "string", "com_lenovo_lsf_string_is_registing")));
			} else {
				progressDialog.show();
			}
			if (registTask == null) {
				registTask = new RegistTask();
				registTask.registWithPhone(mPhone, verifyCode, getPhoneAreaCode(), rid, appPackageName);
			}
		}

		/**
		 * This is reached only after startRegist, though onDestroy may have cleared progressDialog
		 * since then.
		 */
		private void endRegist() {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			registTask = null;
		}

		/**
		 * Re-enables resend and clears the task field, so the next tap can send again.
		 */
		private void reset() {
			resendButton.setText(RegistByPhoneActivity.this.getString(ResourceProxy.getResource(RegistByPhoneActivity.this, "string", "com_lenovo_lsf_string_send_again")));
			resendButton.setEnabled(true);
			getSMSVerifyCodeTask = null;
		}

		private class VerifyCodeReceiver implements LenovoSMSReceiver.SmsVerifyCodeReceiver {
			@Override
			public void onReceive(String verifyCode) {
				// A null code is ignored; a received code fills the field but does not submit it.
				if (verifyCode != null) {
					verifyCodeText.setText(verifyCode);
				}

			}
		}

		/**
		 * Uses the separate loading-dialog helper rather than progressDialog. Success registers
		 * the SMS receiver and starts a fresh 60-second countdown, so the button stays disabled.
		 * Failure re-enables resend at once and maps the error as in the first step.
		 */
		private class GetSMSVerifyCodeTask extends SmsVerifyCodeTask {

			@Override
			protected void onPreExecute() {
				resendButton.setEnabled(false);
				LoadingDialogUtil.showLoadingDialog(RegistByPhoneActivity.this, ResourceProxy.getResource(RegistByPhoneActivity.this, "string", "com_lenovo_lsf_string_sending_captch"));
			}

			@Override
			protected void onPostExecute(ResponseResult result) {
				LoadingDialogUtil.dismissLoadingDialog();
				if (result.isSuccess()) {
					if (smsReceiver != null) {
						smsReceiver.regist();
					}
					new CountDown().start();
				} else {
					reset();
					String ussCode = result.getErrorMessage();
					String uCode = ussCode.toLowerCase(Locale.US).replace("-", "_");
					int errorCode = ResourceProxy.getResource(getBaseContext(), "string",
							"com_lenovo_lsf_error_" + uCode);
					if (errorCode <= 0) {
						errorCode = ResourceProxy.getResource(getBaseContext(), "string",
								"com_lenovo_lsf_error_net_exception");
					}
					errorMsg.setText(errorCode);
				}

			}
		}

		/**
		 * 注册并登录的任务,成功后将登录信息作为结果返回
		 */
		private class RegistTask extends RegistAndLoginTask {

			// 注册成功后,使用账号信息进行登录
			@Override
			protected void onProgressUpdate(Boolean... values) {
				// Updates the dialog text, then posts the set-password notification for mPhone.
				DialogUtil.updateLoadingDialog(progressDialog, RegistByPhoneActivity.this.getString(ResourceProxy.getResource(RegistByPhoneActivity.this, "string", "com_lenovo_lsf_string_regist_sucess_and_login")));

				showNotification(mPhone);

			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The result argument is not read; failures arrive through onCancelled instead.
				AnalyticsDataHelper.trackEvent("lenovoid_signup", "clk_signup_phone_r_s");//统计事件：当点击注册成功时
				endRegist();
				Intent data = getLoginData();
				// Hands the login data to the caller and ends the flow.
				setResult(RESULT_OK, data);
				finish();
			}

			@Override
			protected void onCancelled() {
				endRegist();
				// Replacing before lowercasing gives the same name as the first step's mapping,
				// for example "USS-0104" becomes "uss_0104".
				String preError = getError().replace("-", "_").toLowerCase(Locale.US);
				int errorCode = ResourceProxy.getResource(getBaseContext(), "string",
						"com_lenovo_lsf_error_" + preError);
				if (errorCode <= 0) {
					errorCode = ResourceProxy.getResource(getBaseContext(), "string",
							"com_lenovo_lsf_error_net_exception");
				}

				errorMsg.setText(errorCode);
			}
		}

		private class CountDown extends CountDownTimer {

			public CountDown() {
				this(60 * 1000);
			}

			public CountDown(long millisInFuture) {
				// Ticks every 500 ms so the label changes at least once a second.
				super(millisInFuture, 500);
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Whole seconds, truncated: 59,700 ms shows 59.
				long second = millisUntilFinished / 1000;
				resendButton.setText(resend + "(" + second + ")");
			}

			@Override
			public void onFinish() {
				// When the countdown ends, reset() re-enables resend.
				reset();
			}

		}
	}

	/**
	 * Shared base of both code-request tasks. It expects exactly one parameter, the phone, and
	 * stores it for getPhone, which onPostExecute can read after the request.
	 */
	private class SmsVerifyCodeTask extends AsyncTask<String, Void, ResponseResult> {
		private String phone;

		@Override
		protected ResponseResult doInBackground(String... params) {
			phone = params[0];
			ResponseResult result = LenovoIdServerApi.getRegistByPhoneVC(getBaseContext(), params[0]);
			return result;
		}

		protected String getPhone() {
			return phone;
		}
	}
	private String getPhoneAreaCode() {
		return getString(stringInternal("phone_area_code"));
	}
	@Override
	public String getCustomTitle() {
		return getString(stringInternal("string_title_regist_by_phone"));
	}

	/**
	 * Destroys every stacked step so dialogs are dismissed and the SMS receiver is unregistered
	 * before the activity goes.
	 */
	@Override
	protected void onDestroy() {
		for (int i = 0; i < fragmentList.size(); ++i) {
			fragmentList.get(i).onDestroy();
		}
		super.onDestroy();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is forwarded, and the request code is not checked. Any other result
		// leaves the user on this screen.
		if (resultCode  == RESULT_OK) {
			setResult(resultCode, data);
			finish();
		}
	}
}
