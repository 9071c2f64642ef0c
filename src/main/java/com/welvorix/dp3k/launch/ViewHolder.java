/*
 * Holds one text view and one image view for a row.
 */
package com.welvorix.dp3k.launch;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder
{
	TextView tv;
	ImageView iv;
}
