/*
 * Holds view references for one list row: two texts, an image and a layout.
 */
package com.welvorix.dp3k.launch;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class AlarmHolder{
	public AlarmHolder(){

	}
	TextView tv1;
	TextView tv2;
	ImageView iv;
	RelativeLayout layout;
}
