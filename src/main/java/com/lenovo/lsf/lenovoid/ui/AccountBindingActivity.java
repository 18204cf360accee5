/*
 * Lets the user link a third-party social account, whose OAuth tokens arrive as intent extras, to
 * a Lenovo ID account, either by typing credentials or by a one-key flow that proves the phone
 * number by SMS. onCreate reads the extras, initDisplayMode picks one of four display modes, and
 * initViews shows the matching layout. The OK button either validates the typed input and calls
 * startBinding, or starts startOneKeyAccountBindingProgress. That method sends an SMS, polls the
 * server and hands the resulting credentials back through MyHandler to startBinding(true).
 * startBinding runs the bind call on a worker thread and either shows a mapped error or finishes
 * with RESULT_OK. Worker threads and the main thread share displayMode, username/password, the
 * cancle and mDeadFlag flags and progressDialog.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.AlertDialogOperate;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.SMSUtility;
import com.lenovo.lsf.lenovoid.utility.SmsOneKeyInfo;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.security.SecureRandom;

public class AccountBindingActivity extends Activity implements View.OnClickListener {

    /**
     * Handled by MyHandler through doTimeOut; the polling thread sends it with a 90000 ms delay
     * after the SMS goes out, and removes it when polling ends first.
     */
    private final static int MSG_TIMEOUT = 1;

    /**
     * Sent by the polling thread with a Bundle holding "username" and "password", so that
     * doStartBinding runs on the main thread.
     */
    private final static int MSG_STARTBINDING = 2;

    private static final String TAG = "AccountBindingActivity";

    /**
     * Mode 1 is the SMS one-key flow with a phone-number label. Mode 2 is an editable account
     * field prefilled with username. Mode 3 shows username read-only and binds it with a generated
     * password. Mode 4 is an empty input form.
     */
    private static final int DISPLAY_ONEKEY_MODE = 1;
    private static final int DISPLAY_IS_LENOOVOID_MODE = 2;
    private static final int DISPLAY_NOT_LENOOVOID_MODE = 3;
    private static final int DISPLAY_NO_USERNAME_MODE = 4;

    /**
     * Static, so every instance shares the same debounce clock; it is updated only when a click is
     * accepted.
     */
    private static long lastClickTime;

    /**
     * Starts as the "email" extra. It is overwritten on OK, by a FindPasswordActivity result, or
     * by the one-key bundle, and then read by the binding thread.
     */
    private String username;

    private String password;

    /**
     * When non-null, a successful binding is followed by a getStData call, and the resulting st is
     * returned to the caller.
     */
    private String rid = null;

    /**
     * Set first thing in onDestroy; the binding thread and doStartBinding check it so they don't
     * touch views after destruction. It is volatile because worker threads read it.
     */
    private volatile boolean mDeadFlag = false;

    /**
     * Written by the login thread; SmsReceiver reads it to resend the same message through
     * sendMultiSimSms.
     */
    private SmsOneKeyInfo oneKeyInfo;

    /**
     * Set on the main thread by doTimeOut and read by the polling loop, hence volatile.
     */
    private volatile boolean isTimeout = false;

    /**
     * Created in onCreate on the main thread, so its messages are handled there.
     */
    private MyHandler myHandler;

    private TextView accountBindingWelcome;

    private TextView mBinging_account_name;

    private ImageView mPhoto;

    private TextView mError;

    private Button bShowPsw;

    private RelativeLayout accountnameLayout;

    private RelativeLayout passwordLayout;

    private Button bClearAccount;

    private ImageView accountIco;

    private ImageView passwordIco;

    private LinearLayout mErrorLinearLayout;

    private LinearLayout mAccountLinearLayout;

    private LinearLayout mAccountInputLinearLayout;

    private AutoCompleteTextView mAccountEdit;

    private EditText mPasswordEdit;

    /**
     * Account history from DataCache; used as the default dropdown list when the account field is
     * empty.
     */
    private String[] autoStrs;

    /**
     * Adapter over the history list; the text watcher reinstalls it whenever the field becomes
     * empty.
     */
    private ArrayAdapter<String> adapter;

    /**
     * Suffixes from the "emails" array resource, which the text watcher appends to the typed name.
     */
    private String[] mailends;

    /**
     * Set by the polling thread from the fourth field of the result. When false, the binding
     * thread stores the password in DataCache under "onkey".
     */
    private boolean isPasswordSet = true;

    /**
     * The "sso" extra; it changes whether a ready SIM or a known username takes precedence in
     * initDisplayMode.
     */
    private boolean ssoLogin = false;

    /**
     * Tracks whether the password is currently shown in clear text; toggled by the show-password
     * button.
     */
    private boolean showPSW = false;

    private TextView mBindingAnother;

    private TextView mBindingForgetpwd;

    private TextView mBinging_account_description;

    private TextView mBinging_account_input_description;

    /**
     * True while the "binding another" form has replaced the mode 1/3 view; onBackPressed uses it
     * to restore that view instead of leaving.
     */
    private boolean isBindAnother = false;

    private LinearLayout mBindingAnotherLayout;

    private ProgressDialog progressDialog = null;

    /**
     * Holds the mode that was active before the switch to mode 4 on "binding another";
     * onBackPressed restores it.
     */
    private int PreDisplayMode = -1;

    /**
     * Chosen once in initDisplayMode and switched only by "binding another" and back. onClick and
     * the binding thread read it to choose the input source and the resgit value.
     */
    private int displayMode = -1;

    /**
     * Stops the polling loop. It is set by the dialog's cancel button, by onDestroy, and briefly
     * by onClick before a restart.
     */
    private volatile boolean cancle = false;

    /**
     * The one-key polling thread; only one is kept, and a new OK click interrupts the old one.
     */
    private Thread loginThread = null;

    /**
     * Worker that runs the bind request; startBinding interrupts and replaces any previous one.
     */
    private Thread bindingThread = null;

    private TextView titleText;

    private ImageView titleBack;

    /**
     * This token and the following refresh token, app key and OAuth version come straight from
     * intent extras and are passed unchanged to bindingThirdPartyAccount.
     */
    private String accesstoken;

    private String refreshtoken;

    private String appkey;

    private String oauthversion;

    private String screenname;

    /**
     * "qqsns" selects the QQ strings and photo; any other value, including null, selects the Sina
     * ones. It is also sent with the bind request.
     */
    private String thirdName;

    private String thirdDes;

    /**
     * The value "0" selects mode 3 when a username is present; any other value, or null, gives
     * mode 2.
     */
    private String existed;

    /**
     * When non-null, GetPhotoTask downloads this image into mPhoto.
     */
    private String profileimageurl;

    /**
     * Both this and appSign are passed to getStData only when rid is set.
     */
    private String appPackageName;

    private String appSign;

    /**
     * Preferred over screenname for the welcome text when it is non-null.
     */
    private String revealScreenname;
    /**
     * Set by showErrorLayout and cleared by hideErrorMessage; the focus listeners hide the error
     * only while it is set.
     */
    private boolean isErrorShowing;

    /**
     * Created per SMS send in registSMSReceiver, and unregistered by itself or in onDestroy.
     */
    private SmsReceiver receiver;

    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status and navigation bars exist only from API 19.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            int transparentFlag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setFlags(transparentFlag, transparentFlag);

            // navigation bar
            int navigationBarFlag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            window.setFlags(navigationBarFlag, navigationBarFlag);
        }

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(ResourceProxy.getIdentifier(this, "layout", "account_binding"));

        // receive input parameters
        Intent intent = getIntent();
        // The extras must be read before initDisplayMode, which depends on ssoLogin, username and
        // existed.
        appkey = intent.getStringExtra("appkey");

        accesstoken = intent.getStringExtra("accesstoken");
        refreshtoken = intent.getStringExtra("refreshtoken");
        oauthversion = intent.getStringExtra("oauthversion");
        screenname = intent.getStringExtra("screenname");
        username = intent.getStringExtra("email");

        thirdName = intent.getStringExtra("name");
        thirdDes = intent.getStringExtra("thirddesc");

        existed = intent.getStringExtra("existed");
        profileimageurl = intent.getStringExtra("profileimageurl");
        revealScreenname = intent.getStringExtra("reveal_ScreenName");

        ssoLogin = intent.getBooleanExtra("sso", false);
        rid = intent.getStringExtra("rid");
        appPackageName = intent.getStringExtra("appPackageName");
        appSign = intent.getStringExtra("appSign");
        myHandler = new MyHandler(this);
        // Must run before initViews, which lays out the screen by displayMode.
        initDisplayMode();
        // Loaded for the account field's text watcher, which builds one suggestion per suffix.
        mailends = getResources().getStringArray(ResourceProxy.getResource(this, "array", "emails"));
        initViews();
        // The download runs in the background; until it finishes, the photo keeps its default
        // drawable.
        if (profileimageurl != null) {
            new GetPhotoTask().execute(profileimageurl);
        }

        // Resets isErrorShowing and hides the error row at startup.
        hideErrorMessage();
    }

    private void initDisplayMode() {
        if (ssoLogin) {
            if (username == null) {
                if (SMSUtility.isSimReady(this)) {
                    displayMode = DISPLAY_ONEKEY_MODE;
                } else {
                    displayMode = DISPLAY_NO_USERNAME_MODE;
                }
            } else if (existed != null && existed.equals("0")) {
                displayMode = DISPLAY_NOT_LENOOVOID_MODE;
            } else {
                displayMode = DISPLAY_IS_LENOOVOID_MODE;
            }
        } else {
            if (SMSUtility.isSimReady(this)) {
                displayMode = DISPLAY_ONEKEY_MODE;
            } else if (username == null) {
                displayMode = DISPLAY_NO_USERNAME_MODE;
            } else if (existed != null && existed.equals("0")) {
                displayMode = DISPLAY_NOT_LENOOVOID_MODE;
            } else {
                displayMode = DISPLAY_IS_LENOOVOID_MODE;
            }
        }
    }

    /**
     * Returns null on any exception (bad URL, network or decode failure), so the caller keeps the
     * default image. It does network I/O and is only called from GetPhotoTask's background thread.
     */
    private static Bitmap getImage(String Url) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(Url);
            bitmap = BitmapFactory.decodeStream(url.openStream());
        } catch (Exception e) {
        }
        return bitmap;
    }

    private void initViews() {
        titleText = (TextView) findViewById(ResourceProxy.getIdentifier(this, "id",
                "accountbinding_title_text"));
        titleBack = (ImageView) findViewById(ResourceProxy.getIdentifier(this, "id",
                "accountbinding_title_back"));
        titleText.setOnClickListener(this);
        titleBack.setOnClickListener(this);

        // The history array feeds the dropdown shown on click and on focus.
        autoStrs = DataCache.getInstance().getHistories(this);

        mAccountLinearLayout = (LinearLayout) findViewById(ResourceProxy.getIdentifier(this, "id",
                "account_binding_layout"));
        mAccountInputLinearLayout = (LinearLayout) findViewById(ResourceProxy.getIdentifier(this,
                "id", "account_binging_input_layout"));
        mBindingAnotherLayout = (LinearLayout) findViewById(ResourceProxy.getIdentifier(this, "id",
                "binding_another_layout"));
        mBindingAnotherLayout.setOnClickListener(AccountBindingActivity.this);
        accountBindingWelcome = (TextView) findViewById(ResourceProxy.getIdentifier(this, "id",
                "binding_welcome"));
        mBinging_account_name = (TextView) findViewById(ResourceProxy.getIdentifier(this, "id",
                "binging_account_name"));

        mBinging_account_description = (TextView) findViewById(ResourceProxy.getIdentifier(this,
                "id", "account_binding_description"));
        mBinging_account_input_description = (TextView) findViewById(ResourceProxy.getIdentifier(
                this, "id", "account_binding_input_textview"));

        mBindingAnother = (TextView) findViewById(ResourceProxy.getIdentifier(this, "id",
                "binding_another"));
        mBindingAnother.setOnClickListener(this);

        mBindingForgetpwd = (TextView) findViewById(ResourceProxy.getIdentifier(this, "id",
                "binding_text_forgetpwd"));
        mBindingForgetpwd.setOnClickListener(this);

        mAccountEdit = (AutoCompleteTextView) findViewById(ResourceProxy.getIdentifier(this, "id",
                "account_binging_edit_account"));
        mPasswordEdit = (EditText) findViewById(ResourceProxy.getIdentifier(this, "id",
                "account_binging_edit_password"));

        // Falls back to screenname when no reveal name was passed.
        accountBindingWelcome.setText(revealScreenname == null ? screenname : revealScreenname);
        // Focus goes to the welcome text so the account field doesn't grab focus and open its
        // dropdown on start.
        accountBindingWelcome.requestFocus();
        mPhoto = (ImageView) findViewById(ResourceProxy.getIdentifier(this, "id", "photo"));
        bShowPsw = (Button) findViewById(ResourceProxy.getIdentifier(this, "id",
                "b_account_bindingshowPW"));
        bShowPsw.setOnClickListener(this);

        bClearAccount = (Button) findViewById(ResourceProxy.getIdentifier(this, "id",
                "b_account_bindingclearAccountName"));
        bClearAccount.setOnClickListener(this);

        accountnameLayout = (RelativeLayout) findViewById(ResourceProxy.getIdentifier(this, "id",
                "re_binding_accountname"));
        passwordLayout = (RelativeLayout) findViewById(ResourceProxy.getIdentifier(this, "id",
                "re_binding_password"));
        accountIco = (ImageView) findViewById(ResourceProxy.getIdentifier(this, "id",
                "account_binging_account"));
        passwordIco = (ImageView) findViewById(ResourceProxy.getIdentifier(this, "id",
                "account_binging_password"));

        // One-key mode shows a phone-number label instead of input fields. The forgot-password
        // link is made INVISIBLE rather than GONE, so it still takes up its space.
        if (displayMode == DISPLAY_ONEKEY_MODE) {
            mBindingAnotherLayout.setVisibility(View.VISIBLE);
            mAccountLinearLayout.setVisibility(View.VISIBLE);
            mAccountInputLinearLayout.setVisibility(View.GONE);
            mBindingForgetpwd.setVisibility(View.INVISIBLE);
            mBinging_account_name.setText(ResourceProxy.getIdentifier(this, "string",
                    "binding_account_phone_num"));
            // tn is the platform display name formatted into the description string; it also picks
            // the matching default photo.
            String tn = "";
            if (thirdName != null && thirdName.equals("qqsns")) {

                tn = getString(ResourceProxy.getIdentifier(this, "string", "binding_account_name_qq"));
                mPhoto.setImageResource(ResourceProxy.getIdentifier(this, "drawable", "photo_qq"));
            } else {

                tn = getString(ResourceProxy.getIdentifier(this, "string", "binding_account_name_sina"));
                mPhoto.setImageResource(ResourceProxy.getIdentifier(this, "drawable", "photo_sina"));
            }
            mBinging_account_description.setText(getResources().getString(
                    ResourceProxy.getIdentifier(this, "string", "account_binding_description"), tn));
        } else {
            String tn;
            mBindingForgetpwd.setVisibility(View.VISIBLE);
            // Same QQ/Sina choice as in one-key mode, but the photo is left as it is.
            if (thirdName != null && thirdName.equals("qqsns")) {

                tn = getString(ResourceProxy.getIdentifier(this, "string", "binding_account_name_qq"));

            } else {
                tn = getString(ResourceProxy.getIdentifier(this, "string", "binding_account_name_sina"));
            }
            mBinging_account_description.setText(getResources().getString(
                    ResourceProxy.getIdentifier(this, "string", "account_binding_description"), tn));
            // Mode 3 shows username as read-only text; on OK, onClick reads it back from this
            // label and pairs it with generatePassword().
            if (displayMode == DISPLAY_NOT_LENOOVOID_MODE) {
                mAccountLinearLayout.setVisibility(View.VISIBLE);
                mBindingAnotherLayout.setVisibility(View.VISIBLE);
                mAccountInputLinearLayout.setVisibility(View.GONE);
                mBinging_account_name.setText(username);
            } else if (displayMode == DISPLAY_IS_LENOOVOID_MODE) {
                mAccountLinearLayout.setVisibility(View.GONE);
                mBindingAnotherLayout.setVisibility(View.GONE);
                mAccountEdit.setText(username);
                mBinging_account_input_description.setText(getResources().getString(
                        ResourceProxy.getIdentifier(this, "string",
                                "account_binding_exists_account_description"), tn));
            } else if (displayMode == DISPLAY_NO_USERNAME_MODE) {
                mAccountInputLinearLayout.setVisibility(View.VISIBLE);
                mAccountLinearLayout.setVisibility(View.GONE);
                mBindingAnotherLayout.setVisibility(View.GONE);
            }
        }

        mErrorLinearLayout = (LinearLayout) findViewById(ResourceProxy.getIdentifier(this, "id",
                "layout_error"));
        mError = (TextView) findViewById(ResourceProxy.getIdentifier(this, "id", "text_error"));

        // INVISIBLE keeps the error row's space, so showing an error later doesn't shift the form.
        mErrorLinearLayout.setVisibility(View.INVISIBLE);

        Button ok = (Button) findViewById(ResourceProxy.getIdentifier(this, "id",
                "account_binding_ok"));
        ok.setOnClickListener(this);

        adapter = new ArrayAdapter<>(this, ResourceProxy.getIdentifier(this, "layout", "autocomplete_item"), autoStrs);

        mAccountEdit.setAdapter(adapter);
        // Tapping the field opens the history dropdown only when there is history.
        mAccountEdit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (autoStrs.length > 0) {
                    hideErrorMessage();
                    mAccountEdit.showDropDown();
                }
            }
        });

        // "".endsWith(text) is true only when the text is empty, so the first branch handles an
        // empty field by reinstalling the history adapter before showing the dropdown. Losing
        // focus restores the normal background and icon, which undoes the styling from
        // showErrorLayout.
        mAccountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && "".endsWith(mAccountEdit.getText().toString())) {
                    mAccountEdit.setAdapter(adapter);
                    if (autoStrs.length > 0) {
                        mAccountEdit.showDropDown();
                    }
                    accountnameLayout.setBackgroundResource(ResourceProxy.getIdentifier(AccountBindingActivity.this, "drawable", "edite_background_focus"));
                    if (isErrorShowing) {
                        hideErrorMessage();
                    }
                } else if (hasFocus) {
                    if (autoStrs.length > 0) {
                        mAccountEdit.showDropDown();
                    }
                    accountnameLayout.setBackgroundResource(ResourceProxy.getIdentifier(AccountBindingActivity.this, "drawable", "edite_background_focus"));
                    if (isErrorShowing) {
                        hideErrorMessage();
                    }
                } else {
                    accountnameLayout.setBackgroundResource(ResourceProxy.getIdentifier(AccountBindingActivity.this, "drawable", "edite_background"));
                    accountIco.setImageResource(ResourceProxy.getIdentifier(AccountBindingActivity.this, "drawable", "text_field_icon_accountname"));
                }
            }

        });

        mAccountEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!"".equalsIgnoreCase(s.toString())) {
                    bClearAccount.setVisibility(View.VISIBLE);
                } else {
                    bClearAccount.setVisibility(View.INVISIBLE);
                }
                if (s.toString().contains("@")) {
                    s = s.toString().substring(0, s.toString().indexOf("@"));
                }

                // suggest the typed name combined with each known mail domain
                String[] autoStrs = new String[mailends.length + 1];
                for (int i = 1; i < autoStrs.length; i++) {
                    autoStrs[i] = s + mailends[i - 1];
                }
                autoStrs[0] = s.toString();
                ArrayAdapter<String> adapter = new ArrayAdapter<>(AccountBindingActivity.this, ResourceProxy.getIdentifier(AccountBindingActivity.this, "layout", "autocomplete_item"), autoStrs);

                // An empty field falls back to the history adapter rather than a list of bare
                // suffixes.
                if (s.toString().equalsIgnoreCase("")) {
                    mAccountEdit.setAdapter(AccountBindingActivity.this.adapter);
                } else {
                    mAccountEdit.setAdapter(adapter);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Same focus styling as the account field; leaving the field clears its error styling.
        mPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordLayout.setBackgroundResource(ResourceProxy.getIdentifier(AccountBindingActivity.this, "drawable", "edite_background_focus"));
                    if (isErrorShowing) {
                        hideErrorMessage();
                    }
                } else {
                    passwordLayout.setBackgroundResource(ResourceProxy.getIdentifier(AccountBindingActivity.this, "drawable", "edite_background"));
                    passwordIco.setImageResource(ResourceProxy.getIdentifier(AccountBindingActivity.this, "drawable", "text_field_icon_password"));
                }
            }
        });
    }

    /**
     * Doesn't set isErrorShowing; callers that want the focus listeners to clear the error also
     * call showErrorLayout.
     */
    private void showErrorMessage(String msg) {
        mError.setText(msg);
        mErrorLinearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * errorId is a string resource id resolved by TextView.setText.
     */
    private void showErrorMessage(int errorId) {
        mError.setText(errorId);
        mErrorLinearLayout.setVisibility(View.VISIBLE);
    }

    private void hideErrorMessage() {
        mErrorLinearLayout.setVisibility(View.INVISIBLE);
        isErrorShowing = false;
    }

    /**
     * Every button goes through isFastDoubleClick, so a click within 500 ms of the last accepted
     * one is dropped. Views are matched by resolving resource ids at click time.
     */
    public void onClick(View v) {
        if (!isFastDoubleClick()) {
            int id = v.getId();
            if (id == ResourceProxy.getIdentifier(this, "id", "account_binding_ok")) {
                if (displayMode == DISPLAY_ONEKEY_MODE) {
                    if (SMSUtility.isAirplaneModeOn(this)) {
                        Toast.makeText(AccountBindingActivity.this,
                                ResourceProxy.getIdentifier(AccountBindingActivity.this, "string", "onekey_airplanemode"), Toast.LENGTH_LONG).show();
                    } else {
                        // A previous polling thread is stopped by setting cancle and interrupting
                        // it. cancle is cleared again before the new run, because the new loop
                        // also checks it.
                        if (loginThread != null) {
                            cancle = true;
                            try {
                                loginThread.interrupt();
                            } catch (Exception e) {
                            }
                            loginThread = null;
                        }
                        cancle = false;
                        startOneKeyAccountBindingProgress();
                    }

                } else {

                    // Mode 3 binds the displayed name with a random 16-character password; the
                    // other modes read both input fields.
                    if(displayMode == DISPLAY_NOT_LENOOVOID_MODE){
                        username = mBinging_account_name.getText().toString();
                        password = generatePassword();
                    }else {
                        username = mAccountEdit.getText().toString();
                        password = mPasswordEdit.getText().toString();
                    }

                    // Checks run in order: empty username, empty password, no "@" and length not
                    // 11, password length outside 4–20. Example: "1380013800" (10 characters, no
                    // "@") fails the third check. A 3-character password fails the fourth. A
                    // generated password is 16 characters, so it passes both length checks.
                    if (username.length() == 0) {
                        showErrorMessage(ResourceProxy.getIdentifier(this, "string",
                                "lenovouser_login_error5"));
                        mAccountEdit.requestFocus();
                        showErrorLayout(true);
                    } else if (password.length() == 0) {

                        showErrorMessage(ResourceProxy.getIdentifier(this, "string",
                                "lenovouser_login_error4"));
                        mPasswordEdit.requestFocus();
                        showErrorLayout(false);
                    } else if (!username.contains("@") && username.length() != 11) {
                        showErrorMessage(ResourceProxy.getIdentifier(this, "string",
                                "lenovouser_login_error7"));
                        mAccountEdit.requestFocus();
                        showErrorLayout(true);
                    } else if (password.length() < 4 || password.length() > 20) {
                        showErrorMessage(ResourceProxy.getIdentifier(this, "string",
                                "lenovouser_register_error3"));
                        mPasswordEdit.requestFocus();
                        showErrorLayout(false);
                    } else {
                        startBinding(false);
                    }
                }

            } else if (id == ResourceProxy.getIdentifier(this, "id", "binding_text_forgetpwd")) {
                // Request code 7 is matched in onActivityResult, where result code 8 binds
                // directly with the returned credentials.
                Intent intent = new Intent(this, FindPasswordActivity.class);
                intent.putExtra("current_account", mAccountEdit.getText().toString());
                intent.putExtra("isBinding", true);
                startActivityForResult(intent, 7);
            } else if (id == ResourceProxy.getIdentifier(this, "id", "accountbinding_title_text")
                    || id == ResourceProxy.getIdentifier(this, "id", "accountbinding_title_back")) {
                // Hides the soft keyboard before going back; any failure is ignored so back still
                // happens.
                try {
                    View focusview = getCurrentFocus();
                    if (focusview != null) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(focusview.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }catch (Exception e){}
                onBackPressed();

            } else if (id == ResourceProxy.getIdentifier(this, "id", "b_account_bindingshowPW")) {
                // Switching the input type changes the visible text, and setSelection then puts
                // the cursor back at the end.
                if (showPSW) {
                    mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    bShowPsw.setBackgroundResource(ResourceProxy.getIdentifier(this, "drawable", "password_visible_icon"));
                    showPSW = false;
                } else {
                    mPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    bShowPsw.setBackgroundResource(ResourceProxy.getIdentifier(this, "drawable", "password_invisible_icon"));
                    showPSW = true;
                }
                mPasswordEdit.setSelection(mPasswordEdit.getText().length());
            } else if (id == ResourceProxy.getIdentifier(this, "id", "b_account_bindingclearAccountName")) {
                mAccountEdit.setText("");
            } else if (id == ResourceProxy.getIdentifier(this, "id", "binding_another")) {

                // Replaces the current view with an empty input form and acts as mode 4. The
                // previous mode is kept so onBackPressed can undo the switch.
                hideErrorMessage();

                mAccountInputLinearLayout.setVisibility(View.VISIBLE);
                mAccountLinearLayout.setVisibility(View.GONE);
                mBindingAnotherLayout.setVisibility(View.GONE);
                mBindingForgetpwd.setVisibility(View.VISIBLE);
                mAccountEdit.setText("");
                mPasswordEdit.setText("");

                PreDisplayMode = displayMode;
                displayMode = DISPLAY_NO_USERNAME_MODE;
                isBindAnother = true;
            }
        }
    }

    /**
     * Registered from the login thread just before the SMS is sent. Because no Handler is passed,
     * onReceive runs on the main thread.
     */
    private void registSMSReceiver() {
        receiver = new SmsReceiver();
        IntentFilter filter = new IntentFilter("SMS_SEND_ACTION");
        registerReceiver(receiver, filter);
    }

    /**
     * receiver is not cleared after unregistering, so a second call (from SmsReceiver and then
     * onDestroy) throws; the exception is caught and printed.
     */
    private void unRegistSMSReceiver() {
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Request 7 with result 8 means FindPasswordActivity returned credentials, which are bound at
     * once. Any other RESULT_OK carrying "username" refills the account field and clears the
     * password.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7 && resultCode == 8) {
            username = data.getStringExtra("UserName");
            password = data.getStringExtra("Password");
            startBinding(false);
        } else if (resultCode == RESULT_OK) {
            String name = data.getStringExtra("username");
            if (name != null) {
                mPasswordEdit.setText("");
                mAccountEdit.setText(name);
                mAccountEdit.setSelection(name.length());
                hideErrorMessage();
            }
        }
    }

    /**
     * While the "binding another" form is shown, back restores the mode 1/3 layout and the saved
     * mode instead of closing the activity.
     */
    public void onBackPressed() {
        if (isBindAnother == true) {
            hideErrorMessage();
            mBindingForgetpwd.setVisibility(View.INVISIBLE);
            mAccountInputLinearLayout.setVisibility(View.GONE);
            mAccountLinearLayout.setVisibility(View.VISIBLE);
            mBindingAnotherLayout.setVisibility(View.VISIBLE);
            displayMode = PreDisplayMode;
            isBindAnother = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * getResultCode holds the result attached to the "SMS_SEND_ACTION" broadcast. A non-OK result
     * triggers one resend of the same oneKeyInfo through sendMultiSimSms. The receiver then
     * unregisters, so each registration handles a single broadcast.
     */
    public class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }

            int retCode = getResultCode();
            LogUtil.d(TAG, "send sms message returned = " + retCode);

            if ("SMS_SEND_ACTION".equals(intent.getAction())) {
                if (retCode != Activity.RESULT_OK) {
                    SMSUtility.sendMultiSimSms(AccountBindingActivity.this, oneKeyInfo);
                }

                unRegistSMSReceiver();
            }
        }
    }

    /**
     * Downloads the profile photo off the main thread; onPostExecute runs on the main thread and
     * ignores a null result.
     */
    private class GetPhotoTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            String url = params[0];

            return getImage(url);

        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                mPhoto.setImageBitmap(result);
            }
        }

    }

    /**
     * Retry restarts the whole one-key flow, including a new SMS; cancel and physical close do
     * nothing. The title is passed as a resource name, the other texts as resource ids.
     */
    private void showLoginFailDialog() {
        DialogUtil.showLenovoDialog(this, "lenovouser_onekey_error_titlt", ResourceProxy.getIdentifier(this, "string",
                        "lenovouser_register_sendfailure"), null, ResourceProxy.getIdentifier(this, "string",
                        "lenovouser_btn_retry"), ResourceProxy.getIdentifier(this, "string",
                        "lenovouser_btn_cancel"), true,
                new AlertDialogOperate() {

                    public void physicalclose() {
                    }

                    public void operate() {
                        startOneKeyAccountBindingProgress();
                    }

                    public void cancel() {
                    }
                });
    }

    /**
     * Shows a non-cancellable progress dialog, then binds on a worker thread. onekey is true only
     * when called from doStartBinding.
     */
    private void startBinding(boolean onekey) {

        String msg = getResources().getString(
                ResourceProxy.getIdentifier(this, "string",
                        "account_binding_progress_description"));

        // Closes any dialog still open from the one-key flow before the binding dialog replaces
        // the progressDialog field.
        closeProgressDialog();
        showOnekeyDialog(
                getString(ResourceProxy.getIdentifier(this, "string",
                        "login_entrance_onekey_logining_title")),
                msg, false);
        // The Toast is created here on the main thread, which has a Looper; the worker thread
        // later only sets its text and shows it.
        final Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);

        if (bindingThread != null) {
            try {
                bindingThread.interrupt();
            } catch (Exception e) {
            }
            bindingThread = null;
        }

        bindingThread = new Thread() {
            public void run() {
                // resgit is 1 only in mode 3, where the password was generated, and 0 otherwise.
                int resgit = 0;
                if (displayMode == DISPLAY_NOT_LENOOVOID_MODE)
                    resgit = 1;
                // The reply is split on ":". The first field holds the code, and on success the
                // second field is passed to getStData.
                String[] dataArray = NormalSingleUserAuthHelper.bindingThirdPartyAccount(
                        AccountBindingActivity.this, username, password, appkey, accesstoken,
                        refreshtoken, oauthversion, thirdName, thirdDes, onekey,resgit)
                        .split(":");
                final String data = dataArray[0];
                // A reply starting with "USS" is an error. It is mapped to a message on the UI
                // thread, and only while the activity is alive. Example: "USS-0101" shows error2
                // and marks the password field. An unknown code shows error20 followed by the code
                // itself.
                if (data.substring(0, 3).equalsIgnoreCase("USS")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!mDeadFlag) {
                                if (data.equalsIgnoreCase("USS-0100")) {
                                    showErrorMessage(ResourceProxy.getIdentifier(AccountBindingActivity.this, "string", "lenovouser_login_error7"));
                                    mAccountEdit.requestFocus();
                                    showErrorLayout(true);
                                } else if (data.equalsIgnoreCase("USS-0101")) {
                                    showErrorMessage(ResourceProxy.getIdentifier(AccountBindingActivity.this, "string", "lenovouser_login_error2"));
                                    mPasswordEdit.requestFocus();
                                    showErrorLayout(false);
                                } else if (data.equalsIgnoreCase("USS-0103")) {
                                    showErrorMessage(ResourceProxy.getIdentifier(AccountBindingActivity.this, "string", "lenovouser_login_error1"));
                                    mAccountEdit.requestFocus();
                                    showErrorLayout(true);
                                } else if (data.equalsIgnoreCase("USS-0151")) {
                                    showErrorMessage(ResourceProxy.getIdentifier(AccountBindingActivity.this, "string", "lenovouser_login_error6"));
                                } else if (data.equalsIgnoreCase("USS-0111")) {
                                    showErrorMessage(ResourceProxy.getIdentifier(AccountBindingActivity.this, "string", "lenovouser_login_error8"));
                                } else if (data.equalsIgnoreCase("USS-0105")) {
                                    showErrorMessage(ResourceProxy.getIdentifier(AccountBindingActivity.this, "string", "lenovouser_login_error3"));
                                } else if (data.equalsIgnoreCase("USS-0135")) {
                                    showErrorMessage(ResourceProxy.getIdentifier(AccountBindingActivity.this, "string", "lenovouser_login_error10"));
                                } else if (data.equalsIgnoreCase("USS-0110")) {
                                    Toast.makeText(
                                            AccountBindingActivity.this,
                                            getResources()
                                                    .getString(
                                                            ResourceProxy.getIdentifier(AccountBindingActivity.this, "string", "lenovouser_onekey_imeiinvalid")), Toast.LENGTH_SHORT)
                                            .show();
                                } else if (data.equalsIgnoreCase("USS-0999")) {
                                    Toast.makeText(
                                            AccountBindingActivity.this,
                                            getResources().getString(ResourceProxy.getIdentifier(AccountBindingActivity.this, "string", "psauthen_text20")), Toast.LENGTH_SHORT).show();
                                } else if (data.contains("USS-0191")) {
                                    showErrorMessage(ResourceProxy.getIdentifier(AccountBindingActivity.this,
                                            "string",
                                            "account_link_third_accout_timeout"));
                                } else if (data.equalsIgnoreCase("USS-0193")) {
                                    showErrorMessage(ResourceProxy.getIdentifier(AccountBindingActivity.this,
                                            "string",
                                            "account_binding_error"));
                                } else if (data.equalsIgnoreCase("USS-0194")) {
                                    showErrorMessage(ResourceProxy.getIdentifier(AccountBindingActivity.this,
                                            "string",
                                            "account_has_binding_antheor"));
                                } else if (data.equalsIgnoreCase("USS-0195")) {
                                    showErrorMessage(ResourceProxy.getIdentifier(AccountBindingActivity.this,
                                            "string",
                                            "thirdaccount_has_binding_antheor_lenovoid"));
                                } else if (data.equalsIgnoreCase("USS-0170")) {
                                    showErrorMessage(ResourceProxy.getIdentifier(AccountBindingActivity.this, "string", "lenovouser_register_error3"));
                                    mPasswordEdit.requestFocus();
                                    showErrorLayout(false);
                                } else if (data.equalsIgnoreCase("USS-0210")) {
                                    showErrorMessage(ResourceProxy.getIdentifier(AccountBindingActivity.this,
                                            "string",
                                            "lenovouser_login_error11"));
                                } else if (data.equalsIgnoreCase("USS-0220")) {
                                    showErrorMessage(ResourceProxy.getIdentifier(AccountBindingActivity.this,
                                            "string",
                                            "lenovouser_login_error12"));
                                } else {
                                    showErrorMessage(getResources()
                                            .getString(
                                                    ResourceProxy.getIdentifier(AccountBindingActivity.this, "string", "lenovouser_login_error20"))
                                            + data);
                                }

                                closeProgressDialog();
                            }
                        }
                    });
                    // The dialog is closed both here and in the posted runnable;
                    // closeProgressDialog is synchronized and clears the field, so only the first
                    // call dismisses it.
                    if (!mDeadFlag) {
                        closeProgressDialog();
                    }
                } else {
                    // isPasswordSet is false only after the one-key polling reported "0" in its
                    // fourth field.
                    if (!isPasswordSet) {
                        DataCache.getInstance().setUserData(
                                AccountBindingActivity.this, "onkey", password, username);
                    }
                    // With rid set, an st is fetched before returning. An error st such as
                    // "USS-0101" is cut with substring(5) to "101", which goes to ErrorManager,
                    // and the toast is shown without finishing.
                    if (rid != null) {
                        String st = NormalSingleUserAuthHelper.getStData(
                                AccountBindingActivity.this, rid, dataArray[1],
                                null, appPackageName, appSign);
                        closeProgressDialog();
                        if (st.substring(0, 3).equalsIgnoreCase("USS")) {
                            String mErrorString = ErrorManager.getInstance().getErrorString(
                                    AccountBindingActivity.this, st.substring(5));
                            toast.setText(mErrorString);
                            toast.show();
                        } else {
                            DataCache.getInstance().setCommenData(
                                    AccountBindingActivity.this, "UserName", username);
                            Intent i = new Intent();
                            i.putExtra("username", username);
                            i.putExtra("st", st);
                            AccountBindingActivity.this.setResult(Activity.RESULT_OK, i);
                            AccountBindingActivity.this.finish();
                        }
                    } else {
                        // Without rid, the activity only saves the user name, shows the success
                        // toast and returns the username.
                        closeProgressDialog();
                        toast.setText(ResourceProxy.getIdentifier(AccountBindingActivity.this, "string", "string_login_success"));
                        toast.show();
                        DataCache.getInstance().setCommenData(
                                AccountBindingActivity.this, "UserName", username);
                        Intent i = new Intent();
                        i.putExtra("username", username);
                        AccountBindingActivity.this.setResult(Activity.RESULT_OK, i);
                        AccountBindingActivity.this.finish();
                    }
                }
            }
        };
        bindingThread.start();
    }

    @Override
    protected void onDestroy() {
        // Set before anything else so runnables already queued by worker threads skip their UI
        // work.
        mDeadFlag = true;
        closeProgressDialog();
        unRegistSMSReceiver();
        if (loginThread != null) {
            cancle = true;
            try {
                loginThread.interrupt();
            } catch (Exception e) {
            }
            loginThread = null;
        }
        if (bindingThread != null) {
            try {
                bindingThread.interrupt();
            } catch (Exception e) {
            }
            bindingThread = null;
        }
        super.onDestroy();
    }

    /**
     * Static, with a WeakReference to the activity, so the pending 90 s timeout message doesn't
     * keep a destroyed activity reachable; messages that arrive after the activity is collected
     * are ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<AccountBindingActivity> mActivity;

        MyHandler(AccountBindingActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AccountBindingActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_TIMEOUT:
                        activity.doTimeOut();
                        break;
                    case MSG_STARTBINDING:
                        activity.doStartBinding(msg);
                        break;
                }

                super.handleMessage(msg);
            }
        }
    }

    /**
     * The polling loop sees isTimeout on its next check and stops.
     */
    private void doTimeOut() {
        isTimeout = true;
        showErrorMessage(getResources().getString(
                ResourceProxy.getIdentifier(this, "string", "register_time_out")));
    }

    /**
     * Runs on the main thread. The username is written into Settings.System under
     * "lenovo_phone_number_tag" before binding.
     */
    private void doStartBinding(Message msg) {
        if (!mDeadFlag) {
            Bundle b = msg.getData();
            username = b.getString("username");
            password = b.getString("password");
            Settings.System.putString(getContentResolver(), "lenovo_phone_number_tag", username);
            startBinding(true);
        }
    }

    /**
     * The dialog can be cancelled here, which sets cancle and ends the polling loop. The worker
     * fetches the SMS data, sends it, schedules a 90 s timeout and polls the result. On success it
     * posts MSG_STARTBINDING.
     */
    private void startOneKeyAccountBindingProgress() {
        if (SMSUtility.isAirplaneModeOn(this)) {
            Toast.makeText(AccountBindingActivity.this,
                    ResourceProxy.getIdentifier(AccountBindingActivity.this, "string", "onekey_airplanemode"), Toast.LENGTH_LONG).show();
        } else {
            showOnekeyDialog(getString(ResourceProxy.getIdentifier(this, "string", "login_entrance_onekey_authentication_title")),
                    getString(ResourceProxy.getIdentifier(this, "string", "login_entrance_onekey_authentication_tips")),
                    true);
            loginThread = new Thread() {

                @Override
                public void run() {
                    try {
                        oneKeyInfo = LenovoIdServerApi.getOneKeyRegisterDataNew(getApplicationContext());
                        // The SMS is sent only when there is both a body and at least one target
                        // number; otherwise the else branch reports failure.
                        if (!oneKeyInfo.getSendBody().equals("")
                                && oneKeyInfo.getNumberSendList().size() > 0) {
                            registSMSReceiver();
                            SMSUtility.sendMessage(AccountBindingActivity.this, oneKeyInfo);
                            // The timeout is scheduled before polling starts. Each exit path
                            // removes it except the timeout itself and the "USS-0" error branch.
                            myHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 90000);

                            // Reset after scheduling so that a timeout left over from an earlier
                            // run doesn't end this loop at once.
                            isTimeout = false;
                            // poll the server once a second until the SMS is confirmed, timed out or cancelled
                            while (!isTimeout && !cancle) {

                                // An interrupt during sleep throws InterruptedException, which
                                // goes to the outer catch and ends with closeProgressDialog.
                                sleep(1000);
                                String data = LenovoIdServerApi.getOneKeyRegisterResultNew(
                                        getApplicationContext(), oneKeyInfo.getQueryMessage());
                                // "USS-0-1" also starts with "USS-0", so it is tested first and
                                // means keep polling. Any other "USS-0" reply closes the dialog,
                                // posts the fail dialog and falls to the return below.
                                if (data.startsWith("USS-0")) {
                                    if ("USS-0-1".equals(data)) {
                                        continue;
                                    } else {
                                        closeProgressDialog();
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                showLoginFailDialog();
                                            }
                                        });
                                    }
                                } else {
                                    // A non-error reply is ":"-separated with the status in the
                                    // third field. Example: "name:a:1:0" gives status 1, username
                                    // "name" and isPasswordSet false.
                                    int status = Integer.valueOf(data.split(":")[2]);
                                    switch (status) {
                                        // -2 is a final failure: cancel the timeout, close the
                                        // dialog and offer a retry.
                                        case -2:
                                            myHandler.removeMessages(MSG_TIMEOUT);
                                            closeProgressDialog();
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    showLoginFailDialog();
                                                }
                                            });
                                            return;
                                        // -1 means no result yet; poll again after the next
                                        // one-second sleep.
                                        case -1:
                                            Log.d("accountTime", "retry 1s later");
                                            continue;
                                        // Statuses 0–2 are success. The credentials go through
                                        // MyHandler so that startBinding runs on the main thread.
                                        case 0:
                                        case 1:
                                        case 2:
                                            myHandler.removeMessages(MSG_TIMEOUT);
                                            closeProgressDialog();

                                            Message msg = myHandler.obtainMessage();
                                            Bundle b = new Bundle();
                                            String[] data_rt = data.split(":");
                                            b.putCharSequence("username", data_rt[0]);
                                            b.putCharSequence("password", oneKeyInfo.getPassword());
                                            // A fourth field of "0" marks the account as having no
                                            // password set; the field is also read by the binding
                                            // thread.
                                            if (data_rt[3] != null && data_rt[3].equalsIgnoreCase("0")) {
                                                b.putCharSequence("isPasswordSet", "false");
                                                isPasswordSet = false;
                                            } else {
                                                b.putCharSequence("isPasswordSet", "true");
                                                isPasswordSet = true;
                                            }

                                            msg.setData(b);
                                            msg.what = MSG_STARTBINDING;
                                            myHandler.sendMessage(msg);
                                            return;
                                        default:
                                            break;
                                    }
                                }
                                // Reached after a "USS-0" error or an unlisted status; either way
                                // polling ends after that single reply.
                                myHandler.removeMessages(MSG_TIMEOUT);
                                return;
                            }
                            // Reached only when the loop condition fails. A timeout has already
                            // been consumed, so only cancellation needs to remove the pending
                            // message.
                            if (cancle) {
                                myHandler.removeMessages(MSG_TIMEOUT);
                            }
                            closeProgressDialog();
                        } else {
                            // The server gave no SMS body or numbers. Both branches close the
                            // dialog and offer a retry on the UI thread.
                            String errorMsg = oneKeyInfo.getErrorMessage();
                            if ("USS-0190".equals(errorMsg)) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        closeProgressDialog();
                                        showLoginFailDialog();
                                    }
                                });
                                return;
                            } else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        closeProgressDialog();
                                        showLoginFailDialog();
                                    }
                                });
                                return;
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Reached after any swallowed exception, such as an interrupt or a malformed
                    // reply, so the dialog never stays open.
                    closeProgressDialog();

                }
            };

            loginThread.start();

        }
    }

    /**
     * Sets isErrorShowing so that the next focus on a field hides the error. Only the chosen field
     * gets the red background and icon, which its focus-loss listener reverts.
     */
    private void showErrorLayout(boolean isAccountError) {
        isErrorShowing = true;

        if (isAccountError) {
            accountnameLayout.setBackgroundResource(ResourceProxy.getIdentifier(this, "drawable", "edite_background_error"));
            accountIco.setImageResource(ResourceProxy.getIdentifier(this, "drawable", "text_field_icon_accountname_error"));
        } else {
            passwordLayout.setBackgroundResource(ResourceProxy.getIdentifier(this, "drawable", "edite_background_error"));
            passwordIco.setImageResource(ResourceProxy.getIdentifier(this, "drawable", "text_field_icon_password_error"));
        }
    }

    /**
     * Creates a new dialog each time and overwrites the progressDialog field. setContentView comes
     * after show() so the custom view replaces the content installed when the dialog was created.
     */
    private void showOnekeyDialog(String title, String tips, boolean canCancleClick) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.show();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(ResourceProxy.getIdentifier(this, "layout", "alert_dialog_onekey_doing"), null);

        TextView dialogtitleText = (TextView) view.findViewById(ResourceProxy.getIdentifier(this,
                "id", "alert_progress_dialog_title"));
        dialogtitleText.setText(title);

        TextView tipsText = (TextView) view.findViewById(ResourceProxy.getIdentifier(this, "id",
                "iv_progress_dialog_tips"));
        tipsText.setText(tips);

        Button cancleButton = (Button) view.findViewById(ResourceProxy.getIdentifier(this, "id",
                "alert_progress_dialog_cancle"));
        cancleButton.setText(ResourceProxy.getIdentifier(this, "string", "login_entrance_onekey_logining_dialog_cancle"));
        // When cancelling isn't allowed, the button is greyed out and made unclickable below.
        if (!canCancleClick) {
            cancleButton.setTextColor(Color.parseColor("#d1d1d1"));
        }
        cancleButton.setOnClickListener(new View.OnClickListener() {

            // Cancel closes the dialog and sets cancle; the polling loop stops at its next check.
            public void onClick(View v) {
                closeProgressDialog();
                cancle = true;
            }
        });
        // Must come after setOnClickListener, which makes the view clickable again.
        cancleButton.setClickable(canCancleClick);

        if (progressDialog != null) {
            progressDialog.setContentView(view);
        }

    }

    /**
     * Synchronized because the main thread and worker threads both call it. A dialog that isn't
     * showing is left in the field and isn't dismissed again.
     */
    private synchronized void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Draws 16 characters uniformly from 62 letters and digits using SecureRandom. A length of 16
     * stays inside the 4–20 range checked in onClick.
     */
    private static String generatePassword() {
        final String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * Returns true when less than 500 ms have passed since the last accepted click, and leaves the
     * timestamp unchanged in that case. Example: clicks at 0, 300 and 600 ms give accepted,
     * rejected, accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
