/*
 * Turns a home-message XML reply into MsgInfo groups, one per run of messages sharing a date, and
 * posts them as Msg_HomeMsg. handleMessage re-decodes the XML text first. addInfo then walks the
 * events, collecting Title, Body and Time, and files a record at each closing Info or Log tag.
 * addInfo catches its own failures, so groups completed before a bad record are still posted; the
 * group still open at that point is dropped.
 */
package com.welvorix.factory.handler;

import android.content.Context;

import com.welvorix.domain.MsgInfo;
import com.welvorix.dp3k.launch.IcamService;
import com.welvorix.dp3k.launch.R;
import com.welvorix.dp3k.until.XmlUntil;
import com.welvorix.protocol.AppProtocol;
import com.welvorix.service.MessageCenter;

import java.util.ArrayList;
import java.util.List;

public class GetHomeMsgMessageHandler extends MessageHandler{
	private Context mContext = null;
	private int[] StringId = { 
			R.string.month1,R.string.month2,R.string.month3, 
			R.string.month4,R.string.month5,R.string.month6, 
			R.string.month7,R.string.month8,R.string.month9, 
			R.string.month10,R.string.month11,R.string.month12  
	}; 	
	@Override
	public void handleMessage() {
		try {
			mContext = IcamService.instance();
			List<MsgInfo> infos = new ArrayList<MsgInfo>();
			// The string's chars are turned back into ISO-8859-1 bytes and decoded as UTF-8. This
			// recovers UTF-8 text when each char holds one raw byte of it.
			String uft8 = new String(xml.getBytes("ISO-8859-1"),"UTF-8");
			addInfo(infos,uft8);
			MessageCenter.getInstance().distributeMsg(AppProtocol.Msg_HomeMsg, infos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void addInfo(List<MsgInfo> infos,String xml)
	{
		try{
			XmlUntil until = new XmlUntil();
			until.SetXmlString(xml);
			String  Title    = null;
			String  Body     = null;
			String  Time     = null;
			MsgInfo info = new MsgInfo();
			
			// XmlUntil events: 1 = start tag, 2 = end tag, 3 = end of document
			for(int state = until.start(); state != 3;state = until.next()){
				switch (state) {
				case 1:
					if("Title".equals(until.getName())){
						Title = new String(until.getText());
					}else if("Body".equals(until.getName())){
						Body = new String(until.getText());
					}else if("Time".equals(until.getName())){
						Time = new String(until.getText());
					}
					break;
				case 2:
					// A record with the open group's date joins it. A different date closes the
					// group into the list and starts a new one, so the input is expected in date
					// order.
					if("Info".equals(until.getName()) || "Log".equals(until.getName())){
						if(info.getDate() == null){
							//如果信息组为空时，直接向信息组中加入信息
							String Date = getDate(Time);
							String sTime = getTime(Time);
							info.setDate(Date);
							info.addTitle(Title);
							info.addTime(sTime);
							// Every record adds one title, one time and one body, always in this
							// call order.
							info.addMsg(Body);
						}else
						{
							String Date = getDate(Time);
							if(info.getDate().equals(Date)){
								//日期相同
								String sTime = getTime(Time);
								info.addTitle(Title);
								info.addTime(sTime);
								info.addMsg(Body);
							}else{
								//日期不同
								infos.add(info);
								info = new MsgInfo();
								info.setDate(getDate(Time));
								info.addTitle(Title);
								info.addTime(getTime(Time));
								info.addMsg(Body);
							}
						}
					}
					break;	
				default:
					break;
				}
			}
			// The final group is added here because no date change follows it to close it.
			if(info.getDate() != null)
			{
				infos.add(info);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Returns characters 11 to 15, the hour and minute of a yyyy-MM-dd HH:mm:ss value. A shorter
	 * string throws, and addInfo catches that.
	 */
	private String getTime(String time)
	{
		String  Time  = time.substring(11,16);
		// throws if the hour part is not numeric
		Integer.valueOf(Time.substring(0,2)).intValue();
		return Time;
	}
	
	/**
	 * Joins the year, month and day fields with dashes. For a well-formed value the result equals
	 * its first ten characters.
	 */
	private String getDate(String time)
	{
		String Date = time.substring(0, 10);
		String year = Date.substring(0,4);
		String month = Date.substring(5,7);
		String date = Date.substring(8,10);
		return year + "-" + month +"-"+ date;
	}
}
