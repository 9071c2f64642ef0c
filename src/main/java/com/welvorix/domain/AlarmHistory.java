/*
 * Holds one date with two parallel string lists, positions and times, filled one entry at a time
 * and read back by index or as the live lists; clear resets all three for reuse.
 */
package com.welvorix.domain;

import java.util.ArrayList;
import java.util.List;

public class AlarmHistory {
	private String mDate=null;
	private List<String> mPos=new ArrayList<String>();
	private List<String> mTime=new ArrayList<String>();
	
	public void clear()
	{
		mDate=null;
		mPos.clear();
		mTime.clear();
	}
	
	public void setDate(String date)
	{
		mDate=date;
	}
	
	public String getDate()
	{
		return mDate;
	}
	
	public void addPos(String pos)
	{
		mPos.add(pos);
	}
	
	public  String getPosItem(int pos)
	{
		return mPos.get(pos);
	}
	
	public List<String> getPos()
	{
		return mPos;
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
