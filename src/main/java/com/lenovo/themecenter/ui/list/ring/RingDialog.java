/*
 * Lets the user assign an audio file as ringtone, notification or alarm from a list dialog
 * anchored at the bottom of the screen. The constructors resolve the platform ringtone type
 * constants and SIM flags through RingtoneManagerEx and MediaUtil. showMediaSelectDialog builds a
 * SelectDialog from those flags and wires its list so each tapped row maps to a setVoice id. The
 * mapping depends on the ringtone-type mode and the SIM state. setVoice finds the file in
 * MediaStore, flags it, makes it the system default for the chosen slot and shows a toast; after
 * each tap, music is stopped and the local and hottest handlers are notified.
 */
package com.lenovo.themecenter.ui.list.ring;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.model.reflect.RingtoneManagerEx;

public class RingDialog {
	private static final String TAG = "RingDialog";
	private Context mContext;
	private static final String SET = "devuser setMusic";
	
	/**
	 * Placeholder values; Systeminfo overwrites all four type fields from RingtoneManagerEx during
	 * construction.
	 */
	public int TYPE_SMS_NOTIFI = 1 << 5;
	public int TYPE_SMS_NOTIFI_2 = 1 << 5;
	public int TYPE_RINGTONE_2G = 1 << 6;
	public int TYPE_RINGTONE = RingtoneManager.TYPE_RINGTONE;
	private boolean bIsSigneSim = false;
	private boolean bIsNoneSim = false;
	private boolean bIsMtkProject = false;
	private boolean bIsTabletProject = false;
	private MusicControler mMusicControler;
	
	private SelectDialog selectDialog;
	public String mLocalPath = null;
	
	private Handler mLocalHandler = null;
	private Handler mHottestHandler = null;
	/**
	 * Mode deciding which slots a row can set: 1 ringtones, 2 notifications, 4 alarm, any other
	 * value all slots.
	 */
	private int mRingtoneType = 0;

	public RingDialog(Context context) {
		mContext = context;
		Systeminfo();
	}

	public RingDialog(Context context, int ringtoneType) {
		mContext = context;
		mRingtoneType = ringtoneType;
		Systeminfo();
	}

	public void setLocalHandler(Handler h) {
		mLocalHandler = h;
	}
	
	public void setHottestHandler(Handler h) {
		mHottestHandler = h;
	}
	
	public void setMusicControler(MusicControler c) {
		mMusicControler = c;
	}

	public SelectDialog getSelectDialog() {
	    return selectDialog;
	}

    /**
     * Runs in both constructors, before any dialog, because showMediaSelectDialog passes the SIM
     * flags and setVoice uses the type fields.
     */
    private void Systeminfo() {
		MediaUtil.setMsmSelect();
		TYPE_RINGTONE = RingtoneManagerEx.getTYPE_RINGTONE(mContext);
		TYPE_RINGTONE_2G = RingtoneManagerEx.getTYPE_RINGTONE_2(mContext);
		TYPE_SMS_NOTIFI = RingtoneManagerEx.getTYPE_SMS_NOTIFI(mContext);
		TYPE_SMS_NOTIFI_2 = RingtoneManagerEx.getTYPE_SMS_NOTIFI_2(mContext);
		bIsSigneSim = MediaUtil.getbIsSigneSim();
		bIsNoneSim = MediaUtil.getbIsNoneSim();
		bIsMtkProject = MediaUtil.getbIsMtkProject();
		bIsTabletProject = MediaUtil.getbIsTabletProject();
		
		Log.i(TAG, " / TYPE_SMS_NOTIFI =" + TYPE_SMS_NOTIFI
				+ " / TYPE_SMS_NOTIFI_2 =" + TYPE_SMS_NOTIFI_2
				+ " / TYPE_RINGTONE =" + TYPE_RINGTONE
				+ " / TYPE_RINGTONE_2G =" + TYPE_RINGTONE_2G
				+ " / bIsSigneSim =" + bIsSigneSim
				+ " / bIsNoneSim =" + bIsNoneSim
				+ " / bIsMtkProject =" + bIsMtkProject
				+ " / bIsTabletProject =" + bIsTabletProject);
	}

	public void showMediaSelectDialog(String path) {
		selectDialog = new SelectDialog(mContext, R.style.wallpaper_dialog,
				bIsSigneSim, bIsNoneSim, mRingtoneType);

		Window win = selectDialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		selectDialog.setCanceledOnTouchOutside(true);
		selectDialog.show();

		// The context must be an Activity for this cast; after show, the dialog width is set to
		// the full display width.
		WindowManager windowManager = ((Activity) mContext).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = selectDialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		selectDialog.getWindow().setAttributes(lp);
		win.setWindowAnimations(R.style.dialogWindowAnim);

		// The listener captures this path, so a tap always sets the file given when this dialog
		// was shown.
		setDialogListViewOnlick(selectDialog.getListView(), path);
	}

	// setVoice ids: 0 ringtone, 1 ringtone (2nd SIM), 2 notification, 3 notification (2nd SIM), 4 alarm
	private void setDialogListViewOnlick(ListView listview, final String path) {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				if (null != selectDialog) {
					selectDialog.dismiss();
				}
				
				// With a SIM: mode 1 rows 0/1 give ids 0/1, mode 2 rows 0/1 give ids 2/3, and mode
				// 4 gives id 4 for any row. Other modes give ids 0, 2, 4 for rows 0 to 2 on a
				// single SIM and the row number itself for rows 0 to 4 otherwise. Without a SIM,
				// rows 0/1 give ids 2/4. Example: single SIM, mode 0, row 1 gives id 2, the
				// TYPE_SMS_NOTIFI slot.
				if(bIsNoneSim == false){
					if(mRingtoneType == 1){
						switch (index) {
						case 0:
								setVoice(path, 0, false);
							break;
						case 1:
								setVoice(path, 1, false);
							break;
						}					
					}else if (mRingtoneType == 4){
							setVoice(path, 4, false);
					}else if (mRingtoneType == 2){
						switch (index) {
						case 0:
								setVoice(path, 2, false);
							break;
						case 1:
								setVoice(path, 3, false);
								break;
						}
						
					}else{
						if(bIsSigneSim){
							switch (index) {
							case 0:
								setVoice(path, 0, false);
								break;
							case 1:
								setVoice(path, 2, false);
								break;
							case 2:
								setVoice(path, 4, false);
								break;
							}
						}else{
							switch (index) {
							case 0:
								setVoice(path, 0, false);
								break;
							case 1:
								setVoice(path, 1, false);
								break;
							case 2:
								setVoice(path, 2, false);
								break;		
							case 3:
								setVoice(path, 3, false);
								break;	
							case 4:
								setVoice(path, 4, false);
								break;
							}
						}
					}
					
				} else {
					switch (index) {
					case 0:
						setVoice(path, 2, false);
						break;
					case 1:
						setVoice(path, 4, false);
						break;
					}
				}
				
				// Runs after every tap, even one whose index matched no case; 7 is the same code
				// the service treats as stop.
				if (mMusicControler != null)
					mMusicControler.stopMusic(7);
					
				if (null != mLocalHandler) {
				    Message m = new Message();
					m.what = 4;
					mLocalHandler.sendMessage(m);
				}

				if (null != mHottestHandler) {
				    Message m = new Message();
					m.what = 2;
					mHottestHandler.sendMessage(m);
				}
			}
		});
	}

	public void setVoice(String path, int type, boolean delete) {
		ContentValues values = new ContentValues();
		// Picks the internal or external audio table according to the storage the path lies on.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
		Cursor c = null;
		Log.i(TAG,"setVoice path2 = " + path);

		try {
			c = mContext.getContentResolver().query(uri, null,
					MediaStore.MediaColumns.DATA + "=?",
					new String[] { path }, null);
			Log.i(TAG,"setVoice cursor.getCount() = " + c.getCount());
			// If no row has this path, it returns without changing any setting or showing a toast.
			if (!c.moveToFirst() || c.getCount() <= 0) {
				return;
			}
			// The query uses a null projection; the first column's value is used as the row id,
			// and appending it to the table URI addresses the single row.
			final String _id = c.getString(0);
			Log.i(TAG,"setVoice _id = " + _id);
			Uri newuri;
			// Ids 0 and 1 both set IS_RINGTONE, and 2 and 3 both set IS_NOTIFICATION; the SIM slot
			// only matters in the next switch.
			switch (type) {
			case 0:
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				break;
			case 1:
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				break;
			case 2:
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				break;
			case 3:
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				break;
            case 4:
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                break;
			}

			newuri = ContentUris.withAppendedId(uri, Long.valueOf(_id));
			Log.i(TAG,"setVoice newUri = " + newuri);
			mContext.getContentResolver().update(newuri, values, null, null);
			// Id picks the default to replace: 0 TYPE_RINGTONE, 1 TYPE_RINGTONE_2G, 2
			// TYPE_SMS_NOTIFI, 3 TYPE_SMS_NOTIFI_2, 4 the platform alarm; delete picks the reset
			// toast over the success one.
			switch (type) {
			case 0:
				{
					RingtoneManager.setActualDefaultRingtoneUri(mContext,
							TYPE_RINGTONE, newuri);
					Log.i(TAG, "setMtkRingtone()  newUri = " + newuri + "psth = " + path);
					
					if (delete) {
						showToast(R.string.ring_reset_to_default_ringtone);
					} else {
						showToast(R.string.ring_set_ringtone_success);
					}
				}
				break;
			case 1:
				{
					RingtoneManager.setActualDefaultRingtoneUri(mContext,
							TYPE_RINGTONE_2G, newuri);
					Log.i(TAG, "setMtkRingtone()2  newUri = " + newuri + "psth = " + path);
					
					if (delete) {
						showToast(R.string.ring_reset_to_default_ringtone);
					} else {
						showToast(R.string.ring_set_ringtone_success);
					}
				}
				break;
			case 2:
				{
					RingtoneManager.setActualDefaultRingtoneUri(mContext,
							TYPE_SMS_NOTIFI, newuri);
					Log.i(TAG, "TYPE_NOTIFICATION  newUri = " + newuri + "psth = " + path);
					
					if (delete) {
						showToast(R.string.ring_reset_to_default_notification);
					} else {
						showToast(R.string.ring_set_notification_success);
					}
				}
				break;
			case 3:
				{
					RingtoneManager.setActualDefaultRingtoneUri(mContext,
							TYPE_SMS_NOTIFI_2, newuri);
					Log.i(TAG, "TYPE_NOTIFICATION2  newUri = " + newuri + "psth = " + path);
					
					if (delete) {
						showToast(R.string.ring_reset_to_default_notification);
					} else {
						showToast(R.string.ring_set_notification_success);
					}
				}
				break;
			case 4:
				{
					RingtoneManager.setActualDefaultRingtoneUri(mContext,
							RingtoneManager.TYPE_ALARM, newuri);
					Log.i(TAG, "RingtoneManager.TYPE_ALARM  newUri = " + newuri + "psth = " + path);
					
					if (delete) {
					    showToast(R.string.ring_reset_to_default_alarm);
					} else {
						showToast(R.string.ring_set_alarm_success);
					}
				}
				break;
			
			}
		} catch (Exception ex) {
			// Any failure, including a null cursor from the query, ends silently with no toast;
			// the finally block still closes the cursor.
			return;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	private void setMtkRingtone(int type, Uri newUri) {
		// Type 0 writes the standard ringtone key and any other type writes "ringtone_2"; a null
		// URI stores null in that setting.
		final String settingName = (type == 0 ? Settings.System.RINGTONE : "ringtone_2");
		Settings.System.putString(mContext.getContentResolver(),
				settingName,
				newUri != null ? newUri.toString() : null);
	}
	
	private void showToast(int toastStr){
		Toast.makeText(mContext, toastStr, Toast.LENGTH_SHORT).show();
	}
}
