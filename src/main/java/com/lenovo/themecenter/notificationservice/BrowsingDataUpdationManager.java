/*
 * Refreshes locally stored browsing data from the server in one pass. doUpdation first requests a
 * session ID; only when that succeeds does it create the Volley queue and send seven independent
 * requests: four resource lists, two banner lists and one wallpaper list. Each successful,
 * non-empty reply is written through BrowsingDataSqlHelper and followed by an empty
 * MSG_BROWSING_DATA_LOAD_FINISH message to the caller's Handler, so the Handler receives between
 * zero and seven such messages per cycle. Failures are only logged.
 */
package com.lenovo.themecenter.notificationservice;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.ui.browsinghistory.BrowsingDataSqlHelper;
import com.lenovo.themecenter.ui.constvalue.ConstValue;
import com.lenovo.themecenter.ui.model.Background.BackgroundRequest;
import com.lenovo.themecenter.ui.model.Banner.BannerRequestData;
import com.lenovo.themecenter.ui.model.Resource.ResourceLisRequest;
import com.lenovo.themecenter.ui.model.SessionId;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.util.OnlineUtils;

import java.util.HashMap;
import java.util.Map;

public class BrowsingDataUpdationManager
{
	/**
	 * Set to zero at the start of each doUpdation; nothing else in this class reads or changes it.
	 */
	public static int returnMsgCount = 0;
	private Context mContext = null;
	private Handler mHandler = null;
	/**
	 * Holds the session ID from the latest successful session request; every request except the
	 * wallpaper one sends it as the sessionId parameter.
	 */
	private String mSessionId = null;
	/**
	 * Created only in the session callback, so the load methods must not run before a session ID
	 * has arrived, or queue.add would hit null.
	 */
	private RequestQueue queue = null;
	private BrowsingDataSqlHelper helper = null;
	public static final String TAG = "BrowsingDataUpdationManager";
	/**
	 * Sent with no arguments or payload, so the receiver cannot tell which category finished, only
	 * that one more did.
	 */
	public static final int MSG_BROWSING_DATA_LOAD_FINISH = 0;

	public BrowsingDataUpdationManager(Context context, Handler handler)
	{
		mContext = context;
		mHandler = handler;
		helper = new BrowsingDataSqlHelper(mContext);
	}

	public void doUpdation()
	{
		// Resetting here starts a new cycle; calling doUpdation again while requests are still in
		// flight leads, on success, to another queue and another full set of requests.
		returnMsgCount = 0;
		
		// The session request has to come first because every other request carries its ID. Its
		// error listener does nothing, so a failed session request sends no data request and the
		// Handler gets no message.
		SessionId.SessionIdRequest.init(mContext,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						Log.i(TAG, "Session Id is valid");
						mSessionId = response;
						// A new queue is made for each successful session response, replacing any
						// earlier one held in the field.
						queue = Volley.newRequestQueue(mContext);

						// These seven requests are queued back to back and none waits for another,
						// so their replies and Handler messages arrive in completion order, not in
						// this call order.
						loadDiscoveryAdData();
						loadDiscoveryAnimationData();
						loadDiscoveryBackgroundData();
						loadDiscoveryFontData();
						loadDiscoveryScreenLock();
						loadDiscoveryThemeData();
						loadTopicData();
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
					}
				});
	}

	/**
	 * Requests the banner list with bannerType 2 and stores it under ConstValue.DISCOVERY.
	 * loadTopicData sends the same request with bannerType 3 and stores it under ConstValue.TOPIC.
	 */
	private void loadDiscoveryAdData()
	{
		Map<String, String> advertiseMap = new HashMap<String, String>();
		advertiseMap.put("sessionId", mSessionId);
		advertiseMap.put("bannerType", "2");
		GsonRequest<BannerRequestData> advertisementRequest = new GsonRequest<BannerRequestData>(
				ConstValue.REQUEST_ADVERTISEMENT_URL,
				BannerRequestData.class, null,
				new Response.Listener<BannerRequestData>()
				{
					@Override
					public void onResponse(BannerRequestData response)
					{
						if (response != null)
						{
							int adSize = response.getBannerList().size();
							// An empty list skips both the helper call and the message, so a blank
							// reply leaves the stored banners as they were.
							if (adSize != 0)
							{
								helper.fillInNewestBannerInfo(
										response.getBannerList(),
										ConstValue.DISCOVERY);
								mHandler.sendEmptyMessage(MSG_BROWSING_DATA_LOAD_FINISH);
								Log.i(TAG, "Discovery Ad Load & Save Success");
							}
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Log.i(TAG, "Discovery AD Loading Error");
					}
				}, advertiseMap);
		queue.add(advertisementRequest);
	}

	/**
	 * Requests resources with resTypeId 1, si 1, count 20 and orderType 3, plus the template JSON
	 * for the same type and the st value. The font, animation and screen-lock loaders build an
	 * identical map that differs only in the type number (9, 8, 2). That number is also passed to
	 * fillInNewestResourceInfo, so each list is stored under its own type.
	 */
	private void loadDiscoveryThemeData()
	{
		Map<String, String> themeMap = new HashMap<String, String>();
		themeMap.put("resTypeId", "1");
		themeMap.put("sessionId", mSessionId);
		themeMap.put("si", "1");
		themeMap.put("count", "20");
		themeMap.put("orderType", "3");
		themeMap.put(
				"tempId",
				OnlineUtils.getTemplateJsonString(Integer
						.parseInt("1")));
		// st is read from the AppData singleton each time a request is built, so every cycle uses
		// its current value.
		themeMap.put("st", AppData.getInstance().getSt());
		GsonRequest<ResourceLisRequest> themeRequest = new GsonRequest<ResourceLisRequest>(
				ConstValue.REQUEST_RES_URL, ResourceLisRequest.class,
				null, new Response.Listener<ResourceLisRequest>()
				{
					@Override
					public void onResponse(ResourceLisRequest response)
					{
						if (response != null)
						{
							if (response.getResList().size() != 0)
							{
								helper.fillInNewestResourceInfo(
										response.getResList(),
										Integer.parseInt("1"));
								mHandler.sendEmptyMessage(MSG_BROWSING_DATA_LOAD_FINISH);
								Log.i(TAG, "Discovery Theme Load & Save Success");
							}
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Log.i(TAG, "Discovery Theme Loading Error");
					}
				}, themeMap);
		queue.add(themeRequest);
	}

	/**
	 * Unlike the other loaders, this request has its parameters fixed in the address and sends no
	 * parameter map and no session ID. It depends only on queue, not on mSessionId.
	 */
	private void loadDiscoveryBackgroundData()
	{
		String requestUrl = "http://wp.overseas.example/wp/hot?s=0&t=20";
		GsonRequest<BackgroundRequest> bgRequest = new GsonRequest<BackgroundRequest>(
				requestUrl, BackgroundRequest.class, null,
				new Response.Listener<BackgroundRequest>()
				{
					@Override
					public void onResponse(BackgroundRequest response)
					{
						if (response != null)
						{
							if (response.getWallpapers().size() != 0)
							{
								helper.fillInNewestBackgroundInfo(response
										.getWallpapers());
								mHandler.sendEmptyMessage(MSG_BROWSING_DATA_LOAD_FINISH);
								Log.i(TAG, "Discovery Background Load & Save Success");
							}
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Log.i(TAG, "Discovery Background Loading Error");
					}
				});
		queue.add(bgRequest);
	}

	private void loadDiscoveryFontData()
	{
		Map<String, String> fontMap = new HashMap<String, String>();
		fontMap.put("resTypeId", "9");
		fontMap.put("sessionId", mSessionId);
		fontMap.put("si", "1");
		fontMap.put("count", "20");
		fontMap.put("orderType", "3");
		fontMap.put(
				"tempId",
				OnlineUtils.getTemplateJsonString(Integer
						.parseInt("9")));
		fontMap.put("st", AppData.getInstance().getSt());
		GsonRequest<ResourceLisRequest> fontRequest = new GsonRequest<ResourceLisRequest>(
				ConstValue.REQUEST_RES_URL, ResourceLisRequest.class,
				null, new Response.Listener<ResourceLisRequest>()
				{

					@Override
					public void onResponse(ResourceLisRequest response)
					{
						if (response != null)
						{
							if (response.getResList().size() != 0)
							{
								helper.fillInNewestResourceInfo(
										response.getResList(),
										Integer.parseInt("9"));
								mHandler.sendEmptyMessage(MSG_BROWSING_DATA_LOAD_FINISH);
								Log.i(TAG, "Discovery Font Load & Save Success");
							}
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Log.i(TAG, "Discovery Font Loading Error");
					}
				}, fontMap);
		queue.add(fontRequest);
	}

	private void loadDiscoveryAnimationData()
	{
		Map<String, String> animationMap = new HashMap<String, String>();
		animationMap.put("resTypeId", "8");
		animationMap.put("sessionId", mSessionId);
		animationMap.put("si", "1");
		animationMap.put("count", "20");
		animationMap.put("orderType", "3");
		animationMap.put(
				"tempId",
				OnlineUtils.getTemplateJsonString(Integer
						.parseInt("8")));
		animationMap.put("st", AppData.getInstance().getSt());
		GsonRequest<ResourceLisRequest> animationRequest = new GsonRequest<ResourceLisRequest>(
				ConstValue.REQUEST_RES_URL, ResourceLisRequest.class,
				null, new Response.Listener<ResourceLisRequest>()
				{

					@Override
					public void onResponse(ResourceLisRequest response)
					{
						if (response != null)
						{
							if (response.getResList().size() != 0)
							{
								helper.fillInNewestResourceInfo(
										response.getResList(),
										Integer.parseInt("8"));
								mHandler.sendEmptyMessage(MSG_BROWSING_DATA_LOAD_FINISH);
								Log.i(TAG, "Discovery Animation Load & Save Success");
							}
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Log.i(TAG, "Discovery Animation Loading Error");
					}
				}, animationMap);
		queue.add(animationRequest);
	}

	private void loadDiscoveryScreenLock()
	{
		Map<String, String> screenLockMap = new HashMap<String, String>();
		screenLockMap.put("resTypeId", "2");
		screenLockMap.put("sessionId", mSessionId);
		screenLockMap.put("si", "1");
		screenLockMap.put("count", "20");
		screenLockMap.put("orderType", "3");
		screenLockMap.put(
				"tempId",
				OnlineUtils.getTemplateJsonString(Integer
						.parseInt("2")));
		screenLockMap.put("st", AppData.getInstance().getSt());
		GsonRequest<ResourceLisRequest> screenLockRequest = new GsonRequest<ResourceLisRequest>(
				ConstValue.REQUEST_RES_URL, ResourceLisRequest.class,
				null, new Response.Listener<ResourceLisRequest>()
				{

					@Override
					public void onResponse(ResourceLisRequest response)
					{
						if (response != null)
						{
							if (response.getResList().size() != 0)
							{
								helper.fillInNewestResourceInfo(
										response.getResList(),
										Integer.parseInt("2"));
								mHandler.sendEmptyMessage(MSG_BROWSING_DATA_LOAD_FINISH);
								Log.i(TAG, "Screen Lock Load & Save Success");
							}
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Log.i(TAG, "Screen Lock Load Error");
					}
				}, screenLockMap);
		queue.add(screenLockRequest);
	}

	private void loadTopicData()
	{
		Map<String, String> advertiseMap = new HashMap<String, String>();
		advertiseMap.put("sessionId", mSessionId);
		advertiseMap.put("bannerType", "3");
		GsonRequest<BannerRequestData> advertisementRequest = new GsonRequest<BannerRequestData>(
				ConstValue.REQUEST_ADVERTISEMENT_URL,
				BannerRequestData.class, null,
				new Response.Listener<BannerRequestData>()
				{
					@Override
					public void onResponse(BannerRequestData response)
					{
						if (response != null)
						{
							int topicSize = response.getBannerList().size();
							if (topicSize != 0)
							{
								// Stored under ConstValue.TOPIC, so topic banners stay separate
								// from the discovery banners even though both come from the same
								// address.
								helper.fillInNewestBannerInfo(
										response.getBannerList(),
										ConstValue.TOPIC);
								mHandler.sendEmptyMessage(MSG_BROWSING_DATA_LOAD_FINISH);
								Log.i(TAG, "Topic Load & Save Success");
							}
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Log.i(TAG, "Topic Loading Error");
					}
				}, advertiseMap);
		queue.add(advertisementRequest);
	}
}
