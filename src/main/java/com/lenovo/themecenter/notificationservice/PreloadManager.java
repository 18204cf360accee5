/*
 * Drives three background jobs: holiday banner notifications, preloading of a flash-screen image,
 * and marking when browsing data was last updated. State lives in SharedPreferences: a summary
 * file (HOLIDAY_BANNER) with the space-separated banner ID list, banner count and last query and
 * push dates; one file per banner, named HOLIDAY_BANNER_ID plus its ID, with times, URLs, texts,
 * push count and per-image download flags; and a FLASH_SCREEN_INFO file. In the holiday flow,
 * startHolidiayPreload queries the list and storeBannerInfo records each banner and posts image
 * loads to mHandler. Each finished load goes through saveBannerInfo, which sets a flag and, once
 * isRequiredImageAllDownload passes, calls tryPushNotification to show one notification per
 * banner. Bitmaps are held only in the in-memory bannerImgMap, so showNotification reloads a
 * missing one and is re-entered from the load callback. Each flow compares a stored timestamp with
 * the current time to limit how often it queries.
 */
package com.lenovo.themecenter.notificationservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.TopicDetailActivity;
import com.lenovo.themecenter.ui.model.Banner;
import com.lenovo.themecenter.ui.model.Banner.BannerRequestData;
import com.lenovo.themecenter.ui.model.Resource;
import com.lenovo.themecenter.ui.model.SessionId;
import com.lenovo.themecenter.ui.model.Snap;
import com.lenovo.themecenter.ui.preview.ThemePreviewBaseActivity;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.ui.volley.RequestParams;
import com.lenovo.themecenter.util.BitmapUtils;
import com.lenovo.themecenter.util.OnlineUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** 这是整个ThemeCenterPushService的核心类，主要负责主题中心通知推送的控制
 */
public class PreloadManager  {
	/**
	 * Per-banner cap checked in showNotification. With 1, a banner whose stored push_times is 0 is
	 * shown once; the count is then written as 1, and 1 >= 1 skips it from then on.
	 */
	public static final int MAX_PUSHTIMES = 1;
	/**
	 * Sent as the bannerType request parameter: 4 in queryHolidayBannerList, 5 in
	 * queryFlashScreenInfo.
	 */
	public static final int BANNER_TYPE_HOLIDAY = 4;
	public static final int BANNER_TYPE_FLASH_SCREEM = 5; 
	public static final String LAST_PUSH_NOTIFICATION_DATE = "last_push";
	/**
	 * Name of the summary preferences file for the holiday flow: banner ID list, banner count,
	 * last query date and last push date.
	 */
	public static final String HOLIDAY_BANNER =  "holiday_banner_total";
	/**
	 * Prefix of each banner's own preferences file, e.g. banner 12 uses HOLIDAY_BANNER_ID followed
	 * by 12.
	 */
	public static final String HOLIDAY_BANNER_ID =  "holiday_banner_id";
	public static final String FLASH_SCREEN_INFO =  "flash_screen";
	public static final String TAG = "ThemeCenterPushService";
	/**
	 * What codes handled by mHandler. The flash message carries its URL in msg.obj; the holiday
	 * and banner image messages carry a Bundle with KEY_IMAGE_URL and KEY_TAG_INFO_STRING.
	 */
	public static final int MSG_LOAD_BANNER_IMAGE = 114;
	public static final int MSG_LOAD_HOLIDAY_IMAGE = 113;
	public static final int MSG_LOAD_FLASH_SCREEN = 112;
	public static final String KEY_IMAGE_URL = "key_image_url";
	public static final String KEY_TAG_INFO_STRING = "key_tag_info_string";
	public static final int MSG_TRY_PUSH_FOR_GRIDVIEW = 111;
	public static final String GRID_VIEW_ACTION = "com.lenovo.themecenter.onlinethemedef";
	public static final String BROWSING_DATA_SP = "browsing_data_time_record";
	public static final String KEY_FLASH_DOWNLOAD_STATE = "img_down_state";
	public static final String KEY_FLASH_END_TIME = "end_time";
	/**
	 * Holds the same string as FLASH_SCREEN_INFO, so the flash download callback, which opens its
	 * file by this name, writes to the same preferences file that the rest of the class reads
	 * through FLASH_SCREEN_INFO.
	 */
	public static final String KEY_FLASH_IMAGE_NAME = "flash_screen";
	public static final String KEY_FLASH_IMAGE_URL = "img_url";
	public static final String KEY_FLASH_LAST_QUERY_DATE = "last_query";
	public static final String KEY_FLASH_START_TIME = "start_time";
	public static final String KEY_HOLODAY_BANNER_CONTENT = "banner_content";
	public static final String KEY_HOLODAY_BANNER_ENDTIME = "end_time";
	public static final String KEY_HOLODAY_BANNER_ID = "banner_id";
	public static final String KEY_HOLODAY_BANNER_IMG_URL = "banner_img_url";
	public static final String KEY_HOLODAY_BANNER_IMG_URL_DOWNLOAD_STATE = "banner_img_download_state";
	public static final String KEY_HOLODAY_BANNER_ISINSTALL = "is_install";
	public static final String KEY_HOLODAY_BANNER_ISSINGLE = "issingle";
	public static final String KEY_HOLODAY_BANNER_PUSHTIMES = "push_times";
	/**
	 * Prefix for a snap image's download flag with the snap index appended, e.g. index 2 gives
	 * theme_snap_img_state2; KEY_HOLODAY_BANNER_SNAP_IMG_URL is suffixed the same way to hold the
	 * snap URL.
	 */
	public static final String KEY_HOLODAY_BANNER_SNAO_IMG_DOWNLOAD_STATE = "theme_snap_img_state";
	/**
	 * Snap image count of a banner. getSnapListStateKeys and getSnapListImgIndex both build
	 * indexes 0 to count minus one, and both return null when it is 0.
	 */
	public static final String KEY_HOLODAY_BANNER_SNAPLIST_NUM = "snaplist_num";
	public static final String KEY_HOLODAY_BANNER_SNAP_IMG_URL = "theme_snap_img_url";
	public static final String KEY_HOLODAY_BANNER_STARTTIME = "start_time";
	public static final String KEY_HOLODAY_BANNER_TICKER = "banner_ticker";
	public static final String KEY_HOLODAY_BANNER_TITLE = "banner_title";
	public static final String KEY_HOLODAY_BANNER_TOPIC_IMG_URL = "banner_topic_img_url";
	/**
	 * Same string as KEY_TOTAL_LAST_PUSH_DATE, so upDateLastPushDate writes the entry that
	 * needPushNotification reads and upDateTotalBannerSp resets.
	 */
	public static final String KEY_LAST_PUSH_DATE = "last_push_date";
	public static final String KEY_LAST_UPDATE_DATE = "browsing_data_update_date";
	public static final String KEY_TOTAL_BANNER_ID_LIST = "banner_id_list";
	public static final String KEY_TOTAL_BANNER_NUMS = "banner_nums";
	public static final String KEY_TOTAL_LAST_PUSH_DATE = "last_push_date";
	public static final String KEY_TOTAL_LAST_QUERY_DATE = "last_query_date";
	public static final int THEME_INFO_COUNT = 50;
	public static final int THEME_INFO_START_INDEX = 1;
	/**
	 * Used for every preferences access and handed to requests, workers and notifications; the
	 * handlers read it only when a message arrives, after the constructor has set it.
	 */
	private Context mContext;
	/**
	 * Banner bitmaps keyed by banner ID string, filled by saveBannerInfo for type 0 images and by
	 * the MSG_LOAD_BANNER_IMAGE callback. A new instance starts empty even when the preferences
	 * mark the images as downloaded, which is why showNotification reloads a missing entry.
	 */
	private HashMap<String,Bitmap> bannerImgMap = new HashMap<String,Bitmap>();

	/**
	 * Field initializers, including both handlers, run before this body, so the no-argument
	 * Handler constructors bind to the Looper of the thread that creates the manager.
	 */
	public PreloadManager(Context context) {
		mContext = context;
	}

	/**
	 * Reached from the MSG_LOAD_HOLIDAY_IMAGE callback with a non-null bitmap. tagInfoString is
	 * the formatString text built in downloadImage: type 0 marks the banner image, type 1 a snap
	 * image; any other type only logs and goes on to the completion check. Synchronized because it
	 * changes bannerImgMap and the flag files and can lead to a push.
	 */
	public synchronized void saveBannerInfo(String url, String tagInfoString,
			Bitmap bitmap) {
		TagInfo tagInfo = new TagInfo(tagInfoString);
		LOGD("Holiday Loading Img success, url=" + url + "Type :"
				+ tagInfo.getType() + "BannerID:" + tagInfo.getBannerID());
		// Flags go into the banner's own file, e.g. banner ID 12 writes into HOLIDAY_BANNER_ID
		// followed by 12.
		String bannerDetailKeyString = HOLIDAY_BANNER_ID
				+ tagInfo.getBannerID();
		SharedPreferences bannerDetail = mContext.getSharedPreferences(
				bannerDetailKeyString, Context.MODE_PRIVATE);
		if (tagInfo.getType() == 0) {
			LOGD("Url = " + url + "is Banner Image");
			Editor editor = bannerDetail.edit();
			editor.putBoolean(KEY_HOLODAY_BANNER_IMG_URL_DOWNLOAD_STATE, true);
			editor.commit();
			// Only the banner image is kept in memory; for snap images just the flag is stored.
			bannerImgMap.put(tagInfo.getBannerID(),bitmap);

		} else if (tagInfo.getType() == 1) {
			LOGD("Url = " + url + "is Snap Image Index = "
					+ tagInfo.getSnapListImageIndex());
			// Matches the keys getSnapListStateKeys builds for the completion check, e.g. index 0
			// gives theme_snap_img_state0.
			String snapListImgKey = KEY_HOLODAY_BANNER_SNAO_IMG_DOWNLOAD_STATE
					+ tagInfo.getSnapListImageIndex();
			Editor editor = bannerDetail.edit();
			editor.putBoolean(snapListImgKey, true);
			editor.commit();
		}
		// After Save Image, Check if all image has downloaded for the total
		if (isRequiredImageAllDownload()) {
			// Here is the place to PUSH PUSH PUSH
			LOGD("------------ All Passed ! ------------------");
			// Every successful load reruns the whole check, so the push is attempted as soon as
			// the last required image arrives; whether it actually pushes is decided by
			// needPushNotification against the stored last push date.
			tryPushNotification();
		}
	}
	
	/**
	 * When isTodayFlashLoad reports a recent query, only a pending image download is resumed.
	 * Otherwise a session ID is requested and queryFlashScreenInfo runs with it in the callback. A
	 * failed session request only logs and leaves the query date unchanged, so the next call tries
	 * again.
	 */
	public void startFlashScreenPreload(){
		if(isTodayFlashLoad()){
			LOGD("Flash Screen --- > Today Already Load");
			if(!isFlashImgLoad()){
				LOGD("Flash Screen --- > Continue Loading");
				continueFlashScreenDownload();
			}
		}else{
			LOGD("Flash Screen --- > Today Not queried yet, start queried");
			SessionId.SessionIdRequest.init(mContext,
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							queryFlashScreenInfo(response);
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							LOGD("queryFlashScreenInfo ERROR, invalid sessionid");
						}
					});	
		}
	}
	
	/**
	 * The manager receives mUpdateHandler, whose what == 0 message records the update time. Until
	 * such a message arrives, isTodayBrowsingDataUpdate keeps returning false and each call starts
	 * another update.
	 */
	public void startBrowsingDataUpdate(){
		if(!isTodayBrowsingDataUpdate()){
			Log.i(TAG, "Today Need Load Updation");
			BrowsingDataUpdationManager mananger = new BrowsingDataUpdationManager(mContext, mUpdateHandler);
			mananger.doUpdation();
		}
	}
	
	/**
	 * True only when a stored update time exists, parses with the pattern mUpdateHandler writes,
	 * and SpecialComparableDate.isLessThanOneDayWithDelay reports false for it against now. A
	 * missing value or a parse error leaves false, which lets the update run.
	 */
	private boolean isTodayBrowsingDataUpdate(){
		boolean result = false;
		SharedPreferences sp = mContext.getSharedPreferences(BROWSING_DATA_SP,
				Context.MODE_PRIVATE);
		String lastQueryDateString = sp.getString(KEY_LAST_UPDATE_DATE, "");
		if (lastQueryDateString.equals("")) {
		}else{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			 try {
				Date lastQueryDate = formatter.parse(lastQueryDateString);
				SpecialComparableDate lastQueryDateComparableDate = new SpecialComparableDate(lastQueryDate);
				SpecialComparableDate currentComparableDate = new SpecialComparableDate();
				if(SpecialComparableDate.isLessThanOneDayWithDelay(lastQueryDateComparableDate, currentComparableDate)){
					Log.i(TAG, "Today is OK to update");
				}else{
					Log.i(TAG, "Today already Queried");
					result = true;
				}
			} catch (ParseException e) {
				Log.i(TAG, "Date Format Error");
			}
		}

		return result; 
	}
	
	/**
	 * Resumes only when a URL is stored and its flag is still false: an empty URL means no flash
	 * banner has been stored, and a true flag means the image was already saved.
	 */
	private void continueFlashScreenDownload(){
		
		SharedPreferences sp = mContext.getSharedPreferences(FLASH_SCREEN_INFO,
				Context.MODE_PRIVATE);
		String realUrl = sp.getString(KEY_FLASH_IMAGE_URL, "");
		boolean loadStatus = sp.getBoolean(KEY_FLASH_DOWNLOAD_STATE,false);
		if(realUrl.equals("")){
			
		}else if(loadStatus){
			
		}else{
			downloadFlashScreenImage(realUrl);
		}
	}
	
	/**
	 * Reads the flag that the MSG_LOAD_FLASH_SCREEN callback sets after a non-null bitmap and that
	 * storeFlashScreenBannerInfo clears for each new banner.
	 */
	private boolean isFlashImgLoad(){
		SharedPreferences sp = mContext.getSharedPreferences(FLASH_SCREEN_INFO,
				Context.MODE_PRIVATE);
		boolean flashLoadState = sp.getBoolean(KEY_FLASH_DOWNLOAD_STATE,false);
		return flashLoadState;
	}

	/**
	 * Stamps the current time in the pattern isTodayFlashLoad parses; queryFlashScreenInfo calls
	 * it after any non-null response, including one with no banners.
	 */
	private void upDateFlashQueryDate() {
		SharedPreferences sp = mContext.getSharedPreferences(FLASH_SCREEN_INFO,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date currentDate = new Date();
		String currentDateString = formatter.format(currentDate);
		editor.putString(KEY_FLASH_LAST_QUERY_DATE, currentDateString);
		editor.commit();
	}

	/**
	 * Same rule as isTodayBrowsingDataUpdate, applied to the flash file: true only for a parsable
	 * stored time for which isLessThanOneDayWithDelay is false. An empty string or a parse failure
	 * gives false, so startFlashScreenPreload queries again.
	 */
	private boolean isTodayFlashLoad() {
		boolean result = false;
		SharedPreferences sp = mContext.getSharedPreferences(FLASH_SCREEN_INFO,
				Context.MODE_PRIVATE);
		String lastQueryDateString = sp.getString(KEY_FLASH_LAST_QUERY_DATE, "");
		if (lastQueryDateString.equals("")) {
			
		}else{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			 try {
				Date lastQueryDate = formatter.parse(lastQueryDateString);
				SpecialComparableDate lastQueryDateComparableDate = new SpecialComparableDate(lastQueryDate);
				SpecialComparableDate currentComparableDate = new SpecialComparableDate();
				if(SpecialComparableDate.isLessThanOneDayWithDelay(lastQueryDateComparableDate, currentComparableDate)){
					LOGD("FLASH--->today is OK for QueryCurrent :" + currentComparableDate.toString() + " Before :" +lastQueryDateComparableDate.toString());
				}else{
					LOGD("FLASH--->today Already queried Current :" + currentComparableDate.toString() + " Before :" + lastQueryDateComparableDate.toString());
					result = true;
				}
			} catch (ParseException e) {
				LOGD("Flash Time String formar Error");
			}
		}
		return result; 
	}
	
	/************************************************************************
	 * Holiday Preload Starter
	 ***********************************************************************/

	public void startHolidiayPreload() {
		// Entry point of the holiday flow. With no stored query date, or when
		// isTodayQueriedHolidayBanner returns false, the banner list is requested again; otherwise
		// unfinished image loads are resumed and a push is attempted.
		LOGD("Holiday : Start Loading");
		SharedPreferences sp = mContext.getSharedPreferences(HOLIDAY_BANNER,
				Context.MODE_PRIVATE);
		// Check Current Sp for BannerList
		String lastQueryDateString = sp.getString(KEY_TOTAL_LAST_QUERY_DATE, "");
		if (lastQueryDateString.equals("")) {
			LOGD("Holiday : This is the first time making query");
			queryHolidayBannerList();
		} else {
			if (isTodayQueriedHolidayBanner()) {
				LOGD("Holiday : We have already queried for Holiday information today");
				if (!isRequiredImageAllDownload()) {
					LOGD("Holiday : Not all image is downloaded, continue download image");
					continueUnFinishedDownload();
				}
				LOGD("Holiday : We have queried today and all image download is finished, now try to push");
				// Runs whether or not the resumed loads have finished; those loads complete later
				// through saveBannerInfo, which repeats the push attempt once every required image
				// is flagged.
				tryPushNotification();
			} else {
				LOGD("Holiday : Today we have not queried, not start quering Holiday information");
				queryHolidayBannerList();
			}
		}

	}

	/**
	 * Calls showNotification for each stored ID, then stamps the push date. The stamp is written
	 * whenever needPushNotification passed, even if every banner was skipped by its time window,
	 * install state or push count. An ID that is not an int, such as the single empty entry from
	 * an empty list, is skipped by the catch, which also absorbs exceptions raised while building
	 * or sending a notification.
	 */
	private void tryPushNotification() {
		if (needPushNotification()) {
			SharedPreferences sp = mContext.getSharedPreferences(HOLIDAY_BANNER,  Context.MODE_PRIVATE);
			String bannerIDListString = sp.getString(KEY_TOTAL_BANNER_ID_LIST,"");
			String[] idList = parseBannerIDString(bannerIDListString);
			for(int i =0;i<idList.length;i++){
				LOGD("Try to Push Notification for Banner : " + idList[i]);
				try {
					int targetID = Integer.parseInt(idList[i]);
					showNotification(targetID);
				} catch (Exception e) {
				}

			}
			upDateLastPushDate();
		}
	}

	/**
	 * True when the stored query date parses and isLessThanFourDayWithDelay is false for it
	 * against now. An empty or unparsable date returns false, which makes startHolidiayPreload
	 * query again.
	 */
	private boolean isTodayQueriedHolidayBanner() {
		boolean result = false;
		SharedPreferences sp = mContext.getSharedPreferences(HOLIDAY_BANNER,
				Context.MODE_PRIVATE);
		String lastQueryDateString = sp.getString(
				KEY_TOTAL_LAST_QUERY_DATE, "");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (lastQueryDateString.equals("")) {
			
		} else {
			try {
				Date lastQueryDate = formatter.parse(lastQueryDateString);
				SpecialComparableDate lastQueryComparableDate = new SpecialComparableDate(
						lastQueryDate);
				SpecialComparableDate currentComparableDate = new SpecialComparableDate();
				if (SpecialComparableDate.isLessThanFourDayWithDelay(lastQueryComparableDate,
						currentComparableDate)) {
					result = false;
				} else {
					result = true;
				}
			} catch (ParseException e) {
				LOGD("Holiday : Error parsing time when isTodayQueriedHolidayBanner()");
			}
		}
		return result;
	}

	/**
	 * Requeues, for each stored banner, the banner image and every snap image whose flag is still
	 * false and whose URL is stored. It uses the TagInfo types saveBannerInfo expects: 0 for the
	 * banner, 1 with the snap index for a snap. Entries without a URL are only logged. Loads go
	 * through downloadImage, so results come back through saveBannerInfo.
	 */
	private void continueUnFinishedDownload() {
		LOGD("continueUnFinishedDownload");
		SharedPreferences totalBannerPreferences = mContext
				.getSharedPreferences(HOLIDAY_BANNER, Context.MODE_PRIVATE);
		String bannerListID = totalBannerPreferences.getString(
				KEY_TOTAL_BANNER_ID_LIST, "");

		if (bannerListID.equals("")) {
			LOGD("BannerIDString is null !");
		} else {
			String[] idList = parseBannerIDString(bannerListID);
			for (int i = 0; i < idList.length; i++) {
				String bannerDetailKey = HOLIDAY_BANNER_ID + idList[i];
				SharedPreferences bannerDetailPreferences = mContext
						.getSharedPreferences(bannerDetailKey,
								Context.MODE_PRIVATE);
				boolean BannerImgDownloadState = bannerDetailPreferences
						.getBoolean(
								KEY_HOLODAY_BANNER_IMG_URL_DOWNLOAD_STATE,
								false);
				if (!BannerImgDownloadState) {
					String bannerImgUrl = bannerDetailPreferences.getString(
							KEY_HOLODAY_BANNER_IMG_URL, "");
					if (bannerImgUrl.equals("")) {
						LOGD("Banner Img for Banner ID = " + idList[i]
								+ "is Not Exists");
					} else {
						TagInfo info = new TagInfo(idList[i], null,
								0);
						downloadImage(bannerImgUrl, info);
					}
				}
				// Both lists are built from the same snaplist_num count, so they are both null or
				// both the same length, and position j of each refers to snap j; e.g. count 2
				// gives keys theme_snap_img_state0 and theme_snap_img_state1 and indexes "0" and
				// "1".
				ArrayList<String> snapListStateKeys = getSnapListStateKeys(idList[i]);
				ArrayList<String> snapListImgIndexs = getSnapListImgIndex(idList[i]);
				if (snapListImgIndexs == null || snapListStateKeys == null) {
					// There is no snap Image information for this Banner
					continue;
				} else {
					for (int j = 0; j < snapListStateKeys.size(); j++) {
						boolean snapImgDownloadState = bannerDetailPreferences
								.getBoolean(snapListStateKeys.get(j), false);
						if (!snapImgDownloadState) {
							String snapImgUrlKey = KEY_HOLODAY_BANNER_SNAP_IMG_URL
									+ snapListImgIndexs.get(j);
							String snapImgUrl = bannerDetailPreferences
									.getString(snapImgUrlKey, "");
							if (snapImgUrl.equals("")) {
								LOGD("Snap Img for index :"
										+ snapListStateKeys.get(j) + "For Banner:"
										+ idList[i] + " is not exist");
							} else {
								TagInfo info = new TagInfo(idList[i],
										snapListImgIndexs.get(j),
										1);
								downloadImage(snapImgUrl, info);
							}
						}
					}
				}
			}

		}
	}
	
	/**
	 * Shows at most one notification for one banner, gated by its stored time window, its install
	 * state for single-theme banners, and its push count. If the bitmap is absent from
	 * bannerImgMap and a URL is stored, it posts a reload and returns; the load callback stores
	 * the bitmap and calls this method again, which then proceeds. With no stored URL it continues
	 * with a null bitmap.
	 */
	private void showNotification(int bannerID){
		LOGD("578");
		// Same file name as HOLIDAY_BANNER_ID + bannerID; the banner_img_url key read below is the
		// KEY_HOLODAY_BANNER_IMG_URL entry.
		String detailBannerString = "holiday_banner_id" + bannerID;
		SharedPreferences detailBannerPreferences = mContext.getSharedPreferences(detailBannerString,Context.MODE_PRIVATE);
		
		Bitmap currentBannerImg = bannerImgMap.get(String.valueOf(bannerID));

		if(currentBannerImg == null){
			String bannerUrl = detailBannerPreferences.getString("banner_img_url", "");
			if(!bannerUrl.equals("")){
				TagInfo info = new TagInfo(String.valueOf(bannerID), null, 0);
				downloadSDCardBannerImage(bannerUrl, info);
				LOGD("SDCARD LOADING ----- > Find Url for " + bannerUrl + " Bitmap Not exist, Reload !");
				return;
			}
		}

	
		
		LOGD("601");
		SharedPreferences.Editor pushTimesEditor = detailBannerPreferences.edit();
		// Check this Banner is Valid for Push
		long sTime = detailBannerPreferences.getLong(KEY_HOLODAY_BANNER_STARTTIME, 0);
		long eTime = detailBannerPreferences.getLong(KEY_HOLODAY_BANNER_ENDTIME, 0);
		long cTime = System.currentTimeMillis();
		
		// Both ends are excluded. Missing times read as 0, so a banner with no stored end time
		// never passes, since cTime < 0 is false.
		if(cTime < eTime && cTime > sTime){
			boolean isSingle = detailBannerPreferences.getBoolean(KEY_HOLODAY_BANNER_ISSINGLE, false);
			// A single-theme banner is skipped once its file marks it as installed; topic banners
			// skip this check.
			if(isSingle){
				boolean isInstall = detailBannerPreferences.getBoolean(KEY_HOLODAY_BANNER_ISINSTALL, false);	
				//是否已经安装
				if(isInstall){
					LOGD("^^^^^^^^^^^^ Banner for ID:" + bannerID + " is installed !");
					pushTimesEditor.commit();
					return;
				}else{
					LOGD("^^^^^^^^^^^^ Banner for ID:" + bannerID + " is not installed yet!");
				}
			}
			
			LOGD("624");
			int pushTimes = detailBannerPreferences.getInt(KEY_HOLODAY_BANNER_PUSHTIMES, 0);
			// With MAX_PUSHTIMES at 1, a count of 0 passes and is written back as 1, and the next
			// call stops here. storeBannerInfo carries the count over when the banner is stored
			// again, so a re-query does not reset it.
			if (pushTimes >= MAX_PUSHTIMES) {
				LOGD("^^^^^^^^^^^^ Banner for ID:" + bannerID + " pushed more than 4 times !");
				pushTimesEditor.commit();
			} else {
				LOGD("^^^^^^^^^^^^ Banner for ID:" + bannerID + " is only pushed for : " + pushTimes + " times");
				Bitmap readyToShow = bannerImgMap.get(String.valueOf(bannerID));
				LOGD("Ready to Push for Banner : " + bannerID);
				// Both branches read and send the same fields; only resembleIntent differs by
				// isSingle, giving a preview intent or a topic intent. The count is committed
				// after SendNotification, so an exception while building the intent or sending
				// leaves it unchanged.
				if (isSingle) {
					// 单个主题的Banner
					String title = detailBannerPreferences.getString(KEY_HOLODAY_BANNER_TITLE,
							"");
					String content = detailBannerPreferences.getString(
							KEY_HOLODAY_BANNER_CONTENT, "");
					String ticker = detailBannerPreferences.getString(
							KEY_HOLODAY_BANNER_TICKER, "");
					NotificationHelper helper = new NotificationHelper(
							R.drawable.ic_launcher, ticker, title, content, resembleIntent(isSingle,bannerID), readyToShow,
							mContext,bannerID);
					helper.SendNotification();
					LOGD("--->Preview Notification Send for Banner ID:" + bannerID);
					
					pushTimes = pushTimes + 1;
					pushTimesEditor.putInt(KEY_HOLODAY_BANNER_PUSHTIMES, pushTimes);
					pushTimesEditor.commit();
				}else{
					// 专题的TopicBanner
					String title = detailBannerPreferences.getString(KEY_HOLODAY_BANNER_TITLE,
							"");
					String content = detailBannerPreferences.getString(
							KEY_HOLODAY_BANNER_CONTENT, "");
					String ticker = detailBannerPreferences.getString(
							KEY_HOLODAY_BANNER_TICKER, "");
					NotificationHelper helper = new NotificationHelper(
							R.drawable.ic_launcher, ticker, title, content, resembleIntent(isSingle,bannerID), readyToShow,
							mContext,bannerID);
					helper.SendNotification();
					LOGD("GridView Notification Send For Banner ID:" + bannerID);
					pushTimes = pushTimes +1;
					pushTimesEditor.putInt(KEY_HOLODAY_BANNER_PUSHTIMES, pushTimes);
					pushTimesEditor.commit();
				}
			}
		}
	}

	/**
	 * True when no push date is stored, which upDateTotalBannerSp arranges whenever the server's
	 * ID list changes. Otherwise it is true only if isLessThanFourDayWithDelay holds for the
	 * stored date against now. A parse failure returns false, blocking pushes until the date is
	 * reset.
	 */
	private boolean needPushNotification() {
		boolean result = true;
		SharedPreferences sp = mContext.getSharedPreferences(HOLIDAY_BANNER,
				Context.MODE_PRIVATE);
		//获取当前时间
		SpecialComparableDate currentDate = new SpecialComparableDate();
		
		//获取上次push时间
		String lastPushDateString = sp.getString(
				KEY_TOTAL_LAST_PUSH_DATE, "");
		
		//如果上次push时间为空，则允许推送
		if (lastPushDateString.equals("")) {
			LOGD("TRUE lastPush: is null");
		} else {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				Date lastPushDate = formatter
						.parse(lastPushDateString);
				SpecialComparableDate lastPushDateComparableDate = new SpecialComparableDate(
						lastPushDate);
				
				if (SpecialComparableDate.isLessThanFourDayWithDelay(
						lastPushDateComparableDate, currentDate)) {
					LOGD("Need Push! Less Than One Min Current :"
							+ currentDate.toString() + " LastPush :"
							+ lastPushDateComparableDate.toString());
				} else {
					LOGD("Today is Already pushed ! Not Less Than Four Days Current :"
							+ currentDate.toString() + " LastPush :"
							+ lastPushDateComparableDate.toString());
					result = false;
				}
			} catch (ParseException e) {
				LOGD("Time String formar Error");
				result = false;
			}
		}
		return result;
	}

	/**
	 * Writes through KEY_LAST_PUSH_DATE, whose string equals KEY_TOTAL_LAST_PUSH_DATE, using
	 * SpecialComparableDate's own string format; needPushNotification later parses it with
	 * yyyy-MM-dd HH:mm:ss.
	 */
	private void upDateLastPushDate() {
		SharedPreferences sp = mContext.getSharedPreferences(HOLIDAY_BANNER,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(KEY_LAST_PUSH_DATE,
				new SpecialComparableDate().getDateStringFormate());
		editor.commit();
	}

	/**
	 * Runs after every non-null banner-list response, so an empty list still counts as a query;
	 * upDateTotalBannerSp also writes this key when the list is not empty.
	 */
	private void upDateLastQueryDate() {
		SharedPreferences sp = mContext.getSharedPreferences(HOLIDAY_BANNER,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(KEY_TOTAL_LAST_QUERY_DATE,
				new SpecialComparableDate().getDateStringFormate());
		editor.commit();
	}

	/**
	 * Starts the image loads from the handler's thread. The ImageListener contract allows
	 * onResponse with a null bitmap, as an immediate call while a load is pending, so each
	 * callback acts only on a non-null bitmap. Failures are only logged and leave the flag false,
	 * for continueUnFinishedDownload to retry later.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Same completion check and push attempt that saveBannerInfo runs after each image.
			case MSG_TRY_PUSH_FOR_GRIDVIEW:
				if (isRequiredImageAllDownload()) {
					// Here is the place to PUSH PUSH PUSH
					LOGD("------------ All Passed ! ------------------");
					tryPushNotification();
				}
				break;
			case MSG_LOAD_FLASH_SCREEN:
				final String url = (String) msg.obj;
				Log.d("ThemeCenterPushService", "download flash screen = " + url);
				RequestManager.loadImage(url, new ImageListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LOGD("flash screen Loading Img Failed");
					}
					@Override
					public void onResponse(ImageContainer response,
							boolean isImmediate) {
						// The flag is committed before the bitmap is written to the cache under
						// KEY_FLASH_IMAGE_NAME; an IOException from that write is only printed.
						if (response.getBitmap() != null) {
							LOGD("flash screen success, url=" + url);
							SharedPreferences sp  = mContext.getSharedPreferences(KEY_FLASH_IMAGE_NAME, Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putBoolean(KEY_FLASH_DOWNLOAD_STATE, true);
							editor.commit();
							try {
								BitmapUtils.saveBitmapToCache(response.getBitmap(),
										KEY_FLASH_IMAGE_NAME);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				});
				break;
			// The Bundle holds the URL and TagInfo text from downloadImage; a non-null bitmap goes
			// to saveBannerInfo, which sets the matching flag.
			case MSG_LOAD_HOLIDAY_IMAGE:
				Bundle data = msg.getData();
				final String url1 = data.getString(KEY_IMAGE_URL);
				final String tagInfoString =data.getString(KEY_TAG_INFO_STRING);
				RequestManager.loadImage(url1,
						new ImageListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								LOGD("Holiday Loading Img Failed");
							}

							@Override
							public void onResponse(final ImageContainer response,
									boolean isImmediate) {
								if (response.getBitmap() != null) {
									saveBannerInfo(url1, tagInfoString,response.getBitmap());
								}
							}
						});
				break;
			// Reload requested by showNotification. The bitmap goes only into bannerImgMap, no
			// flag is written, and showNotification runs again for the banner and now finds the
			// bitmap.
			case MSG_LOAD_BANNER_IMAGE:
				Bundle _data = msg.getData();
				final String _url = _data.getString(KEY_IMAGE_URL);
				final String _tagInfoString =_data.getString(KEY_TAG_INFO_STRING);
				RequestManager.loadImage(_url,
						new ImageListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								LOGD("Banner Loading Img Failed");
							}

							@Override
							public void onResponse(final ImageContainer response,
									boolean isImmediate) {
								if(response.getBitmap() != null){
									TagInfo tagInfo = new TagInfo(_tagInfoString);
									bannerImgMap.put(tagInfo.getBannerID(),response.getBitmap());
									LOGD("SDCARD LOADER ------ >For Banner ID"+tagInfo.getBannerID()+ " is OK");
									// The ID was produced by String.valueOf(int) in
									// showNotification, so it parses back to the same int.
									showNotification(Integer.parseInt(tagInfo.getBannerID()));
								}
								
							}
						});
				break;
			}
		}
	};
	/**
	 * Only a what == 0 message marks success. It stamps the current time into three files: the
	 * discovery record, the topic record and BROWSING_DATA_SP, the last being what
	 * isTodayBrowsingDataUpdate checks. An exception during the writes is logged, and writes
	 * already committed stay.
	 */
	private Handler mUpdateHandler = new Handler(){
		@SuppressLint("SimpleDateFormat")
		@Override
		public void handleMessage(Message msg) {
			if(mContext !=null && msg.what == 0){
				try{
					//Discovery Fragment
					SharedPreferences discoveryFragmentBrowsingTimeTable = mContext.getSharedPreferences("discovery_sp", Context.MODE_PRIVATE);
					Editor editor = discoveryFragmentBrowsingTimeTable.edit();
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date currentDate = new Date();
					String currentDateString = formatter.format(currentDate);
					editor.putString("discovery_inserted_date", currentDateString);
					editor.commit();
					
					//Topic Fragmnet
					SharedPreferences topicFragmentBrowsingTimeTable = mContext.getSharedPreferences("topic_browsing_data_record", Context.MODE_PRIVATE);
					Editor topicEditor = topicFragmentBrowsingTimeTable.edit();
					SimpleDateFormat topicFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date topicCurrentDate = new Date();
					String topicCurrentDateString = topicFormatter.format(topicCurrentDate);
					topicEditor.putString("topic_browsing_insertion_date", topicCurrentDateString);
					topicEditor.commit();
					
					//Update Manager Based!
					
					SharedPreferences updationTime = mContext.getSharedPreferences(BROWSING_DATA_SP, Context.MODE_PRIVATE);
					Editor updationTimeEditor = updationTime.edit();
					SimpleDateFormat updationDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date updationCurrentDate = new Date();
					String updationCurrentDateString = updationDateFormat.format(updationCurrentDate);
					updationTimeEditor.putString(KEY_LAST_UPDATE_DATE, updationCurrentDateString);
					updationTimeEditor.commit();
					
					
				}catch(Exception e){
					Log.i(TAG, "Writting Error : " + e.getMessage());
				}
				
			}
		}
	};
	
	/**
	 * Does not load directly; it posts MSG_LOAD_HOLIDAY_IMAGE so the load starts from mHandler's
	 * thread. The TagInfo travels as its formatString text and is rebuilt with TagInfo(String) in
	 * saveBannerInfo.
	 */
	private void downloadImage(final String url, final TagInfo tagInfo) {
			
				String tagInfoString = tagInfo.formatString();
				Message msg = Message.obtain(mHandler, MSG_LOAD_HOLIDAY_IMAGE);
				Bundle data = new Bundle();
				data.putString(KEY_IMAGE_URL, url);
				data.putString(KEY_TAG_INFO_STRING, tagInfoString);
				msg.setData(data);
				msg.sendToTarget();

			
	}
	
	private void downloadTopicImage(final String url) {
		RequestManager.loadImage(url, new ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LOGD("Holiday Topic image Loading Img Failed");
			}
			@Override
			public void onResponse(final ImageContainer response,boolean isImmediate) {

			}
		});
	}
	
	/**
	 * Like downloadImage, but posts MSG_LOAD_BANNER_IMAGE, whose callback refills bannerImgMap and
	 * re-enters showNotification without touching any download flag.
	 */
	private void downloadSDCardBannerImage(final String url, final TagInfo tagInfo) {
		
		String tagInfoString = tagInfo.formatString();
		Message msg = Message.obtain(mHandler, MSG_LOAD_BANNER_IMAGE);
		Bundle data = new Bundle();
		data.putString(KEY_IMAGE_URL, url);
		data.putString(KEY_TAG_INFO_STRING, tagInfoString);
		msg.setData(data);
		msg.sendToTarget();
		
	}

	
	/**
	 * The URL goes in msg.obj, the field the MSG_LOAD_FLASH_SCREEN case reads.
	 */
	private void downloadFlashScreenImage(final String url) {
		Message msg = Message.obtain(mHandler, MSG_LOAD_FLASH_SCREEN);
		msg.obj = url;
		msg.sendToTarget();
	}

	/******************************************************************
	 * 工具型函数,控制总的流程
	 **************************************************************/
	private boolean isRequiredImageAllDownload() {
		// Gate for pushing. False when no banners are counted or the ID list is empty; false at
		// the first banner whose images are not all flagged; true only after every ID passes
		// isBannerRelatedImageDownload. Banners outside their time window pass automatically, so
		// they never hold back the others.
		boolean result = false;
		SharedPreferences totalSharedPreferences = mContext
				.getSharedPreferences(HOLIDAY_BANNER, Context.MODE_PRIVATE);
		int totalBannerNums = totalSharedPreferences.getInt(
				KEY_TOTAL_BANNER_NUMS, 0);
		if (totalBannerNums == 0) {
			// There is no banner to be downloaded today, failed
		} else {
			String bannerIDList = totalSharedPreferences.getString(
					KEY_TOTAL_BANNER_ID_LIST, "");
			if (bannerIDList.equals("")) {
				// Reult of BanneerList is Null failed
			} else {
				String[] bannerIDArr = parseBannerIDString(bannerIDList);
				if (bannerIDArr.length == 0) {
				} else {
					for (int i = 0; i < bannerIDArr.length; i++) {
						if (!isBannerRelatedImageDownload(bannerIDArr[i])) {
							// One Banner Dodwnload false, all false
							return result;
						} else {
							LOGD("Banner ID:" + bannerIDArr[i] + " is Passed");
						}
					}
					// if all pass = true
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Joins IDs with single spaces and no trailing separator, e.g. banners 7, 9 and 12 give "7 9
	 * 12", which parseBannerIDString splits back. upDateTotalBannerSp compares this string with
	 * the stored one, so a change in either order or content counts as new data.
	 */
	private String formatBannerIDString(ArrayList<Banner> bannerList) {
		String bannerIDString = "";
		for (Banner banner : bannerList) {
			if (bannerList.indexOf(banner) == bannerList.size() - 1) {
				bannerIDString = bannerIDString + banner.getBannerId();
			} else {
				bannerIDString = bannerIDString + banner.getBannerId() + " ";
			}
		}
		return bannerIDString;
	}





	/**
	 * Inverse of formatBannerIDString. Splitting an empty string yields one empty element; callers
	 * either check for an empty list first or skip the entry when Integer.parseInt fails.
	 */
	private String[] parseBannerIDString(String bannerIDString) {
		String[] bannerIDArr = bannerIDString.split(" ");

		return bannerIDArr;
	}

	/**
	 * Builds the flag keys for snaps 0 to count minus one, e.g. count 3 gives
	 * theme_snap_img_state0, theme_snap_img_state1 and theme_snap_img_state2. Null for count 0,
	 * which isBannerRelatedImageDownload treats as not downloaded.
	 */
	private ArrayList<String> getSnapListStateKeys(String bannerID) {
		String BannerSPName = HOLIDAY_BANNER_ID + bannerID;
		SharedPreferences detailBannerSharedPreferences = mContext
				.getSharedPreferences(BannerSPName, Context.MODE_PRIVATE);
		int snapListNum = detailBannerSharedPreferences.getInt(
				KEY_HOLODAY_BANNER_SNAPLIST_NUM, 0);
		if (snapListNum == 0) {
			// There is no snap List Image to be download
			// There is a mistake happen, or this banner itself
			// has no snap list image to be download
			return null;
		} else {
			ArrayList<String> snaplistKeys = new ArrayList<String>();
			for (int i = 0; i < snapListNum; i++) {
				String snapListState = KEY_HOLODAY_BANNER_SNAO_IMG_DOWNLOAD_STATE
						+ i;
				snaplistKeys.add(snapListState);
			}
			return snaplistKeys;
		}
	}

	/**
	 * Indexes as strings, "0" to count minus one, which continueUnFinishedDownload and
	 * getImageSnapList append to the snap URL key.
	 */
	private ArrayList<String> getSnapListImgIndex(String bannerID) {
		String BannerSPName = HOLIDAY_BANNER_ID + bannerID;
		SharedPreferences detailBannerSharedPreferences = mContext
				.getSharedPreferences(BannerSPName, Context.MODE_PRIVATE);
		int snapListNum = detailBannerSharedPreferences.getInt(
				KEY_HOLODAY_BANNER_SNAPLIST_NUM, 0);
		if (snapListNum == 0) {
			// There is no snap List Image to be download
			// There is a mistake happen, or this banner itself
			// has no snap list image to be download
			return null;
		} else {
			ArrayList<String> snaplistIndexs = new ArrayList<String>();
			for (int i = 0; i < snapListNum; i++) {
				String snaplistIndex = String.valueOf(i);
				snaplistIndexs.add(snaplistIndex);
			}
			return snaplistIndexs;
		}
	}

	/**
	 * Outside the banner's start and end time it returns true, so expired or future banners count
	 * as done. Inside it, a single-theme banner needs its banner flag and every snap flag, and a
	 * snap count of 0 gives null keys and returns false; a topic banner needs only its banner
	 * flag. isSingle defaults to true here when the key is missing.
	 */
	private boolean isBannerRelatedImageDownload(String bannerID) {
		String BannerSPName = HOLIDAY_BANNER_ID + bannerID;
		SharedPreferences bannerSharedPreferences = mContext
				.getSharedPreferences(BannerSPName, Context.MODE_PRIVATE);
		boolean isSingle = bannerSharedPreferences.getBoolean(KEY_HOLODAY_BANNER_ISSINGLE, true);
		
		long sTime = bannerSharedPreferences.getLong(KEY_HOLODAY_BANNER_STARTTIME, 0);
		long eTime = bannerSharedPreferences.getLong(KEY_HOLODAY_BANNER_ENDTIME, 0);
		long cTime = System.currentTimeMillis();
		
		if(cTime < sTime || eTime < cTime){
			return true;
		}else{
			if(isSingle){
				boolean BannerImgState = bannerSharedPreferences.getBoolean(
						KEY_HOLODAY_BANNER_IMG_URL_DOWNLOAD_STATE, false);
				if (!BannerImgState) {
					return false;
				} else {
					// Continue check if snap List image all down load
					ArrayList<String> snapListKeys = getSnapListStateKeys(bannerID);
					if (snapListKeys == null) {
						return false;
					} else {
						for (int i = 0; i < snapListKeys.size(); i++) {
							LOGD("***Download Checker*** checking Image :"
									+ snapListKeys.get(i));
							if (!bannerSharedPreferences.getBoolean(
									snapListKeys.get(i), false)) {
								LOGD("***Download Checker*** checking Image :"
										+ snapListKeys.get(i) + "is False");
								return false;
							} else {
								LOGD("***Download Checker*** checking Image :"
										+ snapListKeys.get(i) + "is True");
							}
						}
						return true;
					}
				}
			}else{
				return bannerSharedPreferences.getBoolean(KEY_HOLODAY_BANNER_IMG_URL_DOWNLOAD_STATE,false);
			}
		}
	}

	/*****************************************************
	 * Apply for detail Information and next, store
	 ****************************************************/
	private void requestHolidayThemeInfo(Banner banner) {
		// Hands the banner and mHandler to a ThemeInfoWorker and starts it; any message it sends
		// to mHandler is handled in the switch above.
		ThemeInfoWorker work = new ThemeInfoWorker(mContext, banner,
				mHandler);
		work.start();
	}

	/**
	 * Requests type 5 banners with the session ID and uses only the first: its data is stored with
	 * the download flag cleared, then its uncompressed image URL is posted for download. The query
	 * date is updated for any non-null response, so an empty list also delays the next query; on a
	 * request error the date is left as it was.
	 */
	private void queryFlashScreenInfo(String sessionId) {
		LOGD("Start Flash Screen Query");
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionId", sessionId);
		params.put("bannerType", String.valueOf(BANNER_TYPE_FLASH_SCREEM));
		GsonRequest<BannerRequestData> request = new GsonRequest<BannerRequestData>(
				OnlineUtils.URL_OF_REQ_BANNER_LIST, BannerRequestData.class,
				null, new Response.Listener<BannerRequestData>() {

					@Override
					public void onResponse(BannerRequestData result) {
						if (result != null) {
							ArrayList<Banner> bannerList = result
									.getBannerList();
							if (bannerList.size() > 0) {
								Banner banner = bannerList.get(0);
								storeFlashScreenBannerInfo(banner);
								String realUrl = OnlineUtils.getImageUrlWithNoCompress(banner.getLocation());
								downloadFlashScreenImage(realUrl);
							}
							// Update sp
							upDateFlashQueryDate();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LOGD("Flash Screen Load Error ErrorCode -- > "
								+ error.getMessage());
					}
				}, params);
		RequestManager.addRequest(request, null);
	}

	/**
	 * Clears the download flag before storing the new URL, so isFlashImgLoad and
	 * continueFlashScreenDownload treat the new image as pending. Start and end times are stored
	 * as epoch milliseconds, or 0 when a time does not parse.
	 */
	private void storeFlashScreenBannerInfo(Banner banner){
		SharedPreferences sp = mContext.getSharedPreferences(FLASH_SCREEN_INFO, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(KEY_FLASH_DOWNLOAD_STATE, false);
		editor.putLong(KEY_FLASH_START_TIME, timeStringToLong(banner.getStartTime()));
		editor.putLong(KEY_FLASH_END_TIME, timeStringToLong(banner.getEndTime()));
		String realUrl = OnlineUtils.getImageUrlWithNoCompress(banner.getLocation());
		editor.putString(KEY_FLASH_IMAGE_URL,realUrl);
		editor.commit();
	}
	
	/**
	 * Parses yyyy-MM-dd HH:mm:ss in the default time zone into epoch milliseconds. A string that
	 * fails to parse gives 0, which isBannerIDExist reads as a banner never stored and which makes
	 * showNotification's window check fail when it is the end time.
	 */
	private long timeStringToLong(String  time){
		long timeResult = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = sdf.parse(time);
			if(date!=null){
				timeResult = date.getTime();
			}
		} catch (ParseException e) {
			Log.e(TAG, "timeStringToLong error !!! " + time);
		}
		return timeResult;
	}
	
	
/***
 * Send Query Requet
 * Result: 1. find the all the banner and next, all banner store, and next query detailed information
 */
	private void queryHolidayBannerList() {
		// Obtains a session ID first; its callback then sends the banner-list request with type 4
		// and isMixed set to 1. A non-empty list replaces the summary's ID list and count, and
		// each banner is stored and has its details requested. The query date is updated for any
		// non-null result. Errors at either step only log, leaving the date unchanged so the next
		// start queries again.
		SessionId.SessionIdRequest.init(mContext,
				new Listener<String>() {
					@Override
					public void onResponse(final String response) {

						LOGD("Holiday : Start Holiday Banner Requesting");
						Map<String, String> params = new RequestParams();
						params.put("sessionId", response);
						params.put("bannerType",
								String.valueOf(BANNER_TYPE_HOLIDAY));
						params.put("isMixed", "1");
						GsonRequest<BannerRequestData> request = new GsonRequest<BannerRequestData>(
								OnlineUtils.URL_OF_REQ_BANNER_LIST,
								BannerRequestData.class, null,
								new Response.Listener<BannerRequestData>() {

									@Override
									public void onResponse(
											BannerRequestData result) {
										if (result != null) {
											ArrayList<Banner> bannerList = result
													.getBannerList();
											LOGD("Banner Total Size is : "
													+ bannerList.size());
											if (bannerList.size() > 0) {
												// Move or Get Or Request Banner Info
												upDateTotalBannerSp(bannerList);
												for(int i =0; i < bannerList.size();i++){
													storeBannerInfo(bannerList.get(i));
													requestHolidayThemeInfo(bannerList.get(i));
												}
											}
											// Update sp
											upDateLastQueryDate();
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(
											VolleyError error) {
										LOGD("Holiday Request Error -- > "
												+ error.getMessage());
									}
								}, params);
						RequestManager.addRequest(request, null);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LOGD("queryFlashScreenInfo ERROR, invalid sessionid");
					}
				});
	}

	private void upDateTotalBannerSp(ArrayList<Banner> bannerList) {
		SharedPreferences totalBannerSharedPreferences = mContext
				.getSharedPreferences(HOLIDAY_BANNER, Context.MODE_PRIVATE);

		final String bannerIDListString = formatBannerIDString(bannerList);
		// A changed list, e.g. stored "7 9" and new "7 9 12", clears the last push date so
		// needPushNotification returns true next time; an identical list keeps the date.
		if (totalBannerSharedPreferences.getString(KEY_TOTAL_BANNER_ID_LIST, "")
				.equals(bannerIDListString)) {
		} else {
			// There is a new update data from server, we must refrash push
			// date, cause we push change to new data
			Editor specialEditor = totalBannerSharedPreferences.edit();
			specialEditor.putString(KEY_TOTAL_LAST_PUSH_DATE, "");
			specialEditor.commit();
			LOGD("Holiday : BannerIDList is not the same with the NewestBannerIDList, new data updationg is found, reset push date, we need a push today");
			LOGD("Holiday : Local List is "
					+ totalBannerSharedPreferences.getString(
							KEY_TOTAL_BANNER_ID_LIST, ""));
			LOGD("Holiday : Server List is " + bannerIDListString);
		}

		// The ID list, count and query time are written whether or not the list changed, the time
		// in the pattern isTodayQueriedHolidayBanner parses.
		int bannerNum = bannerList.size();
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String lastQueryDateString = formatter.format(currentTime);
		Editor editor = totalBannerSharedPreferences.edit();
		// Store Info
		editor.putString(KEY_TOTAL_BANNER_ID_LIST, bannerIDListString);
		editor.putInt(KEY_TOTAL_BANNER_NUMS, bannerNum);
		editor.putString(KEY_TOTAL_LAST_QUERY_DATE, lastQueryDateString);
		editor.commit();
	}

	/**
	 * A non-zero stored start time is the marker that the banner was stored before; a banner whose
	 * start time failed to parse is treated as new, and its push count starts again at 0.
	 */
	private boolean isBannerIDExist(Banner banner) {
		String id = String.valueOf(banner.getBannerId());
		String BannerDetailKeySp = HOLIDAY_BANNER_ID + id;
		SharedPreferences detailBannerPrefences = mContext
				.getSharedPreferences(BannerDetailKeySp, Context.MODE_PRIVATE);
		long startTime = detailBannerPrefences.getLong(KEY_HOLODAY_BANNER_STARTTIME, 0);
		if(startTime != 0){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Rewrites a banner's file from scratch while keeping its push count. The count is read before
	 * clear(), since clear() removes it; e.g. a banner already pushed once keeps push_times 1 and
	 * is not pushed again. The clear also drops download flags and every other entry in the file,
	 * so all of the banner's images count as pending again.
	 */
	private void storeBannerInfo(Banner banner) {
		int pushTimes = 0;
		String BannerDetailKeySp = HOLIDAY_BANNER_ID + banner.getBannerId();
		SharedPreferences bannerDetailpPreferences = mContext
				.getSharedPreferences(BannerDetailKeySp, Context.MODE_PRIVATE);
		if (isBannerIDExist(banner)) {
			// The banner Info Already Exists !
			pushTimes = bannerDetailpPreferences.getInt(KEY_HOLODAY_BANNER_PUSHTIMES, 0);
			LOGD("Holiday : Banner with the ID " + banner.getBannerId()
					+ "Exists in local, Push Times is " + pushTimes);
		} else {
			LOGD("Holiday : Found New Banner with the ID "
					+ banner.getBannerId());
		}
		Editor clearEditor = bannerDetailpPreferences.edit();
		clearEditor.clear();
		clearEditor.commit();

		SharedPreferences.Editor editor = bannerDetailpPreferences.edit();
		// Store Info
		editor.putInt(KEY_HOLODAY_BANNER_ID, banner.getBannerId());
		editor.putLong(KEY_HOLODAY_BANNER_STARTTIME, this.timeStringToLong(banner.getStartTime()) );
		editor.putLong(KEY_HOLODAY_BANNER_ENDTIME, this.timeStringToLong(banner.getEndTime()));
		String realUrl = OnlineUtils.getImageUrlWithNoCompress(banner.getLocation());
		//下载Banner图片
		TagInfo info = new TagInfo(String.valueOf(banner.getBannerId()),null,0);
		// The load is only posted to mHandler here; its callback sets the banner flag through
		// saveBannerInfo, while the URL and a false flag are committed below.
		downloadImage(realUrl,info);
		String topicImgUrl = banner.getThumbnail();
		if(!TextUtils.isEmpty(topicImgUrl)){
			//Download Topic bannerImage
			downloadTopicImage(OnlineUtils.getImageUrlWithNoCompress(banner.getThumbnail()));
			// The raw thumbnail value is stored, while the loaded URL is its uncompressed form;
			// resembleIntent passes this stored raw value to the topic screen.
			editor.putString(KEY_HOLODAY_BANNER_TOPIC_IMG_URL,topicImgUrl);
		}
		editor.putString(KEY_HOLODAY_BANNER_IMG_URL, realUrl);
		editor.putBoolean(KEY_HOLODAY_BANNER_IMG_URL_DOWNLOAD_STATE, false);
		editor.putString(KEY_HOLODAY_BANNER_TITLE, banner.getDescription());
		editor.putString(KEY_HOLODAY_BANNER_CONTENT, banner.getDescription1());
		editor.putString(KEY_HOLODAY_BANNER_TICKER, banner.getTicker());
		editor.putInt(KEY_HOLODAY_BANNER_PUSHTIMES, pushTimes);
	
		editor.commit();
	}
	
	
	
	
	/**
	 * Single-theme banners open ThemePreviewBaseActivity with a Resource built from the resource
	 * entries in the banner's file; topic banners open TopicDetailActivity with the banner ID,
	 * title, description and stored thumbnail URL. The pkgid, resid, price and size entries must
	 * hold numbers: their empty default makes the parse throw before any intent is returned.
	 */
	private Intent resembleIntent(boolean isSingle ,int bannerID){
		Intent intent = null;
		if(isSingle){
			String detailBannerKey = HOLIDAY_BANNER_ID+bannerID;
			intent = new Intent(mContext,ThemePreviewBaseActivity.class);
			intent.setAction("com.lenovo.themecenter.holiday_theme");
			SharedPreferences sp = mContext.getSharedPreferences(detailBannerKey, Context.MODE_PRIVATE);
			
			// component defaults to themesuite; every other string entry defaults to empty and
			// both pay flags to false.
			String category = sp.getString("component", "themesuite");
			LOGD_SPEICAL("Category: " + category);
			String resId = sp.getString("resid", "");
			LOGD_SPEICAL("ResID: " + resId);
			String resName = sp.getString("resname", "");
			LOGD_SPEICAL("ResName: " + resName);
			String pkgID = sp.getString("pkgid", "");
			LOGD_SPEICAL("pKgID: " + pkgID);
			String resDeveloper = sp.getString("developer", "");
			LOGD_SPEICAL("resDeveloper: " + resDeveloper);
			String resOriginator = sp.getString("originator", "");
			LOGD_SPEICAL("resOriginator: " + resOriginator);
			String resVersion = sp.getString("versioncode", "");
			LOGD_SPEICAL("resVersion: " + resVersion);
			String resDescription = sp.getString("description", "");
			LOGD_SPEICAL("resDescription: " + resDescription);
			String resSize = sp.getString("size", "");
			LOGD_SPEICAL("resSize: " + resSize);
			String resPrice = sp.getString("price", "");
			LOGD_SPEICAL("resPrice: " + resPrice);
			String resStarLevel = sp.getString("star_level", "");
			LOGD_SPEICAL("resStarLevel: " + resStarLevel);
			String resDownloadRate = sp.getString("download_rate", "");
			LOGD_SPEICAL("resDownLoadRate: " + resDownloadRate);
			String resPublishDate = sp.getString("publish_date", "");
			LOGD_SPEICAL("resPublishDate: " + resPublishDate);
			String resStatus = sp.getString("status", "");
			LOGD_SPEICAL("resStatus: " + resStatus);
			String resDiscount = sp.getString("discount", "");
			LOGD_SPEICAL("resDiscount: " + resDiscount);
			String resDiscountStartTime = sp.getString("discount_start", "");;	
			LOGD_SPEICAL("resDiscountStartTime: " + resDiscountStartTime);
			String resDiscountEndTime = sp.getString("discount_end", "");
			LOGD_SPEICAL("resDiscountEndTime: " + resDiscountEndTime);
			boolean isPay = sp.getBoolean("ispay", false);
			boolean hasPay = sp.getBoolean("haspay",false);
			Resource info = new Resource();
			info.setDiscountBeginDate(resDiscountStartTime);
			info.setDiscountEndDate(resDiscountEndTime);
			info.setPkgId(Integer.valueOf(pkgID));
			info.setCategory(category);
			info.setDeveloperName(resDeveloper);
			// Pay flags are passed on as 1 or 0.
			info.setHasPay(hasPay ? 1 : 0);
			info.setResId(Integer.valueOf(resId));
			info.setIsPay(isPay ? 1 : 0);
			info.setName(resName);
			info.setSource(resOriginator);
			info.setPrice(Double.parseDouble(resPrice));
			info.setSize(Long.parseLong(resSize));
			info.setVersionCode(resVersion);
			// Snap images are passed as URLs read from the banner's file, not as downloaded
			// bitmaps.
			info.setSnapList(getImageSnapList(bannerID));
			intent.putExtra("com.themecenter.objecttran.ser", info);
		}else{
			String detailBannerKey = HOLIDAY_BANNER_ID+bannerID;
			SharedPreferences sp = mContext.getSharedPreferences(detailBannerKey, Context.MODE_PRIVATE);
			String bannerName = sp.getString(KEY_HOLODAY_BANNER_TITLE, "");
			String bannerDescription = sp.getString(KEY_HOLODAY_BANNER_CONTENT, "");
			String bannerImgUrl = sp.getString(KEY_HOLODAY_BANNER_TOPIC_IMG_URL,"");
			intent = new Intent(mContext,TopicDetailActivity.class);
			intent.putExtra("bannerId", bannerID);
			intent.putExtra("bannerName", bannerName);
			intent.putExtra("bannerDescription", bannerDescription);
			intent.putExtra("bannerLocation", bannerImgUrl);
		}
		return intent;
	}

	/**
	 * A snap count of zero, for which getSnapListImgIndex returns null, gives an empty list. URLs
	 * are read by position, e.g. count 2 reads theme_snap_img_url0 and theme_snap_img_url1. A
	 * missing URL becomes an empty string.
	 */
	private ArrayList<Snap> getImageSnapList(int BannerId) {
		String bannerIDString = String.valueOf(BannerId);
		ArrayList<String> snapListIndex = getSnapListImgIndex(bannerIDString);
		ArrayList<String> snapListKeys = new ArrayList<String>();
		for(int i =0;snapListIndex != null && i<snapListIndex.size();i++){
			String listKey = KEY_HOLODAY_BANNER_SNAP_IMG_URL+snapListIndex.get(i);
			snapListKeys.add(listKey);
		}
		String detailBannerKey = HOLIDAY_BANNER_ID+BannerId;
		SharedPreferences detailBannerSharedPreferences = mContext.getSharedPreferences(detailBannerKey, Context.MODE_PRIVATE);
		ArrayList<Snap> snapImgUrls = new ArrayList<Snap>();
		for(int i = 0; i<snapListKeys.size();i++){
			String url = detailBannerSharedPreferences.getString(snapListKeys.get(i), "");	
			Snap snap = new Snap();
			snap.setImgAddr(url);
			snapImgUrls.add(snap);
		}
		return snapImgUrls;
	}
	
	/**
	 * Both log helpers write at info level under TAG.
	 */
	private void LOGD(String msg) {
		Log.i(TAG, msg);
	}

	private void LOGD_SPEICAL(String msg) {
		Log.i(TAG, msg);
	}

}
