/*
 * Parses a picture-list reply into PicInfo entries and posts them as Msg_PictureList.
 * handleMessage reads TotalNum first. Zero posts the empty list directly; any other number lets
 * addInfo fill the list from File elements. A missing or non-numeric TotalNum, or any parse
 * failure, is only printed, and nothing is posted.
 */
package com.welvorix.factory.handler;

import android.util.Log;

import com.welvorix.domain.PicInfo;
import com.welvorix.dp3k.until.XmlUntil;
import com.welvorix.protocol.AppProtocol;
import com.welvorix.service.MessageCenter;

import java.util.ArrayList;
import java.util.List;

public class GetPictureListMessageHandler extends MessageHandler{

	@Override
	public void handleMessage() {

		Log.i("yd Tag","come in PictureListMessagerHandler");
		List<PicInfo> picinfos = new ArrayList<PicInfo>();
		try {
			XmlUntil until = new XmlUntil();
			until.SetXmlString(xml);
			String num = until.GetElementText("TotalNum");
			int total = Integer.parseInt(num);
			if(total == 0)
			{
				MessageCenter.getInstance().distributeMsg(AppProtocol.Msg_PictureList, picinfos);
			}else
			{
				addInfo(picinfos,xml);
				MessageCenter.getInstance().distributeMsg(AppProtocol.Msg_PictureList, picinfos);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private void addInfo(List<PicInfo> picinfos,String xml)throws Exception
	{
		XmlUntil until = new XmlUntil();
		until.SetXmlString(xml);
		PicInfo info = null;
		
		// XmlUntil events: 1 = start tag, 2 = end tag, 3 = end of document
		for(int state = until.start(); state != 3;state = until.next()){
			switch (state) {
			case 1:
				// Each File start tag opens a new entry, and the FileName and FileLength tags that
				// follow fill it. Those two tags must therefore sit inside a File element.
				if("File".equals(until.getName())){
					info = new PicInfo();
				}else if("FileName".equals(until.getName())){
					info.setName(until.getText());
				}else if("FileLength".equals(until.getName())){
					info.setSize(Long.valueOf(until.getText()));
				}
				break;
			case 2:
				// Closing a File tag adds the finished entry and clears it, so entries appear in
				// document order.
				if("File".equals(until.getName()) ){
					picinfos.add(info);
					info = null;
				}
				break;	
			default:
				break;
			}
		}
	}
}
