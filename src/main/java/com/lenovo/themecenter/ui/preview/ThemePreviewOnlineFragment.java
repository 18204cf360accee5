/*
 * Shows the preview page for one theme: a horizontal strip of snapshots, the developer's name and
 * avatar, a description that can be collapsed, the first page of comments and a download/apply
 * controller. onCreateView first calls initData, which reads the ThemeInfo from the arguments and
 * decides whether the theme is local or online. It then inflates the views, and initView wires
 * them up and starts the detail request whose reply refreshes the header and favorite state.
 * onResume registers the progress observer and reloads comments, and onPause unregisters it. The
 * favorite, unfavorite and comment requests all react to server result 1004 by calling
 * loginServer, which repeats the same action once login succeeds.
 */
package com.lenovo.themecenter.ui.preview;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.downloads.DownloadManager;
import com.lenovo.themecenter.downloads.ui.DownloadProgressController;
import com.lenovo.themecenter.model.ThemeInfo;
import com.lenovo.themecenter.model.ThemeResInfo;
import com.lenovo.themecenter.ui.model.Collect;
import com.lenovo.themecenter.ui.model.Comment;
import com.lenovo.themecenter.ui.model.ResourceDetail;
import com.lenovo.themecenter.ui.model.User;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.util.OnlineUtils;
import com.lenovo.themecenter.util.Utils;
import com.lenovo.themecenter.widget.RoundImageView;
import com.lenovo.themecenter.widget.TwoWayView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ThemePreviewOnlineFragment extends ThemePreviewBaseFragment
		implements View.OnClickListener {
	private static final String TAG = "ThemePreviewOnlineFragment";
	private View mView;
	/**
	 * The host activity, cast in initData; every view and resource lookup here goes through it,
	 * and it also supplies the favorite icon and counter.
	 */
	private ThemePreviewBaseActivity mContext;
	private ListView mListView;
	private View headerView;
	private View footerView;
	private View footerAllView;
	private View footerDivider;
	private ProgressBar footerProgressBar;
	private TextView emptyTextView;
	private View moreLayout;
	private RoundImageView avatarImageView;
	private TextView nameTextView;
	private TextView commentNumberTextView;
	private TextView descriptionTextView;
	private ImageView moreBtn;
	private Button commentBtn;
	private TwoWayView mTwoWayView;
	private DownloadProgressController mProgressController;
	private View dividerView;
	/**
	 * True for theme types 0 and 2, false for type 1; passed to the progress controller to choose
	 * its button state.
	 */
	public boolean isLocalTheme = false;
	public boolean isSecondFragmentListInit = false;
	public boolean mIsOnlineToLocal = false;
	public boolean mOnlineCategoryRequsted = false;
	/**
	 * Allows only one comment dialog at a time; the dialog's dismiss listener sets it back to
	 * false.
	 */
	private boolean isDialogShow = false;
	/**
	 * Being static, these keep their values across fragment instances. initData sets
	 * mCustomThemeId from each bundle, to null when the bundle carries no non-empty id.
	 */
	public static String mThemeId = null, mCustomThemeId;
	private String mCategory;
	private int mThemeType;
	private String mLabel;
	/**
	 * Set only when the theme type is neither 0 nor 2; sent as resId in the detail request.
	 */
	private String mResId;
	private String mPkgId;
	private String mVersionCode;
	private boolean isPay;
	private String pkgName;
	/**
	 * Snapshot paths from the ThemeInfo; in lock-screen mode onCreateView trims the list down to
	 * its first entry.
	 */
	private ArrayList<String> onlineUrls;

	private AlertDialog.Builder mCommentBuilder;
	private static final String THEME_TYPE_LOCAL = "ThemeType_Local";
	private static final String THEME_TYPE_ONLINE = "ThemeType_Online";
	private ThemeInfo mThemeInfo = null;
	private Bundle mBundle = null;
	private ThemePreviewOnlineAdapter headerOnlineAdapter = null;
	private CommentAdapter mAdapter = null;
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	private Bitmap defaultBitmap;
	private ThemeResInfo mThemeResInfo = null;
	public String[] names = null;
	private boolean isLocalSystemTheme = false;
	private boolean isCustomFontExist = false;
	private boolean isExpanded = false;

	private ImageView mFavoriteBtn;
	private TextView mFavoriteNumberView;

	private static final String FAVORITE_FALSE = "0";
	private static final String FAVORITE_TRUE = "1";
	/**
	 * Holds the server's favoriteFlag ("0" or "1"). It stays null until the detail reply arrives,
	 * and onClick ignores favorite taps while it is null.
	 */
	private String isFavorited;
	private static final int FAVORITE_CANCEL_CODE = 10;

	/**
	 * These modes tell loginServer which request to repeat after it logs in again.
	 */
	private static final int MODE_COMMENT = 0;
	private static final int MODE_FAVORITE = 1;
	private static final int MODE_DE_FAVORITE = 2;
	
	/**
	 * Read from the bundle. It is stored in the "personal" preferences after an unfavorite and
	 * removed from there after a favorite.
	 */
	private int mCollectionResourcePosition;
	/**
	 * Blocks overlapping favorite requests. It is cleared by every response and error handler, by
	 * refreshFavorite and when the favorite animation ends.
	 */
	private boolean isFavoriteRequesting = false;

	/**
	 * The message code the comment adapter sends to adapterHandler, carrying a reply id and a
	 * reply name under the two keys below.
	 */
	public static final int ADAPTER_MESSAGE = 20;
	public static final String ADAPTER_MESSAGE_REPLYID = "adapter_replyId";
	public static final String ADAPTER_MESSAGE_REPLYNAME = "adapter_replyName";

	private int custUserId = -1;
	private boolean isLockScreen = false;
	/**
	 * Starts from the server count in refreshOnlineDetail; refreshFavorite then changes it by one
	 * locally instead of fetching it again.
	 */
	private int favoriteCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Must run first because it sets mContext, which decodeResource and initView use.
		initData();

		mView = inflater.inflate(R.layout.fragment_online_theme_preview,
				container, false);

		// Serves as both the placeholder and the error image for the designer avatar request.
		defaultBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.comment_default_avatar);

		initView();

		// Keeps only the first snapshot by removing index 1 repeatedly. For example, with 4 URLs
		// it removes three times and leaves one; with 0 or 1 URLs the loop does nothing.
		if(isLockScreen){
			int tempLength = onlineUrls.size();
			for(int i = 1 ; i <tempLength; i++){
				onlineUrls.remove(1);
			}
		}
		
		headerOnlineAdapter = new ThemePreviewOnlineAdapter(mContext,
				onlineUrls, pkgName, false);
		mAdapter = new CommentAdapter(mContext, comments, adapterHandler);
		if (headerOnlineAdapter != null) {
			Log.d(TAG,
					"header adapter size = "
							+ String.valueOf(headerOnlineAdapter.getCount()));
			mTwoWayView.setAdapter(headerOnlineAdapter);
		}
				
		// Header and footer are added before setAdapter, which older ListView versions require.
		mListView.addHeaderView(headerView);
		mListView.addFooterView(footerView);
		mListView.setAdapter(mAdapter);

		headerOnlineAdapter.notifyDataSetChanged();

		// Centers a single snapshot horizontally at (screen width − item width) / 2. For example,
		// a 1080 px screen and a 600 px item give x = 240.
		if (headerOnlineAdapter.getCount() == 1) {
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			float item_width = mContext.getResources().getDimension(
					R.dimen.preview_online_listview_item_width);
			Log.d(TAG, "width= " + width + "item_width= "
					+ item_width);
			mTwoWayView.setX((width - item_width) / 2);
		}

		return mView;
	}



	/**
	 * The bundle becomes the fragment arguments, and initData reads them when the view is created.
	 */
	public static ThemePreviewOnlineFragment newInstance(Bundle bundle) {
		ThemePreviewOnlineFragment mFragment = new ThemePreviewOnlineFragment();
		mFragment.setArguments(bundle);
		return mFragment;
	}

	@SuppressLint("NewApi")
	private void initView() {
		// The favorite views belong to the host activity, but taps on them are routed to this
		// fragment's onClick.
		mFavoriteBtn = mContext.getFavoriteImageView();
		mFavoriteNumberView = mContext.getFavoriteNumberView();
		mFavoriteBtn.setOnClickListener(this);
		
		mListView = (ListView) mView.findViewById(R.id.listview_preveiw);
		headerView = LayoutInflater.from(mContext).inflate(
				R.layout.listview_header_preview, null);
		moreLayout = headerView.findViewById(R.id.more_layout);
		footerView = LayoutInflater.from(mContext).inflate(
				R.layout.listview_comment_footer, null);
		footerProgressBar = (ProgressBar) footerView
				.findViewById(R.id.progressBar_footer);
		footerAllView = footerView.findViewById(R.id.RelativeLayout2);
		footerDivider = footerView.findViewById(R.id.footer_empty_divider);
		emptyTextView = (TextView) footerView.findViewById(R.id.textView_empty);
		mTwoWayView = (TwoWayView) headerView
				.findViewById(R.id.listview_preview_preview);
		avatarImageView = (RoundImageView) headerView
				.findViewById(R.id.imageView_avatar);
		nameTextView = (TextView) headerView.findViewById(R.id.textView_name);
		descriptionTextView = (TextView) headerView
				.findViewById(R.id.textView_description);
		moreBtn = (ImageView) headerView.findViewById(R.id.imageView_arrow);
		commentBtn = (Button) headerView.findViewById(R.id.btn_comment);
		commentBtn.setOnClickListener(this);
		descriptionTextView.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		commentNumberTextView = (TextView) headerView
				.findViewById(R.id.textView_comment_number);
		// Opens the full comment list with the same bundle. The footer stays unclickable until a
		// comment load returns at least one comment.
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(mContext,
						ThemeCommentActivity.class);
				mIntent.putExtras(mBundle);
				mContext.startActivity(mIntent);
			}
		});
		footerView.setClickable(false);
		mProgressController = (DownloadProgressController) mView
				.findViewById(R.id.progresscontroller);
		dividerView = mProgressController
				.findViewById(R.id.progresscontroller_divider);
		dividerView.setVisibility(View.VISIBLE);
		mProgressController.setBackgroundColor(getResources().getColor(
				android.R.color.white));
		// Configures the controller with the theme, a handler, the local/system/custom flags and
		// lock-screen mode before reading the button state.
		mProgressController.initData(mThemeInfo);
		mProgressController.setOwnerHandler(mOnlineHandler);
		mProgressController.setIsLocalSystemTheme(isLocalSystemTheme);

		mProgressController.setCustomThemeId(mCustomThemeId);
		mProgressController.updateSetButtonStatus(isLocalTheme);
		mProgressController.setIsCustomFontExist(isCustomFontExist);
		if(isLockScreen ){
			mProgressController.setisLockScreen(true);
		}
		// setInfo shows the bundle's developer and description right away; getDetailInfo
		// overwrites them when the server reply arrives.
		setInfo();
		getDetailInfo();
	}

	private void initData() {
		Log.d(TAG, "initData");
		mContext = (ThemePreviewBaseActivity) getActivity();
		mBundle = getArguments();
		if (mBundle != null) {
			Log.d(TAG, "bundle is not null");
			mCollectionResourcePosition = mBundle
					.getInt("preview_cancel_collection_position_callback");
			// Lock-screen mode defaults to false when the key is absent.
			isLockScreen = mBundle.getBoolean("lockscreen", false);
			Log.d(TAG, "isLockScreen= " + isLockScreen);
			
			// The bundle must carry a ThemeInfo under this key, because the lines below
			// dereference it directly.
			mThemeInfo = (ThemeInfo) mBundle
					.getSerializable("com.themecenter.objecttran.ser");
			pkgName = mThemeInfo.getResourceId();
			onlineUrls = mThemeInfo.getResourceSnapPaths();
			mThemeId = mThemeInfo.getResourceId();
			mLabel = mThemeInfo.getResourceName();
			mCategory = mThemeInfo.getResourceCategory();
			mThemeType = mThemeInfo.getThemeType();
			mVersionCode = mThemeInfo.getResourceVersion();
			Log.d(TAG, "isFavorited = " + isFavorited);
			String themeId = mBundle
					.getString("customThemeId");
			mCustomThemeId = TextUtils.isEmpty(themeId) ? null : themeId;
			// Type 0 is treated as a local theme backed by ThemeResInfo and type 2 as a custom
			// theme; any other type reads the online ids and pay flag.
			if (mThemeType == 0) {
				mThemeResInfo = (ThemeResInfo) mThemeInfo;
			}
			if (mThemeType == 0) {
				Log.v(TAG, "is local theme");
			} else if (mThemeType == 2) {
				Log.v(TAG, "is theme custom");
			} else {
				mResId = mThemeId;
				mPkgId = mThemeInfo.getPackageId();
				isPay = mThemeInfo.getResourceIsPay();
				Log.d(TAG, "online theme resource id = " + mResId
						+ ", isPay = " + isPay);
			}
		}

		// Type 1 is online. Any other value leaves isLocalTheme at its previous value, which is
		// false on a new instance.
		if (mThemeType == 0) {
			isLocalTheme = true;
		} else if (mThemeType == 2) {
			isLocalTheme = true;
		} else if (mThemeType == 1) { // Online
			isLocalTheme = false;
		}

		// A local theme without a custom id counts as a system theme only in the "themesuite"
		// category, which also loads its preview names; a custom id alone makes it one.
		if (isLocalTheme && mCustomThemeId == null) {
			mLabel = mThemeResInfo.getResourceName();

			if (mCategory.equals("themesuite")) {
				names = mThemeResInfo.getPreviewNames(mContext);
				isLocalSystemTheme = true;
			} else {
				isLocalSystemTheme = false;
			}
		} else if (isLocalTheme && mCustomThemeId != null) {
			isLocalSystemTheme = true;
		} else {
			isLocalSystemTheme = false;
		}
	}

	/**
	 * Shows the bundle values and then checks the line count in a posted runnable, because the
	 * count is known only after layout. Text longer than two lines is cut to two and the "more"
	 * arrow is shown.
	 */
	private void setInfo() {
		nameTextView.setText(mThemeInfo.getResourceDeveloper());
		if (mThemeInfo.getResourceDescription() != null) {
			descriptionTextView.setText(mThemeInfo.getResourceDescription());
		}
		descriptionTextView.post(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "text line number is "
						+ descriptionTextView.getLineCount());
				if (descriptionTextView.getLineCount() > 2) {
					descriptionTextView.setMaxLines(2);
					moreLayout.setVisibility(View.VISIBLE);
				} else {
					moreLayout.setVisibility(View.GONE);
				}

			}
		});
	}

	/**
	 * Fills the header from the detail reply. The avatar URL is the static resource host followed
	 * by the relative path, and it is loaded only when that path is non-empty.
	 */
	@SuppressLint("NewApi")
	private void refreshOnlineDetail(String authorName,
			String designerHeadImage, String description,
			String favoriteFlag, int favoriteCount) {

		this.favoriteCount = favoriteCount;
		
		nameTextView.setText(authorName);
		if (description != null) {
			descriptionTextView.setText(description);
		}
		if (!TextUtils.isEmpty(designerHeadImage)) {
			RequestManager.loadImage(
					OnlineUtils.URL_OF_STATIC_RESOURCE_HOST+ designerHeadImage,
					RequestManager
							.getImageListenerForRoundedImageWithDefaultBitmap(
									avatarImageView, defaultBitmap,
									defaultBitmap));
		}

		descriptionTextView.post(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "text line number is "
						+ descriptionTextView.getLineCount());
				if (descriptionTextView.getLineCount() > 2) {
					descriptionTextView.setMaxLines(2);
					moreLayout.setVisibility(View.VISIBLE);
				} else {
					moreLayout.setVisibility(View.GONE);
				}
			}
		});

		// The icon reflects the flag. The counter fades in over 1000 ms only the first time it
		// becomes visible.
		isFavorited = favoriteFlag;
		if (mFavoriteBtn != null && mFavoriteNumberView != null) {
			if (isFavorited != null && isFavorited.equals(FAVORITE_TRUE)) {
				mFavoriteBtn.setImageResource(R.drawable.preview_favorite_pressed);
			} else {
				mFavoriteBtn.setImageResource(R.drawable.preview_favorite);
			}
			mFavoriteNumberView.setText(String.valueOf(this.favoriteCount));
			if(mFavoriteNumberView.getVisibility() != View.VISIBLE){
				mFavoriteNumberView.setVisibility(View.VISIBLE);
				ObjectAnimator numberAnimator = ObjectAnimator.ofFloat(mFavoriteNumberView, "alpha",
						0.0f,1.0f);
				numberAnimator.setDuration(1000);
				numberAnimator.start();
			}
			mFavoriteBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Plays the enlarge animation on the favorite icon and clears isFavoriteRequesting when it
	 * ends.
	 */
	private void animateFavorite(View view){
    	Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.favorite_big);
    	animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				isFavoriteRequesting = false;
			}
    		
    	});
    	view.setAnimation(animation);
    	animation.start();
    }

	/**
	 * Requests the server detail with an empty userId and woi "0". Errors are ignored, so the
	 * values from the bundle stay on screen.
	 */
	private void getDetailInfo() {
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("resId", mResId);
		params.put("pkgId", mPkgId);
		params.put("sessionId", OnlineUtils.getSessionId(AppData.getInstance()));
		params.put("st", AppData.getInstance().getSt());
		params.put("userId", "");
		params.put("woi", "0");
		executeRequest(new GsonRequest<ResourceDetail>(
				OnlineUtils.URL_OF_REQ_RES_DETAIL, ResourceDetail.class, null,
				new Response.Listener<ResourceDetail>() {
					@Override
					public void onResponse(ResourceDetail response) {
						final ResourceDetail themeDetail = response;
						refreshOnlineDetail(
								themeDetail.getResourceDeveloper(),
								themeDetail.getDesignerHeadImage(),
								themeDetail.getResourceDescription(),
								themeDetail.getFavoriteFlag(),
								themeDetail.getFavoriteCount());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, params));
	}

	/**
	 * 请求评论数据接口
	 */
	private void requestCommentData() {
		// Asks for the first page of comments: si 1, count 5, resType 1. It runs on every onResume
		// and after each successful post.
		comments = new ArrayList<Comment>();
		GsonRequest<Comment.GetCommentsRequest> PLVrequest;
		Map<String, String> map = new HashMap<String, String>();
		map.put("sessionId",
				OnlineUtils.getSessionId(AppData.getInstance()));
		map.put("resId", mThemeInfo.getResourceId());
		map.put("si", String.valueOf(1));
		map.put("count", String.valueOf(5));
		map.put("resType", String.valueOf(1));
		PLVrequest = new GsonRequest<Comment.GetCommentsRequest>(
				OnlineUtils.URL_OF_GET_COMMENTS, Comment.GetCommentsRequest.class,
				null, new Response.Listener<Comment.GetCommentsRequest>() {
					@Override
					public void onResponse(Comment.GetCommentsRequest response) {
						if (footerProgressBar.getVisibility() == View.VISIBLE) {
							footerProgressBar.setVisibility(View.INVISIBLE);
						}
						if (response != null) {
							int result = response.getResult();
							switch (result) {
							// Result 0 pushes the list into the adapter and shows the total count;
							// the other codes are only logged.
							case 0:
								ArrayList<Comment> commentList = response
										.getData().getList();
								if (commentList != null) {
									mAdapter.refreshData(commentList);
									setCommentNumbers(String.valueOf(response
											.getData().getAllCount()));
								}

								// With no comments the footer shows the empty text and can't be
								// clicked; otherwise it shows the "all comments" row and opens the
								// list.
								if (mAdapter.getCount() == 0) {
									footerView.setClickable(false);
									footerAllView.setVisibility(View.INVISIBLE);
									footerDivider.setVisibility(View.VISIBLE);
									emptyTextView.setVisibility(View.VISIBLE);
								} else {
									footerView.setClickable(true);
									footerAllView.setVisibility(View.VISIBLE);
									footerDivider.setVisibility(View.INVISIBLE);
									emptyTextView.setVisibility(View.INVISIBLE);
								}

								break;
							case 1002:
								Log.d(TAG,
										"post comment fail RESULT_ERROR_SERVER");
								break;
							case 1004:
								Log.d(TAG,
										"post comment fail RESULT_USER_NOT_EXIST");
								break;
							case 1003:
								Log.d(TAG,
										"post comment fail RESULT_SESSION_OUT_OF_TIME");
								break;

							default:
								Log.d(TAG, "");
								break;
							}
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (footerProgressBar.getVisibility() == View.VISIBLE) {
							footerProgressBar.setVisibility(View.INVISIBLE);
						}
						if (error != null) {
							Log.d(TAG, error.toString());
						}
					}
				}, map);
		executeRequest(PLVrequest);
	}

	/**
	 * Fades the number in over 1000 ms only when the view was empty before, that is, on the first
	 * load.
	 */
	private void setCommentNumbers(String number) {
		String temp = commentNumberTextView.getText().toString();
		commentNumberTextView.setText(number);
		if(TextUtils.isEmpty(temp)){
			ObjectAnimator numberAnimator = ObjectAnimator.ofFloat(commentNumberTextView, "alpha",
					0.0f,1.0f);
			numberAnimator.setDuration(1000);
			numberAnimator.start();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.icon_favorite:
			// "0" adds a favorite and any other non-null flag removes it; a null flag means the
			// detail has not arrived yet, so the tap is ignored.
			if (isFavorited != null && isFavorited.equals(FAVORITE_FALSE)) {
				postFavorite();
			} else if (isFavorited != null) {
				postDelFavorite();
			}
			break;
		case R.id.icon_delete:
			doDelete();
			break;
		case R.id.textView_description:
		// Toggles the description between two lines and unlimited lines, and flips the arrow icon
		// to match.
		case R.id.more_layout:
			if(isExpanded){
				descriptionTextView.setMaxLines(2);
				moreBtn.setImageResource(R.drawable.preview_arrow);
				isExpanded = false;
			}else{
				descriptionTextView.setMaxLines(Integer.MAX_VALUE);
				moreBtn.setImageResource(R.drawable.preview_arrow_reverse);
				isExpanded = true;
			}
			break;
		case R.id.btn_comment:
			// A reply id of 0 and no name open a top-level comment rather than a reply.
			showCommentDialog(0, 
					null);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration here is paired with unregistration in onPause, so progress updates arrive
		// only while the fragment is resumed.
		mProgressController.registerProgressObserver();
		mProgressController.refreshStates(isLocalTheme);
		requestCommentData();
	}

	@Override
	public void onPause() {
		super.onPause();
		mProgressController.unRegisterProgressObserver();
	}

	/**
	 * Given to the progress controller as its owner handler; every message falls to the default
	 * branch and is ignored.
	 */
	private final Handler mOnlineHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	/**
	 * Asks for confirmation first. For non-custom themes, OK removes the download record whose
	 * description matches the theme id and then deletes the local resource. Exceptions are logged,
	 * and the activity finishes either way.
	 */
	private void doDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(getString(R.string.delete_download));
		builder.setMessage(getString(R.string.delete_themeinfo_msg));
		builder.setPositiveButton(getString(R.string.lcapackageinstaller_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (mThemeType == 0 || mThemeType == 2) {
						}

						if (mThemeType == 2) {
							Log.d(TAG, "delete custom theme");
						} else {
							Log.d(TAG, "delete theme, mCategory = "
									+ mCategory + ", id = " + mThemeId);
							try {
								DownloadManager manager = DownloadManager.getInstance(mContext);
								Long id = manager.getDownloadReferenceByDescription(mThemeId);
								manager.remove(id);
								mThemeResInfo.doDelete(mContext);
							} catch (Exception e) {
								Log.e(TAG, "error, msg == " + e.getMessage());
							}
						}
						mContext.finish();
					}
				});
		builder.setNegativeButton(getString(R.string.lcapackageinstaller_cancel), null);

		builder.create();
		builder.show();
	}


	/**
	 * Updates the state locally rather than fetching it again. Removing a favorite clamps the
	 * count at zero; for example, 1 becomes 0, and 0 would become −1 but is shown and stored as 0.
	 */
	private void refreshFavorite(boolean favorited) {

		if (mFavoriteBtn != null && mFavoriteNumberView != null) {
			if (favorited) {
				isFavorited = FAVORITE_TRUE;
				favoriteCount++;

				mFavoriteBtn.setImageResource(R.drawable.preview_favorite_pressed);
				mFavoriteNumberView.setText(String.valueOf(favoriteCount));
				mFavoriteNumberView.setVisibility(View.VISIBLE);
				animateFavorite(mFavoriteBtn);
			} else { 
				isFavorited = FAVORITE_FALSE;
				favoriteCount--;
				
				mFavoriteBtn.setImageResource(R.drawable.preview_favorite);
				if(favoriteCount <= 0){
					favoriteCount = 0;
					mFavoriteNumberView.setText(String.valueOf(0));
				}else{
				mFavoriteNumberView.setText(String.valueOf(favoriteCount));
			}
				mFavoriteNumberView.setVisibility(View.VISIBLE);
			}
		}
		isFavoriteRequesting = false;
	}

	/**
	 * Success clears the saved collection position. Result 1004 goes to loginServer and then
	 * retries. The guard still lets that retry through, because this handler clears the flag
	 * before the login reply can arrive.
	 */
	private void postFavorite() {
		if (!isFavoriteRequesting) {
			isFavoriteRequesting = true;
			Log.d(TAG, "postCollect");
			GsonRequest<Collect.PostCollectRequest> PLRequest;
			Map<String, String> map = new HashMap<String, String>();
			map.put("sessionId",
					OnlineUtils.getSessionId(AppData.getInstance()));
			map.put("resId", mThemeInfo.getResourceId());
			map.put("resTypeId", String.valueOf(1));
			PLRequest = new GsonRequest<Collect.PostCollectRequest>(
					OnlineUtils.URL_OF_POST_COLLECT,
					Collect.PostCollectRequest.class, null,
					new Response.Listener<Collect.PostCollectRequest>() {
						@Override
						public void onResponse(Collect.PostCollectRequest response) {
							if (response != null) {
								int result = response.getResult();
								switch (result) {
								case 0:
									Toast.makeText(mContext, getResources().getString(R.string.favorite_success),
										Toast.LENGTH_SHORT).show();
									refreshFavorite(true);
									if (mContext != null) {
										mContext.getSharedPreferences(
												"personal",
												Context.MODE_PRIVATE)
												.edit()
												.remove("preview_cancel_collection_position_callback")
												.commit();
									}
									break;
								case 1004:
									loginServer(MODE_FAVORITE, 0);
									break;
								default:
									Log.d(TAG, response.getMsg());
									break;
								}
							}
							isFavoriteRequesting = false;
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (error != null) {
								Log.d(TAG, error.toString());
								Toast.makeText(mContext, getResources().getString(R.string.network_error_retry),
										Toast.LENGTH_SHORT).show();
							}
							isFavoriteRequesting = false;
						}
					}, map);
			executeRequest(PLRequest);
		}
	}

	/**
	 * Removes the favorite by sending the single resource id as resIdList. Success stores
	 * mCollectionResourcePosition in the "personal" preferences.
	 */
	private void postDelFavorite() {
		if (!isFavoriteRequesting) {
			isFavoriteRequesting = true;
			Log.d(TAG, "postCollect");
			GsonRequest<Collect.PostCollectRequest> PLRequest;
			Map<String, String> map = new HashMap<String, String>();
			map.put("sessionId",
					OnlineUtils.getSessionId(AppData.getInstance()));
			map.put("resTypeId", String.valueOf(1));
			map.put("resIdList", mThemeInfo.getResourceId());
			PLRequest = new GsonRequest<Collect.PostCollectRequest>(
					OnlineUtils.URL_OF_POST_DE_COLLECT,
					Collect.PostCollectRequest.class, null,
					new Response.Listener<Collect.PostCollectRequest>() {
						@Override
						public void onResponse(Collect.PostCollectRequest response) {
							if (response != null) {
								int result = response.getResult();
								switch (result) {
								case 0:
									refreshFavorite(false);
									if (mContext != null) {
										mContext.getSharedPreferences(
												"personal",
												Context.MODE_PRIVATE)
												.edit()
												.putInt("preview_cancel_collection_position_callback",
														mCollectionResourcePosition)
												.commit();
									}
									break;
								case 1004:
									loginServer(MODE_DE_FAVORITE, 0);
									break;
								default:
									Toast.makeText(mContext, getResources().getString(R.string.network_error_retry),
											Toast.LENGTH_SHORT).show();
									Log.d(TAG, response.getMsg());
									break;
								}
							}
							isFavoriteRequesting = false;
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							isFavoriteRequesting = false;
							Toast.makeText(mContext, getResources().getString(R.string.network_error_retry),
									Toast.LENGTH_SHORT).show();
							if (error != null) {
								Log.d(TAG, error.toString());
							}
						}
					}, map);
			executeRequest(PLRequest);
		}
	}

	/**
	 * Logs in again with the session id and st. Result 0 repeats the action given by mode, and a
	 * comment is resent using the text in the comment field. Any other result or error leaves the
	 * action undone.
	 */
	private void loginServer(final int mode, final int replyId) {
		GsonRequest<User.UserLoginRequest> PL2Request;
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("sessionId",
				OnlineUtils.getSessionId(AppData.getInstance()));
		map2.put("st",
				OnlineUtils.getST(AppData.getInstance()));
		PL2Request = new GsonRequest<User.UserLoginRequest>(
				OnlineUtils.URL_OF_USER_LOGIN,
				User.UserLoginRequest.class, null,
				new Response.Listener<User.UserLoginRequest>() {
					@Override
					public void onResponse(User.UserLoginRequest response) {
						int result = response.getResult();
						switch (result) {
						case 0:
							switch(mode){
							case MODE_COMMENT:
								postComment(comment, replyId);
								break;
							case MODE_FAVORITE:
								postFavorite();
								break;
							case MODE_DE_FAVORITE:
								postDelFavorite();
							default:
								break;
							}
							break;
						default:
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							Log.d(TAG, error.toString());
						}
					}
				}, map2);
		executeRequest(PL2Request);
	}
	
	/**
	 * The last non-empty text entered in the dialog, kept so that a post can be resent after
	 * login.
	 */
	private String comment;
	@SuppressLint("NewApi")
	public void showCommentDialog(final int replyId, final String replyName) {
		if (!isDialogShow) {
			 boolean isDownloaded =  Utils.isZipPackageExist(mThemeInfo.getResourceCategory(), mThemeInfo.getResourceId());
			 if (!isDownloaded) {
				 Toast.makeText(mContext, getResources().getString(R.string.comment_not_download), Toast.LENGTH_SHORT).show();
			 } else {
				isDialogShow = true;
				mCommentBuilder = new AlertDialog.Builder(mContext);
				mCommentBuilder.setTitle(getResources().getString(R.string.comment_dialog_title));
				View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_comment_layout, null);
				final EditText contentEditText = (EditText)dialogView.findViewById(R.id.EditText1);
				if (replyId == 0 || TextUtils.isEmpty(replyName)) {
					contentEditText.setHint(getResources().getString(R.string.comment_dialog_hint));
				} else {
					contentEditText.setHint(getResources().getString(R.string.comment_reply) + " " + replyName);
				}
				mCommentBuilder.setView(dialogView);
				mCommentBuilder.setPositiveButton(getResources().getString(R.string.dialog_yes), null);
				mCommentBuilder.setNegativeButton(getResources().getString(R.string.dialog_no), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				mCommentBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						isDialogShow = false;
					}
				});
				final AlertDialog commentDialog =  mCommentBuilder.create();
				commentDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface arg0) {
						Button positiveButton = commentDialog.getButton(AlertDialog.BUTTON_POSITIVE);
						// Replacing the positive button's listener after show stops the dialog
						// from closing by itself, so empty text leaves it open.
						positiveButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								comment = contentEditText.getText().toString();
								if (!TextUtils.isEmpty(comment)) {
									postComment(comment, replyId);
									commentDialog.dismiss();
								} 
							}
						});
					}
				});
			 	commentDialog.show();
			 }
		}
	}

    /**
     * Every call sends a new random UUID as "sign". The request goes through
     * RequestManager.addRequest with this fragment as its tag. Success reloads the comments, and
     * 1004 logs in and posts again.
     */
    public void postComment(final String comment, final int replyId) {
		final Map<String, String> map = new HashMap<String, String>();
		String sessionIdString = OnlineUtils.getSessionId(AppData
				.getInstance());
		map.put("sessionId", sessionIdString);
		map.put("resId", mThemeInfo.getResourceId());
		map.put("content", comment);
		map.put("replyId", String.valueOf(replyId));
		map.put("resType", String.valueOf(1));
		map.put("st", AppData.getInstance().getSt());
		UUID uudi = UUID.randomUUID();
		Log.d(TAG, "uuid = " + uudi.toString());
		map.put("sign", uudi.toString());

		GsonRequest<Comment.PostCommentRequest> request = new GsonRequest<Comment.PostCommentRequest>(
				OnlineUtils.URL_OF_POST_COMMENT, Comment.PostCommentRequest.class, null,
				new Response.Listener<Comment.PostCommentRequest>() {

					@Override
					public void onResponse(Comment.PostCommentRequest response) {
						int result = response.getResult();
						switch (result) {
						case 0:
							requestCommentData();
							Toast.makeText(mContext,
									getResources().getString(R.string.comment_success),
									Toast.LENGTH_SHORT).show();
							Log.d(TAG, "post comment success ");
							break;
						case 1004:
							loginServer(MODE_COMMENT, replyId);
							break;
						default:
							Toast.makeText(mContext, getResources().getString(R.string.comment_fail),
									Toast.LENGTH_SHORT).show();
							Log.d(TAG, "post comment error "
									+ String.valueOf(2));
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, getResources().getString(R.string.network_error_retry),
								Toast.LENGTH_SHORT).show();
						Log.d(TAG, "volley post error: " + error.getMessage());
					}

				}, map);
		RequestManager.addRequest(request, this);
	}
    
	/**
	 * Receives ADAPTER_MESSAGE from the comment adapter and opens the dialog as a reply using the
	 * given id and name; a missing name falls back to the plain hint.
	 */
	private Handler adapterHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ADAPTER_MESSAGE:
				int  replyId = msg.getData().getInt(ADAPTER_MESSAGE_REPLYID);
				String replyName = msg.getData().getString(ADAPTER_MESSAGE_REPLYNAME, null);
				showCommentDialog(replyId, replyName);
				break;
			default:
				break;
			}
		}
	};
}
