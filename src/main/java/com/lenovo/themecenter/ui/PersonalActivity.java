/*
 * Runs a personal page that switches between a signed-in and a signed-out header, lets the user
 * set an avatar and a nickname, and lists local content categories in two grids. onResume works
 * out the login state from the account API and the stored nickname, then either shows the
 * signed-in header or sends a login or logout request whose response writes nickname, avatar URL
 * and user id into the "personal" preferences. An avatar goes through picking or the camera, a
 * system crop into saveDir, a rounded rendering and an upload, while a nickname edit is saved
 * locally and then uploaded. A failed upload leaves a false flag in preferences, and the next
 * onResume retries it. Each Volley response and error callback checks isFreeRes, so none of them
 * touches views after onDestroy has released them.
 */
package com.lenovo.themecenter.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.mpay.ifmgr.IPayResultCallback;
import com.lenovo.mpay.ifmgr.SDKApi;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.frameworks.pay.RestClient;
import com.lenovo.themecenter.frameworks.provider.ProviderUtils;
import com.lenovo.themecenter.ui.list.PersonalCollectionActivity;
import com.lenovo.themecenter.ui.list.ThemeListContainer;
import com.lenovo.themecenter.ui.list.ring.MyMediaPlayerService;
import com.lenovo.themecenter.ui.model.CommitPersonalImageResult;
import com.lenovo.themecenter.ui.model.User;
import com.lenovo.themecenter.ui.volley.CommitPersonalImageRequest;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.util.OnlineUtils;
import com.lenovo.themecenter.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two flags drive the header: mLoginState follows the account API alone, and
 * mThemeCenterLoginState decides whether doLoginOrLogout calls the login URL or the logout URL.
 */
public class PersonalActivity extends Activity {

    private static final String TAG = "PersonalActivity";
    private ImageView mBack;
    private ImageView mSet;
    private CustomViewAdapter mLocalManagementAdapter1;
    private CustomViewAdapter mLocalManagementAdapter2;
    private RelativeLayout mPersonalPurchaseHistory;
    private RelativeLayout mPersonalRechargeEntry;
    private GridView mLocalManagementList1;
    private GridView mLocalManagementList2;
    /**
     * Assigned in onCreate after setListener has run, so the listeners may only read it when they
     * fire, never while they are being set up. It stores nickname, avatar URL, customer user id
     * and the two upload flags.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Holds the same name that onCreate passes as a literal to getSharedPreferences, so both must
     * change together if the file name ever changes.
     */
    public static final String PERSONAL_SHAREDPREFERENCES = "personal";
    /**
     * Name of the cropped avatar inside saveDir. The crop writes it, showLoginContent prefers it
     * over the stored URL, and it is deleted once the server returns a URL for it.
     */
    public static final String PERSONALIMAGE_NAME = "personalimage.jpg";
    public static final String PERSONALIMAGEURL = "personalimageurl";
    /**
     * Read with a default of true, so a missing key means "nothing pending". It only turns false
     * after a failed image upload, and onResume then uploads the file again.
     */
    private static final String IS_PERSONALIMAGE_UPLOAD_SUCCESS = "ispersonalimageexist";
    public static final String PERSONAL_NICKNAME = "personalnickname";
    public static final String PERSONAL_CUSTUSERID = "custUserId";
    /**
     * Same pending-upload rule as the image flag: false after a failed nickname upload, and
     * onResume resends the stored nickname while it stays false.
     */
    private static final String IS_PERSONALNICKNAME_UPLOAD_SUCCESS = "ispersonalnicknameexist";
    public static final String PREVIEW_COLLECTION_CALLBACK = "preview_cancel_collection_position_callback";
    /**
     * Static reference to the current activity, set in onCreate and cleared in freeRes.
     */
    public static Context mContext;
    /**
     * Set to true at the end of freeRes, after every view field has been nulled. Asynchronous
     * callbacks return early when it is true, otherwise they would dereference those null fields.
     */
    private Boolean isFreeRes = false;
    private String accountName;
    /**
     * Values for both login-state fields. The fields start as not logged in and are settled again
     * on every onResume.
     */
    public static final int STAGE_NOT_LOGIN = 0;
    public static final int STAGE_LOGIN = 1;
    /**
     * Written both on the UI thread and on the worker thread started in onResume.
     */
    private int mLoginState = STAGE_NOT_LOGIN;
    private int mThemeCenterLoginState = STAGE_NOT_LOGIN;
    private ImageView mNotloginPersonalImage;
    private Button mLoginButton;
    private RelativeLayout mNotLoginPersonalTopView;
    private RelativeLayout mLoginPersonalTopView;
    private ImageView mPersonalTopView;
    private ImageView mPersonalImage;
    private TextView mPersonalNickname;
    private TextView mPersonalCollection;
    private ImageView mExitNickname;
    /**
     * Last favourite count from the server, shown in the collection label only after a result of
     * 0.
     */
    private int mFavoriteCount;
    private String mNickName;
    /**
     * Working folder on external storage for temp.jpg (camera output) and personalimage.jpg (crop
     * output). onActivityResult creates it when it is missing.
     */
    private String saveDir = Environment.getExternalStorageDirectory() + "/temple";
    /**
     * Request codes compared in onActivityResult: image pick and camera results are forwarded to a
     * crop, and the crop result is decoded and uploaded.
     */
    private static int IMAGE_REQUESTCOED = 1011;
    private static int CAMERA_REQUESTCOED = 1012;
    private static int CROP_REQUESTCOED = 1013;
    /**
     * Built once in findViewByID and shown from the avatar click. onActivityResult dismisses it
     * after any result.
     */
    private Dialog mPersonalImageviewDIalog = null;
    /**
     * Written by loadActualDefaultRingtone and read right after it on the same background thread
     * inside updateSummary.
     */
    private String mSys_ring_name;
    /**
     * Created at the end of setListener; onCreate registers it and onDestroy unregisters it.
     */
    private MyContentObserver mObserver;
    /* Category Page Filter */
    private static final String CATEGORY_KEY = "category_key";
    /**
     * Category ids shown in the grids. Each one needs a case in getCategoryById and in
     * createIntent: an id without one gets an empty category and a null intent, so its grid cell
     * does nothing on click.
     */
    private static final int SYSTEM = -1;
    private static final int LOCKSCREEN = 10;
    private static final int WALLPAPER = 11;
    private static final int BOOTSHUT = 16;
    private static final int FONT = 17;
    private static final int RING = 22;
    /**
     * ids1, images1 and titles1 are parallel arrays read by index. The adapter loops over the ids
     * length, so the other two must be at least as long as ids1.
     */
    private static final int[] ids1 = {
        SYSTEM, WALLPAPER, RING, FONT
    };
    private static final int[] images1 = {
            R.drawable.personalactivity_theme,
            R.drawable.personalactivity_wallpaper,
            R.drawable.personalactivity_ring,
            R.drawable.personalactivity_font
    };
    private static final int[] titles1 = {
            R.string.theme_suit,
            R.string.custom_theme_wallpaper,
            R.string.custom_theme_ring,
            R.string.custom_theme_font
    };
    /**
     * Parallel arrays for the second grid, under the same length rule as the first.
     */
    private static final int[] ids2 = {
            LOCKSCREEN, BOOTSHUT
    };
    private static final int[] images2 = {
            R.drawable.personalactivity_lockscreen,
            R.drawable.personalactivity_bootshut,
    };
    private static final int[] titles2 = {
            R.string.custom_theme_lockscreen,
            R.string.custom_theme_boot_shut
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate~~");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_activity);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        // Views must be looked up before setListener attaches click handlers to them.
        findViewByID();
        setListener();
        // mObserver is only created at the end of setListener, so this registration has to come
        // after setListener; the true argument also reports changes to descendant URIs of the
        // config URI.
        getContentResolver().registerContentObserver(
                ProviderUtils.CONTENT_URI_CONFIG, true, mObserver);
        mSharedPreferences = getSharedPreferences("personal", MODE_PRIVATE);
        mContext = this;
        // Starts in the signed-out layout; onResume switches it once the real login state is
        // known.
        showNotLoginContent();// default to not login
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "onStart~~");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume~~");
		// Removes the media player service's handler and stops that service each time this screen
		// comes back to the foreground.
		MyMediaPlayerService.delHandler();
        stopService();
        super.onResume();
        // A non-null user name from the account API is treated as a signed-in account. The stored
        // nickname tells whether a server login has already completed on an earlier visit.
        accountName = LenovoIDApi.getUserName(this);
        mNickName = mSharedPreferences.getString(PERSONAL_NICKNAME, null);
        if (accountName != null) { // has lenovo account login in
            mLoginState = STAGE_LOGIN;
            // Account present and nickname stored: the earlier server login is reused without a
            // network call.
            if (mNickName != null) {// has theme center account login in
                mThemeCenterLoginState = STAGE_LOGIN;
                showLoginContent();
                Log.i(TAG, " Lenovo Account :" + mLoginState + " ; Lenovo ThemeCenter :"
                        + mThemeCenterLoginState);
            } else { // no theme center account login in
                // Account present but no nickname yet: fetching the token may block, so it runs
                // off the UI thread. Only the signed-out branch hops back to the UI thread before
                // touching views.
                new Thread() {
                    @Override
                    public void run() {
                        String st = LenovoIDApi.getStData(PersonalActivity.this,
                                "themecenter.lenovo.com", false);
                        // An empty token means the account cannot be used for this service, so
                        // both states fall back to signed out.
                        if (TextUtils.isEmpty(st)) {// st is invalid
                            mLoginState = STAGE_NOT_LOGIN;
                            mThemeCenterLoginState = STAGE_NOT_LOGIN;
                            Log.i(TAG, " Lenovo Account :" + mLoginState + " ; Lenovo ThemeCenter :"
                                    + mThemeCenterLoginState);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showNotLoginContent();// st if invalid
                                }
                            });
                        } else {
                            // Saves the token in AppData, where doLoginOrLogout reads it as the
                            // "st" parameter. It has to be stored before that call.
                            AppData.getInstance().setSt(st);
                            mLoginState = STAGE_LOGIN;
                            mThemeCenterLoginState = STAGE_LOGIN;
                            // With mThemeCenterLoginState already set to login, doLoginOrLogout
                            // posts to the login URL. On a result of 0, its callback fills the
                            // nickname and calls showLoginContent.
                            doLoginOrLogout();// st is valid
                            Log.i(TAG, " Lenovo Account :" + mLoginState + " ; Lenovo ThemeCenter :"
                                    + mThemeCenterLoginState);
                        }
                    }
                }.start();
            }
        } else {// no lenovo account login in
            // No account: with no nickname either, the signed-out layout is simply shown.
            mLoginState = STAGE_NOT_LOGIN;
            if (mNickName == null) {// no theme center account login in
                mThemeCenterLoginState = STAGE_NOT_LOGIN;
                Log.i(TAG, " Lenovo Account :" + mLoginState + " ; Lenovo ThemeCenter :"
                        + mThemeCenterLoginState);
                showNotLoginContent();
            } else {// has theme center account login in
                // No account but a nickname is still stored, so the server session is ended: with
                // this state doLoginOrLogout posts to the logout URL, and a result of 0 removes
                // the nickname and customer id and shows the signed-out layout.
                mThemeCenterLoginState = STAGE_NOT_LOGIN;
                doLoginOrLogout();
                Log.i(TAG, " Lenovo Account :" + mLoginState + " ; Lenovo ThemeCenter :"
                        + mThemeCenterLoginState);
            }
        }

        // Retries a failed avatar upload. uploadImage itself returns early when the cropped file
        // no longer exists.
        Boolean isSuccess = mSharedPreferences.getBoolean(IS_PERSONALIMAGE_UPLOAD_SUCCESS, true);
        if (!isSuccess) {
            uploadImage(saveDir + "/" + PERSONALIMAGE_NAME);
        }
        Boolean isNickNameSuccess = mSharedPreferences.getBoolean(IS_PERSONALNICKNAME_UPLOAD_SUCCESS, true);
        // The nickname retry also needs a stored nickname, because the nickname is the only thing
        // that gets uploaded.
        if (!isNickNameSuccess && mNickName != null) {
            uploadNickName(mNickName);
        }
    }

    /**
     * Stops MyMediaPlayerService through an explicit intent to that class.
     */
    public void stopService() {
        Intent intent = new Intent(this, MyMediaPlayerService.class);
        stopService(intent);
    }

    @Override
    protected void onRestart() {
        Log.i(TAG, "onRestart~~");
        super.onRestart();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause~~");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop~~");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy~~");
        super.onDestroy();
        // freeRes runs after super.onDestroy. It nulls the view fields and then sets isFreeRes,
        // which pending Volley callbacks check.
        freeRes();
        getContentResolver().unregisterContentObserver(mObserver);
    }

    /**
     * Drops references to the views, the dialog and the static context, then raises isFreeRes. Any
     * code that runs after this and uses a view field without checking isFreeRes will hit null.
     */
    private void freeRes() {
        if (mBack != null) {
            mBack = null;
        }
        if (mSet != null) {
            mSet = null;
        }
        if (mPersonalImageviewDIalog != null) {
            mPersonalImageviewDIalog = null;
        }
        if (mPersonalImage != null) {
            mPersonalImage = null;
        }
        if (mPersonalTopView != null) {
            mPersonalTopView = null;
        }
        if (mPersonalCollection != null) {
            mPersonalCollection = null;
        }
        if (mPersonalPurchaseHistory != null) {
            mPersonalPurchaseHistory = null;
        }
        if (mPersonalRechargeEntry != null) {
            mPersonalRechargeEntry = null;
        }
        if (mLocalManagementList1 != null) {
            mLocalManagementList1 = null;
        }
        if (mLocalManagementList2 != null) {
            mLocalManagementList2 = null;
        }
        if (mNotloginPersonalImage != null) {
            mNotloginPersonalImage = null;
        }
        if (mLoginButton != null) {
            mLoginButton = null;
        }
        if (mNotLoginPersonalTopView != null) {
            mNotLoginPersonalTopView = null;
        }
        if (mLoginPersonalTopView != null) {
            mLoginPersonalTopView = null;
        }
        if (mPersonalNickname != null) {
            mPersonalNickname = null;
        }
        if (mExitNickname != null) {
            mExitNickname = null;
        }
        if (mContext != null) {
            mContext = null;
        }
        isFreeRes = true;
    }

    private void findViewByID() {
        mBack = (ImageView) findViewById(R.id.back);
        mSet = (ImageView) findViewById(R.id.set);
        // The avatar dialog is built here, before any click can show it. Removing the title bar
        // has to happen before it is shown.
        mPersonalImageviewDIalog = new PersonalImageDialog(PersonalActivity.this);
        mPersonalImageviewDIalog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPersonalImage = (ImageView) findViewById(R.id.personal_image);
        mPersonalCollection = (TextView) findViewById(R.id.personal_collection);
        mPersonalPurchaseHistory = (RelativeLayout) findViewById(R.id.personal_purchase_history);
        mPersonalRechargeEntry = (RelativeLayout) findViewById(R.id.personal_recharge_entry);
        mLocalManagementList1 = (GridView) findViewById(R.id.local_management_list1);
        // Each grid gets an adapter only if its view exists in the layout. The observer and the
        // click code both check the adapters for null for this reason.
        if (mLocalManagementList1 != null) {
            mLocalManagementAdapter1 = new CustomViewAdapter(this, titles1, images1, ids1, true);
            mLocalManagementList1.setAdapter(mLocalManagementAdapter1);
        }
        mLocalManagementList2 = (GridView) findViewById(R.id.local_management_list2);
        if (mLocalManagementList2 != null) {
            // The last argument picks the item layout and tells getView which adapter field to
            // read on click.
            mLocalManagementAdapter2 = new CustomViewAdapter(this, titles2, images2, ids2, false);
            mLocalManagementList2.setAdapter(mLocalManagementAdapter2);
        }
        mNotloginPersonalImage = (ImageView) findViewById(R.id.notlogin_personal_image);
        mLoginButton = (Button) findViewById(R.id.personal_login_lenovo_passport_btn);
        mNotLoginPersonalTopView = (RelativeLayout) findViewById(R.id.personal_notlogin_top_view);
        mLoginPersonalTopView = (RelativeLayout) findViewById(R.id.personal_login_top_view);
        mPersonalTopView = (ImageView) findViewById(R.id.personal_top_view);
        mPersonalNickname = (TextView) findViewById(R.id.personal_nickname);
        mExitNickname = (ImageView) findViewById(R.id.exit_nickname);
    }

    private void setListener() {
        // Back only finishes this activity; the login state is not touched.
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalActivity.this.finish();
            }
        });
        mSet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalActivity.this.startActivity(new Intent(PersonalActivity.this,
                        PersonalSetActivity.class));
            }
        });
        mPersonalCollection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalActivity.this.startActivity(new Intent(PersonalActivity.this,
                        PersonalCollectionActivity.class));
            }
        });
        mPersonalPurchaseHistory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent purchaseIntent = new Intent();
                purchaseIntent.setClass(PersonalActivity.this, PurchaseRecordsActivity.class);
                PersonalActivity.this.startActivity(purchaseIntent);
            }
        });
        mPersonalRechargeEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses only the account flag, not the server login state. Without an account, the
                // user gets a hint and the account page.
                if (mLoginState != STAGE_LOGIN) {// if not login, ask the user to log in first
                    Toast.makeText(AppData.getInstance(), R.string.recharge_not_login,
                            Toast.LENGTH_SHORT).show();
                    LenovoIDApi.showAccountPage(PersonalActivity.this, "themecenter.lenovo.com");
                } else {
					// The payment SDK is initialised on each recharge click, just before the
					// charge starts.
					SDKApi.init(PersonalActivity.this, 1, "YOUR_PAY_APP_ID");
					RestClient.startCharge(PersonalActivity.this, new IPayResultCallback() {
						@Override
						public void onPayResult(int result, String signValue, String resultInfo) {
							// Result codes from the payment callback: 1001 shows the success
							// message, 1003 the cancel message, and any other value the failure
							// message.
							if (1001 == result) {
                                Toast.makeText(PersonalActivity.this, R.string.recharge_success,
                                        Toast.LENGTH_SHORT).show();
                            } else if (1003 == result) {
                                Toast.makeText(PersonalActivity.this, R.string.recharge_cancel,
                                        Toast.LENGTH_SHORT).show();
                            } else {// Pay fail
                                Toast.makeText(PersonalActivity.this, R.string.recharge_fail,
                                        Toast.LENGTH_SHORT).show();
                            }
						}
					});
                }
            }
        });
        // The avatar on the signed-out header only shows a "please log in" dialog; it does not
        // start a login.
        mNotloginPersonalImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PersonalActivity.this);
                // 加载自定义布局，并设置显示
                LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.persoanlactivity_custom_alertdialog, null);
                builder.setView(layout);
                TextView mAlertDialogMessage = (TextView) layout
                        .findViewById(R.id.alertdialog_message);
                mAlertDialogMessage.setText(R.string.please_login);
                builder.setPositiveButton(R.string.dialog_yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog ad = builder.create();
                ad.show();
            }
        });
        mPersonalImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is blocked only when both checks report no connection. Otherwise the
                // image dialog opens, and its result later comes back through onActivityResult.
                if (!OnlineUtils.isNetworkConnected(PersonalActivity.this)
                        && !OnlineUtils.isWifiConnected(PersonalActivity.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PersonalActivity.this);
                    LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.persoanlactivity_custom_alertdialog, null);
                    builder.setView(layout);
                    TextView mAlertDialogMessage = (TextView) layout
                            .findViewById(R.id.alertdialog_message);
                    mAlertDialogMessage.setText(R.string.network_connct_fail);
                    builder.setPositiveButton(R.string.dialog_yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog ad = builder.create();
                    ad.show();
                } else {
                    mPersonalImageviewDIalog.show();
                }
            }
        });
        mExitNickname.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The nickname editor uses the same offline check as the avatar, because a
                // confirmed edit is uploaded at once.
                if (!OnlineUtils.isNetworkConnected(PersonalActivity.this)
                        && !OnlineUtils.isWifiConnected(PersonalActivity.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PersonalActivity.this);
                    LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.persoanlactivity_custom_alertdialog, null);
                    builder.setView(layout);
                    TextView mAlertDialogMessage = (TextView) layout
                            .findViewById(R.id.alertdialog_message);
                    mAlertDialogMessage.setText(R.string.network_connct_fail);
                    builder.setPositiveButton(R.string.dialog_yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog ad = builder.create();
                    ad.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PersonalActivity.this);
                    // 加载自定义布局，并设置显示
                    LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.persoanlactivity_exit_nickname_alertdialog, null);
                    builder.setView(layout);
                    // This EditText comes from the dialog layout, not from the activity. It is
                    // final so the positive-button listener can read it.
                    final EditText mExitText = (EditText) layout.findViewById(R.id.exit_nickname);
                    builder.setTitle(R.string.enter_nickname);
                    builder.setPositiveButton(R.string.dialog_yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Empty input is ignored: no label change, no saved value and
                                    // no upload.
                                    if (!mExitText.getText().toString().isEmpty()) {
                                        String temp = mExitText.getText().toString();
                                        mPersonalNickname.setText(temp);
                                        // The nickname is committed locally before the upload. If
                                        // the upload fails, its callback sets the pending flag
                                        // false, and onResume resends this stored value.
                                        mSharedPreferences.edit()
                                                .putString(PERSONAL_NICKNAME, temp).commit();
                                        uploadNickName(temp);
                                        dialog.dismiss();
                                    }
                                }
                            });
                    builder.setNegativeButton(R.string.dialog_no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog ad = builder.create();
                    ad.show();
                }
            }
        });
        mLoginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored while the account is signed in. Otherwise the account page
                // opens, and the next onResume picks up the result.
                if (mLoginState == STAGE_LOGIN) {
                    return;
                }
                LenovoIDApi.showAccountPage(PersonalActivity.this, "themecenter.lenovo.com");
            }
        });
        // Created with a Handler on the UI thread, so onChange runs on the UI thread, where
        // adapter notifications are allowed.
        mObserver = new MyContentObserver();
    }

    /**
     * Requires mNickName to be non-null: both callers ensure that, since onResume checks it and
     * doLoginOrLogout replaces null with "".
     */
    private void showLoginContent() {
        // Puts the default avatar in place first, so it stays when there is neither a local file
        // nor a usable URL.
        mPersonalImage.setBackground(getResources().getDrawable(R.drawable.default_personalimage));
        mNotLoginPersonalTopView.setVisibility(View.INVISIBLE);
        mLoginPersonalTopView.setVisibility(View.VISIBLE);
        // Requests the favourite count each time the signed-in header is shown; the label changes
        // only when the response succeeds.
        getFavoriteCount();
        // An empty nickname, for example a server login that returned none, shows the placeholder
        // string instead of a blank label.
        mPersonalNickname.setText(mNickName.isEmpty() ? getResources().getString(
                R.string.nickname_string) : mNickName);
        final File file = new File(saveDir, PERSONALIMAGE_NAME);
        // A local cropped file wins over the stored URL. Such a file is left after a crop whose
        // upload has not succeeded yet.
        if (file.exists()) {
            Log.i(TAG, "show image " + saveDir);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoded at full size here, unlike the crop path, which samples at 2. The same bitmap
            // is rounded for the avatar and used as it is for the top view.
            Bitmap photo = BitmapFactory.decodeFile(file.getPath(), options);
            mPersonalImage.setBackground(new BitmapDrawable(getResources(),
                    getRoundedBitmap(photo)));
            mPersonalTopView.setImageDrawable(new BitmapDrawable(getResources(), photo));
        } else {
            // The URL comes from the login response or from a successful upload. A stored empty
            // string is not null, so it still goes to the loader.
            final String mPersonalImageUrl = mSharedPreferences.getString(PERSONALIMAGEURL, null);
            Log.i(TAG, "show image" + mPersonalImageUrl);
            if (mPersonalImageUrl == null) {
                Log.i(TAG, " PersonalImageUrl is null , show default personalimage");
            } else {
                RequestManager.loadImage(mPersonalImageUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only logged; the default avatar set above stays.
                        if (!isFreeRes) {
                            Log.i(TAG, "personal image " + mPersonalImageUrl
                                    + " error , show default personalimage");
                        }
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // The image can arrive after onDestroy, when the view fields are null, so
                        // the callback stops here.
                        if (isFreeRes) {
                            return;
                        }
                        if (isImmediate) {
                            Log.i(TAG, "personal image did not exist in the cache, load from server");
                        }
                        // The loader may call onResponse with a null bitmap, so the views are
                        // updated only when a bitmap is present.
                        if (response.getBitmap() != null) {
                            Log.i(TAG, "personal image " + mPersonalImageUrl + " show success");
                            mPersonalImage.setBackground(new BitmapDrawable(getResources(),
                                    getRoundedBitmap(response.getBitmap())));
                            mPersonalTopView.setImageDrawable(new BitmapDrawable(getResources(),
                                    response.getBitmap()));
                        }
                    }
                });
            }
        }
    }

    /**
     * Swaps the header visibility and resets the top view. The avatar and nickname views keep
     * whatever they held before.
     */
    private void showNotLoginContent() {
        mNotLoginPersonalTopView.setVisibility(View.VISIBLE);
        mLoginPersonalTopView.setVisibility(View.INVISIBLE);
        mPersonalTopView.setImageDrawable(getResources().getDrawable(R.drawable.default_personalimage));
    }

    /**
     * Sends either login or logout depending on mThemeCenterLoginState. The same state is read
     * again in the response, so it decides both the URL and how a result of 0 is handled.
     */
    private void doLoginOrLogout() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sessionId", OnlineUtils.getSessionId(this));
        // The token is added only for login; a logout request carries just the session id.
        if (mThemeCenterLoginState == STAGE_LOGIN) {
            map.put("st", AppData.getInstance().getSt());
        }
        Log.i(TAG, map.toString());

        // The same response class is parsed for both URLs.
        GsonRequest<User.UserLoginRequest> request = new GsonRequest<User.UserLoginRequest>(
                mThemeCenterLoginState == STAGE_LOGIN ? OnlineUtils.URL_OF_USER_LOGIN : OnlineUtils.URL_OF_USER_LOGOUT,
                User.UserLoginRequest.class,
                null,
                new Response.Listener<User.UserLoginRequest>() {
                    @Override
                    public void onResponse(User.UserLoginRequest response) {
                        // The response may arrive after onDestroy, when prefs may still be used
                        // but views are null.
                        if (isFreeRes) {
                            return;
                        }
                        int result = response.getResult();
                        switch (result) {
                            case 0: {
                                Log.i(TAG, "login success ");
                                // Login success stores nickname, avatar URL and customer id. Null
                                // nickname and URL are stored as "", which keeps
                                // showLoginContent's non-null rule on the next onResume.
                                if (mThemeCenterLoginState == STAGE_LOGIN) {
                                    mNickName = response.getData().getNickName();
                                    mSharedPreferences
                                            .edit()
                                            .putString(PERSONAL_NICKNAME,
                                                    mNickName == null ? "" : mNickName).commit();
                                    // The field is normalised as well as the stored value, because
                                    // showLoginContent below calls isEmpty on it.
                                    mNickName = mNickName == null ? "" : mNickName;
                                    String personalImageUrl = response.getData().getImage();
                                    mSharedPreferences
                                            .edit()
                                            .putString(PERSONALIMAGEURL,
                                                    personalImageUrl == null ? "" : personalImageUrl)
                                            .commit();
                                    // A returned URL replaces any local cropped file, so
                                    // showLoginContent loads the server image instead of an older
                                    // local one.
                                    if (personalImageUrl == null) {
                                        Log.i(TAG, "login not return personal image url ");
                                    } else {
                                        Log.i(TAG,
                                                "login return personal image url, delete the local personalimage");
                                        File temp = new File(saveDir, PERSONALIMAGE_NAME);
                                        if (temp.exists()) {
                                            temp.delete();
                                        }
                                    }
                                    // Stored as an int under the custUserId key, next to the
                                    // nickname.
                                    int custUserId = response.getData().getCustUserId();
                                    mSharedPreferences.edit()
                                            .putInt(PERSONAL_CUSTUSERID, custUserId).commit();
                                    showLoginContent();
                                } else {// clean the theme center account preferences and show
                                        // not login content
                                    mSharedPreferences.edit().remove(PERSONAL_NICKNAME).commit();
                                    // Removing the nickname is what onResume checks: with it gone,
                                    // the next visit without an account goes straight to the
                                    // signed-out layout and sends no request.
                                    mSharedPreferences.edit().remove(PERSONAL_CUSTUSERID).commit();
                                    showNotLoginContent();
                                }
                                break;
                            }
                            // Non-zero results are only logged, so the layout and prefs stay as
                            // they were and the same decision is made again on the next onResume.
                            case 1002: {
                                Log.i(TAG, "login fail " + "RESULT_ERROR_SERVER");
                                break;
                            }
                            case 1003: {
                                Log.i(TAG, "login fail " + "RESULT_SESSION_OUT_OF_TIME");
                                break;
                            }
                            case 1004: {
                                Log.i(TAG, "login fail " + "RESULT_USER_NOT_EXIST");
                                break;
                            }
                            default: {
                                Log.i(TAG, "post comment error " + String.valueOf(2));
                                break;
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isFreeRes) {
                            Log.i(TAG, "volley post error: " + error.getMessage());
                        }
                    }
                }, map);
        // Queued with this activity as the second argument of RequestManager.addRequest.
        RequestManager.addRequest(request, this);
    }

    /**
     * Results come back here from the pick, camera and crop activities; results with other request
     * codes only reach the dialog dismissal at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult.requestCode = " + requestCode + ",data = " + data);
        File dir = new File(saveDir);
        // mkdir creates a single level, which is enough under the external storage root.
        if (!dir.exists()) {
            dir.mkdir();
        }
        // Camera output file; the camera branch reads it from this path and crops it.
        File file = new File(saveDir, "temp.jpg");
        // Crop target for both sources, and the file that uploadImage sends.
        final File file2 = new File(saveDir, PERSONALIMAGE_NAME);
        if (requestCode == IMAGE_REQUESTCOED) {
            // A pick result without data is ignored, because the picked URI comes from it.
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(uri, "image/*");
                    // The crop writes its output to file2 through EXTRA_OUTPUT instead of
                    // returning the image data.
                    intent.putExtras(getCropExtras(PersonalActivity.this, Uri.fromFile(file2)));
                    startActivityForResult(intent, CROP_REQUESTCOED);
                }
            }
        } else if (requestCode == CAMERA_REQUESTCOED) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent("com.android.camera.action.CROP");
                // The camera result does not come with a URI, so the crop reads the known temp.jpg
                // path.
                intent.setDataAndType(Uri.fromFile(file), "image/*");
                intent.putExtras(getCropExtras(PersonalActivity.this, Uri.fromFile(file2)));
                startActivityForResult(intent, CROP_REQUESTCOED);
            }
        } else if (requestCode == CROP_REQUESTCOED) {
            if (resultCode == Activity.RESULT_OK) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Sample size 2 halves each side, so the 320 by 320 crop decodes to 160 by 160
                // before rounding.
                options.inSampleSize = 2;
                Bitmap photo = BitmapFactory.decodeFile(file2.getPath(), options);
                mPersonalImage.setBackground(new BitmapDrawable(getResources(),
                        getRoundedBitmap(photo)));
                mPersonalTopView.setImageDrawable(new BitmapDrawable(getResources(), photo));
                // The upload starts only after the crop has succeeded. A failure sets the flag
                // that onResume retries.
                uploadImage(saveDir + "/" + PERSONALIMAGE_NAME);
            }
        }
        // The dialog is closed whatever the result was, including cancelled ones.
        if (mPersonalImageviewDIalog != null) {
            if (mPersonalImageviewDIalog.isShowing()) {
                mPersonalImageviewDIalog.dismiss();
            }
        }
    }

    /**
     * Builds the extras for the crop intent.
     */
    private Bundle getCropExtras(Context context, Uri uri) {
        // Equal aspect values give a 1:1 square crop, and equal output values make it 320 by 320
        // pixels.
        final int aspectX = 320;
        final int aspectY = 320;
        final int outputX = 320;
        final int outputY = 320;
        Bundle newExtras = new Bundle();
        newExtras.putString("crop", "true");
        newExtras.putInt("aspectX", aspectX);
        newExtras.putInt("aspectY", aspectY);
        newExtras.putInt("outputX", outputX);
        newExtras.putInt("outputY", outputY);
        newExtras.putBoolean("scale", true);
        newExtras.putBoolean("scaleUpIfNeeded", true);
        // With return-data false, the result is read from the EXTRA_OUTPUT file, not from the
        // returned intent.
        newExtras.putBoolean("return-data", false);
        newExtras.putString("circleCrop", "true");
        // Output URI for the cropped image; onActivityResult passes Uri.fromFile(file2) here for
        // both image sources.
        newExtras.putParcelable(MediaStore.EXTRA_OUTPUT, uri);
        newExtras.putString("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        newExtras.putBoolean("noFaceDetection", true); // no face detection
        return newExtras;
    }

    /**
     * Turns a bitmap into a circular one on a transparent square. A null input is returned as it
     * is, so callers may pass a failed decode.
     */
    private Bitmap getRoundedBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return bitmap;
        }
        Bitmap output;
        // get original bitmap width and height
        int originW = bitmap.getWidth();
        int originH = bitmap.getHeight();
        // The shorter side sets the square. For example, 400 by 300 gives smallEdge 300.
        int smallEdge = originW < originH ? originW : originH;
        if (originW == originH) {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
        } else {
            output = Bitmap.createBitmap(smallEdge, smallEdge, Bitmap.Config.ARGB_8888);
            // A non-square source is cut to its top-left smallEdge square, so 400 by 300 keeps x 0
            // to 300 and y 0 to 300.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, smallEdge, smallEdge);
        }
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // Corner radii of half the width and half the height turn the rounded rectangle into a
        // full circle; a 300 side gives radius 150.
        canvas.drawRoundRect(rectF, (float) bitmap.getWidth() / 2,
                (float) bitmap.getHeight() / 2, paint);
        // SRC_IN keeps only the bitmap pixels that fall inside the circle drawn before, leaving
        // the corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Uploads the avatar file together with the session id. The response stores the server URL or
     * marks the upload as pending.
     */
    private void uploadImage(String imageFullPath) {
        File f = new File(imageFullPath);
        // Both the crop path and the onResume retry come here, and a retry finds no file once a
        // successful upload has deleted it.
        if (!f.exists()) {
            Log.i(TAG, imageFullPath + " is not exist,exit upload image");
            return;
        }
        Log.i(TAG,
                "upload Image: " + imageFullPath + ";sessionId is " + OnlineUtils.getSessionId(this));
        // The request takes a file path, not bitmap data, so the file must stay in place until the
        // response arrives.
        CommitPersonalImageRequest<CommitPersonalImageResult> request = new CommitPersonalImageRequest<CommitPersonalImageResult>(OnlineUtils.URL_OF_COMMIT_PERSONAL_IMAGE,
                OnlineUtils.getSessionId(this), imageFullPath, CommitPersonalImageResult.class,
                new Response.Listener<CommitPersonalImageResult>() {
                    @Override
                    public void onResponse(CommitPersonalImageResult response) {
                        if (isFreeRes) {
                            return;
                        }
                        int result = response.result;
                        Log.i(TAG, " " + result);
                        switch (result) {
                            // On success the returned data is stored as the avatar URL and the
                            // pending flag is cleared.
                            case 0: {
                                Log.i(TAG, "uploadImage success ");
                                mSharedPreferences.edit()
                                        .putString(PERSONALIMAGEURL, response.data).commit();
                                mSharedPreferences.edit()
                                        .putBoolean(IS_PERSONALIMAGE_UPLOAD_SUCCESS, true).commit();
                                // The local copy is dropped after success, so showLoginContent
                                // shows the image from the stored URL instead.
                                File temp = new File(saveDir, PERSONALIMAGE_NAME);
                                if (temp.exists()) {
                                    temp.delete();
                                }
                                break;
                            }
                            // Every non-zero result, like a transport error, sets the pending flag
                            // false for the next onResume retry.
                            case 1002: {
                                Log.i(TAG, "uploadImage fail ");
                                mSharedPreferences.edit()
                                        .putBoolean(IS_PERSONALIMAGE_UPLOAD_SUCCESS, false).commit();
                                break;
                            }
                            case 1003: {
                                Log.i(TAG, "uploadImage fail ");
                                mSharedPreferences.edit()
                                        .putBoolean(IS_PERSONALIMAGE_UPLOAD_SUCCESS, false).commit();
                                break;
                            }
                            case 1004: {
                                Log.i(TAG, "uploadImage fail ");
                                mSharedPreferences.edit()
                                        .putBoolean(IS_PERSONALIMAGE_UPLOAD_SUCCESS, false).commit();
                                break;
                            }
                            default:
                                Log.i(TAG, "uploadImage fail ");
                                mSharedPreferences.edit()
                                        .putBoolean(IS_PERSONALIMAGE_UPLOAD_SUCCESS, false).commit();
                                break;
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport failures also mark the upload as pending, but only while the
                        // activity is alive.
                        if (!isFreeRes) {
                            Log.i(TAG, "onErrorResponse:uploadImage fail ");
                            mSharedPreferences.edit()
                                    .putBoolean(IS_PERSONALIMAGE_UPLOAD_SUCCESS, false).commit();
                        }
                    }
                });
        RequestManager.addRequest(request, this);
    }

    /**
     * Sends the nickname with the session id to the user-info URL and records in prefs whether the
     * change is still pending.
     */
    private void uploadNickName(String nickName) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sessionId", OnlineUtils.getSessionId(this));
        // The local nickname was committed before this call, so a failure here loses only the
        // server copy.
        map.put("nickName", nickName);
        Log.i(TAG, "upload nickname: " + map.toString());
        GsonRequest<User.EditUserInfoRequest> request = new GsonRequest<User.EditUserInfoRequest>(
                OnlineUtils.URL_OF_EXIT_USER_INFORMATION,
                User.EditUserInfoRequest.class,
                null,
                new Response.Listener<User.EditUserInfoRequest>() {
                    @Override
                    public void onResponse(User.EditUserInfoRequest response) {
                        if (isFreeRes) {
                            return;
                        }
                        int result = response.getResult();
                        switch (result) {
                            // Only a result of 0 clears the pending flag; each other code sets it
                            // false.
                            case 0: {
                                Log.i(TAG, "uploadNickName success ");
                                mSharedPreferences.edit()
                                        .putBoolean(IS_PERSONALNICKNAME_UPLOAD_SUCCESS, true).commit();
                                break;
                            }
                            case 1002: {
                                Log.i(TAG, "uploadNickName fail " + "RESULT_ERROR_SERVER");
                                mSharedPreferences.edit()
                                        .putBoolean(IS_PERSONALNICKNAME_UPLOAD_SUCCESS, false).commit();
                                break;
                            }
                            case 1003: {
                                Log.i(TAG, "uploadNickName fail " + "RESULT_SESSION_OUT_OF_TIME");
                                mSharedPreferences.edit()
                                        .putBoolean(IS_PERSONALNICKNAME_UPLOAD_SUCCESS, false).commit();
                                break;
                            }
                            case 1004: {
                                Log.i(TAG, "uploadNickName fail " + "RESULT_USER_NOT_EXIST");
                                mSharedPreferences.edit()
                                        .putBoolean(IS_PERSONALNICKNAME_UPLOAD_SUCCESS, false).commit();
                                break;
                            }
                            default: {
                                Log.i(TAG, "uploadNickName post comment error " + String.valueOf(2));
                                mSharedPreferences.edit()
                                        .putBoolean(IS_PERSONALNICKNAME_UPLOAD_SUCCESS, false).commit();
                                break;
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors also set the flag false, but only while the activity is
                        // alive.
                        if (!isFreeRes) {
                            mSharedPreferences.edit()
                                    .putBoolean(IS_PERSONALNICKNAME_UPLOAD_SUCCESS, false).commit();
                            Log.i(TAG, "uploadNickName volley post error: " + error.getMessage());
                        }
                    }
                }, map);
        RequestManager.addRequest(request, this);
    }

    /**
     * Adapter for one grid. Its list holds only enabled categories, so a position can differ from
     * the index in the id arrays.
     */
    class CustomViewAdapter extends BaseAdapter {
        private List<CustomTheme> customs;
        private LayoutInflater inflater;
        private Boolean isGridView1;

        public CustomViewAdapter(Context context, int[] titles, int[] images,
                final int[] ids, Boolean mIsGridView1) {
            isGridView1 = mIsGridView1;
            customs = new ArrayList<CustomTheme>();
            inflater = LayoutInflater.from(context);
            // Builds one item per id and keeps only the ones whose module is enabled. If every
            // module is disabled, the grid is empty.
            for (int i = 0; i < ids.length; ++i) {
                CustomTheme customTheme = new CustomTheme(titles[i], images[i], ids[i]);
                if (customTheme.isEnable()) {
                    Log.d(TAG, "titles = " + getResources().getString(titles[i]));
                    customs.add(customTheme);
                }
            }
        }

        @Override
        public int getCount() {
            // getCount and getItemId guard against a null list.
            return customs != null ? customs.size() : 0;
        }

        @Override
        public CustomTheme getItem(int position) {
            return customs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the category id as the item id.
            return customs != null ? customs.get(position).getId() : 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CategoryFragment.ViewHolder viewHolder;
            // A new cell is inflated from the layout chosen by isGridView1. A recycled cell reuses
            // its holder, and the fields below are filled again for the new position.
            if (convertView == null) {
                convertView = inflater.inflate(isGridView1 ? R.layout.personal_gridview_item1
                        : R.layout.personal_gridview_item2, parent, false);
                viewHolder = new CategoryFragment.ViewHolder();
                viewHolder.id = customs.get(position).getId();
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.summary = (TextView) convertView.findViewById(R.id.summary);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CategoryFragment.ViewHolder) convertView.getTag();
            }
            // The title and image come from resources at once; the summary is filled later by a
            // background task.
            CustomTheme item = customs.get(position);
            viewHolder.title.setText(item.getTitleRes());
            // Starts a background lookup for every bind, so each refresh from the observer runs
            // the lookup again.
            item.updateSummary(viewHolder.summary);
            viewHolder.image.setImageResource(customs.get(position).getImageId());
            // The click looks the item up again by position in this grid's adapter field, then
            // builds the list intent for its category id.
            convertView.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // An id with no case in createIntent gives null, so such a cell does nothing
                    // on click.
                    if (createIntent((isGridView1 ? mLocalManagementAdapter1
                            : mLocalManagementAdapter2).getItem(position).id) != null) {
                        // The intent is rebuilt and checked again on a new thread before
                        // startActivity.
                        new Thread() {
                            @Override
                            public void run() {
                                if (createIntent((isGridView1 ? mLocalManagementAdapter1
                                        : mLocalManagementAdapter2).getItem(position).id) != null) {
                                    startActivity(createIntent((isGridView1 ? mLocalManagementAdapter1
                                            : mLocalManagementAdapter2)
                                            .getItem(position).id));
                                }
                            }
                        }.start();
                    }
                }
            });
            return convertView;
        }

        /**
         * Maps a category id to the module name used by Utils.isModuleEnable and by the config
         * lookups in updateSummary.
         */
        private String getCategoryById(int categoryId) {
            String s;
            switch (categoryId) {
                case SYSTEM:
                    s = "themesuite";
                    break;
                case LOCKSCREEN:
                    s = "lockscreen";
                    break;
                case WALLPAPER:
                    s = "wallpaper";
                    break;
                case BOOTSHUT:
                    s = "bootshut";
                    break;
                case FONT:
                    s = "font";
                    break;
                case RING:
                    s = "ring";
                    break;
                // An unknown id maps to the empty string.
                default:
                    s = "";
                    break;
            }
            return s;
        }

        /**
         * Maps a category id to the filter value passed to ThemeListContainer under CATEGORY_KEY,
         * for example WALLPAPER gives 3 and RING gives 14.
         */
        private Intent createIntent(int id) {
            Log.i(TAG, "createIntent.id = " + id);
            int filter = 0;
            switch (id) {
                case SYSTEM:
                    filter = 1;
                    break;
                case LOCKSCREEN:
                    filter = 2;
                    break;
                case WALLPAPER:
                    filter = 3;
                    break;
                case BOOTSHUT:
                    filter = 8;
                    break;
                case FONT:
                    filter = 9;
                    break;
                case RING:
                    filter = 14;
                    break;
                // Unknown ids return null instead of an intent, which the click handler checks
                // for.
                default:
                    return null;
            }
            Intent intent = new Intent(PersonalActivity.this, ThemeListContainer.class);
            // Uses the category_key extra name from CATEGORY_KEY.
            intent.putExtra(CATEGORY_KEY, filter);
            return intent;
        }

        /**
         * One grid cell: title resource, image resource, category id and the module name derived
         * from that id.
         */
        class CustomTheme {
            private int titleRes;
            private int imageId;
            private int id;
            private String category = "";

            public CustomTheme(int titleRes, int imageId, int id) {
                super();
                this.titleRes = titleRes;
                this.imageId = imageId;
                this.id = id;
                // Uses the outer adapter's mapping, so an unknown id leaves category as "".
                category = getCategoryById(id);
            }

            /**
             * Enablement depends only on Utils.isModuleEnable for this category.
             */
            public boolean isEnable() {
                boolean enable = true;
                enable = (enable && Utils.isModuleEnable(PersonalActivity.this, category));
                return enable;
            }

            public int getTitleRes() {
                return titleRes;
            }

            public void setTitle(int title) {
                this.titleRes = title;
            }

            /**
             * Computes the summary text off the UI thread and sets it in onPostExecute, which runs
             * on the UI thread.
             */
            public void updateSummary(TextView tv) {
                AsyncTask<Object, Void, String> at = new AsyncTask<Object, Void, String>() {
                    TextView mView = tv;

                    @Override
                    public String doInBackground(Object... params) {
                        // Local name that hides the static mContext field, so the lookup does not
                        // depend on freeRes having cleared that field.
                        Context mContext = PersonalActivity.this;
                        String label = null;
                        if (mContext == null) {
                            return label;
                        }
                        // Each branch starts from a default label and only replaces it when its
                        // lookup finds something.
                        label = mContext.getString(R.string.default_package);
                        // Wallpaper is not looked up; it shows the "unfound" text.
                        if (id == WALLPAPER) {
                            label = mContext.getString(R.string.custom_theme_unfound);
                        } else if (id == FONT) {
                            label = mContext.getString(R.string.custom_theme_unfound);
                            String packageName = ProviderUtils
                                    .getCurrentThemeConfigValue(
                                            mContext,
                                            category,
                                            ProviderUtils.getDefaultThemeConfigValue(mContext,
                                                    category, null));
                            // A null or empty package keeps the "unfound" label.
                            if (packageName != null && !"".equals(packageName)) {
                                label = Utils.getLabelFromResourceId(category, packageName, label);
                            }
                        } else if (id == RING) {
                            // The ringtone title is fetched on this same background thread and
                            // then read from mSys_ring_name.
                            loadActualDefaultRingtone();
                            label = mSys_ring_name;
                        } else {
                            // Other categories look up the current package for their own module
                            // name, with the default config value as fallback.
                            String packageName = ProviderUtils
                                    .getCurrentThemeConfigValue(
                                            mContext,
                                            category,
                                            ProviderUtils.getDefaultThemeConfigValue(mContext,
                                                    category, null));
                            if (packageName != null && !"".equals(packageName)) {
                                // Packages outside CLASSIC_MAP for this category get a label from
                                // resources; classic ones keep the default label unless the next
                                // check matches.
                                if (!Utils.isMapContains(Utils.CLASSIC_MAP, category, packageName)) {
                                    label = Utils.getLabelFromResourceId(category, packageName,
                                            label);
                                }
                                // A package listed in CLASSIC_MAP under "themesuite" also gets a
                                // label from resources, using this category.
                                if (Utils.isMapContains(Utils.CLASSIC_MAP, "themesuite",
                                        packageName)) {
                                    label = Utils.getLabelFromResourceId(category, packageName,
                                            label);
                                }
                            }
                        }
                        return label;
                    }

                    @Override
                    public void onPostExecute(String result) {
                        // The view captured when the task started is updated even if its cell has
                        // been rebound since.
                        if (mView != null) {
                            mView.setText(result);
                        }
                    }
                };
                at.execute();
            }

            public int getImageId() {
                return imageId;
            }

            public void setImageId(int imageId) {
                this.imageId = imageId;
            }

            public int getId() {
                return id;
            }
        }

        /**
         * Reads the phone ringtone URI and stores its title for updateSummary.
         */
        void loadActualDefaultRingtone() {
            Uri sys_ring_uri = RingtoneManager.getActualDefaultRingtoneUri(PersonalActivity.this,
                    RingtoneManager.TYPE_RINGTONE);
            mSys_ring_name = getInternalMediaPath(sys_ring_uri);
        }

        /**
         * Returns the TITLE column of the first row for the given media URI, or the "unfound"
         * string when nothing is found.
         */
        private String getInternalMediaPath(Uri sys_ring_uri) {
            Cursor cursor = null;
            String sys_ring_name = null;
            try {
                String[] columns = new String[] {
                        MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.TITLE
                };
                cursor = getContentResolver().query(sys_ring_uri, columns, null, null, null);
                // A null cursor or an empty result leaves the name null, and the fallback below
                // replaces it.
                if (cursor != null && cursor.moveToFirst()) {
                    sys_ring_name = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.TITLE));
                }
            } catch (Exception e) {
                // Exceptions from the query are only logged, so a lookup that fails still ends in
                // the fallback string.
                Log.i(TAG, "getInternalMediaPath e" + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The caller always gets a non-null label.
            if (sys_ring_name == null) {
                sys_ring_name = getString(R.string.custom_theme_unfound);
            }
            return sys_ring_name;
        }
    }

    /**
     * Requests the number of favourites for the session and puts it into the collection label.
     */
    private void getFavoriteCount() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sessionId", OnlineUtils.getSessionId(this));
        Log.i(TAG, "getFavoriteCount " + map.toString());
        GsonRequest<User.GetUserFavoriteCount> request = new GsonRequest<User.GetUserFavoriteCount>(
                OnlineUtils.URL_OF_GET_USER_FAVOUR_COUNT,
                User.GetUserFavoriteCount.class,
                null,
                new Response.Listener<User.GetUserFavoriteCount>() {
                    @Override
                    public void onResponse(User.GetUserFavoriteCount response) {
                        if (isFreeRes) {
                            return;
                        }
                        int result = response.getResult();
                        Log.i(TAG, "getFavoriteCount result: " + result);
                        switch (result) {
                            // The label is the favour string followed by the count, for example
                            // the count 5 gives that string with 5 appended.
                            case 0: {
                                mFavoriteCount = response.getData().getFavoriteCount();
                                Log.i(TAG, "Favorite number: " + mFavoriteCount);
                                mPersonalCollection.setText(getResources().getString(R.string.favour)
                                        +  mFavoriteCount);
                                break;
                            }
                            // Other results leave the label as it was.
                            default:
                                break;
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isFreeRes) {
                            Log.i(TAG, "getFavoriteCount error ");
                        }
                    }
                }, map);
        RequestManager.addRequest(request, this);
    }

    /**
     * Watches the config provider so the summaries in the grids follow changes to the current
     * configuration.
     */
    private class MyContentObserver extends ContentObserver {

        public MyContentObserver() {
            // The handler binds to the thread that builds the observer, which is the UI thread
            // during onCreate.
            super(new Handler());
        }

        /**
         * Rebinds both grids, which makes getView run each cell's summary lookup again.
         */
        @Override
        public void onChange(boolean selfChange) {
            if (mLocalManagementAdapter1 != null) {
                mLocalManagementAdapter1.notifyDataSetChanged();
            }
            if (mLocalManagementAdapter2 != null) {
                mLocalManagementAdapter2.notifyDataSetChanged();
            }
        }
    }
}
