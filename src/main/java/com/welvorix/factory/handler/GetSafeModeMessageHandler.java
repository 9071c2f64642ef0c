/*
 * Reads the safe mode from a reply and posts it as an int. Over a LAN link the SafeMode names
 * UnSafe, Leave and Night map to 0, 1 and 2; otherwise the Model number is used as sent. When the
 * waiting request type is Msg_SetSafe, the value is posted under that type first, then as
 * Msg_GetSafeMode.
 */
package com.welvorix.factory.handler;

import com.welvorix.dp3k.until.XmlUntil;
import com.welvorix.protocol.AppProtocol;
import com.welvorix.service.LoginInBackground;
import com.welvorix.service.MessageCenter;
import com.welvorix.service.MessageManager;

public class GetSafeModeMessageHandler extends MessageHandler {
	@Override
	public void handleMessage() {
		try {
			XmlUntil until = new XmlUntil();
			until.SetXmlString(xml);
			// -1 marks an unrecognised SafeMode name, and nothing is posted then. A remote Model
			// of -1 is dropped in the same way.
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
			} else {
				nMode = Integer.valueOf(until.GetElementText("Model"));
			}
			if (nMode != -1) {
				int type = MessageManager.getWaitType();
				if (type != -1 && type == AppProtocol.Msg_SetSafe) {
					MessageCenter.getInstance().distributeMsg(type, nMode);

				}
				MessageCenter.getInstance().distributeMsg(
						AppProtocol.Msg_GetSafeMode, nMode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
