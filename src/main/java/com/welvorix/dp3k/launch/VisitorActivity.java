/*
 * Picture gallery screen that loads a picture list through MessageCenter and shows it in a
 * ViewPager with a "current/total" page label. onResume checks the link state through
 * LoginInBackground and DevManage, shows a toast when no fetch can run, and otherwise starts a
 * worker thread that repeats "MSG_GETPICTURELIST" requests. Replies reach the UI through handler,
 * which hides the loading animation and either shows the empty background or fills the pager
 * through VistorAdapter. isExit, cleared in onResume and set in onPause, is read by both the
 * worker loop and the handler. onDestroy empties the external cache directory.
 */
package com.welvorix.dp3k.launch;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvorix.domain.AppMsg;
import com.welvorix.domain.PicInfo;
import com.welvorix.protocol.AppProtocol;
import com.welvorix.protocol.WanProtocol;
import com.welvorix.service.LoginInBackground;
import com.welvorix.service.MessageCenter;

import function.DevManage;

import java.io.File;
import java.util.List;

public class VisitorActivity extends Activity{	
	private ViewPager mPager;
	private TextView page;
	private int totalPage=0;
	private ImageView Loading;
	private ImageView Background;
	private boolean isExit = true;
	private AnimationDrawable aDrawable;
	
	private static VisitorActivity instance=null;
	
	public static void change(){
	}
			
	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and may touch views; the worker thread only posts messages to it.
	 */
	public Handler handler = new Handler(){ 
    	@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Log.i("yd Tag", "come in handleMessage msg what = "+msg.what);
			// 153: no list will come
			if(msg.what==AppProtocol.MSG_TIMEOUT){
				Loading.setVisibility(View.GONE);
			}
			// 260: picture list result
			if(msg.what==AppProtocol.Msg_PictureList){
				Log.i("yd Tag", "come in list");

				
				Loading.setVisibility(View.GONE);
				     		
				// msg.obj is the reply data that the worker passed to obtainMessage.
				List<PicInfo> data = (List<PicInfo>)msg.obj;
			
			if(data.size()==0){
				if(!isExit){
				Loading.setVisibility(View.GONE);								
				Toast.makeText(getApplicationContext(), R.string.vistor_nopicture,0).show();
				}
				page.setVisibility(View.GONE);
				Background.setVisibility(View.VISIBLE);
			}else{
				page.setVisibility(View.VISIBLE);
				Background.setVisibility(View.GONE);
				
				// The first adapter keeps the first received list as its own, so later refills go
				// through cleanAll and addItem on that list; getItemPosition returning
				// POSITION_NONE makes notifyDataSetChanged rebuild every page.
				if(mPager!=null){
					((VistorAdapter)mPager.getAdapter()).cleanAll();
					for(PicInfo d:data){
							((VistorAdapter)mPager.getAdapter()).addItem(d);
					}
					((VistorAdapter)mPager.getAdapter()).notifyDataSetChanged();
				}else{
					mPager = (ViewPager) findViewById(R.id.vPager); 
					mPager.setAdapter(new VistorAdapter(getApplicationContext(),data,R.layout.vistor_item));
				}
				mPager.setCurrentItem(0);
				totalPage = data.size();
				// For example 5 pictures give "1/5"; onPageSelected later writes position+1, so
				// page index 2 shows "3/5".
				page.setText("1/"+data.size());
				mPager.setOnPageChangeListener(new MyOnPageChangeListener());
			}
			}		
		} 
	};   
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	 
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.vistor);		
		// Null means no result has arrived yet, so the first list creates the pager adapter in the
		// handler.
		mPager = null;
		page = (TextView) findViewById(R.id.vistor_page);
		Loading = (ImageView) findViewById(R.id.vistor_loading);	
		// The loading image's background must be an AnimationDrawable; it runs from here on and
		// the handler only toggles the view's visibility.
		aDrawable = (AnimationDrawable) Loading.getBackground(); 
		Background = (ImageView) findViewById(R.id.vistor_bk); 
		aDrawable.start();	
		instance=this;
	}
		
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {  
        @Override  
        public void onPageScrollStateChanged(int arg0) { }  
        @Override  
        public void onPageScrolled(int arg0, float arg1, int arg2) {   }  
        @Override  
        public void onPageSelected(int position) { 
        	page.setText((position+1)+"/"+totalPage);
        }  
    }  
	

	@Override
	protected void onResume() {			
		super.onResume();
		isExit = false;
		Log.i("yd Tag", "onResume LanLink ");		
		// A fetch runs only when linked and, outside a LAN link, only when GetTermsId(TermIcam) is
		// nonzero.
		if(!LoginInBackground.getInstance().isLink())
		{	
			Toast.makeText(getApplicationContext(), R.string.Linking, Toast.LENGTH_SHORT).show();	
		}
		 else if (!LoginInBackground.getInstance().isLanLink() &&
				 0==DevManage.instance.GetTermsId(WanProtocol.TermIcam))
		{
			Toast.makeText(getApplicationContext(), getString(R.string.MainIcamNone), Toast.LENGTH_SHORT).show();
		}
		else{
		Loading.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					Log.i("test", "send");					
					AppMsg msg = null;
					// Each request waits up to 3000. A 152 reply ends the thread and hides the
					// loading image. Null or other replies repeat the request while the screen is
					// in front; only 260 leaves the loop.
					while(!isExit){
						Log.i("test", "send 1");					
						msg = MessageCenter.getInstance().SendMsg("MSG_GETPICTURELIST", 3000, null);
						
						// 152: picture list request failed
						if(msg != null && msg.type== AppProtocol.MSG_HAVESENT)
						{
							handler.sendEmptyMessage(AppProtocol.MSG_TIMEOUT);
							return;
						}
						
						if(msg != null && msg.type== AppProtocol.Msg_PictureList){
							break;
						}
					}
					
					// Use the returned object
					if(msg != null ){								
							Log.i("yd Tag", "get send2 msg");	
							handler.sendMessage(handler.obtainMessage(msg.type, msg.data));	
					}				
				}catch (Exception e) {
					handler.sendEmptyMessage(AppProtocol.MSG_TIMEOUT);
					e.printStackTrace();
				} 
			}        	
		}).start();
		}	 
	}
	
	@Override
	protected void onPause() {	
		Log.i("test", "onPause begin");
		// Set while paused so a late empty result shows no toast and a repeating request stops.
		isExit = true;
		super.onPause();
		Log.i("test", "onPause end");
	}

	@Override
	protected void onDestroy() {
		
		// Clears the external "cache" directory that VistorAdapter reads pictures from; only
		// entries directly inside are deleted, so a non-empty subfolder also keeps the directory
		// itself.
		File cache = new File(Environment.getExternalStorageDirectory(),"cache");			
		if(cache.exists()){			
			for(File ff:cache.listFiles()){				
				ff.delete();
			}
			cache.delete();
		}
		super.onDestroy();
	}
	
}
