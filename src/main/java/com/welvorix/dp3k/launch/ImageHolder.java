/*
 * Holds the two ImageView references of one list item.
 */
package com.welvorix.dp3k.launch;

import android.widget.ImageView;

class ImageHolder {
    //  每个Item的View的对象 
	ImageView iv1;
	ImageView iv2;
}
