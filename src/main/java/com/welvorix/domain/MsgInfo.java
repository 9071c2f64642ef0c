/*
 * Holds one date with three string lists of titles, times and messages, each appended
 * independently; titles and times can be read by index, messages only as the whole live list.
 */
package com.welvorix.domain;

import java.util.ArrayList;
import java.util.List;

public class MsgInfo {
	private String mDate=null;
	private List<String> mTitle=new ArrayList<String>();
	private List<String> mTime=new ArrayList<String>();
	private List<String> mMsg=new ArrayList<String>();
	
	public void addMsg(String msg)
	{
		mMsg.add(msg);
	}
	
	public List<String> getMsg()
	{
		return mMsg;
	}
	
	public void setDate(String date)
	{
		mDate=date;
	}
	
	public String getDate()
	{
		return mDate;
	}
	
	public void addTitle(String pos)
	{
		mTitle.add(pos);
	}
	
	/**
	 * The index must be below the number of titles added, or the list throws.
	 */
	public  String getTitleItem(int pos)
	{
		return mTitle.get(pos);
	}
	
	public List<String> getTitle()
	{
		return mTitle;
	}
	
	public void addTime(String time)
	{
		mTime.add(time);
	}
	
	public  String getTimeItem(int pos)
	{
		return mTime.get(pos);
	}
	
	public List<String> getTime()
	{
		return mTime;
	}
}
