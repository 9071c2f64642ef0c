/*
 * Handles an error reply. When the XML contains a Reason of 100, it posts an empty picture list,
 * so picture-list listeners still receive a result.
 */
package com.welvorix.factory.handler;

import android.util.Log;

import com.welvorix.domain.PicInfo;
import com.welvorix.protocol.AppProtocol;
import com.welvorix.service.MessageCenter;

import java.util.ArrayList;
import java.util.List;

public class ErrorResultMessageHandler extends MessageHandler{

	@Override
	public void handleMessage() {
		MessageCenter center = MessageCenter.getInstance();
		Log.i("yd Tag","error xml = " + xml);
		// This is a plain substring search, so the Reason tag and its value must appear exactly as
		// written, with no spaces or attributes.
		if(xml.indexOf("<Reason>100</Reason>")>=0)
		{
			List<PicInfo> picinfos = new ArrayList<PicInfo>();
			center.distributeMsg(AppProtocol.Msg_PictureList, picinfos);
		}

	}

}
