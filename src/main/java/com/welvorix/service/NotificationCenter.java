/*
 * Posts and clears the app's status-bar notifications for online or offline state, the
 * unread-message count and device login. Each send method starts from the shared title, time and
 * icon, attaches an intent that opens the launch activity, and sets a static flag.
 * removeNotification clears the matching flag, so removeAllNotification and
 * changeNotificationLanguage act only on notifications marked as posted.
 * changeNotificationLanguage removes and resends them, so their texts are read again from the
 * resources.
 */
package com.welvorix.service;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.welvorix.android.until.NotificationUntil;
import com.welvorix.dp3k.launch.IcamService;
import com.welvorix.dp3k.launch.LaunchActivity;
import com.welvorix.dp3k.launch.R;

public class NotificationCenter {
	/**
	 * The online and offline notifications share this id and the isSendLogin flag, so sending one
	 * takes the same slot as the other.
	 */
	public static final int LOGIN_NOTIF_ID = 1;
	public static final int NEW_MSG_NOTIF_ID = 2;
	public static final int INDOOR_LOGIN_NOTIF_ID = 3;
	/**
	 * Set on send and cleared only in removeNotification; they live only in process memory.
	 */
	private static boolean isSendLogin = false;
	private static boolean isNewMsg = false;
	private static boolean isIndoorLogin = false;

	private static void setDefualtBuilder(Notification.Builder builder,
			Context context) {
		// The empty ticker is the default, and sendNoReadMsgNotification overrides it.
		builder.setContentTitle(context.getString(R.string.app_name))
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.notifstatus).setTicker("");
	}

	public static Intent getMainIntent(Context context) {
		// The launcher action and category plus NEW_TASK match a tap on the app icon. NEW_TASK is
		// also needed when the context is not an activity.
		Intent notifIntent = new Intent(Intent.ACTION_MAIN);
		notifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notifIntent.setClass(context, LaunchActivity.class);
		notifIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		return notifIntent;
	}

	public static void sendUnLoginNotification(Context context) {
		Notification.Builder notificationBuilder = new Notification.Builder(
				context);
		setDefualtBuilder(notificationBuilder, context);

		notificationBuilder.setContentText(context
				.getString(R.string.state_off_line));

		Intent notifIntent = getMainIntent(context);
		NotificationUntil.sendNotification(context, notificationBuilder,
				LOGIN_NOTIF_ID, notifIntent, Notification.FLAG_NO_CLEAR);
		isSendLogin = true;
	}

	public static void sendNoReadMsgNotification(Context context, int num) {
		Notification.Builder notificationBuilder = new Notification.Builder(
				context);
		setDefualtBuilder(notificationBuilder, context);
   
		// The text is the count followed by the resource string, e.g. num 3 gives "3" then the
		// recv_num_msg text, with no space added.
		notificationBuilder
				.setContentText(
						new StringBuilder(String.valueOf(num)).append(
								context.getResources().getString(
										R.string.recv_num_msg)).toString())
				.setTicker(
						context.getResources().getString(R.string.recv_new_msg))
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

		Intent notifIntent = getMainIntent(context);
		NotificationUntil.sendNotification(context, notificationBuilder,
				NEW_MSG_NOTIF_ID, notifIntent, Notification.FLAG_NO_CLEAR);
		isNewMsg = true;
	}

	public static void sendLoginNotification(Context context) {
		Notification.Builder notificationBuilder = new Notification.Builder(
				context);
		setDefualtBuilder(notificationBuilder, context);
 
		notificationBuilder
				.setContentText(context.getString(R.string.state_on_line));

		Intent notifIntent = getMainIntent(context);
		NotificationUntil.sendNotification(context, notificationBuilder,
				LOGIN_NOTIF_ID, notifIntent, Notification.FLAG_NO_CLEAR);
		isSendLogin = true;

	}

	public static void sendIndoorLogin(Context context) {
		Notification.Builder notificationBuilder = new Notification.Builder(
				context);
		setDefualtBuilder(notificationBuilder, context);
 
		notificationBuilder.setContentText(context.getString(R.string.device_login_body));

		Intent notifIntent = getMainIntent(context);
		// Unlike the other two notifications, this one passes no flag.
		NotificationUntil.sendNotification(context, notificationBuilder,
				INDOOR_LOGIN_NOTIF_ID, notifIntent, 0);
		isIndoorLogin = true;
	}

	public static void removeNotification(Context context, int id) {
		switch (id) {
		case LOGIN_NOTIF_ID:
			isSendLogin = false;
			break;
		case NEW_MSG_NOTIF_ID:
			isNewMsg = false;
			// Clearing the unread notification also resets the stored unread count and saves it.
			IcamService.instance().WriteVal("NoReadMsgNum", 0);
			IcamService.instance().SaveParams();
			break;
		case INDOOR_LOGIN_NOTIF_ID:
			isIndoorLogin = false;
			break;
		default:
			break;
		}
		// Runs for every id, including ids not matched above.
		NotificationUntil.removeNotification(context, id);
	}

	public static void removeAllNotification(Context context) {
		if (isSendLogin) {
			removeNotification(context, LOGIN_NOTIF_ID);
		}
		if (isNewMsg) {
			removeNotification(context, NEW_MSG_NOTIF_ID);
		}
		if (isIndoorLogin) {
			removeNotification(context, INDOOR_LOGIN_NOTIF_ID);
		}
	}

	public static void changeNotificationLanguage(Context context) {
		if (isSendLogin) {
			removeNotification(context, LOGIN_NOTIF_ID);
			sendLoginNotification(context);
		}
		if (isNewMsg) {
			// Read before removeNotification, which resets the stored count to 0.
			int num = IcamService.instance().ReadVal("NoReadMsgNum",
					0);
			removeNotification(context, NEW_MSG_NOTIF_ID);
			sendNoReadMsgNotification(
					context,
					num);
		}
		if (isIndoorLogin) {
			removeNotification(context, INDOOR_LOGIN_NOTIF_ID);
			sendIndoorLogin(context);
		}
	}
}
