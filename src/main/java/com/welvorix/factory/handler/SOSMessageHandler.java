/*
 * Opens the ConNotifyActivity screen from the running IcamService, with the current time and the
 * position tag "SOS". The reply XML is not read.
 */
package com.welvorix.factory.handler;

import android.content.Intent;

import com.welvorix.dp3k.launch.ConNotifyActivity;
import com.welvorix.dp3k.launch.IcamService;

import function.WelvorixPrint;

public class SOSMessageHandler  extends MessageHandler{

	@Override
	public void handleMessage() {
		System.out.println("do SOSMessageHandler");
		Intent it = new Intent(IcamService.instance().getApplicationContext(), ConNotifyActivity.class);
		it.putExtra("Time", WelvorixPrint.getCurTime());
		it.putExtra("AlarmNewPos", "SOS");
		// NEW_TASK is required because the start comes from a service context.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		IcamService.instance().startActivity(it);
		
	}

}
