/*
 * Backs a list of online ringtones, where each row shows name, size, duration and a network cover
 * image with a random fallback picture. Each row also shows markers for whether its downloaded
 * file is the current ring, SMS or alarm sound, plus set, delete and download controls. Three
 * parallel lists are filled from the ring items, and the constructors read the device's ring type
 * values before resolving the current default sounds to file paths, which getView compares with
 * each item's local path. A download click copies the item's fields into adapter fields that
 * doDownload and startAppDownload then read. Delete removes the file and its database row and
 * restores any system sound that used it.
 */
package com.lenovo.themecenter.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lenovo.themecenter.LenovoAnalyticsTracker;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.model.reflect.RingtoneManagerEx;
import com.lenovo.themecenter.ui.constvalue.ConstValue;
import com.lenovo.themecenter.ui.helper.DpToPxUtills;
import com.lenovo.themecenter.ui.list.ring.MediaUtil;
import com.lenovo.themecenter.ui.list.ring.MusicControler;
import com.lenovo.themecenter.ui.list.ring.MusicInfoProvider;
import com.lenovo.themecenter.ui.list.ring.RingDialog;
import com.lenovo.themecenter.ui.list.ring.RingDownloadManager;
import com.lenovo.themecenter.ui.list.ring.SelectDialog;
import com.lenovo.themecenter.ui.model.ResponseStatus;
import com.lenovo.themecenter.ui.model.RingList;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.util.OnlineUtils;
import com.lenovo.themecenter.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class HottestRingMoreAdapter extends BaseAdapter {
	private String TAG = "HottestRingMoreAdapter";
	private Context mContext;
	/**
	 * Gates the debug logs in getInternalMediaPath, doDownload and startAppDownload.
	 */
	private boolean DBG = true;
	// defaults, replaced by the device values in Systeminfo()
	public int TYPE_SMS_NOTIFI = 32;
	public int TYPE_SMS_NOTIFI_2 = 32;
	public int TYPE_RINGTONE_2G = 64;
	public int TYPE_RINGTONE = 1;
	private boolean bIsSigneSim = false;//is sigle sim CARD, card1 or card2
	private boolean bIsNoneSim = false;
	private boolean bIsMtkProject = false;
	/**
	 * When true and the device is not single-SIM, getView leaves ring_view's visibility as it was.
	 */
	private boolean bIsTabletProject = false;

	/**
	 * Holds the position of the most recent getView call.
	 */
	private int pos = -1;
	/**
	 * Compared in getView with both an item's online URL and its local path, so either form marks
	 * a row as playing; cleared to null when a file is deleted.
	 */
	private String mCurrentPlayingPath;
	private int mCurrentPlayingPosition;
	
	/**
	 * The three lists are kept index-aligned: entry i of each comes from the same ring item, and
	 * the URL entry is REDIRECT_SERVER_LINK plus that item's coverImage.
	 */
	private ArrayList<String> mTotalUrlList = new ArrayList<String>();
	private ArrayList<String> mTotalNameList = new ArrayList<String>();
	private ArrayList<RingList.RingItem> mThemeInfos = new ArrayList<RingList.RingItem>();

	private MusicControler mMusicControler;
	private RingDialog mRingDialog;
	/**
	 * Reassigned on every getView call by defaultBitmapsChange, so each row loads with a different
	 * random fallback cover.
	 */
	private Bitmap errorBitmap;
	/**
	 * Built once per adapter by merging the icon onto the background at 105 by 105, and shown
	 * while a cover loads.
	 */
	private Bitmap defaultBitmap;
	/**
	 * File paths of the current default sounds; each stays null when its URI resolves to no
	 * MediaStore row or the query fails.
	 */
	private String mSys_msm_path;
	private String mSys_ring_path;
	private String mSys_clock_path;
	private String mSys_msm_path2;
	private String mSys_ring_path2;

	private String mCategory="ring";
	/**
	 * Fallback covers chosen by index from changeimg.
	 */
	private static int[] defaultBitmaps_8 = {
			R.drawable.ring_album_image1, R.drawable.ring_album_image2,
			R.drawable.ring_album_image3, R.drawable.ring_album_image4,
			R.drawable.ring_album_image5, R.drawable.ring_album_image6,
			R.drawable.ring_album_image7, R.drawable.ring_album_image8 };
	/**
	 * lastimg starts at 0, so the first changeimg call never returns index 0: a draw of 0 equals
	 * lastimg and is redrawn.
	 */
	int img, lastimg;
	int nowimg;
	/**
	 * Equals 8, the number of fallback covers, and bounds the random index to 0..7.
	 */
	private static int bitmapSize = HottestRingMoreAdapter.defaultBitmaps_8.length;
	/**
	 * Stays -1 until a download click copies the chosen item's size.
	 */
	private long musicSize=-1;
	
	private RingDownloadManager mRingDownloadManager;
	/**
	 * These three fields are set by the download click listener just before doDownload, and
	 * startAppDownload reads them.
	 */
	private String downurl;
	private String mPkgName;
	private String mRingId;
	
	/**
	 * Leaves mMusicControler null, so deleting skips stopMusic and the set dialog receives a null
	 * controller. Systeminfo must run before loadActualDefaultRingtone, because the latter passes
	 * the TYPE_ values that Systeminfo fills.
	 */
	public HottestRingMoreAdapter(ArrayList<RingList.RingItem> ringList, Context context){
		mContext = context;
		
		mTotalUrlList.clear();
		mTotalNameList.clear();
		mThemeInfos.clear();
		parseRingList(ringList);
		mRingDownloadManager=new RingDownloadManager(mContext);
		Bitmap smailIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.nine_patch_icn);
		Bitmap srcBg = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.nine_patch_bg);
		defaultBitmap = DpToPxUtills.mergeBitmap(srcBg, smailIconBitmap, 105, 105);
		Systeminfo();
		loadActualDefaultRingtone();
		notifyDataSetChanged();
	}
	
	/**
	 * Fills the same three lists as parseRingList, but inline, and also keeps the given
	 * MusicControler for the set dialog and the delete flow.
	 */
	public HottestRingMoreAdapter(ArrayList<RingList.RingItem> ringList, Context context, MusicControler musicControler){
		mContext = context;
		mMusicControler = musicControler;
		mTotalUrlList.clear();
		mTotalNameList.clear();
		mThemeInfos.clear();
		mThemeInfos.addAll(ringList);
		mRingDownloadManager = new RingDownloadManager(mContext);
		
		for(RingList.RingItem ring: mThemeInfos){
			mTotalUrlList.add(ConstValue.REDIRECT_SERVER_LINK + ring.coverImage);
			mTotalNameList.add(ring.name);
		}
		Bitmap smailIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.nine_patch_icn);
		Bitmap srcBg = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.nine_patch_bg);
		defaultBitmap = DpToPxUtills.mergeBitmap(srcBg, smailIconBitmap, 105, 105);
		Systeminfo();
		loadActualDefaultRingtone();
		notifyDataSetChanged();
	}
	
	/**
	 * Appends to all three lists without clearing them, so calling it twice with the same list
	 * doubles every row; reLoadRingList clears first.
	 */
	public void parseRingList(ArrayList<RingList.RingItem> ringList) {
		for(RingList.RingItem ring: ringList){
			mTotalUrlList.add(ConstValue.REDIRECT_SERVER_LINK + ring.coverImage);
			mTotalNameList.add(ring.name);
			mThemeInfos.add(ring);
		}
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the list view keeps showing old rows until that is
	 * called.
	 */
	public void reLoadRingList(ArrayList<RingList.RingItem> ringList) {
		mTotalUrlList.clear();
		mTotalNameList.clear();
		mThemeInfos.clear();
		parseRingList(ringList);
	}
	
	/**
	 * Creates a new RingDialog on each call. The set click, ifDeleteSystemRing and getmRingDialog
	 * all use mRingDialog, so this must be called before any of them.
	 */
	public void setHandler(Handler mHandler){
		mRingDialog = new RingDialog(mContext);
    	mRingDialog.setHottestHandler(mHandler);
	}

	/**
	 * Requires setHandler to have run, since mRingDialog is only created there.
	 */
	public SelectDialog getmRingDialog() {
		return mRingDialog.getSelectDialog();
	}

	/**
	 * Calls MediaUtil.setMsmSelect before reading the SIM and project flags, keeping that order.
	 * It also replaces the default TYPE_ values with the device's values.
	 */
	private void Systeminfo()  
	{  
		MediaUtil.setMsmSelect();
		this.TYPE_RINGTONE = RingtoneManagerEx.getTYPE_RINGTONE(mContext);  
		this.TYPE_RINGTONE_2G = RingtoneManagerEx.getTYPE_RINGTONE_2(mContext);
		this.TYPE_SMS_NOTIFI = RingtoneManagerEx.getTYPE_SMS_NOTIFI(mContext);  
		this.TYPE_SMS_NOTIFI_2 = RingtoneManagerEx.getTYPE_SMS_NOTIFI_2(mContext);
		this.bIsSigneSim = MediaUtil.getbIsSigneSim();
		this.bIsNoneSim = MediaUtil.getbIsNoneSim();
		this.bIsMtkProject= MediaUtil.getbIsMtkProject();
		this.bIsTabletProject = MediaUtil.getbIsTabletProject();
	}
	
	/**
	 * Decodes a fresh resource bitmap on each call, and getView calls it once per row bound.
	 */
	public void defaultBitmapsChange() {
		int imgs = this.changeimg();
		this.errorBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				defaultBitmaps_8[imgs]);
	}

	// picks a random cover index that differs from the previous one
	public int changeimg() {
		// Redraws until the index differs from the last one. For example, with lastimg 3, a draw
		// of 3 recurses, and a following draw of 5 sets lastimg to 5 and returns 5.
		Random rand = new Random();
		this.img = rand.nextInt(bitmapSize);
		this.nowimg = img;
		if (lastimg != this.nowimg) {
			lastimg = this.nowimg;
			return nowimg;
		} else {
			return changeimg();
		}
	}
	
	/**
	 * Only the path is compared in getView; the position is stored but not read there.
	 */
	public void setPlayingItem(String path, int position){
		mCurrentPlayingPath = path;
		mCurrentPlayingPosition = position;
	}
	
	public MusicControler getMusicControler(){
		return mMusicControler;
	}
	
	public void setIsOnPrepare(boolean b){
	}
	
	/**
	 * getView passes isInLocal as the first argument, and the manager's item-downloading state is
	 * read right after this call.
	 */
	public void isLoadingMusicItem(boolean isLoadingMusic,String name){
		mRingDownloadManager.refreshStates(isLoadingMusic, name);
	}
	
	@Override
	public int getCount() {
		return mThemeInfos!=null? mThemeInfos.size():0;
	}

	@Override
	public Object getItem(int postion) {
		return mThemeInfos!=null? mThemeInfos.get(postion):null;
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}
	/**
	 * Binds a row: it reuses or inflates the view with its holder, derives local, system-sound and
	 * playing flags from the item, sets marker and control visibility, restarts the cover load,
	 * and attaches click listeners that capture this position and item.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		this.pos = position;
		ViewHolder holder;
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.ring_local_item, null);
			holder = new ViewHolder();

			holder.ring_artist = (TextView) view.findViewById(R.id.artist);
			holder.ring_name = (TextView) view.findViewById(R.id.name);
			holder.ring_time = (TextView) view.findViewById(R.id.time);
			holder.ring_size = (TextView) view.findViewById(R.id.size);
			holder.album_Image = (ImageView) view.findViewById(R.id.album_Image);
			holder.ring_view = (ImageView) view.findViewById(R.id.ring_view);
			holder.ring_view2 = (ImageView) view.findViewById(R.id.ring_view2);
			holder.msm_view = (ImageView) view.findViewById(R.id.msm_view);
			holder.msm_view2 = (ImageView) view.findViewById(R.id.msm_view2);
			holder.clock_view = (ImageView) view.findViewById(R.id.clock_view);
			holder.ring_function = (LinearLayout) view.findViewById(R.id.ring_function);
			holder.ring_progressBar = (ProgressBar) view.findViewById(R.id.ring_loading_progressBar);
			holder.set_delete_layout = (RelativeLayout) view.findViewById(R.id.set_delete_layout);
			holder.ring_set_delete_anim = (FrameLayout) view.findViewById(R.id.ring_set_delete_anim);
			holder.set_layout = (RelativeLayout) view.findViewById(R.id.set_layout);
			holder.delete_layout = (RelativeLayout) view.findViewById(R.id.delete_layout);
			holder.download_layout = (RelativeLayout) view.findViewById(R.id.download_layout);
			holder.download_text = (TextView) view.findViewById(R.id.download);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		final RingList.RingItem musicItem = mThemeInfos.get(position);
		if (musicItem != null) {
			// This uncompressed location URL is used both to detect the playing row and as the
			// download URL captured by the download listener.
			String onlinePath = MediaUtil.getImageUrlWithNoCompress(musicItem.location);
			final String LocalPath = MediaUtil.getLocalPath(musicItem.name);
			final boolean isInLocal = MediaUtil.isInLocalMusic(musicItem.name,musicItem.size);
			// Each marker flag requires a non-null local path equal to the matching system path,
			// so an item not on disk matches none of them.
			boolean isRingPath = LocalPath != null
					&& LocalPath.equals(mSys_ring_path);
			boolean isMsgPath = LocalPath != null
					&& LocalPath.equals(mSys_msm_path);
			boolean isClockPath = LocalPath != null
					&& LocalPath.equals(mSys_clock_path);
			boolean isCurrentPlayingOnline = (onlinePath != null && onlinePath.equals(mCurrentPlayingPath));
			boolean isCurrentPlayingLocal = (LocalPath != null && LocalPath.equals(mCurrentPlayingPath));
			boolean isCurrentPlaying = (isCurrentPlayingOnline || isCurrentPlayingLocal);
			boolean isOnPrepare = false;
			// Any exception from the refresh is swallowed so the row still binds.
			try {
				isLoadingMusicItem(isInLocal, musicItem.name);
			} catch (Exception e){
			}
			boolean isdownloading=mRingDownloadManager.getItemDownloading();
			// On a dual-SIM device with a known second ring path, the second-card marker is shown,
			// and ring_view switches to the card-one icon to tell the two apart.
			if ((mSys_ring_path2 != null) && !bIsSigneSim && !bIsNoneSim){
				boolean isRingPath2 = LocalPath != null
						&& LocalPath.equals(mSys_ring_path2);
				holder.ring_view2.setVisibility(isInLocal && isRingPath2 ? View.VISIBLE : View.GONE);
				holder.ring_view.setImageResource(R.drawable.ring_view1);
			}
			
			if ((mSys_msm_path2 != null) && !bIsSigneSim && !bIsNoneSim){
				boolean isMsgPath2 = LocalPath != null
						&& LocalPath.equals(mSys_msm_path2);
				holder.msm_view2.setVisibility(isInLocal && isMsgPath2 ? View.VISIBLE : View.GONE);
				holder.msm_view.setImageResource(R.drawable.ring_msm_view1);
			}
			
			if(!bIsTabletProject || bIsSigneSim){
				holder.ring_view.setVisibility(isInLocal && isRingPath ? View.VISIBLE : View.GONE);
			}
			holder.msm_view.setVisibility(isInLocal && isMsgPath ? View.VISIBLE : View.GONE);
			holder.clock_view.setVisibility(isInLocal && isClockPath ? View.VISIBLE : View.GONE);
			holder.ring_progressBar.setVisibility(isOnPrepare? View.VISIBLE: View.GONE);
			// A playing row expands its action panel, and the other rows collapse it.
			holder.set_delete_layout.setVisibility(isCurrentPlaying? View.VISIBLE: View.GONE);
			holder.ring_set_delete_anim.setVisibility(isCurrentPlaying? View.VISIBLE: View.GONE);
			holder.ring_function.setVisibility(isCurrentPlaying? View.VISIBLE:View.GONE);
				
			

			// Set and delete are offered only for items on disk, and download only for items not
			// on disk.
			holder.set_layout.setVisibility(isInLocal? View.VISIBLE: View.GONE );
			holder.delete_layout.setVisibility(isInLocal? View.VISIBLE: View.GONE );
			holder.download_layout.setVisibility(isInLocal? View.GONE :View.VISIBLE);
			holder.ring_name.setText(musicItem.name);
			holder.ring_size.setText(MediaUtil.formatByteToMB(musicItem.size)+"MB");
			holder.ring_time.setText(MediaUtil.toTimeSecond(musicItem.duration));
			holder.set_layout.setClickable(true);
			holder.delete_layout.setClickable(true);
			// While any item is downloading, the download button is disabled and shows the
			// downloading label.
			holder.download_layout.setClickable(!isdownloading);
			holder.download_text.setText(isdownloading?R.string.ring_downloading:R.string.dialog_title);
			String targetUrlString = MediaUtil.getImageUrlWithNoCompress(musicItem.coverImage);
			Log.i(TAG, "~~~musicItem.coverImage = "+musicItem.coverImage);
			Log.i(TAG, "~~~targetUrlString = "+targetUrlString);
			// A recycled view may still have a load pending for its old item, so it is cancelled
			// to keep that image from landing on this row.
			if(holder.mImageRequest != null){
				holder.mImageRequest.cancelRequest();
			}
			// The merged placeholder shows at once, a new random error bitmap is picked, and then
			// the load is started with both bitmaps.
			holder.album_Image.setImageBitmap(defaultBitmap);
			defaultBitmapsChange();
			holder.mImageRequest = RequestManager.loadImage(targetUrlString, 
					RequestManager.getImageListenerWithDefaultBitmap(holder.album_Image, 
							defaultBitmap, errorBitmap));
			
			// An item on disk opens the select dialog for its local path; otherwise a toast
			// explains it is not downloaded.
			holder.set_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isInLocal){
						mRingDialog.setMusicControler(mMusicControler);
						mRingDialog.showMediaSelectDialog(LocalPath);
					}else{
						showToast(R.string.ring_no_download_toast);
						notifyDataSetChanged();
					}
				}
			});
			holder.delete_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteMeidaDialog(position,LocalPath);
				}
			});
			// Clicks within 1000 ms of the last accepted one are rejected. For example, a click at
			// 5000 ms is accepted, one at 5800 ms shows a toast, and one at 6100 ms proceeds.
			// lastClick is static, so the window is shared by every adapter instance.
			holder.download_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ((System.currentTimeMillis()-lastClick) <=1000){
						showToast(R.string.ring_no_frequent_click);
						notifyDataSetChanged();
					}else{
						// Refreshing first makes the following check reflect this item's name
						// before the fields are overwritten.
						isLoadingMusicItem(isInLocal, musicItem.name);
						boolean iTemIsdownloading=mRingDownloadManager.getItemDownloading();
						lastClick=System.currentTimeMillis();
						mPkgName =musicItem.name;
						downurl=onlinePath;
						musicSize = musicItem.size;
						mRingId = String.valueOf(musicItem.ringId);
						if(iTemIsdownloading){
							showToast(R.string.ring_is_downloading_toast);
							notifyDataSetChanged();
						}else{
							doDownload();
						}
					}
				}
			});
		}
		return view;
	}

	/**
	 * On confirm, it deletes the file and its row, restores system sounds that used the path,
	 * clears the playing state, stops playback when a controller exists, and refreshes the list.
	 */
	private void showDeleteMeidaDialog(final int position,final String path) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.delete_dialog);
		builder.setMessage(R.string.delete_dialog_info_msg);
		builder.setPositiveButton(R.string.delete_dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delMusic(path);
						ifDeleteSystemRing(path);
						mCurrentPlayingPath = null;
						mCurrentPlayingPosition = -1;
						if (mMusicControler!=null){
							mMusicControler.stopMusic(7);
						}
						callMeDataSetChanged();
					}
				});
		builder.setNegativeButton(R.string.delete_dialog_cancel, null);
		builder.create();
		builder.show();
	}
	
	/**
	 * Deletes the media file first, then its row in the ring database.
	 */
	protected void delMusic(String path) {
		MusicInfoProvider helper=new MusicInfoProvider(mContext);
		MediaUtil.deleteMusic(mContext, path);
		helper.delRingDB(path);
	}
	
	/*should call back UI show*/
	protected void ifDeleteSystemRing(String path) {
		if(path.equals(mSys_ring_path)){
			mRingDialog.setVoice(MediaUtil.Ring_Default, 0, true);
		}
		if(path.equals(mSys_ring_path2)){
			mRingDialog.setVoice(MediaUtil.Ring_Default, 1, true);
		}
		if(path.equals(mSys_msm_path)){
			mRingDialog.setVoice(MediaUtil.Msm_Default, 2, true);
		}
		if(path.equals(mSys_msm_path2)){
			mRingDialog.setVoice(MediaUtil.Msm_Default, 3, true);
		}
		if(path.equals(mSys_clock_path)){
			mRingDialog.setVoice(MediaUtil.Clock_Default, 4, true);
		}
		callMeDataSetChanged();
	}
	private void callMeDataSetChanged() {
		notifyDataSetChanged();
	}
	
	/**
	 * Public so the markers can be refreshed after the default sounds change. It reads the TYPE_
	 * fields, so Systeminfo must run first.
	 */
	public void loadActualDefaultRingtone(){
        Uri sys_ring_uri = RingtoneManager.getActualDefaultRingtoneUri(mContext, TYPE_RINGTONE);
        Uri sys_ring_uri2 = RingtoneManager.getActualDefaultRingtoneUri(mContext, TYPE_RINGTONE_2G);
        Uri sys_msm_uri = RingtoneManager.getActualDefaultRingtoneUri(mContext, TYPE_SMS_NOTIFI);
        Uri sys_msm_uri2 = RingtoneManager.getActualDefaultRingtoneUri(mContext, TYPE_SMS_NOTIFI_2);
        /**alarms - clock view*/
        Uri sys_clock_uri = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_ALARM);
        
        mSys_ring_path = getInternalMediaPath(sys_ring_uri);
        mSys_ring_path2 = getInternalMediaPath(sys_ring_uri2);
        mSys_msm_path = getInternalMediaPath(sys_msm_uri);
        mSys_msm_path2 = getInternalMediaPath(sys_msm_uri2);
        mSys_clock_path = getInternalMediaPath(sys_clock_uri);
    }
	
	/**
	 * Takes the DATA column of the first row as the file path; no row, a null cursor or any
	 * exception gives null. The cursor is closed in finally on every path.
	 */
	private String getInternalMediaPath(Uri uri) {
		String[] projection = { 
	            MediaStore.Audio.Media._ID, 
	            MediaStore.Audio.Media.DATA, 
	            MediaStore.Audio.Media.SIZE, 
	    }; 
		Cursor cursor = null;
		String localPath = null;
		try {
			cursor = mContext.getContentResolver().query(uri,
					projection, null , null , null); 
			if (cursor != null && cursor.moveToFirst()) {
							localPath =  cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
					} 
		}catch (Exception e) {
			if(DBG) Log.d(TAG,"getInternalMediaPath e"+e);
		}finally{
			if (cursor != null){
				cursor.close();
			}
		}
		return localPath;
	}
	
	
	
	/**
	 * Caches one row's child views and its pending cover request, so getView can cancel the
	 * request when the view is recycled.
	 */
	private class ViewHolder{
		public ImageLoader.ImageContainer mImageRequest;
		public int pos;
		private TextView ring_artist;
		private TextView ring_name;
		private TextView ring_time;
		private TextView ring_size;
		private TextView download_text;
		private ImageView album_Image;
		private ImageView ring_view;
		private ImageView ring_view2;
		private ImageView msm_view;
		private ImageView msm_view2;
		private ImageView clock_view;
		public LinearLayout ring_function;
		private ProgressBar ring_progressBar;
		private RelativeLayout set_delete_layout;
		private FrameLayout ring_set_delete_anim;
		private RelativeLayout set_layout;
		private RelativeLayout delete_layout;
		private RelativeLayout download_layout;
	}
	
	/**
	 * Without an SD card it only toasts. Otherwise the size is handed to the manager after the
	 * download starts.
	 */
	private void doDownload() {
		if(DBG)Log.d(TAG, "doDownload");
		if (!Utils.hasSdcard()) {
			showToast(R.string.no_sdcard);
			return;
		}
		if (mThemeInfos != null) {
			startAppDownload();
			mRingDownloadManager.setAppSize(musicSize);
		}
	}
	
	private void showToast(int resid){
		Toast.makeText(mContext, resid, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Starts the download with the URL and name captured by the click, then reports it to the
	 * server and records it with the analytics tracker under the ring category.
	 */
	private void startAppDownload() {
		if(DBG)Log.d(TAG, "startAppDownload");
		mRingDownloadManager.startRingDownLoad(downurl,mPkgName);
		recordRingDownload(OnlineUtils.getSessionId(mContext), mRingId);
		LenovoAnalyticsTracker tracker = new LenovoAnalyticsTracker();
		tracker.saveDownloadRecord(mContext, mPkgName, mCategory);
		notifyDataSetChanged();
	}
	
	/**
	 * Posts the session id, the ring id and an empty st value to the download-record URL; both the
	 * response and any error are ignored. The request is tagged with this adapter in
	 * RequestManager.
	 */
	private void recordRingDownload(final String sessionId, final String ringId) {
		Map<String,String> param = new HashMap<String,String>();
		param.put("sessionId", sessionId);
		param.put("ringId", ringId);
		param.put("st", "");
		GsonRequest<ResponseStatus> advertisementRequest = new GsonRequest<ResponseStatus>(
				OnlineUtils.URL_OF_DOWNLOAD_RING, ResponseStatus.class, null,
				new Response.Listener<ResponseStatus>() {
					@Override
					public void onResponse(ResponseStatus response) {
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, param);
		RequestManager.addRequest(advertisementRequest, this);
	}
	/**
	 * Resolves the string resource before showing it, whereas showToast passes the resource id.
	 */
	public void showfailtoast(int error_resluton) {
		Toast.makeText(mContext, mContext.getResources().getString(error_resluton), Toast.LENGTH_SHORT).show();
		
	}
	private static long lastClick = 0;
	/**
	 * Pairs with unRegisterProgressObserver, which removes the manager's observer registered here.
	 */
	public void registerProgressObserver(){
		mRingDownloadManager.registerObserver();
	}
	public void unRegisterProgressObserver(){
		mRingDownloadManager.unRegisterObserver();
	}
}
