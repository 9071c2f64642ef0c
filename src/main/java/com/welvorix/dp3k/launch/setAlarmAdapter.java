package com.welvorix.dp3k.launch;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are indexed by mode: position 0..2 maps to the same index in imgId, strName, bkId and
 * status, so the arrays must stay the same length.
 */
public class setAlarmAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

    private final int imgId[] = { R.drawable.home,
    		 					  R.drawable.away,
    		 					  R.drawable.sleep,
    		                   };
    private final int bkId[] = { R.drawable.top, 
    							 R.drawable.mid,
    							 R.drawable.bottom,
	                   		};

    private final int strName[] = { R.string.alarm_home, 
    								R.string.alarm_away,
    								R.string.alarm_sleep,
	                   		};
    
    private final int status[] = { R.string.alarm_state1, 
    								R.string.alarm_state2,
    								R.string.alarm_state2,
	                   		};
    
    private AlarmHolder mfirstHolder;
    private boolean init = true;
    private List<Integer> mBk;
    private int pos = 0;
    private int curMode = 0;
    
    public boolean isInit = true;
    public setAlarmAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        // Per-row background copy for setItem; positions outside 0..2 throw from ArrayList.set.
        mBk = new ArrayList<Integer>();
        for (int i = 0; i <= 2; i++) {
        	mBk.add(bkId[i]);
        }
    }
    
    /**
     * Takes effect on the next getView pass; nothing is redrawn here, so the caller must refresh
     * the list.
     */
    public void setMode(int mode) {
    	curMode = mode;
    }

    public int getCount() {
    	Log.i("setAlarm"," ttttt "+ imgId.length);
        return imgId.length; 
    }

    public Object getItem(int position) {
        return null;
    }
    
    public void setItem(int position, int backgroundId){
    	mBk.set(position, backgroundId);
    }

    public long getItemId(int position) {
        return 0;
    }

	/**
	 * Requires that getView has already bound the row at curMode, otherwise mfirstHolder is null.
	 */
	public void recoveryFirstView() {
		mfirstHolder.layout.setBackgroundResource(R.drawable.top);
	}
    
    public View getView(int position, View convertView, ViewGroup parent) {  
        AlarmHolder alarmHolder = null; 
        // Check if there is view in the cache, if nothing has been previously saved 
        //使用缓存的View，提高显示速度。  
        if (convertView == null) {  
        	Log.i("setAlarm","convertView == null");
            // Create a new ViewHolder object 
        	convertView = mInflater.inflate(R.layout.set_alarm_list, null);
        	alarmHolder = new AlarmHolder();
            // Pass the ImageView (used to display images) and TextView (used to display text) 
            //set_alarm_list里面所有的组件，都必须由AlarmHolder管理，这样才能知道setBackground是有哪一个ImageView调用  
        	alarmHolder.layout = (RelativeLayout)convertView.findViewById(R.id.alarm_layout);  
        	alarmHolder.iv = (ImageView)convertView.findViewById(R.id.alarm_icon);  
        	alarmHolder.tv1 = (TextView) convertView.findViewById(R.id.alarm_name);  

            // Store the holder in the tag object 
            // 缓存holder， 每次都是复用这一些view就可以了  
        	convertView.setTag(alarmHolder);  

        } else {  
        	Log.i("setAlarm","convertView != null");
            // Recover the ViewHolder object from the tag 
        	alarmHolder = (AlarmHolder) convertView.getTag();  
        }  

        // Bind the data with the holder 
        Log.i("setAlarm","position: " + position);
        // Only the row matching curMode gets the highlight and becomes the holder
        // recoveryFirstView resets; other rows get the background that setItem gave them.
        if (position == curMode) {
	    	Log.i("setAlarm","position==0"); 
	    	mfirstHolder = alarmHolder;
	    	alarmHolder.layout.setBackgroundResource(R.drawable.top_s);
    		isInit = true;
	    } else {
	    	alarmHolder.layout.setBackgroundResource(mBk.get(position));
	    }
        alarmHolder.iv.setBackgroundResource(imgId[position]);
        alarmHolder.tv1.setText(strName[position]);

        return convertView;  
    }
}
