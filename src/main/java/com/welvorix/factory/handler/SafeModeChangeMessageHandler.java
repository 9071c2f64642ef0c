/*
 * Decodes a safe-mode change notice and hands the value to setAlarmActivity.changeSafeMode. Over a
 * LAN link the SafeMode names UnSafe, Leave and Night become 0, 1 and 2; otherwise the Model
 * number is used. An unrecognised name leaves -1 and changes nothing, and parse failures are only
 * printed.
 */
package com.welvorix.factory.handler;

import android.util.Log;

import com.welvorix.dp3k.launch.setAlarmActivity;
import com.welvorix.dp3k.until.XmlUntil;
import com.welvorix.service.LoginInBackground;

public class SafeModeChangeMessageHandler extends MessageHandler{

	@Override
	public void handleMessage() {
		try {
			XmlUntil until = new XmlUntil();
			until.SetXmlString(xml);
			
			int nMode = -1;
			if (LoginInBackground.getInstance().isLanLink()) {
				String mode = until.GetElementText("SafeMode");
				if (mode.equals("UnSafe")) {
					nMode = 0;
				} else if (mode.equals("Leave")) {
					nMode = 1;
				} else if (mode.equals("Night")) {
					nMode = 2;
				}
			}else
			{
				nMode = Integer.valueOf(until.GetElementText("Model"));
			}
			Log.i("a11","safe mode chage!!!! mode = "+nMode);
			if(nMode!=-1)
			{
				setAlarmActivity.changeSafeMode(nMode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
