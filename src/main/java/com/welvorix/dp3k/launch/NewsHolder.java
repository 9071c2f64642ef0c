/*
 * Keeps one alarm list row's date view and content container for reuse.
 */
package com.welvorix.dp3k.launch;

import android.widget.LinearLayout;
import android.widget.TextView;

class NewsHolder {
    public TextView tv;	//消息日期
    public LinearLayout lv;	//消息内容
}
