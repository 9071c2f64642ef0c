/*
 * Turns an alarm-history XML reply into a list of AlarmHistory groups, one per run of records
 * sharing a date, and posts it as Msg_AlarmInfo. handleMessage first stores the service as the
 * Context used for localized strings. addInfo then walks the XML events, collecting the Area, Type
 * and Time texts from start tags, and files one record at each closing Alarm or Log tag. Each
 * record's position text joins its localized type and area. Any parse failure is only printed, and
 * in that case nothing is posted.
 */
package com.welvorix.factory.handler;

import android.content.Context;

import com.welvorix.domain.AlarmHistory;
import com.welvorix.dp3k.launch.IcamService;
import com.welvorix.dp3k.launch.R;
import com.welvorix.dp3k.until.MyLog;
import com.welvorix.dp3k.until.XmlUntil;
import com.welvorix.protocol.AppProtocol;
import com.welvorix.service.MessageCenter;

import java.util.ArrayList;
import java.util.List;

public class GetAlarmInfoMessageHandler extends MessageHandler{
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
			// mContext must be set before addInfo runs, because getArea and getType resolve string
			// resources through it.
			mContext = IcamService.instance();
			List<AlarmHistory> infos = new ArrayList<AlarmHistory>();
			addInfo(infos,xml);
			MessageCenter.getInstance().distributeMsg(AppProtocol.Msg_AlarmInfo, infos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void addInfo(List<AlarmHistory> infos,String xml) throws Exception
	{
		XmlUntil until = new XmlUntil();
		until.SetXmlString(xml);
		String  Area    = null;
		String  Type    = null;
		String  Time    = null;
		AlarmHistory info = new AlarmHistory();
		
		// XmlUntil events: 1 = start tag, 2 = end tag, 3 = end of document
		for(int state = until.start(); state != 3;state = until.next()){
			switch (state) {
			// Area, Type and Time keep their values between records, so a record that omits a tag
			// reuses the previous record's text.
			case 1:
				if("Area".equals(until.getName())){
					Area = getArea(new String(until.getText()));
				}else if("Type".equals(until.getName())){
					Type = getType(new String(until.getText()));
				}else if("Time".equals(until.getName())){
					Time = new String(until.getText());
				}
				break;
			case 2:
				if("Alarm".equals(until.getName()) || "Log".equals(until.getName())){
					if(info.getDate() == null){
						//如果信息组为空时，直接向信息组中加入信息
						String Date = getDate(Time);
						String sTime = getTime(Time);
						info.setDate(Date);
						// A missing type or area is concatenated as the text "null".
						info.addPos(Type+" "+Area);
						info.addTime(sTime);					
					}else
					{
						String Date = getDate(Time);
						// A record whose date matches the open group is appended to it. Otherwise
						// the finished group goes into the list and a new group starts. A date
						// that reappears after a different date therefore forms a second group.
						if(info.getDate().equals(Date)){
							//日期相同
							String sTime = getTime(Time);
							info.addPos(Type+" "+Area);
							info.addTime(sTime);
							
						}else{
							//日期不同
							infos.add(info);
							info = new AlarmHistory();
							info.setDate(getDate(Time));
							info.addPos(Type+" "+Area);
							info.addTime(getTime(Time));							
						}
					}
				}
				break;	
			default:
				break;
			}
		}
		// The last group has no date change after it, so it is only added here. A reply with no
		// Alarm or Log records leaves the list empty.
		if(info.getDate() != null)
		{
			infos.add(info);
		}
		
	}
	
	/**
	 * Drops as many leading characters as "sensor" has and prefixes the localized area label, so
	 * "sensor3" becomes the label followed by "3". A null or empty input is returned unchanged.
	 */
	private String getArea(String area)
	{
		if(area == null){
			area = null;
		}else
		{
			if(!area.equals("")){
				area = mContext.getString(R.string.alarm_area)
					+ area.substring("sensor".length());
			}
			
		}
		
		return area;
	}
	/**
	 * Maps the five known English type names to localized strings. Any other value, including
	 * null, is returned as it is.
	 */
	private String getType(String type)
	{
		if("Delay".equals(type)){
			type = mContext.getString(R.string.alarm_type_delay);
		}else
		{
			if("24 Hour".equals(type)){
				type = mContext.getString(R.string.alarm_type_24hours);
			}else
			{
				if("Instant".equals(type)){
					type = mContext.getString(R.string.alarm_type_instant);
				}else
				{
					if("SOS".equals(type)){
						type = mContext.getString(R.string.alarm_type_sos);
					}else
					{
						if("Anti-dismantle".equals(type)){
							MyLog.println("come in Anti-dismantle");
							type = mContext.getString(R.string.alarm_type_anti);
						}
					}
				}
			}
		}
		return type;
	}
	/**
	 * Takes characters 11 to 15, which is HH:mm for a value laid out as yyyy-MM-dd HH:mm:ss. A
	 * shorter string throws.
	 */
	private String getTime(String time)
	{
		String  Time  = time.substring(11,16);
		return Time;
	}
	
	/**
	 * Rebuilds the first ten characters from positions 0-3, 5-6 and 8-9 joined by dashes, so
	 * whatever separators sit at positions 4 and 7 become '-'. A null Time throws, which fails the
	 * whole reply.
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
