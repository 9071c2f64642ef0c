package com.welvorix.dp3k.launch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import function.WelvorixPrint;

/**
 * Wakes the native thread on any broadcast; the intent's contents are ignored.
 */
public class IcamBroadcast extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {		
		WelvorixPrint.print(0, "Clock", "收到广播------");
		IcamService.instance().mJniInstance.DPWeakUpThread(0x1800);
	}
}
