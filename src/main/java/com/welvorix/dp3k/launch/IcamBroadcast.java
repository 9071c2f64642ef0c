/*
 * Whenever any broadcast reaches it, logs the arrival and asks the native layer, through
 * DPWeakUpThread, to handle a MSG_TYPE_WEAK_MSG wake message.
 */
package com.welvorix.dp3k.launch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvorix.protocol.AppProtocol;

import function.WelvorixPrint;

public class IcamBroadcast extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {		
		WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, "Clock", "收到广播------");
		IcamService.instance().mJniInstance.DPWeakUpThread(AppProtocol.MSG_TYPE_WEAK_MSG);
	}
}
