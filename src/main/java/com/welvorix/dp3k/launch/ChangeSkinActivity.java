/*
 * Lets the user choose one of seven background images and applies the choice. onCreate paints the
 * current background, reads the stored index (default 5) into curMode and binds a SkinAdapter to
 * the grid; tapping a cell only moves the adapter's mark. The OK button posts message 0 to
 * skinHandler, which stores the adapter's mode under SKIN_PREF through IcamService, saves the
 * parameters and repaints. Other activities can call initSkins to paint their own view with id
 * background from the stored index.
 */
package com.welvorix.dp3k.launch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.welvorix.dp3k.until.MyLog;

import java.io.IOException;
import java.io.InputStream;

public class ChangeSkinActivity extends Activity implements View.OnClickListener{
	public static final String SKIN_PREF = "skinSetting";
	private Button mOK;
	/**
	 * Indexed by the value stored under SKIN_PREF, so valid values are 0 to 6; the default 5
	 * selects R.drawable.b6.
	 */
	public  static final int[] bkResource = new int[]{
		R.drawable.b1,
		R.drawable.b2,
		R.drawable.b3,
		R.drawable.b4,
		R.drawable.b5,
		R.drawable.b6,
		R.drawable.b7,
	};
	
    public SharedPreferences skinSettingPreference;
    
	private ChangeSkinActivity.skinHandler mHandler;
	private static final String TAG = "ChangeSkinActivity";
    /**
     * Static, so it is shared by every instance and by the static getCurrentSkinRes, which
     * overwrites it on each call.
     */
    private static int curMode;
	private GridView mList;
	private SkinAdapter mAdapter = null;
	private Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skin_change);
        initSkins(this);
		mHandler =  new skinHandler();
		mList= (GridView)findViewById(R.id.skin_list);
        curMode = IcamService.instance().ReadVal(SKIN_PREF, 5);
        mOK = (Button)findViewById(R.id.skin_ok);
        mOK.setOnClickListener(this);
        mAdapter = new SkinAdapter(this);
        mList.setAdapter(mAdapter);
        mAdapter.setMode(curMode);
        ImageView mBack = (ImageView)findViewById(R.id.sys_back); 
        mBack.setOnClickListener(this);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			// Only the adapter changes here; nothing is stored until OK, so Back leaves the saved
			// skin as it was.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 mAdapter.setMode(position);
				 mAdapter.notifyDataSetChanged();
			}
        });
	}
	 
    public static int getCurrentSkinRes()
	 {
		 curMode = IcamService.instance().ReadVal(SKIN_PREF, 5);
		 Log.i(TAG, "curMode: " + curMode);
		 return bkResource[curMode];
	 }
    public static void initSkins(Activity activity) {
		MyLog.println("come in initSkins");
		ImageView iv = (ImageView)activity.findViewById(R.id.background);
		if (iv != null) {
			iv.setImageBitmap(GetBackgroundBitmap(activity));
		}   	    	    
    }
    
	/**
	 * inSampleSize 2 halves width and height, so a 1080 by 1920 image decodes to 540 by 960 at a
	 * quarter of the memory. A failed close is only logged and the decoded bitmap is still
	 * returned.
	 */
	private static Bitmap GetBackgroundBitmap(Activity activity)
	{
		
        InputStream is = activity.getResources().openRawResource(getCurrentSkinRes());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 2;
        options.inPurgeable = true;
        options.inInputShareable = true;
        Bitmap b = BitmapFactory.decodeStream(is, null, options);
        try {
        	is.close();
        } catch (IOException e) {
        	e.printStackTrace();
        }
        return b;		
	}

	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.sys_back:
				finish();
				break;

			case R.id.skin_ok:
				mHandler.sendEmptyMessage(0);
				break;
		}
		
	}

	class skinHandler extends Handler{
		@Override
		public void handleMessage(android.os.Message msg) {

			switch(msg.what)
			{
				case 0:
					// Write before initSkins, because initSkins reads the index back from
					// IcamService rather than from curMode.
					curMode = mAdapter.getMode();
					IcamService.instance().WriteVal(SKIN_PREF, curMode);  
			        IcamService.instance().SaveParams();
			        initSkins(ChangeSkinActivity.this);
					break;
				
			}
			super.handleMessage(msg);
		}
	};	
}
