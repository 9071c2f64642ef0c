/*
 * Opens the ConNotifyActivity alarm screen for an alarm position read from the reply: the Pos
 * element over a LAN link, otherwise AlarmArea. The position goes as an int under AlarmPos,
 * together with the current time. A missing or non-numeric value throws, is printed, and no screen
 * opens.
 */
package com.welvorix.factory.handler;

import android.content.Intent;

import com.welvorix.dp3k.launch.ConNotifyActivity;
import com.welvorix.dp3k.launch.IcamService;
import com.welvorix.dp3k.until.XmlUntil;
import com.welvorix.service.LoginInBackground;

import function.WelvorixPrint;

public class SafeAlarmMessageHandler extends MessageHandler {

	@Override
	public void handleMessage() {
		try {
			XmlUntil until = new XmlUntil();
			until.SetXmlString(xml);
			String mode;
			if (LoginInBackground.getInstance().isLanLink()) {
				mode = until.GetElementText("Pos");
			}else
			{
				mode = until.GetElementText("AlarmArea");
			}
			int nMode = Integer.parseInt(mode);
			
			Intent it =new Intent(IcamService.instance(),ConNotifyActivity.class);
			it.putExtra("Time", WelvorixPrint.getCurTime());
			it.putExtra("AlarmPos", nMode);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			IcamService.instance().startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
