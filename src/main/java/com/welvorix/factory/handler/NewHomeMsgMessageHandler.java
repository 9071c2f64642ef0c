/*
 * Adds the reply's Count of new messages to the stored unread total, for example 2 stored plus 3
 * received gives 5. It then shows a notification with that sum, saves it and refreshes the main
 * screen's unread display. A non-numeric Count throws before anything is changed.
 */
package com.welvorix.factory.handler;

import com.welvorix.dp3k.launch.IcamService;
import com.welvorix.dp3k.launch.Mainframe;
import com.welvorix.dp3k.until.XmlUntil;
import com.welvorix.service.NotificationCenter;

public class NewHomeMsgMessageHandler extends MessageHandler{
	@Override
	public void handleMessage() {
		try {
			XmlUntil until = new XmlUntil();
			until.SetXmlString(xml);
			int noReadMsgNum = IcamService.instance().ReadVal("NoReadMsgNum", 0);
			String count = until.GetElementText("Count");
			int revcNum = Integer.parseInt(count);
			int totalNoRead = revcNum+noReadMsgNum;
			NotificationCenter.sendNoReadMsgNotification(IcamService.instance(), totalNoRead);
			// The total is written only after the notification is sent, so a failure before this
			// point leaves the old total stored.
			IcamService.instance().WriteVal("NoReadMsgNum", totalNoRead);
			IcamService.instance().SaveParams();
			Mainframe.showNoReadMsg();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
