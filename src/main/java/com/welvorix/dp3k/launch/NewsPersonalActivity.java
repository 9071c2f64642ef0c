/*
 * Shows the home message list, fetched again each time the screen resumes. onResume clears the
 * adapter and starts the loading animation. If there is no link, or no LAN link and no TermIcam
 * device, it posts MSG_TIMEOUT to handler at once. Otherwise a worker thread asks MessageCenter
 * for MSG_GET_HOMEMSG, clears the saved unread count and notification 2, and passes the reply list
 * to handler. handler then hides the loader and refills NewsAdapter. isExit is false only between
 * onResume and onPause, and it decides whether an empty reply shows a toast.
 */
package com.welvorix.dp3k.launch;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welvorix.domain.AppMsg;
import com.welvorix.domain.MsgInfo;
import com.welvorix.dp3k.until.MyLog;
import com.welvorix.protocol.AppProtocol;
import com.welvorix.protocol.WanProtocol;
import com.welvorix.service.LoginInBackground;
import com.welvorix.service.MessageCenter;
import com.welvorix.service.NotificationCenter;

import function.DevManage;

import java.util.List;
import java.util.concurrent.TimeoutException;

public class NewsPersonalActivity  extends Activity {
	private RelativeLayout mLayout;
	private ImageView mLoading;
	private AnimationDrawable aDrawable;
	private NewsAdapter mAdapter;
	private ListView mList;
	private String TAG = "NewsPersonalActivity";
	/**
	 * Starts as true, so the empty-list toast stays silent until the first onResume.
	 */
	private boolean isExit = true;
	   /**
	    * Created on the UI thread, so the worker thread below hands results here for screen
	    * updates. A what of 272 carries the message list and 153 means no list will come (no link
	    * or device, a timeout or a failed request).
	    */
	   public Handler handler = new Handler() {  
	        public void handleMessage(Message msg) {   
	             if(msg.what==AppProtocol.Msg_HomeMsg)   
	             {  
	        		// Every delivered result hides the loading overlay and stops the animation
	        		// that onResume started, so the spinner never outlives a reply.
	        		mLayout.setVisibility(View.INVISIBLE);
	        		aDrawable = (AnimationDrawable) mLoading.getBackground();
	        		aDrawable.stop();
	         		  @SuppressWarnings("unchecked")
						List<MsgInfo> data =(List<MsgInfo>) msg.obj;
	        		  // An empty list leaves the adapter as onResume cleared it, and shows the
	        		  // no-message toast only while the screen is in front.
	        		  if(data.size()!=0){             
		        	     // A fetch from an earlier resume may also deliver, so the entries are replaced.
		        	     mAdapter.clearAll();
		        	     for(MsgInfo d : data ){
		        		   mAdapter.addItem(d);
		        	     }
		    	    	 mAdapter.notifyDataSetChanged();
	        		  }
			    	  else 
			          {
						if(!isExit)
			       	  Toast.makeText(getApplicationContext(), R.string.no_msg,
								Toast.LENGTH_SHORT).show();
			          }
	             }else if(msg.what==AppProtocol.MSG_TIMEOUT)
	             {
	        		mLayout.setVisibility(View.INVISIBLE);
	        		aDrawable = (AnimationDrawable) mLoading.getBackground();
	        		aDrawable.stop();
	             }
	        }
	   };	
	   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_log);
        // Views are looked up once here, and onResume and handler reuse mLayout and mLoading on
        // every resume.
        mList = (ListView) findViewById(R.id.alarm_log_list);
        mAdapter = new NewsAdapter(this);
        mList.setAdapter(mAdapter);
        mList.setClickable(false);
        mLayout = (RelativeLayout)findViewById(R.id.anim_load);
        mLoading = (ImageView)findViewById(R.id.splashview);
        
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Marks the screen as in front, so an empty reply may now show the toast.
		isExit = false;
		ChangeSkinActivity.initSkins(this);
		// Old entries are dropped before the fetch, so the list stays empty until a reply arrives.
		mAdapter.clearAll();
		mLayout.setVisibility(View.VISIBLE);
		// The ImageView background must be an AnimationDrawable, or the cast throws.
		aDrawable = (AnimationDrawable) mLoading.getBackground();
		aDrawable.start();
	// There are three outcomes. No link posts MSG_TIMEOUT at once. A LAN link or a non-zero
	// TermIcam id starts the fetch. Otherwise a no-device toast plus MSG_TIMEOUT stops the loader.
	if (!LoginInBackground.getInstance().isLink()) {
		Toast.makeText(getApplicationContext(), R.string.Linking,
				Toast.LENGTH_SHORT).show();		
		handler.sendEmptyMessage(AppProtocol.MSG_TIMEOUT);
	} else if(LoginInBackground.getInstance().isLanLink() || DevManage.instance.GetTermsId(WanProtocol.TermIcam)!=0){
	

		
		// SendMsg blocks and can throw TimeoutException, so it runs here and not on the UI thread.
		// Each resume starts a new thread.
		new Thread(new Runnable(){//创建一个子线程
		@Override
		public void run() {
			AppMsg msg = null;
			try{
				// The request is repeated until a 272 reply arrives. A 152 reply ends the thread
				// like a timeout. A null reply or any other type retries.
				while(true){
					MyLog.println("AlarmLogActivity send");
					msg = MessageCenter.getInstance().SendMsg("MSG_GET_HOMEMSG", 5000,null);
					
					if(msg!=null&&msg.type==AppProtocol.Msg_HomeMsg)break;
					else if(msg!=null&&msg.type==AppProtocol.MSG_HAVESENT)
					{
						handler.sendMessage(handler.obtainMessage(AppProtocol.MSG_TIMEOUT, null));
						return;
					}
					
				};	
				// Clears and saves the persisted unread counter, then refreshes the main frame's
				// badge and removes notification 2, all before the list is handed over.
				if(msg!=null&&msg.type==AppProtocol.Msg_HomeMsg){
					IcamService.instance().WriteVal("NoReadMsgNum", 0);
					IcamService.instance().SaveParams();
					Mainframe.displayNoReadMsg();
					NotificationCenter.removeNotification(NewsPersonalActivity.this, 2);
					// msg.data must be a List<MsgInfo>, because handler casts it without a check.
					handler.sendMessage(handler.obtainMessage(msg.type, msg.data));
				}
			} catch (TimeoutException e) {
				// Both catch paths post MSG_TIMEOUT, so the loader stops even when the request
				// throws.
				handler.sendMessage(handler.obtainMessage(AppProtocol.MSG_TIMEOUT, null));
				e.printStackTrace();
			} catch (Exception e) {
				handler.sendMessage(handler.obtainMessage(AppProtocol.MSG_TIMEOUT, null));
				e.printStackTrace();
			}
		}
	 }).start();
	}else {
		Toast.makeText(getApplicationContext(), getString(R.string.MainIcamNone),
				Toast.LENGTH_SHORT).show();	
		handler.sendEmptyMessage(AppProtocol.MSG_TIMEOUT);
	}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Cleared on pause, so a reply that arrives late does not toast over another screen.
		isExit = true;
		
	}
}
