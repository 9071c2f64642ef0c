/*
 * Feeds alarm history entries to a list view, one row per entry. Each row shows the entry's date
 * and, below it, one sub-row per position that pairs getPos().get(i) with getTime().get(i).
 * clearAll empties the list and refreshes the view. addItem only appends, so callers call
 * notifyDataSetChanged after a batch of adds. Every row is disabled, so taps on rows do nothing.
 * getView inflates a new row on every call and does not reuse convertView.
 */
package com.welvorix.dp3k.launch;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvorix.domain.AlarmHistory;

import java.util.ArrayList;
import java.util.List;

public class AlarmLogAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<AlarmHistory> mItem;
	private Context mContext;
	public AlarmLogAdapter(Context context) {
		mContext=context;
		mInflater = LayoutInflater.from(context);
		mItem = new ArrayList<AlarmHistory>();
	}

	public void clearAll() {
		mItem.clear();
		Log.i("Alarm", "size: "+mItem.size());
		notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getCount() {
		return mItem.size();
	}

	public void addItem(AlarmHistory item){
		mItem.add(item);
		Log.i("Alarm", "item=> Date: "+item.getDate()+", pos: "+item.getPos().size()+", itemsize(): "+mItem.size());
	}
	@Override
	public Object getItem(int position) {
		return mItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlarmLogHolder alarmHolder = new AlarmLogHolder();
		View v = mInflater.inflate(R.layout.alarm_log_list, null);
		alarmHolder.tv=(TextView)v.findViewById(R.id.alarm_log_text);
		alarmHolder.lv=(LinearLayout)v.findViewById(R.id.alarm_log_content);
		// The row was just inflated, so this clears any children the layout file placed in the
		// container before the sub-rows are added.
		alarmHolder.lv.removeAllViews();
		alarmHolder.tv.setText(mItem.get(position).getDate());
		// getTime() needs at least as many entries as getPos(), or get(i) throws.
		for(int i=0;i<mItem.get(position).getPos().size();i++){
			LayoutInflater inflater = LayoutInflater.from(v.getContext());
			View vv = inflater.inflate(R.layout.alarm_log_content, null);
			TextView t1=(TextView)vv.findViewById(R.id.alarm_pos);
			t1.setText(mItem.get(position).getPos().get(i));
			TextView t2=(TextView)vv.findViewById(R.id.alarm_time);
			t2.setText(mItem.get(position).getTime().get(i));
			alarmHolder.lv.addView(vv);
		}
		alarmHolder.lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		Log.e("Alarm", mItem.get(position).getDate()+", position: "+ position);
		return v;
	}
}
