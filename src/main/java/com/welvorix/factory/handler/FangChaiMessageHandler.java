/*
 * Opens the ConNotifyActivity notification screen from the running IcamService, with the current
 * time and the fixed position tag "FangChai". The reply XML is not read at all.
 */
package com.welvorix.factory.handler;

import android.content.Intent;

import com.welvorix.dp3k.launch.ConNotifyActivity;
import com.welvorix.dp3k.launch.IcamService;

import function.WelvorixPrint;

public class FangChaiMessageHandler extends MessageHandler{

	@Override
	public void handleMessage() {
		System.out.println("do SOSMessageHandler");
		Intent it = new Intent(IcamService.instance().getApplicationContext(), ConNotifyActivity.class);
		it.putExtra("Time", WelvorixPrint.getCurTime());
		it.putExtra("AlarmNewPos", "FangChai");
		// NEW_TASK is needed because the activity is started from a service context rather than
		// from an activity.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		IcamService.instance().startActivity(it);
		
	}

}
