/*
 * Shows purchase records under a custom action bar whose back icon finishes the activity.
 * PurchaseRecordsFragment, added only on first creation, keeps exactly one of four panes visible
 * through switchView. It requests the pay records with the session id and picks the pane from the
 * outcome: result 0 with records shows the list, any other reply shows the empty pane, and a
 * network error shows the error pane. Lifting a finger on the error pane retries, and its button
 * opens Wi-Fi settings.
 */
package com.lenovo.themecenter.ui;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.adapter.PurchaseAdapter;
import com.lenovo.themecenter.ui.model.Purchase;
import com.lenovo.themecenter.ui.preview.ThemePreviewBaseFragment;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.util.OnlineUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lenovo.app.ActionBarActivity;

public class PurchaseRecordsActivity extends ActionBarActivity implements
		View.OnClickListener {

	private ActionBar mActionBar;
	private ImageView mBackBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_records);
		initActionbar();
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new PurchaseRecordsFragment()).commit();
		}
	}

	private void initActionbar() {
		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_purchase_history);
		mBackBtn = (ImageView) mActionBar.getCustomView().findViewById(
				R.id.icon_back);
		// The activity itself is the listener; onClick tells sources apart by view id.
		mBackBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.icon_back) {
			finish();
		}
	}

	/**
	 * Shows the user's purchase records, or a loading, error or empty view.
	 */
	public static class PurchaseRecordsFragment extends
			ThemePreviewBaseFragment implements View.OnClickListener,
			View.OnTouchListener {

		private Button moreButton;
		/**
		 * Starts empty and is bound to the adapter; a successful reply replaces it with the
		 * returned list, which is handed to addData.
		 */
		private ArrayList<Purchase> purchases;
		private PurchaseAdapter mAdapter;
		private ListView mListView;
		private View loadingView;
		private View emptyView;
		private View networkView;

		private Button networkButton;

		private Context mContext;

		/**
		 * Modes for switchView.
		 */
		private static final int VIEW_LIST = 0x00;
		private static final int VIEW_LOADING = 0x01;
		private static final int VIEW_ERROR = 0x02;
		private static final int VIEW_EMPTY = 0x03;

		private static final String TAG = "PurchaseRecordsFragment";

		public PurchaseRecordsFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_purchase_records, container, false);
			mContext = getActivity();
			mListView = (ListView) rootView.findViewById(R.id.listView1);

			loadingView = rootView.findViewById(R.id.loading_container);
			networkView = rootView.findViewById(R.id.net_error_pannel);
			emptyView = rootView.findViewById(R.id.purchase_record_empty);
			// The empty pane's button opens MoreHottestFragmentActivity on the topic choice.
			moreButton = (Button) emptyView.findViewById(R.id.purchase_more_btn);
			moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent ma = new Intent(getActivity(),
							MoreHottestFragmentActivity.class);
					ma.putExtra("fragment_choice", NewHomeLaunchedActivity.CHOICE_TOPIC);
					startActivity(ma);
				}
			});

			// A touch anywhere on the error pane retries, while its button opens Wi-Fi settings
			// instead.
			networkView.setOnTouchListener(this);
			networkButton = (Button) networkView.findViewById(R.id.error_button);
			networkButton.setOnClickListener(this);

			// Everything starts hidden, then the loading pane is shown before the request goes
			// out.
			mListView.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.INVISIBLE);
			networkView.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.INVISIBLE);

			purchases = new ArrayList<Purchase>();
			mAdapter = new PurchaseAdapter(mContext, purchases);
			mListView.setAdapter(mAdapter);
			switchView(VIEW_LOADING);
			requestPurchaseHistory();
			return rootView;
		}

		/**
		 * Shows exactly one pane for each known mode; an unknown mode leaves visibility unchanged.
		 */
		private void switchView(int mode) {
			switch (mode) {
			case VIEW_LIST:
				mListView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.INVISIBLE);
				networkView.setVisibility(View.INVISIBLE);
				emptyView.setVisibility(View.INVISIBLE);
				break;
			case VIEW_LOADING:
				mListView.setVisibility(View.INVISIBLE);
				loadingView.setVisibility(View.VISIBLE);
				networkView.setVisibility(View.INVISIBLE);
				emptyView.setVisibility(View.INVISIBLE);
				break;
			case VIEW_ERROR:
				mListView.setVisibility(View.INVISIBLE);
				loadingView.setVisibility(View.INVISIBLE);
				networkView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.INVISIBLE);
				break;
			case VIEW_EMPTY:
				mListView.setVisibility(View.INVISIBLE);
				loadingView.setVisibility(View.INVISIBLE);
				networkView.setVisibility(View.INVISIBLE);
				emptyView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

		private void requestPurchaseHistory() {
			// Shown again on every retry from the error pane.
			switchView(VIEW_LOADING);
			Map<String, String> parmars = new HashMap<String, String>();
			// The session id is the only request parameter.
			parmars.put("sessionId", OnlineUtils.getSessionId(mContext));
			executeRequest(new GsonRequest<Purchase.PurchaseRequest>(
					OnlineUtils.URL_OF_QUERY_PAY_RECORDS,
					Purchase.PurchaseRequest.class, null,
					new Response.Listener<Purchase.PurchaseRequest>() {
						@Override
						public void onResponse(Purchase.PurchaseRequest response) {
							int result = response.getResult();
							switch (result) {
							case 0:
								purchases = response.getPayRecordsList();
								// A null or empty list shows the empty pane.
								if (purchases != null && purchases.size() > 0) {
									mAdapter.addData(purchases);
									switchView(VIEW_LIST);
								} else {
									switchView(VIEW_EMPTY);
								}
								break;
							default:
								// Any non-zero result also shows the empty pane rather than the
								// error pane, so touch-to-retry is not offered.
								switchView(VIEW_EMPTY);
								break;
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// The error pane's touch handler lets the user retry.
							switchView(VIEW_ERROR);
						}
					}, parmars));
		}

		@Override
		public void onClick(View view) {
			if (networkButton == view) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				// NEW_TASK starts the system Wi-Fi settings in its own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					Log.e(TAG,
							"onClick, can't start wifi settings activity!" + ex);
				}
			}
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Only the error pane is handled; other views get false.
			if (view != networkView) {
				return false;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// Retries on finger-up.
				requestPurchaseHistory();
				break;
			default:
				break;
			}
			// Returning true for ACTION_DOWN as well is what makes the pane receive the later
			// ACTION_UP.
			return true;
		}
	}
}
