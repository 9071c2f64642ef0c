package com.welvorix.dp3k.launch;

import android.widget.TextView;

/**
 * Holds the two text views of one list item.
 */
class ContentHolder {
	//	每个Item的View的对象
	 TextView tv1;  // 标题
	 TextView tv2;  // 内容
}
