/*
 * Runs an Android screen for signing up with an email address and password, plus a server-issued
 * image code when that field is shown. After the email, password and code pass local checks, the
 * registration task creates the account, logs the new user in and, when an rid was passed in,
 * fetches service ticket data. That data is returned as the activity result once the user confirms
 * the activation-mail dialog. A separate background task loads the code image, tied to a random id
 * kept in localVerifyCode. That same id is later sent with the registration, so each refresh of
 * the image replaces the id.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.ui.widget.LocationInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.AlertDialogOperate;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Screen views are bound in onCreate, and most handlers are public methods taking a View, so the
 * layout wires them by name.
 */
public class RegistByEmailActivity extends BaseActivity {

    private EditText verifyEText;
    private EditText passwordEText;
    private AutoCompleteTextView nameEText;
    private ImageView verifyImageView;

    private TextView errorMsg;
    private RegistTask registTask;
    private VerifyCodeTask verifyCodeTask;
    private ProgressDialog progressDialog;
    
    /**
     * Email domain suffixes from the "emails" array resource, appended to the typed local part to
     * build autocomplete suggestions.
     */
    private String[] mailends;
    private ListView countriesList;
    
    private BaseAdapter mAdapter;
    
    private String name, password;
    /**
     * Country code sent with the registration; it stays "cn" unless the user picks another entry
     * in the country list.
     */
    private String countryId = "cn";
    private String countryName;
    /**
     * Both values come from the launching intent and may be null; a null rid skips the post-login
     * ticket step in RegistTask.
     */
    private String rid;
    private String appPackageName;
    /**
     * Random 20-character id shared by the code image request and the registration request; it is
     * regenerated on every image refresh.
     */
    private String localVerifyCode;
    private ImageView iv_regist_by_mail_visible_password;
    private boolean isPasswordVisibal = false;
    /**
     * Cached non-Lenovo accounts containing "@", shown as suggestions on focus and appended to
     * every typed suggestion list.
     */
    private List<String> catchedUsers;
    private TextView register_term;
    private ArrayAdapter<String> preAdapter;
    private TextView country_area;

    /**
     * Static, so the one-second double-click window is shared by all instances of this activity.
     */
    private static long lastClickTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout("com_lenovo_lsf_activity_regist_by_email"));
		mailends = getResources().getStringArray(
				ResourceProxy.getResource(this, "array", "emails"));

		errorMsg = (TextView) findViewById(id("error_msg"));
		nameEText = (AutoCompleteTextView) findViewById(id("accountName"));
		passwordEText = (EditText) findViewById(id("accountPassword"));
		passwordEText.setTypeface(Typeface.SANS_SERIF);
		verifyEText = (EditText) findViewById(id("verifyCode"));
		verifyImageView = (ImageView) findViewById(id("localVerifyCode"));
		iv_regist_by_mail_visible_password = (ImageView) findViewById(id("iv_regist_by_mail_visible_password"));
		clearAccountName = (Button) findViewById(id("regist_email_clearAccountName"));
		register_term = (TextView) findViewById(id("register_term"));
		// Every view, including the clear button, must be looked up before the helpers below,
		// because their listeners use these fields.
		country_area = (TextView) findViewById(id("country_area"));
		rid = getIntent().getStringExtra("rid");
		appPackageName = getIntent().getStringExtra(
				"appPackageName");
		initCountrySelector();
		initTerm();
		// Overseas builds hide the switch to phone sign-up, show the country row and use
		// email/password hints instead of the layout defaults.
		if (ConfigManager.isOversea(this)) {
			TextView buttonPhone = (TextView) findViewById(id("register_by_phone"));
			buttonPhone.setVisibility(View.GONE);
			ViewGroup ll_country_area = (ViewGroup) findViewById(id("ll_country_area"));
			ll_country_area.setVisibility(View.VISIBLE);
			nameEText.setHint(ResourceProxy.getIdentifier(this, "string",
					"login_common_et_hint_email"));
			passwordEText.setHint(ResourceProxy.getIdentifier(this, "string",
					"login_common_et_hint_password"));
		}
		// The code image is requested right away, so a localVerifyCode exists before the user can
		// press register.
		refreshVerifyImage();
		// Must run before showTipDown, because catchedUsers is created here and showTipDown builds
		// its adapter from that list.
		setAutoCompleteTextviewAdapter();
		showTipDown();

	}

    private void initTerm() {
        String term1 = getString(stringInternal("regist_read_access"));
        String term2 = getString(stringInternal("lenovouser_userinfo_registerlegalt"));
        // The label is the reading prompt followed by the agreement title; the two spans color the
        // prompt light gray and the appended agreement text dark.
        String term = term1 + term2;
        SpannableStringBuilder builder = new SpannableStringBuilder(term);
        builder.setSpan(new ForegroundColorSpan(0xFF191919), term1.length(), term.length() - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(0xFFA3A3A3), 0, term1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        register_term.setText(builder);
    }

    private void showTipDown() {
        // preAdapter wraps the catchedUsers list that setAutoCompleteTextviewAdapter has already
        // filled.
        preAdapter = new ArrayAdapter<String>(this, ResourceProxy.getResource(this, "layout", "com_lenovo_lsf_autocomplete_item"), catchedUsers);
        nameEText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The cached-account dropdown only opens when the field gains focus while
                    // empty and at least one cached email exists.
                    if (catchedUsers.size() != 0 && TextUtils.isEmpty(nameEText.getText())) {
                        nameEText.setAdapter(preAdapter);
                        nameEText.showDropDown();
                    }

                }
            }
        });
    }

    private void setAutoCompleteTextviewAdapter() {
        catchedUsers = new ArrayList<String>();
        String[] users = DataCache.getInstance().getNonLenovoAccount(this);
        if (users != null && users.length != 0) {
            for (String user : users) {
                // Accounts without "@" are dropped, so phone-number style cached accounts never
                // appear on this email screen.
                if (user.contains("@"))
                    catchedUsers.add(user);
            }
        }

        nameEText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The clear button is shown only while the field has text.
                if(!"".equalsIgnoreCase(s.toString())){
                    clearAccountName.setVisibility(View.VISIBLE);
                }else {
                    clearAccountName.setVisibility(View.INVISIBLE);
                }
                String str = s.toString();
                // Only the part before the first "@" is kept, so typing "bob@x" gives "bob" and
                // the suggestions become "bob", then "bob" plus each suffix, then the cached
                // accounts.
                if (str.contains("@") == true) {
                    str = str.substring(0, s.toString().indexOf("@"));
                }
                ArrayList<String> temp = new ArrayList<String>();
                for (String end : mailends) {
                    temp.add(str + end);
                }
                temp.add(0, str);
                if (catchedUsers.size() != 0)
                    temp.addAll(catchedUsers);


                // A fresh adapter is built on every keystroke, replacing any cached-only adapter
                // set on focus.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegistByEmailActivity.this, ResourceProxy.getResource(RegistByEmailActivity.this, "layout", "com_lenovo_lsf_autocomplete_item"), temp);
                nameEText.setAdapter(adapter);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    @Override
    public String getCustomTitle() {
        if (ConfigManager.isOversea(this)) {
            return getString(stringInternal("sign_up"));
        }
        return getString(stringInternal("string_title_regist_by_mail"));
    }

    /**
     * The previous error is cleared first, so a failed check shows only its own message.
     */
    public void onRegistClicked(View v) {
        errorMsg.setText("");
        if (checkInput()) {
        	AnalyticsDataHelper.trackEvent("lenovoid_signup", "clk_signup_mail");
            register();
        }
    }

    public void onUsePhoneClicked(View v) {
        finish();
    }

    private void register() {
        // The progress dialog is kept between attempts; RegistTask nulls it on finish or cancel,
        // so the next attempt creates a new one.
        if (progressDialog != null) {
            progressDialog.show();
        } else {
            progressDialog = new ProgressDialog(this);
            DialogUtil.showLoadingDialog(getBaseContext(),
                    progressDialog,
                    getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_is_registing")));
        }
        // While a task exists, including after success while the confirm dialog is open, further
        // presses start no second registration.
        if (registTask == null) {
            registTask = new RegistTask();
            registTask.registWithEmail(name, password, localVerifyCode, verifyEText.getText().toString(), countryId, rid, appPackageName);
        }
    }

    /**
     * Reads the fields into name and password, which register() and the success dialog use later,
     * and sets the first failing rule's message.
     */
    private boolean checkInput() {

        name = nameEText.getText().toString();
        password = passwordEText.getText().toString();

        boolean result = false;

        if (TextUtils.isEmpty(name)) {
            errorMsg.setText(stringInternal("username_not_null"));
        } else if (!PatternUtil.checkEmail(name)) {
            errorMsg.setText(stringInternal("lenovouser_register_error1"));
        } else if (TextUtils.isEmpty(password)) {
            errorMsg.setText(stringInternal("password_not_null"));
        } else if (!PatternUtil.checkPassword(password)) {
            errorMsg.setText(stringInternal("lenovouser_register_error3"));
        } else if (verifyEText.isShown()) {
            String verify = verifyEText.getText().toString();
            if (TextUtils.isEmpty(verify)) {
                errorMsg.setText(stringInternal("forgetfail_string_empty_verify_code"));
            } else if (verify.length() <= 4) {
                errorMsg.setText(stringInternal("lenovouser_register_error5"));
            } else {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }


    private void showRegistSuccessDialog() {
        // The message is prefix + email + suffix, telling the user where the activation mail went.
        String emailActive = getString(stringInternal("email_send_prefix")) + name + getString(stringInternal("email_send_suffix"));
        DialogUtil.showLenovoDialog(this,
                stringInternal("dialog_title_tip"),
                emailActive,
                null,
                stringInternal("i_know"),
                -1, false,
                new AlertDialogOperate() {
                    @Override
                    public void physicalclose() {

                    }

                    @Override
                    public void operate() {
                        // registTask is kept non-null after a successful run just so this callback
                        // can read its login data; it is released only after the result is set.
                        setResult(RESULT_OK, registTask.getLoginData());
                        finish();
                        registTask = null;
                    }

                    @Override
                    public void cancel() {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (registTask != null) {
            // cancel(false) does not interrupt the background thread; the reference is dropped so
            // the task is not reused.
            registTask.cancel(false);
            registTask = null;
        }
        super.onDestroy();
    }

    private class RegistTask extends RegistAndLoginTask {
        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = false;
            boolean loginflag = false;
            // Registration result 0 means success; any other value becomes an error key and ends
            // the task as cancelled.
            int reg = LenovoIdServerApi.registerAccount(getBaseContext(), params[0], params[1], params[2], params[3], params[4]);
            if (reg == 0) {
                // Switches the loading text to "registered, logging in" on the UI thread through
                // onProgressUpdate.
                publishProgress(true);
                LoginResultInfo info = NormalSingleUserAuthHelper.loginUser(getBaseContext(), params[0], params[1], false, false, rid);
                // Ticket data is only requested when the login had no error and an rid was
                // supplied; loginflag stays false when getStData reports failure.
                if (!info.errFlag && rid != null) {
                    String userName = NormalSingleUserAuth.getUserName(RegistByEmailActivity.this);
                    String stInfo = NormalSingleUserAuth.getStData(RegistByEmailActivity.this, rid, userName, null, true, appPackageName, null);
                    if (!Utility.isFailed(stInfo)) {
                        loginflag = true;
                    }
                    setLoginData(loginflag, stInfo);
                }
                // Success here means the account was created, even if the follow-up login or
                // ticket step failed.
                result = true;
            } else {
                // For example, code 101 becomes "uss-0101", which onCancelled maps to the string
                // resource "com_lenovo_lsf_error_uss_0101".
                setRegistError("uss-0" + reg);
                // Cancelling from inside doInBackground makes AsyncTask call onCancelled instead
                // of onPostExecute, which reports the error.
                cancel(false);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Boolean... values) {
        	DialogUtil.updateLoadingDialog(progressDialog, getString(ResourceProxy.getResource(RegistByEmailActivity.this, "string", "com_lenovo_lsf_string_regist_sucess_and_login")));
        }

        @Override
        protected void onCancelled() {
            LogUtil.d("regist cancelled");
            progressDialog.dismiss();
            progressDialog = null;
            registTask = null;
            // The stored error is lowercased with "-" turned into "_" to form a resource name; an
            // unknown name falls back to the network error text.
            String error = getError().toLowerCase(Locale.US).replace("-", "_");
            int errorcode = ResourceProxy.getResource(getBaseContext(), "string", "com_lenovo_lsf_error_" + error);
            if (errorcode <= 0) {
                errorcode = ResourceProxy.getResource(getBaseContext(), "string", "com_lenovo_lsf_error_net_exception");
            }
            errorMsg.setText(errorcode);
            // A new code image and id are loaded after every failure, so the next attempt needs a
            // newly typed code.
            refreshVerifyImage();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            LogUtil.d("regist finish, logined:" + result + ",tgt:" + getTGT());
            progressDialog.dismiss();
            progressDialog = null;
            // A false result releases the task at once; a true one keeps it for the success
            // dialog.
            if (result) {
                AnalyticsDataHelper.trackEvent("lenovoid_signup", "clk_signup_mail_r_s");
                showRegistSuccessDialog();
            } else {
                registTask = null;
            }
        }

    }

    private class VerifyCodeTask extends AsyncTask<Void, Void, Drawable> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request: the first 20 of the UUID's 32 hex digits,
            // without dashes.
            localVerifyCode = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 20);
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            return LenovoIdServerApi.captGetImage(getBaseContext(), localVerifyCode);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // Clearing the reference first lets refreshVerifyImage start a new load whether or not
            // this one produced an image.
            verifyCodeTask = null;
            if (result != null) {
                verifyImageView.setImageDrawable(result);
            } else {
                errorMsg.setText(stringInternal("lenovouser_register_error6"));
            }
        }
    }

    private Button clearAccountName;

    public void onClearAccountClicked(View v) {
        nameEText.setText("");
    }

    public void onShowPasswordClicked(View v) {
        // The flag holds the state before the click: false means the password is currently masked
        // and is now revealed.
        if (!isPasswordVisibal) {
            passwordEText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        isPasswordVisibal = !isPasswordVisibal;
        // The icon shows the action the next click will take, so revealing the text shows the
        // "invisible" icon.
        if (isPasswordVisibal) {
            iv_regist_by_mail_visible_password.setBackgroundResource(ResourceProxy.getResource(this, "drawable", "com_lenovo_lsf_password_invisible_icon"));
        } else {
            iv_regist_by_mail_visible_password.setBackgroundResource(ResourceProxy.getResource(this, "drawable", "com_lenovo_lsf_password_visible_icon"));
        }
        // Puts the cursor back at the end of the text after the display mode changes.
        passwordEText.setSelection(passwordEText.length());

    }

    public void onServiceProtocolClicked(View v) {
        gotoActivity(ServiceProtocolActivity.class);
    }

    public void refreshVerifyImage() {
        // Ignored while a load is running, so rapid refresh taps never run two requests that race
        // on localVerifyCode.
        if (verifyCodeTask == null) {
            verifyCodeTask = new VerifyCodeTask();
            verifyCodeTask.execute();
        }
    }

    public void onRefreshVCClicked(View v) {
        refreshVerifyImage();
    }

    private void initCountrySelector() {
        // The list view is built once and reused each time the country dialog opens.
        mAdapter = new MyAdapter(Utility.getLocations(this));
        countriesList = new ListView(this);
        countriesList.setAdapter(mAdapter);
        countriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocationInfo lInfo = (LocationInfo) mAdapter.getItem(position);
                if (lInfo != null) {
                    // A tap stores both the code sent to the server and the name shown in the
                    // country row, then closes the dialog.
                    countryId = lInfo.getId();
                    countryName = lInfo.getName();
                    country_area.setText(countryName);
                }
                DialogUtil.dismiss();
            }
        });
    }
    
    public void onCountryClick (View v) {
        // Taps within one second of the last accepted tap are ignored, so the dialog is not opened
        // twice.
        if (!isFastDoubleClick()) {
            DialogUtil.showLenovoDialog(this,
                    "country_select_title",
                     -1,
                    countriesList,
                    -1, -1, true, null);
        }

    }

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();

        // For example, a tap at 5000 ms is accepted and stored; one at 5600 ms returns true and
        // leaves 5000 stored; one at 6100 ms is accepted again.
        if (time - lastClickTime < 1000) {
            return true;

        }

        lastClickTime = time;

        return false;

    }

    /**
     * Presents the location list by name for the country dialog; every item id is 0, so callers
     * look items up by position.
     */
    private class MyAdapter extends BaseAdapter {
        // Data set that needs to be adapted
        private List<LocationInfo> list = new ArrayList<LocationInfo>();

        public MyAdapter(List<LocationInfo> list) {
            // The initial empty list is replaced by the list passed in, which is not copied.
            this.list = list;
        }

        public int getCount() {
            return this.list.size();
        }

        public Object getItem(int position) {
            return this.list.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Recycled rows are reused, so only the text is reset for each position; a null entry
            // shows empty text.
            if (convertView == null) {
                convertView = mInflater.inflate(ResourceProxy.getIdentifier(RegistByEmailActivity.this, "layout", "location_list_item"), null);
            }
            TextView text = (TextView) convertView.findViewById(ResourceProxy.getIdentifier(RegistByEmailActivity.this, "id", "text"));

            LocationInfo locationInfo = (LocationInfo) this.getItem(position);

            if (locationInfo != null) {
                text.setText(locationInfo.getName());
            } else {
                text.setText("");
            }
            return convertView;
        }
    }
}
