/*
 * Backs a list view with rows of two texts held in two parallel lists. addItem appends to both
 * lists together, so index i in one matches index i in the other. getCount and getItem read only
 * the first list, while getView fills a row's two text views from both. Adding does not notify the
 * view, so callers call notifyDataSetChanged after adding.
 */
package com.welvorix.dp3k.launch;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AlarmContentAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<String> mContent;
	private List<String> mTime;

	public AlarmContentAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContent = new ArrayList<String>();
		mTime = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return mContent.size();
	}

	public void addItem(String content,String time){
		mContent.add(content);
		mTime.add(time);
		Log.i("Content", "size: "+mContent.size());
	}
	@Override
	public Object getItem(int position) {
		return mContent.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is made on each call, but it is replaced by the one stored in the tag when
		// a row view is reused.
		ContentHolder mHolder = new ContentHolder();
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.alarm_log_content, null);
			mHolder.tv1 = (TextView)convertView.findViewById(R.id.alarm_pos);
			mHolder.tv2 = (TextView)convertView.findViewById(R.id.alarm_time);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ContentHolder)convertView.getTag();
		}
		Log.i("Content", "position: "+position);
		mHolder.tv1.setText(mContent.get(position));
		mHolder.tv2.setText(mTime.get(position));
		return convertView;
	}

}
