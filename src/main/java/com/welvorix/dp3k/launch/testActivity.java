/*
 * Fills a list from a fixed string of Info entries: dispatch scans it for Time, Title and Body
 * tags with indexOf and substring, reformats each time stamp, and groups consecutive entries
 * sharing a date into one MsgInfo added to NewsAdapter. Parsing runs once in onCreate after the
 * adapter is attached, and the loading overlay is hidden because nothing is fetched.
 */
package com.welvorix.dp3k.launch;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welvorix.domain.MsgInfo;

import java.util.List;

public class testActivity extends Activity {
	private String TAG = "AlarmLogActivity";
	private ListView mList;
	private List<MsgInfo> alarmList;
	private NewsAdapter mAdapter;
	private MsgInfo mAlarmLog;
	private String mDate;
	/**
	 * Three sample entries, each with a date-time in yyyy-MM-dd HH:mm form, a title and a body;
	 * dispatch relies on that fixed layout.
	 */
	private String alarmXml = "<Info><Time>2014-06-18 16:59</Time><Title>Notice1</Title><Body>1111111111111111111</Body></Info>"
			+ "<Info><Time>2014-06-19 16:59</Time><Title>Notice2</Title><Body>2222222222222222222</Body></Info>"
			+ "<Info><Time>2010-01-09 10:22</Time><Title>Notice3</Title><Body>33333333333333333333333333333</Body></Info>";
	/**
	 * Month name resources indexed by month number minus one, so month 06 maps to StringId[5].
	 */
	private int[] StringId = { R.string.month1, R.string.month2,R.string.month3, R.string.month4,R.string.month5, R.string.month6,R.string.month7, R.string.month8,
			R.string.month9, R.string.month10,R.string.month11, R.string.month12};
	/**
	 * False until dispatch starts its first group; later entries then either join the group for
	 * mDate or close it.
	 */
	private boolean flag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_log);
		RelativeLayout anim_load = (RelativeLayout) findViewById(R.id.anim_load);
		anim_load.setVisibility(View.INVISIBLE);
		mList = (ListView)findViewById(R.id.alarm_log_list);
		mAdapter = new NewsAdapter(testActivity.this);
		mList.setAdapter(mAdapter);
		mList.setClickable(false);
		mAlarmLog = new MsgInfo();
		dispatch(alarmXml);
	}
	/**
	 * Each step cuts consumed text off the front of xml, so every indexOf starts after the
	 * previous match; the loop ends when no further Time tag, or no closing Time tag, is found.
	 */
	private void dispatch(String xml) {
		String Tag = "<Time>";
		String Tag_2 = "</Time>";
		String Title_tag = "<Title>";
		String Title_tag_end = "</Title>";
		String Body_tag = "<Body>";
		String Body_tag_end = "</Body>";
		int find = -1;
		while(true){
			find = xml.indexOf(Tag);
			String date = "";
			String area = "";
			String body = "";
			String time = "";
			if(find != -1){
				xml = xml.substring(find + Tag.length());
			}else{
				break;
			}
			find = xml.indexOf(Tag_2);
			if(find != -1){
				date = xml.substring(0, find);
				xml = xml.substring(find + Tag_2.length());
			}else{
				break;
			}
			// Entries without a complete title or body are skipped
			find = xml.indexOf(Title_tag);
			if(find != -1){
				xml = xml.substring(find + Title_tag.length());
				find = xml.indexOf(Title_tag_end);
				if(find != -1){
					area = xml.substring(0, find);
					xml = xml.substring(find + Title_tag_end.length());
				}else{
					// The text is already past this entry's Time, so continuing moves on to the
					// next entry.
					continue;
				}
			}else{
				continue;
			}
			find = xml.indexOf(Body_tag);
			if(find != -1){
				xml = xml.substring(find + Body_tag.length());
				find = xml.indexOf(Body_tag_end);
				if(find != -1){
					body = xml.substring(0, find);
					xml = xml.substring(find + Body_tag_end.length());
					Log.i(TAG,"body: " + body);
					// For 2014-06-18 16:59, time becomes 16:59, date 2014-06-18, month 06 gives
					// the sixth month string, and the day becomes 18th.
					time = date.substring(date.indexOf(" ") + 1);
					date = date.substring(0, 10);
					String datetmp = date.substring(5,7);
					int dateInt = Integer.valueOf(datetmp);
					datetmp = getString(StringId[dateInt - 1]);
					String Daytmp = date.substring(8,10);
					// The suffix follows the last digit, except for 11 to 13: "02" gives "02nd",
					// "23" gives "23rd", "12" and "18" give "12th" and "18th".
					if(date.substring(8,9).equals("1")){
						Daytmp += "th";
					}
					else if(date.substring(9).equals("1")){
						Daytmp += "st";
					}
					else if(date.substring(9).equals("2")){
						Daytmp += "nd";
					}
					else if(date.substring(9).equals("3")){
						Daytmp += "rd";
					}
					else{
						Daytmp += "th";
					}
					date = datetmp + " " + Daytmp + ", " + date.substring(0, 4);
					// The hour is not converted to 12-hour form: 16:59 becomes 16:59 PM and 09:05
					// becomes 09:05 AM.
					int atime = Integer.valueOf(time.substring(0, 2));
					if(atime < 12){
						time += " AM";
					}else{
						time += " PM";
					}
					// With the sample all three dates differ, so entry two closes group one, entry
					// three closes group two, and the last group is added after the loop.
					if(flag){
						if(date.equals(mDate)){
							mAlarmLog.addTitle(area);
							mAlarmLog.addTime(time);
							mAlarmLog.addMsg(body);
						}else{
							mAlarmLog.setDate(mDate);
							mAdapter.addItem(mAlarmLog);
							Log.i(TAG,"time: " + time + "date: " + date);
							mAlarmLog = new MsgInfo();
							mDate = date;
							mAlarmLog.addTitle(area);
							mAlarmLog.addTime(time);
							mAlarmLog.addMsg(body);
						}
					}else{
						flag = true;
						mDate = date;
						mAlarmLog.addTitle(area);
						mAlarmLog.addTime(time);
						mAlarmLog.addMsg(body);
					}
					mAdapter.notifyDataSetChanged();
				}else{
					continue;
				}
			}else{
				continue;
			}
		}
		// Closes the final group; if no entry parsed, this adds an empty MsgInfo whose date is
		// still null.
		mAlarmLog.setDate(mDate);
		mAdapter.addItem(mAlarmLog);
		Log.i(TAG,"time: " + "date: ");
		mAdapter.notifyDataSetChanged();
	}
    
}
