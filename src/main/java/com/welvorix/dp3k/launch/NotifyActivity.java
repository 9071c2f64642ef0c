/*
 * Shows an incoming-call prompt that rings or vibrates and counts down 30 seconds. onCreate reads
 * the session, device id and type from the intent, registers this activity as the session's
 * callback with IcamService, and starts a one-second timer. Timer ticks, ActiveCallBack events,
 * button clicks, the back key and the static closeNotifyActivity all post to NfHandler. NfHandler
 * either hangs up, with a mode that depends on the cause, or hands the session to CallInActivity.
 * onDestroy releases the phone wakeup, removes the session callback, cancels the timer, stops the
 * alert and clears the static instance.
 */
package com.welvorix.dp3k.launch;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.welvorix.android.until.RingAramBell;
import com.welvorix.android.until.WakeupPhone;
import com.welvorix.protocol.AppProtocol;
import com.welvorix.service.VideoEngine;

import function.WelvorixPrint;
import function.MsgCallback;

import java.util.Timer;
import java.util.TimerTask;

public class NotifyActivity extends Activity implements View.OnClickListener,MsgCallback {       
		final String Tag =  "NotifyActivity";
        String intype = null;
        int curdevid = 0;
        int dpcall_session = 0;
        String Active = null;
        KeyguardManager.KeyguardLock  keyguardLock ;
		Button	NotifyAccept;
		Button	NotifyReject;
 		Button mhangup ;
		 private final Timer timer = new Timer();
		 private TimerTask  task ;
		 /**
		  * Seconds left before an unanswered call is hung up. It is set to 30 in onCreate and
		  * drops by one per timer tick.
		  */
		 int timeleft;
		 AudioManager  mAudioManager;
		 Vibrator vibrator = null;
		 /**
		  * Vibrator timing in milliseconds, alternating wait and vibrate. StartNotify repeats it
		  * from index 0 until it is cancelled.
		  */
		 long [] pattern = {800,50,400,30}; 
		 int lastvolume = 0;
		 private Handler NfHandler;
		 private WakeupPhone phone = new WakeupPhone();
		
		  /**
		   * The live prompt, so static helpers can reach it. It is null when no prompt is shown.
		   */
		  static private NotifyActivity instance;
		  /**
		   * Keeps a repeated accept from starting CallInActivity twice.
		   */
		  private boolean isClicked ;
        void StartNotify() 
		{
			// The music stream volume picks the alert. At zero the phone vibrates with the
			// repeating pattern; otherwise the ringin sound plays.
			int ringvolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);	
			if(ringvolume ==0)
			{
			    vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
		        vibrator.vibrate(pattern, 0);
			}
			else
			    RingAramBell.getInstance().play(R.raw.ringin);
		}
		void StopNotify()
		{
			if(RingAramBell.getInstance().isPlaying())
			    RingAramBell.getInstance().stopRinging();
			// vibrator is set only on the vibrate path, so a non-null value means vibration is
			// running.
			if(vibrator != null)
			{
				vibrator.cancel();
				vibrator = null;
			}
		}
		
		/** Called when the activity is first created. */
		@Override
		public void onCreate(Bundle savedInstanceState) {
		    requestWindowFeature(Window.FEATURE_NO_TITLE); 
		    phone.systemWakeup();
		
			setContentView(R.layout.notify);
			Intent intent = getIntent();
			
			if(Active!=null)
				finish();
			
			if(vibrator !=null)
	            finish();
			
			Active = intent.getStringExtra("Active");
			WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, Tag, "Active:"+ Active);
			if(Active.equals("CALLIN"))
			{
				// A missing InSession extra gives 0, which counts as no call.
				dpcall_session = intent.getIntExtra("InSession", 0);
				curdevid = intent.getIntExtra("InId", 0);
				intype = intent.getStringExtra("InType");
				WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, Tag,Active + " " + dpcall_session + " " +curdevid + " " + intype);
	
				if(dpcall_session ==0)
					finish();	
			}else
			{
				finish();
			}
			// Registers this activity as the MsgCallback for the session so that ActiveCallBack
			// receives its events. onDestroy removes it.
			IcamService.instance().AppAddSession(dpcall_session, this);		
  		  	NotifyAccept=(Button) findViewById(R.id.NotifyAccept);
    		NotifyAccept.setOnClickListener(this);	
     		NotifyReject=(Button) findViewById(R.id.cancel);
    		NotifyReject.setOnClickListener(this);
  
    		mAudioManager = (AudioManager)this.getSystemService(Service.AUDIO_SERVICE);
    	    // With the 1000 ms period below, 30 ticks give about 30 seconds before the timeout
    	    // hangup.
    	    timeleft = 30;
			StartNotify();
			setFinishOnTouchOutside(false); 
            instance = this;
       		NfHandler = new NofifyHandle();
			task = new TimerTask(){
				@Override
				public void run() {	
					// The TimerTask runs on the timer's own thread, so it only posts what 1.
					// NfHandler, created here on the main thread, changes the state.
					NfHandler.sendEmptyMessage(1);
				}			
			};
			timer.schedule(task, 1000L, 1000L);		
			isClicked = false;
        	super.onCreate(savedInstanceState);   
		}
		
		  public void onDestroy() {	
			  Log.w(Tag,"onDestroy");
			  phone.release();
		      IcamService.instance().AppRemoveSession(dpcall_session);
			  timer.cancel();
		      StopNotify();
		      instance = null;
			  super.onDestroy();
		  }
		
	    /**
	     * Handles every event on the main thread. what 1 is a timer tick, 151 is a local reject
	     * (cancel button or back key), 256 is an accept, and the WM_DEV codes end the call from
	     * the device side.
	     */
	    class NofifyHandle extends Handler {
		    @Override
		    public void handleMessage(Message msg) {
		    	WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, Tag, "receive msg " + msg.what + " "+msg.arg2);
		    	switch(msg.what)
		    	{
		    	   case 1:
		    		  timeleft--;
		    		  if(timeleft <=0) 
		    		  {
		    			  WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, Tag,  "Timeout and exit");
		    			  // A countdown timeout hangs up with HANGUP_MODE1. Device-side endings
		    			  // use HANGUP_MODE0 and a local reject uses HANGUP_MODE2.
		    			  VideoEngine.callhangup(dpcall_session,VideoEngine.HANGUP_MODE1);
		    			  dpcall_session = 0;
			              timer.cancel();	
				          StopNotify();
			              NotifyActivity.this.finish();
		    		  } 
		    		  break;
		    	   case AppProtocol.WM_DEV_REMOTE_HANGUP:
		    	   case AppProtocol.WM_DEV_CALL_TIMEOUT:
		    	   case AppProtocol.WM_DEV_CALL_ERROR:	
		    		   // Device-side endings remove the session callback first and then hang up.
		    		   IcamService.instance().AppRemoveSession(dpcall_session);
		    		   VideoEngine.callhangup(dpcall_session,VideoEngine.HANGUP_MODE0);
		    		   dpcall_session = 0;
			           timer.cancel();	
				       StopNotify();
			           NotifyActivity.this.finish();
			          break;			
		    	   case 151:
			    	   VideoEngine.callhangup(dpcall_session,VideoEngine.HANGUP_MODE2);
			    	   dpcall_session = 0;
				       timer.cancel();	
					   StopNotify();
				       NotifyActivity.this.finish();
				      break;
		    	   // Accept passes the session and device id to CallInActivity and finishes, which
		    	   // triggers onDestroy and so stops the timer and the alert.
		    	   case 256: 
		    		   if(isClicked == false)
		    		   { 
		    			   isClicked = true;
		    		       WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, Tag,  "accept call session:"+dpcall_session);
		    		       Intent it;
		    			   it = new Intent(NotifyActivity.this,CallInActivity.class);
		    			   it.putExtra("Active", "CALLIN");
		    			   it.putExtra("InSession",dpcall_session);
		    			   it.putExtra("InId", curdevid);
		    			   NotifyActivity.this.startActivity(it);
		    		       NotifyActivity.this.finish();
		    		   }
		    		   break;
		    	}
               super.handleMessage(msg);
	      }
		}
		
	  	@Override
	    public boolean dispatchKeyEvent(KeyEvent event)
	    {
		   int k_code = event.getKeyCode();
		   int k_action = event.getAction();
	       
		   if (k_code == KeyEvent.KEYCODE_BACK)
	       {
              // Only the first down event of a back press rejects the call, so key repeats and the
              // up event do not post 151 again. The event still reaches super afterwards.
              if((k_action == KeyEvent.ACTION_DOWN)&&(event.getRepeatCount() == 0))
	          {
            	 WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, "dispatchKeyEvent", "Catch keycode back");
          	     NfHandler.sendEmptyMessage(151);
	          } 
	       }
		    
		   return super.dispatchKeyEvent(event);
		       
	   }
		    
	   @Override
       public void onClick(View v) {
	       switch (v.getId()) {
	           case R.id.cancel:  	        	
	        	    NfHandler.sendEmptyMessage(151);
		           break;
	           case R.id.NotifyAccept:
	        	   NfHandler.sendEmptyMessage(256);
	        	   // Resets CallInActivity's static haveHangup flag before the call screen opens.
	        	   CallInActivity.haveHangup = false;
	        	   break;
           }
       }
       /**
        * Lets other code end the prompt as if the device hung up. It does nothing when no prompt
        * is live.
        */
       public static void closeNotifyActivity(){
    	   if(instance!= null){
    		   instance.NfHandler.sendEmptyMessage(AppProtocol.WM_DEV_REMOTE_HANGUP);
    	   }
       }
       /**
        * Silences only the ringtone. Vibration and the countdown keep running.
        */
       static public void stopRinging(){
    	   if(instance!= null){
    		   RingAramBell.getInstance().stopRinging();
    	   }
       }
       
       /**
        * Copies the event into a Message, with the session in arg1, intparam in arg2 and the array
        * in obj. Posting it to NfHandler moves handling onto the main thread, whatever thread
        * calls this.
        */
       @Override
       public int ActiveCallBack(int msgtype, int session, int intparam , Object arrayparam) {
    	   
    	   Message  msg = new Message();    	   
    	   msg.what = msgtype;
    	   msg.arg1 = session;
    	   msg.arg2 = intparam;
    	   msg.obj = arrayparam;
    	   
    	   NfHandler.sendMessage(msg);	   
    	   return 0;
       }
}
