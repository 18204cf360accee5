/*
 * Shows a theme's comments and lets the user post a new comment or a reply. The activity reads the
 * theme from the intent extras and builds a pull-to-refresh attacher and a custom action bar that
 * shows the total comment count. It then hosts a fragment that loads comments from a server ten at
 * a time. The fragment calls back into the activity for that shared attacher, for the count shown
 * in the title and for the comment dialog; list items reach the dialog through a Handler message
 * carrying a reply id and name. After a successful post, the activity asks the fragment to reload
 * from the first page.
 */
package com.lenovo.themecenter.ui.preview;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.actionbarpulltorefresh.PullToRefreshAttacher;
import com.lenovo.themecenter.model.ThemeInfo;
import com.lenovo.themecenter.model.reflect.WindowEx;
import com.lenovo.themecenter.ui.model.Comment;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.util.OnlineUtils;
import com.lenovo.themecenter.util.SystemBarTintManager;
import com.lenovo.themecenter.util.Utils;
import com.lenovo.themecenter.widget.ListViewElastic;
import com.lenovo.themecenter.widget.LoadingFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lenovo.app.ActionBarActivity;

public class ThemeCommentActivity extends ActionBarActivity implements
		View.OnClickListener {
	private static final String TAG = "ThemeCommentActivity";
	private ActionBar mActionBar;
	private ImageView mBackBtn;
	private TextView mCommentNumberView;
	/**
	 * Page size, not a page index: every comment request asks the server for this many items
	 * through the "count" parameter.
	 */
	private static final int pageNumber = 10;
	/**
	 * Load modes for requestComments: MODE_FIRST is the initial load when the view is created,
	 * MODE_REFRESH is a pull-down that replaces the list, and MODE_MORE appends the next page.
	 */
	private static final int MODE_FIRST = 0;
	private static final int MODE_REFRESH = 1;
	private static final int MODE_MORE = 2;
	/**
	 * Keeps a second comment dialog from opening while one is visible; it is set when the dialog
	 * is built and cleared in its dismiss listener.
	 */
	private boolean isDialogShow = false;
	private AlertDialog.Builder mCommentBuilder;
	private String comment;
	private Intent mIntent;
	private ThemeCommentFragment mFragment;
	private PullToRefreshAttacher mPullToRefreshAttacher;
	/**
	 * Static, so it holds the theme from the most recent onCreate; showCommentDialog and
	 * postComment read it.
	 */
	private static ThemeInfo mThemeInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_comment);
		// The attacher is built here and handed to the fragment through getPullToRefreshAttacher.
		// It must exist before the fragment's onCreateView runs, which happens after this
		// committed transaction executes.
		PullToRefreshAttacher.Options options = new PullToRefreshAttacher.Options();
		options.headerLayout = R.layout.new_home_pull_to_refresh;
		options.headerInAnimation = R.anim.new_home_actionbar_in;
		options.headerOutAnimation = R.anim.new_home_actionbar_out;
		options.refreshOnUp = true;
		options.refreshScrollDistance = 0.25f;
		mPullToRefreshAttacher = new PullToRefreshAttacher(this, options);

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setTintColor(Color.parseColor("#f3f3f3"));
		WindowEx mWindowEx = new WindowEx();
		WindowEx.setStatusIconDark(mWindowEx, getWindow(), true);

		mIntent = this.getIntent();
		Bundle mBundle = mIntent.getExtras();
		// The same extras bundle becomes the fragment's arguments, and the fragment reads the
		// theme under this same key.
		mThemeInfo = (ThemeInfo) mBundle
				.getSerializable("com.themecenter.objecttran.ser");
		// Must run before setTitle can be called, because it assigns the count TextView that
		// setTitle writes to.
		initActionbar();
		mFragment = new ThemeCommentFragment();
		mFragment.setArguments(mBundle);
		// On recreation the framework restores the fragment by itself. The instance created above
		// is then dropped and mFragment is pointed at the restored one, so that postComment
		// refreshes the fragment that is actually attached.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, mFragment).commit();
		} else {
			mFragment = (ThemeCommentFragment) getFragmentManager()
					.findFragmentById(R.id.container);
		}
	}

	PullToRefreshAttacher getPullToRefreshAttacher() {
		return mPullToRefreshAttacher;
	}

	/**
	 * Replaces the standard action bar content with a custom layout that holds a back icon, wired
	 * to this activity's onClick, and the comment count text.
	 */
	private void initActionbar() {
		mActionBar = this.getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_comment_layout);
		View actionView = mActionBar.getCustomView();
		mBackBtn = (ImageView) actionView.findViewById(R.id.icon_back);
		mCommentNumberView = (TextView) actionView.findViewById(R.id.textView1);
		mBackBtn.setOnClickListener(this);
	}

	/**
	 * Overrides Activity.setTitle(int), which normally takes a string resource id. Here the int is
	 * shown literally as the comment count: setTitle(37) displays "37".
	 */
	@Override
	public void setTitle(int number) {
		mCommentNumberView.setText(String.valueOf(number));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.icon_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * A replyId of 0 posts a top-level comment; any other id posts a reply. The theme's package
	 * must already be downloaded, checked by resource category and id; otherwise only a toast is
	 * shown and no dialog opens.
	 */
	@SuppressLint("NewApi")
	public void showCommentDialog(final int replyId, String name) {

		if (!isDialogShow) {
			boolean isDownloaded = Utils.isZipPackageExist(
					mThemeInfo.getResourceCategory(),
					mThemeInfo.getResourceId());
			if (!isDownloaded) {
				Toast.makeText(this,
						getResources().getString(R.string.comment_not_download),
						Toast.LENGTH_SHORT).show();
				return;
			}

			isDialogShow = true;
			mCommentBuilder = new AlertDialog.Builder(this);
			mCommentBuilder.setTitle(getResources().getString(
					R.string.comment_dialog_title));
			View dialogView = LayoutInflater.from(this).inflate(
					R.layout.dialog_comment_layout, null);
			final EditText contentEditText = (EditText) dialogView
					.findViewById(R.id.EditText1);
			
			// The reply hint needs both a nonzero id and a name. For example, (5, "Ann") shows the
			// reply string followed by " Ann", while (5, null) falls back to the generic hint.
			if (replyId != 0 && !TextUtils.isEmpty(name)) {
				contentEditText.setHint(getResources().getString(
						R.string.comment_reply)
						+ " " + name);
			} else {
				contentEditText.setHint(getResources().getString(
						R.string.comment_dialog_hint));
			}
			
			mCommentBuilder.setView(dialogView);
			mCommentBuilder.setPositiveButton(
					getResources().getString(R.string.dialog_yes), null);
			// The empty listener leaves closing to the dialog's default behaviour, which still
			// fires the dismiss listener below.
			mCommentBuilder.setNegativeButton(
					getResources().getString(R.string.dialog_no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					});

			// Fires however the dialog closes (cancel, back key or a successful post), so the
			// guard flag is always released.
			mCommentBuilder
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface arg0) {
							isDialogShow = false;
						}
					});

			final AlertDialog commentDialog = mCommentBuilder.create();

			// The positive button is wired up after showing so that an empty
			// comment keeps the dialog open.
			commentDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface arg0) {
					Button positiveButton = commentDialog
							.getButton(AlertDialog.BUTTON_POSITIVE);
					positiveButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Kept in the field as well as passed on. Empty text does nothing, and
							// the dialog stays open for further input.
							comment = contentEditText.getText().toString();
							if (!TextUtils.isEmpty(comment)) {
								postComment(comment,replyId);
								commentDialog.dismiss();
							}
						}
					});
				}
			});
			commentDialog.show();
		}
	}

	/**
	 * Posts one comment as form parameters. "sign" is a fresh random UUID on each call, and
	 * resType is always "1". Result 0 shows a success toast and reloads the fragment in
	 * MODE_REFRESH mode. Codes 1002, 1003, 1004 and any other code all show the same failure toast
	 * and differ only in what is logged. A transport failure shows the network-retry toast.
	 */
	public void postComment(String content, int replyId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("sessionId", OnlineUtils.getSessionId(AppData.getInstance()));
		map.put("resId", mThemeInfo.getResourceId());
		map.put("content", content);
		map.put("replyId", String.valueOf(replyId));
		map.put("resType", String.valueOf(1));
		UUID uuid = UUID.randomUUID();
		Log.d(TAG, "uuid = " + uuid.toString());
		map.put("sign", uuid.toString());
		GsonRequest<Comment.PostCommentRequest> request = new GsonRequest<Comment.PostCommentRequest>(
				OnlineUtils.URL_OF_POST_COMMENT, Comment.PostCommentRequest.class,
				null, new Response.Listener<Comment.PostCommentRequest>() {

					@Override
					public void onResponse(Comment.PostCommentRequest response) {

						int result = response.getResult();
						switch (result) {
						case 0:
							Toast.makeText(
									ThemeCommentActivity.this,
									ThemeCommentActivity.this.getResources()
											.getString(R.string.comment_success),
									Toast.LENGTH_SHORT).show();
							if (ThemeCommentActivity.this.mFragment != null) {
								ThemeCommentActivity.this.mFragment.requestComments(MODE_REFRESH);
							}
							Log.d(TAG, "post comment success ");
							break;

						case 1003:
							Log.d(TAG,
									"post comment fail RESULT_SESSION_OUT_OF_TIME");
							Toast.makeText(
									ThemeCommentActivity.this,
									ThemeCommentActivity.this.getResources()
											.getString(R.string.comment_fail),
									Toast.LENGTH_SHORT).show();
							break;

						case 1002:
							Log.d(TAG, "post comment fail RESULT_ERROR_SERVER");
							Toast.makeText(
									ThemeCommentActivity.this,
									ThemeCommentActivity.this.getResources()
											.getString(R.string.comment_fail),
									Toast.LENGTH_SHORT).show();
							break;

						case 1004:
							Log.d(TAG, "post comment fail RESULT_USER_NOT_EXIST");
							Toast.makeText(
									ThemeCommentActivity.this,
									ThemeCommentActivity.this.getResources()
											.getString(R.string.comment_fail),
									Toast.LENGTH_SHORT).show();
							break;

						default:
							Toast.makeText(
									ThemeCommentActivity.this,
									ThemeCommentActivity.this.getResources()
											.getString(R.string.comment_fail),
									Toast.LENGTH_SHORT).show();
							Log.d(TAG, "post comment error "
									+ String.valueOf(2));
							break;
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						Toast.makeText(
								ThemeCommentActivity.this,
								ThemeCommentActivity.this.getResources()
										.getString(R.string.network_error_retry),
								Toast.LENGTH_SHORT).show();
						Log.d(TAG, "volley post error: " + e.getMessage());
					}
				}, map);
		RequestManager.addRequest(request, this);
	}

	/**
	 * Loads and pages the comment list. Three pieces of state work together: isRquesting allows
	 * only one request at a time, isNoMore stops paging once a short page arrives, and the
	 * LoadingFooter state drives both the scroll trigger and the list's end behaviour.
	 */
	public static class ThemeCommentFragment extends ThemePreviewBaseFragment
			implements PullToRefreshAttacher.OnRefreshListener {
		
		private Context mContext;
		private ListViewElastic mListView;
		private CommentDetailAdapter mAdapter;
		private ArrayList<Comment> comments;
		private Bundle mBundle;
		private ThemeInfo mThemeInfo;
		private ProgressBar mProgressBar;
		private PullToRefreshAttacher mPullToRefreshAttacher;
		private LoadingFooter mLoadingFooter;
		private TextView mBottomTextView;
		private View actionCommentView;
		/**
		 * Message code the adapter sends to adapterHandler. The message data carries the reply id
		 * and name under the two keys below.
		 */
		public static final int ADAPTER_MESSAGE = 20;
		public static final String ADAPTER_MESSAGE_REPLYID = "adapter_replyId";
		public static final String ADAPTER_MESSAGE_REPLYNAME = "adapter_replyName";
		/**
		 * Set when a request is queued and cleared in both the success and the error listener.
		 * While it is set, further requestComments calls send nothing.
		 */
		private boolean isRquesting = false;
		/**
		 * Cleared at the start of every first or refresh load, and set when the server returns
		 * fewer than a page or nothing after items are already shown.
		 */
		private boolean isNoMore = false;
		int page = 1;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Must come first, because mContext and mThemeInfo are used by the listeners and the
			// footer created below.
			initData();
			View mView = inflater.inflate(R.layout.fragment_theme_comment,
					container, false);
			mListView = (ListViewElastic) mView.findViewById(R.id.listView1);
			mBottomTextView = (TextView) mView
					.findViewById(R.id.new_home_bottom_text);
			mListView.setBottomTextView(mBottomTextView);

			actionCommentView = mView.findViewById(R.id.comment_layout);
			actionCommentView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Opens the top-level comment dialog (reply id 0, no name) only if the
					// fragment received a theme.
					if (mThemeInfo != null) {
						((ThemeCommentActivity) mContext).showCommentDialog(0, null);
					}
					
				}
			});
			mLoadingFooter = new LoadingFooter(mContext);
			// Assumes the hosting activity is ThemeCommentActivity. The list is registered so that
			// a pull-down calls onRefreshStarted.
			mPullToRefreshAttacher = ((ThemeCommentActivity) mContext)
					.getPullToRefreshAttacher();
			mPullToRefreshAttacher.setRefreshableView(mListView, ThemeCommentFragment.this);
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView arg0, int arg1) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					mBottomTextView.setAlpha(0);
					if (mLoadingFooter.getState().equals(
							LoadingFooter.State.NoMoreContent))
						mListView.openSwitch();
					else {
						mListView.closeSwith();
					}
					// Load the next page once the end of the list is reached.
					if (mLoadingFooter.getState() != LoadingFooter.State.Loading
							&& mLoadingFooter.getState() != LoadingFooter.State.TheEnd
							&& firstVisibleItem + visibleItemCount >= totalItemCount
							&& totalItemCount != 0
							&& totalItemCount != mListView
									.getHeaderViewsCount()
									+ mListView.getFooterViewsCount()
							&& mAdapter.getCount() > 0
							&& !mLoadingFooter.getState().equals(
									LoadingFooter.State.TheEnd)
							&& !mPullToRefreshAttacher.isRefreshing()
							&& !isNoMore) {
						// Reached only when the last row is visible, no load or refresh is
						// running, and paging has not ended. The check against header and footer
						// counts skips the case where the list holds only the footer. For example,
						// with 10 comments plus 1 footer, totalItemCount is 11, and first 4 +
						// visible 7 = 11 triggers the next page.
						requestComments(MODE_MORE);
					}
				}
			});
			// The adapter receives this list and the handler, through which it reports taps on
			// reply actions.
			comments = new ArrayList<Comment>();
			mAdapter = new CommentDetailAdapter(mContext, comments, adapterHandler);
			// The footer is added before setAdapter, which ListView requires on older platform
			// versions.
			mListView.addFooterView(mLoadingFooter.getView());
			mListView.setAdapter(mAdapter);
			requestComments(MODE_FIRST);
			return mView;
		}

		private void initData() {
			mContext = getActivity();
			mBundle = getArguments();
			if (mBundle != null) {
				mThemeInfo = (ThemeInfo) mBundle
						.getSerializable("com.themecenter.objecttran.ser");
			}
		}

		/**
		 * Turns adapter reply requests into the activity's comment dialog. If the reply id key is
		 * missing, getInt returns 0, so the dialog opens as a top-level comment.
		 */
		private Handler adapterHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case ADAPTER_MESSAGE:
					int replyId = msg.getData().getInt(ADAPTER_MESSAGE_REPLYID);
					String name = msg.getData().getString(ADAPTER_MESSAGE_REPLYNAME, null);
					((ThemeCommentActivity) mContext).showCommentDialog(
							replyId, name);
					break;

				default:
					break;
				}
			}
		};

		/**
		 * Records only the most recently requested mode. The response listener reads the final
		 * parameter of the same name, which shadows this field, so each response is handled in the
		 * mode it was sent with.
		 */
		private int mode;

		/**
		 * "si" is a 1-based start index. In MODE_MORE with 20 comments loaded, it sends si=21 and
		 * count=10. First and refresh loads send si=1, reset isNoMore, set the footer to Idle and
		 * show the refresh indicator if it is not already showing.
		 */
		public void requestComments(final int mode) {
			Log.d(TAG, String.valueOf(mode));
			this.mode = mode;
			if (!isRquesting) {
				isRquesting = true;
				Map<String, String> map = new HashMap<String, String>();
				map.put("sessionId",
						OnlineUtils.getSessionId(AppData.getInstance()));
				map.put("resId", mThemeInfo.getResourceId());
				map.put("resType", String.valueOf(1));
				if (mode != MODE_REFRESH && mode != MODE_FIRST) {
					if (!isNoMore)
						mLoadingFooter.setState(LoadingFooter.State.Loading);
					map.put("si", String.valueOf(mAdapter.getCount() + 1));
					map.put("count", String.valueOf(pageNumber));
				} else {
					isNoMore = false;
					mLoadingFooter.setState(LoadingFooter.State.Idle);
					if (!mPullToRefreshAttacher.isRefreshing())
						mPullToRefreshAttacher.setRefreshing(true);
					map.put("si", String.valueOf(1));
					map.put("count", String.valueOf(pageNumber));
				}
				GsonRequest<Comment.GetCommentsRequest> commentRequet = new GsonRequest<Comment.GetCommentsRequest>(
						OnlineUtils.URL_OF_GET_COMMENTS,
						Comment.GetCommentsRequest.class, null,
						new Response.Listener<Comment.GetCommentsRequest>() {

							@Override
							public void onResponse(Comment.GetCommentsRequest response) {
								if (response != null) {
									int result = response.getResult();
									switch (result) {
									// Every successful response updates the action bar count with
									// the server's total (allCount), even when the page itself is
									// empty.
									case 0:
										((ThemeCommentActivity) mContext)
												.setTitle(response.getData()
														.getAllCount());
										ArrayList<Comment> mComments = response
												.getData().getList();
										int count = response.getData().getCount();
										int allCount = response.getData()
												.getAllCount();
										// An empty page after comments are already shown ends
										// paging; an empty page on an empty list marks the footer
										// EMPTY instead.
										if (mComments == null || count <= 0) {
											if (mAdapter.getCount() > 0) {
												isNoMore = true;
												mLoadingFooter
														.setState(LoadingFooter.State.NoMoreContent);
											} else {
												mLoadingFooter
														.setState(LoadingFooter.State.EMPTY);
											}
										} else {
											if (mode == MODE_FIRST) {
												// After the first load, more pages are expected only
												// if the page is full and not already everything.
												// For example, count 10 with allCount 10 ends
												// paging, while count 10 with allCount 25 leaves the
												// footer Idle.
												if (count >= pageNumber && count != allCount) {
													if (!isNoMore)
														mLoadingFooter
																.setState(LoadingFooter.State.Idle);
												} else {
													isNoMore = true;
													mLoadingFooter
															.setState(LoadingFooter.State.NoMoreContent);
												}
												mAdapter.addData(mComments);
											} else if (mode == MODE_MORE) {
												// A short page, such as 4 of 10, marks the end; a
												// full page keeps the footer Idle so the next scroll
												// can load more.
												if (count < pageNumber) {
													isNoMore = true;
													mLoadingFooter
															.setState(LoadingFooter.State.NoMoreContent);
												} else if (!isNoMore)
													mLoadingFooter
															.setState(LoadingFooter.State.Idle);
												mAdapter.addData(mComments);
											} else {
												// Refresh replaces the list contents through
												// refreshData instead of appending. The footer goes
												// to Idle because isNoMore was cleared when the
												// request was sent.
												if (!isNoMore)
													mLoadingFooter
															.setState(LoadingFooter.State.Idle);
												mAdapter.refreshData(mComments);
											}
										}
										break;
									default:
										Log.d(TAG, response.getMsg());
										break;
									}
								}
								// Runs for every response, including non-zero result codes, so the
								// refresh indicator stops and the next request is no longer
								// blocked.
								if (mPullToRefreshAttacher.isRefreshing()) {
									mPullToRefreshAttacher.setRefreshComplete();
								}
								isRquesting = false;
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError e) {
								Toast.makeText(
										mContext,
										getResources().getString(
												R.string.network_error_retry),
										Toast.LENGTH_SHORT).show();
								// On failure, either the refresh indicator is stopped or the
								// footer returns to Idle, so that scrolling to the end can try the
								// page again.
								if (mPullToRefreshAttacher.isRefreshing()) {
									mPullToRefreshAttacher.setRefreshComplete();
								} else {
									mLoadingFooter
											.setState(LoadingFooter.State.Idle);
								}

								if (e != null)
									Log.d(TAG, e.toString());
								isRquesting = false;
							}
						}, map);
				RequestManager.addRequest(commentRequet, getActivity());
			}
		}

		/**
		 * Called by the attacher on a pull-down. It reloads from the first item and replaces the
		 * list.
		 */
		@Override
		public void onRefreshStarted(View view) {
			requestComments(MODE_REFRESH);
		}

	}

}
