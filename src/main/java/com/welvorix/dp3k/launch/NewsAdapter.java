/*
 * Feeds a list of message groups where each row shows a date and one line per title with its time.
 * Rows are display-only, since every position reports disabled.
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

import com.welvorix.domain.MsgInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义选项卡消息的适配器
 */
public class NewsAdapter extends BaseAdapter {
 
    /**
     * Starts empty and only grows through addItem until clearAll.
     */
    private List<MsgInfo> mItem;	//消息items
    private LayoutInflater mInflater;
    @SuppressWarnings("unused")
	private Context mContext;
    
    public NewsAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mItem = new ArrayList<MsgInfo>();
    }
    
    public void clearAll() {
        mItem.clear();
        this.notifyDataSetChanged();
    }
    
    public boolean areAllItemsEnabled() {
        return false;
    }

    public boolean isEnabled(int position) {
        return false;
    }
    
    public int getCount() {
        return mItem.size();
    }
    
    /**
     * Does not notify the list view; callers must call notifyDataSetChanged after adding.
     */
    public void addItem(MsgInfo item) {
    	mItem.add(item);
    }
    
    public Object getItem(int position) {
        return mItem.get(position);
    }
    
    public long getItemId(int position) {
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is built each call, but a recycled row replaces it with the one stored in
        // its tag.
        NewsHolder newsHolder = new NewsHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.alarm_log_list, null);
            newsHolder.tv = (TextView) convertView.findViewById(R.id.alarm_log_text);
            newsHolder.lv = (LinearLayout) convertView.findViewById(R.id.alarm_log_content);
            convertView.setTag(newsHolder);
        } else {
            newsHolder = (NewsHolder) convertView.getTag();
        }
        // A recycled row still holds the previous item's lines, so they are removed before
        // rebuilding.
        newsHolder.lv.removeAllViews();
        newsHolder.tv.setText(mItem.get(position).getDate());
        // getTime is read at the same index as getTitle, so it needs at least as many entries.
        for (int i = 0; i < mItem.get(position).getTitle().size(); i++) {
        	LayoutInflater mInflater = LayoutInflater.from(convertView.getContext());
        	View v = mInflater.inflate(R.layout.news_content, null);
        	TextView tv1 = (TextView) v.findViewById(R.id.msg_title);
        	String title = mItem.get(position).getTitle().get(i);
        	// Titles longer than 10 characters are cut to 10 plus "..."; a 14-character title
        	// becomes 13 characters.
        	if(title.length() > 10){
        		title = title.substring(0, 10);
        		title += "...";
        	}
        	tv1.setText(title);
        	TextView tv2 = (TextView) v.findViewById(R.id.msg_time);
        	tv2.setText(mItem.get(position).getTime().get(i));
        	newsHolder.lv.addView(v);
        }
        newsHolder.lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
        
    	Log.e("Alarm", mItem.get(position).getDate() + ", position: " + position);
    	return convertView;
    }
}
