/*
 * Holds a row's date text view and the container for its sub-rows.
 */
package com.welvorix.dp3k.launch;

import android.widget.LinearLayout;
import android.widget.TextView;

class AlarmLogHolder{
	public AlarmLogHolder() {
		
	}
	TextView tv;
	LinearLayout lv;
}
