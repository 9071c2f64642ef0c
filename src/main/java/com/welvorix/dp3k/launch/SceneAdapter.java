/*
 * Fills the scene grid with eight cells, each an image and a localized label taken from the same
 * index of two parallel arrays. getView inflates sence_elem only when no recycled view is given,
 * and stores the two child views in a ViewHolder kept as the view's tag.
 */
package com.welvorix.dp3k.launch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class SceneAdapter  extends BaseAdapter {
		
	private LayoutInflater mInflater;
    private Context mContext;
    private final int mLength = 8;
    
    /**
     * The order must match SceneTextId and the mode numbers in SceneActivity.setMode, where index
     * i becomes mode i + 4.
     */
    private int[] scene_img = {R.drawable.scene_1, R.drawable.scene_2, R.drawable.scene_3,
    		                   R.drawable.scene_4, R.drawable.scene_5, R.drawable.scene_6, 
    		                   R.drawable.scene_7,R.drawable.scene_8
    		                   }; 
    private String[] scene_text = {"WakeUp","ECO","Theater", "Dining", "Cooking", "Party","Lounge","Holiday"};
    private final int[] SceneTextId = {R.string.scene_wakeup, R.string.scene_eco, R.string.scene_theater,
    		                           R.string.scene_dining, R.string.scene_cooking, R.string.scene_party, 
    		                           R.string.scene_lounge,R.string.scene_holiday};
    public SceneAdapter(Context context) {  
    	mInflater = LayoutInflater.from(context);
    	mContext = context;
    }

	@Override
	public int getCount() {
		// The count comes from the image array, so SceneTextId needs at least as many entries.
		return scene_img.length;
	}

	@Override
	public Object getItem(int position) {
		return scene_img[position];
	}

	@Override
	public long getItemId(int position) {
		// The drawable resource id doubles as the item id, and each cell uses a different image.
		return scene_img[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = new ViewHolder();
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sence_elem, null);
			
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.scene_iv);
			viewHolder.tv = (TextView) convertView.findViewById(R.id.scene_tv);
			convertView.setTag(viewHolder);
		} else {
			// A recycled view already carries its ViewHolder in the tag, so only the image and
			// text are bound again.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.iv.setBackgroundResource(scene_img[position]);
		viewHolder.tv.setText(mContext.getString(SceneTextId[position]));
		
		return convertView;
	}
	
}
