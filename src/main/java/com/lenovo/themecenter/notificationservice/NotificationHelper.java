/*
 * Posts one custom-layout notification built from the values captured at construction.
 * SendNotification wraps the intent in an activity PendingIntent, fills the
 * customized_notification layout with the image, title and text, marks the notification
 * auto-cancel, and posts it under notificationID plus a fixed offset.
 */
package com.lenovo.themecenter.notificationservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.lenovo.themecenter.R;

public class NotificationHelper
{
	/**
	 * Added to every notification ID at post time: for example, notificationID 3 is posted as
	 * 10103, and posting again with 3 replaces that notification.
	 */
	private static int radix = 10100;
	private int smallIconID = 0;
	private String ticker = "";
	private String title = "";
	private String content = "";
	private Intent intent = null;
	private Bitmap largeContentImg = null;
	private Context mContext = null;
	private int notificationID = 0;

	public NotificationHelper(int sid, String tis, String tiles, String cte,
			Intent itt, Bitmap lgContentImg, Context myContext, int notificationID)
	{
		this.smallIconID = sid;
		this.ticker = tis;
		this.title = tiles;
		this.content = cte;
		this.intent = itt;
		this.largeContentImg = lgContentImg;
		this.mContext = myContext;
		this.notificationID = notificationID;
	}

	public void SendNotification()
	{
		// notificationID also serves as the request code, and FLAG_UPDATE_CURRENT makes a later
		// call with the same code replace the earlier intent's extras instead of creating a
		// separate PendingIntent.
		PendingIntent mpdIntent = PendingIntent.getActivity(mContext,
				notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification(
				R.drawable.pushnotificationicon, ticker,
				System.currentTimeMillis());
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.customized_notification);
		contentView.setImageViewBitmap(R.id.image, largeContentImg);
		contentView.setTextViewText(R.id.title, title);
		contentView.setTextViewText(R.id.text, content);
		notification.contentView = contentView;
		notification.contentIntent = mpdIntent;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(notificationID + radix, notification);
	}

}
