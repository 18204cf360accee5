/*
 * Fetches resource details for one banner on a background thread and caches them in a
 * SharedPreferences file named after that banner. run first requests a session id, and only inside
 * that callback builds a Volley GsonRequest to the album-info URL. The response goes to
 * handleResponse, which branches on how many resources came back. With exactly one, it records
 * flags and passes the record to storeHolidayThemeInfo, which also asks the Handler to load each
 * snapshot image; with more than one, it only posts a grid-view message to the Handler.
 * currentBannerDetailKey and currentBannerId are set in run and read by the later callbacks, so
 * run must come first.
 */
package com.lenovo.themecenter.notificationservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.ui.model.Banner;
import com.lenovo.themecenter.ui.model.Resource;
import com.lenovo.themecenter.ui.model.SessionId;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.util.OnlineUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ThemeInfoWorker extends Thread {
	private Context mContext;
	/**
	 * Banner whose id names the preferences file and is sent as the bannerId parameter; the
	 * callbacks read it again after run returns.
	 */
	private Banner mbanner;
	/**
	 * Receives MSG_TRY_PUSH_FOR_GRIDVIEW and MSG_LOAD_HOLIDAY_IMAGE messages; the image loading
	 * itself is done by whoever owns this Handler.
	 */
	private Handler mHandler;
	/**
	 * Name of the preferences file for this banner, e.g. banner id 7 gives "holiday_banner_id7".
	 */
	private String currentBannerDetailKey;
	/**
	 * Banner id as text, used as the first field of every TagInfo built for a snapshot image.
	 */
	private String currentBannerId;
	
	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public Banner getMbanner() {
		return mbanner;
	}

	public void setMbanner(Banner mbanner) {
		this.mbanner = mbanner;
	}

	public ThemeInfoWorker(Context mContext, Banner banner,Handler handler) {
		super();
		this.mContext = mContext;
		this.mbanner = banner;
		this.mHandler = handler;
	}
	
	/**
	 * run returns as soon as the session request is started; all later work, including the
	 * preference writes, happens in the listeners.
	 */
	@Override
	public void run() {
		LOGD("Holiday : Request Resource Infomation for Banner " + this.mbanner.getBannerId());
		// Every preference write below goes to this per-banner file, so each banner's details are
		// kept apart.
		currentBannerDetailKey = "holiday_banner_id"
								+ this.mbanner.getBannerId();
		LOGD("Holiday : currentBannerDetailKey = holiday_banner_id"
				+ this.mbanner.getBannerId());
		currentBannerId = String.valueOf(this.mbanner.getBannerId());
		
		SessionId.SessionIdRequest.init(this.mContext, new Response.Listener<String>() {
			public void onResponse(String response) {
				// 构建请求参数
				Map<String, String> params = new HashMap<String, String>();
				// The album request needs the session id delivered in this callback, which is why
				// it is built here and not directly in run.
				params.put("bannerId", Integer.toString(mbanner.getBannerId()));
				params.put("sessionId", response);
				params.put("si", "1");
				params.put("count", "20");
				params.put("tempId", OnlineUtils
						.getTemplateJsonString(1));
				params.put("st", AppData.getInstance()
						.getSt());
                // 构建网络请求
				GsonRequest<Resource.ResourceRequest> gsonRequest = new GsonRequest<Resource.ResourceRequest>(
						OnlineUtils.URL_OF_REQ_ALBUM_INFO,
						Resource.ResourceRequest.class, null,
						new Response.Listener<Resource.ResourceRequest>() {
							public void onResponse(Resource.ResourceRequest response) {
								// A null body leaves the banner's preferences exactly as they
								// were.
								if (response == null) {
									return;
								}
								handleResponse(response);
							}
						}, new Response.ErrorListener() {
							// A failed album request is only logged, so readers keep seeing
							// whatever was stored before.
							public void onErrorResponse(VolleyError error) {
								LOGD("Holiday : requestHolidayThemeInfo, error = "
										+ error.getMessage());
							}
						}, params);
				// 添加请求
				RequestManager.addRequest(gsonRequest, null);
			}
		}, new Response.ErrorListener() {
			// Without a session id the album request is never sent.
			public void onErrorResponse(VolleyError error) {
				LOGD("requestHolidayThemeInfo, invalid sessionid");
			}
		});

	}
	

	/**
	 * Each branch writes issingle and snaplist_num, so readers can tell the outcomes apart: e.g. 3
	 * resources give issingle false, snaplist_num 0 and a grid-view message, while 1 resource with
	 * 4 snapshots gives issingle true and snaplist_num 4.
	 */
	private void handleResponse(Resource.ResourceRequest response) {
		ArrayList<Resource> themeList = response.getResList();
		LOGD("Holiday : ThemeList Size is :" + themeList.size() + "Banner ID:" + this.mbanner.getBannerId());
		if (1 == themeList.size()) {
			LOGD("Holiday : Theme Info Size = 1" +"Banner ID:" + this.mbanner.getBannerId());
			SharedPreferences bannerDetailPreferences = this.mContext
					.getSharedPreferences(currentBannerDetailKey, 0);
			SharedPreferences.Editor editor = bannerDetailPreferences.edit();
			editor.putBoolean("issingle", true);
			int snapListNum = 0;
			// A missing snapshot list counts as zero snapshots.
			if (null != themeList.get(0).getResourceSnapPaths()) {
				snapListNum = themeList.get(0).getResourceSnapPaths().size();
			}
			editor.putInt("snaplist_num", snapListNum);
			editor.putBoolean("is_install", themeList.get(0).getIsInstall());
			// These flags are committed before storeHolidayThemeInfo opens its own editor on the
			// same file.
			editor.commit();
			storeHolidayThemeInfo(themeList.get(0));
		} else if (1 < themeList.size()) {
			LOGD("Holiday : Theme Info Size > 1" +"Banner ID:" + this.currentBannerDetailKey);
			SharedPreferences bannerDetailPreferences = this.mContext
					.getSharedPreferences(currentBannerDetailKey, 0);
			SharedPreferences.Editor editor = bannerDetailPreferences.edit();
			editor.putBoolean("issingle", false);
			editor.putInt("snaplist_num", 0);
			editor.commit();
			// Only the multi-resource case notifies the Handler without storing resource details.
			mHandler.sendEmptyMessage(PreloadManager.MSG_TRY_PUSH_FOR_GRIDVIEW);
		} else {
			// An empty list resets the flags, but detail keys from an earlier single-resource
			// result are not removed.
			LOGD("Theme Info Not Exist" + "Banner ID:" + this.currentBannerDetailKey);
			SharedPreferences bannerDetailPreferences = this.mContext
					.getSharedPreferences(currentBannerDetailKey, 0);
			SharedPreferences.Editor editor = bannerDetailPreferences.edit();
			editor.putBoolean("issingle", false);
			editor.putInt("snaplist_num", 0);
			editor.commit();
		}

	}

	private void LOGD(String msg) {
		Log.i("ThemeCenterPushService", msg);
	}

	/**
	 * Copies the resource's fields into the banner's file under fixed keys and queues one image
	 * load per snapshot path.
	 */
	private void storeHolidayThemeInfo(Resource themeInfo) {
		SharedPreferences sp = this.mContext.getSharedPreferences(
				currentBannerDetailKey, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("component",
				themeInfo.getResourceCategory());
		editor.putString("resid",
				themeInfo.getResourceId());
		editor.putString("resname",
				themeInfo.getResourceName());
		editor.putString("pkgid",
				themeInfo.getPackageId());
		editor.putString("developer",
				themeInfo.getResourceDeveloper());
		editor.putString("originator",
				themeInfo.getResourceOriginate());
		editor.putString("versioncode",
				themeInfo.getResourceVersion());
		editor.putString("description",
				themeInfo.getResourceDescription());
		editor.putString("size", themeInfo
				.getResourceSize());
		editor.putString("price", themeInfo
				.getResourcePrice());
		editor.putString("star_level",
				themeInfo.getResourceStarLevel());
		editor.putString("download_rate",
				themeInfo.getResourceDownloadRate());
		editor.putString("publish_date",
				themeInfo.getResourcePublishdate());
		editor.putString("status",
				themeInfo.getResourceStatus());
		editor.putString("discount",
				themeInfo.getDiscount());
		editor.putString("discount_start",
				themeInfo.getDiscountBeginDate());
		editor.putString("discount_end",
				themeInfo.getDiscountEndDate());
		editor.putBoolean("ispay",
				themeInfo.getResourceIsPay());
		editor.putBoolean("isvip",
				themeInfo.getIsVip());
		editor.putBoolean("haspay",
				themeInfo.getResourceHasPay());

		ArrayList<String> list = themeInfo.getResourceSnapPaths();
		// For each path i, e.g. two paths, keys theme_snap_img_state0/1 are set to false and
		// theme_snap_img_url0/1 hold the URLs; a null list skips the loop.
		for (int i = 0; list != null && i < list.size(); i++) {
			editor.putBoolean("theme_snap_img_state"
					+ i, false);
			editor.putString(
					"theme_snap_img_url" + i,
					list.get(i));
			TagInfo info = new TagInfo(currentBannerId,String.valueOf(i),1);
			downloadImage(list.get(i), info);
		}

		// The image-load messages are sent before this commit, so a handler running at once may
		// not see the stored URLs yet.
		editor.commit();
	}
	/**
	 * Packs the URL and the formatted tag string into the message's Bundle so the Handler can tell
	 * which banner and snapshot index the image belongs to.
	 */
	private void downloadImage(String url,TagInfo info) {
		String tagInfoString = info.formatString();
		Bundle data = new Bundle();
		data.putString("key_image_url", url);
		data.putString("key_tag_info_string",
				tagInfoString);
		Message msg = mHandler
				.obtainMessage(PreloadManager.MSG_LOAD_HOLIDAY_IMAGE);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

}
