/*
 * List adapter over seven skin drawables: each row shows one drawable as the background of its
 * image, and only the row whose position equals curMode shows the check image and marks that image
 * as selected. Rows are recycled through ImageHolder tags. getView reads curMode only when
 * drawing, so after setMode the list shows the new choice once its rows are redrawn.
 */
package com.welvorix.dp3k.launch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

class SkinAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private int[] skinResources = { R.drawable.bk_selector1,
			R.drawable.bk_selector2, R.drawable.bk_selector3,
			R.drawable.bk_selector4, R.drawable.bk_selector5,
			R.drawable.bk_selector6, R.drawable.bk_selector7 };

	/**
	 * Index of the selected skin; 5 marks the sixth drawable until setMode changes it.
	 */
	private int curMode = 5;
	
	public SkinAdapter(Context context) {
		mInflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return skinResources.length;
	}

	@Override
	public Object getItem(int position) {
		return skinResources[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		 	
		ImageHolder holder = new ImageHolder();			
		if (convertView == null) {			
			convertView = mInflater.inflate(
					R.layout.skin_list, null);		
			holder.iv1 = (ImageView) convertView
					.findViewById(R.id.iv);			
			holder.iv2 = (ImageView) convertView
					.findViewById(R.id.ivcheck);
			
            convertView.setTag(holder);			
			
		} else {
			
			holder = (ImageHolder) convertView.getTag();
		}
		
		holder.iv1.setBackgroundResource(skinResources[position]);	
		
		// Reset first, because a recycled row may still carry the check and selected state of an
		// earlier position.
		holder.iv1.setSelected(false);
		
		holder.iv2.setVisibility(View.INVISIBLE);
		
		if (position == curMode)
			{
			holder.iv1.setSelected(true);
			holder.iv2.setVisibility(View.VISIBLE);
			}
		

		return convertView;
	}
	
	public void setMode(int pos)
	{
		curMode = pos;		
	}
	
	public int getMode()
	{
		return curMode;
	}
}
