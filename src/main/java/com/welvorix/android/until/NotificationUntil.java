/*
 * Posts and cancels system notifications by id: sendNotification attaches an activity-launching
 * intent and extra flags to a notification the caller has built, and removeNotification cancels by
 * the same id.
 */
package com.welvorix.android.until;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welvorix.dp3k.until.TestLog;

public class NotificationUntil {
	/**
	 * 
	 * @param builder Build 实例
	 * @param intent  响应通知的 intent
	 * @param flags 
	 * Notification.FLAG_ONGOING_EVENT ：当通知显示时，用户点击NotificationBar上的清除按钮或通过LauncherApplication的cancel时，并不清除该通知，一般配合startForeground使用来使Service处于前端（避免被OOM）。
	 * Notification.FLAG_AUTO_CANCEL : 当通知显示时，用户点击它后，该通知自动被取消。
	 */
	public static void sendNotification(
			Context context,
			Notification.Builder builder,
			int notifyID,
			Intent intent,
			int flags)
	{
		NotificationManager notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		// The request code is fixed and the flags are 0, so an intent that is filter-equal to an
		// earlier one gets the existing PendingIntent back, keeping its old extras.
		PendingIntent mPI = PendingIntent.getActivity(context, 250,
	            intent,0);
		builder.setContentIntent(mPI);
		Notification notify = builder.getNotification();
		// The flags are ORed in after building, so the builder's own flags stay and the caller's
		// are added, for example FLAG_AUTO_CANCEL.
		notify.flags|=flags;
		TestLog.println("send Notify");
		notificationManager.notify(notifyID, notify);	
	}
	
	public static void removeNotification(
			Context context,
			int notifyID)
	{
		NotificationManager notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notifyID);	
	}
}
