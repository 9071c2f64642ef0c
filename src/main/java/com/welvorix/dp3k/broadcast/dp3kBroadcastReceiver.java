/*
 * Reacts to three system broadcasts. On a connectivity change it reports error 106 to the video
 * engine and notifies the background login, but only when that login reports a link. A locale
 * change updates the service language and the notification text, and screen off stops the ringing.
 */
package com.welvorix.dp3k.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.welvorix.dp3k.launch.IcamService;
import com.welvorix.dp3k.launch.NotifyActivity;
import com.welvorix.dp3k.until.LoginLog;
import com.welvorix.dp3k.until.MyLog;
import com.welvorix.service.LoginInBackground;
import com.welvorix.service.NotificationCenter;
import com.welvorix.service.VideoEngine;

public class dp3kBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {  
		// The action is compared with equals on itself, so an intent without an action makes this
		// throw.
		String action =intent.getAction();
		boolean isLink=false;
		if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
		{
			//网络改变
			LoginLog.println("网络状态已经改变");
			LoginInBackground bg=LoginInBackground.getInstance();
			isLink=bg.isLink();
			LoginLog.println("isLink = "+isLink);
			if(isLink)
			{
				VideoEngine.doError(106);
				LoginInBackground.getInstance().NetworkChange();
			}
		}
		else if(action.equals("android.intent.action.LOCALE_CHANGED"))
		{
			IcamService.instance().ModifyLanguage();
			NotificationCenter.changeNotificationLanguage(context);
		}
		else if(action.equals("android.intent.action.SCREEN_OFF"))
		{
            MyLog.println("锁屏了");
            NotifyActivity.stopRinging();

		}
    }  
	


}
