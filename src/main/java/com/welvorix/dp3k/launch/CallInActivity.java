/*
 * Runs the incoming-call screen. onCreate wakes the device, keeps the screen on and wires the
 * buttons. It then builds the call timer and the video engine, starts the engine from the intent
 * extras and finally starts the timer. The timer, the engine callbacks and the unlock thread post
 * codes to handler, which updates the elapsed time, shows toasts and closes the screen. onDestroy
 * releases the wake helper, stops the engine and timer, and releases the engine.
 */
package com.welvorix.dp3k.launch;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvorix.android.until.ActivityUnit;
import com.welvorix.android.until.WakeupPhone;
import com.welvorix.domain.AppMsg;
import com.welvorix.dp3k.until.MonitorLog;
import com.welvorix.dp3k.until.MyLog;
import com.welvorix.protocol.AppProtocol;
import com.welvorix.protocol.ProtocolUtil;
import com.welvorix.service.MessageCenter;
import com.welvorix.service.VideoEngine;

import function.WelvorixPrint;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;

import cyrivik.imagetextview;

public class CallInActivity extends Activity implements View.OnClickListener {
	final String Tag="CallInActivity";
	imagetextview speekview;
	imagetextview lock;
	imagetextview callEnd;
	imagetextview callVideo;
	/**
	 * True means muted. The call starts with the mic open, so the first tap sets it true and
	 * calls closeMicMute.
	 */
	private boolean IsMicMute = false;
	boolean IsSpeekOn = true;
	/**
	 * Starts true and is cleared on the first door tap, so the open-lock request is sent at most
	 * once per screen.
	 */
	boolean Islock = true;
	boolean IsCallVideo = true;
	TextView callstatus;
	/**
	 * Written by the timer thread and read on the main thread when the status is shown, hence
	 * volatile.
	 */
	private volatile int callsecond=0;
	
	private Timer timer;
	private TimerTask task;
	/**
	 * Set when a hangup arrives while the screen is not in front; onResume then finishes the
	 * activity.
	 */
	private boolean isExit=false;
	
	private VideoEngine videoEngine;
	private GLSurfaceView view;

	/**
	 * Static, so it outlives this instance. When it is true, startEngine finishes the screen
	 * without taking the call.
	 */
	public static boolean haveHangup=false;

	@Override
	public void onDestroy() {
		Log.i("yd Tag", "call in onDestroy");
		// stopEngine mutes the mic, exits the call and cancels the timer before releaseEngine
		// runs, so no more time updates are posted.
		phone.release();
		stopEngine();
		videoEngine.releaseEngine();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("yd Tag", "Callin onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		phone.systemWakeup();
		setContentView(R.layout.call_in);
		ChangeSkinActivity.initSkins(this);
		initButton();
		callstatus=(TextView)findViewById(R.id.callstatus);
		// The timer is built before startEngine but scheduled only after it, so ticks begin once
		// call setup has been requested.
		initTimer();
		initVideoEngine();
		startEngine();
		startTimer();
		
		
		Log.i("yd Tag", "Callin onCreate end");
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Finishes a screen whose hangup came while it was not in front; see exit.
		if(isExit)
		{
			isExit=false;
			finish();
		}
	}
	private void initButton() {

		lock=(imagetextview)findViewById(R.id.callin_door_open);
		lock.setImageResource(R.drawable.callin_door_open);
		lock.setTextViewText(getString(R.string.callin_open_door));
		lock.setTextViewCenterHorizontal();
		lock.setOnClickListener(this);

		
		speekview=(imagetextview)findViewById(R.id.callin_mute);
		speekview.setImageResource(R.drawable.callin_voice);
		speekview.setTextViewText(getString(R.string.callin_voice));
		speekview.setOnClickListener(this);
		speekview.setTextViewCenterHorizontal();
		
		
		callVideo=(imagetextview)findViewById(R.id.callin_video);
		callVideo.setImageResource(R.drawable.callin_video);
		callVideo.setTextViewText(getString(R.string.callin_video));
		callVideo.setOnClickListener(this);
		callVideo.setSelected(true);
		callVideo.setTextViewCenterHorizontal();

		callEnd=(imagetextview)findViewById(R.id.callin_end);
		callEnd.setImageResource(R.drawable.callin_end);
		callEnd.setTextViewText(getString(R.string.callin_end));
		callEnd.setOnClickListener(this);
		callEnd.setTextViewCenterHorizontal();
		
		ImageView tabExit = (ImageView) findViewById(R.id.sys_back);
        tabExit.setOnClickListener(this);

	}
	
	private void initTimer(){
        timer = new Timer();
        // Each tick posts an update and then adds one to callsecond. startTimer runs the task at
        // once and then every 1000 ms.
        task=new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(UPDATE_TIMER);
				callsecond++;
			}
		};
		callsecond=0;
	}
	private void startTimer(){
		timer.schedule(task,0, 1000);
	}
	/**
	 * A cancelled Timer cannot be scheduled again, so timer is nulled; initTimer must run again
	 * before startTimer can be reused.
	 */
	private void stopTimer() {
        if(timer != null){
            timer.cancel();
        }
        timer = null;
	}
	private void initVideoEngine(){

		view = (GLSurfaceView)findViewById(R.id.ViewForDec);	
		view.setZOrderOnTop(false);
		
		videoEngine = VideoEngine.getEngine(view);
		
		// Callbacks may arrive on another thread, so each one only posts a message. For errors,
		// the engine's error number travels in arg1.
		videoEngine.setListener(new VideoEngine.CallingListener(){
			@Override
			public void onRemoteAccept() {
				handler.sendEmptyMessage(REMOTE_ACCEPT);
			}
			@Override
			public void onError(int errno) {
				MonitorLog.println("get errno = " + errno);
				Message msg = new Message();
				msg.what = ERROR_RETURN;
				msg.arg1 = errno;
				handler.sendMessage(msg);
			}
			@Override
			public void onHangup() {
				handler.sendEmptyMessage(CALL_HANGUP);
			}
		});
		
	}
	private void startEngine(){
		view.setVisibility(View.INVISIBLE);
		callstatus.setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		String Active = intent.getStringExtra("Active");
		System.out.println("---active "+Active);
		// A call already hung up closes the screen before anything is started. The Active extra is
		// read only in the other branch.
		if(haveHangup){
			finish();
		}else{
			// Only an Active value of CALLIN takes the call, using the InSession extra (default
			// 0), and shows the video view. Any non-null Active opens the mic. With no Active
			// extra, the engine stays idle and the video view stays hidden.
			if(Active != null){
				if(Active.equals("CALLIN")){
					int session = intent.getIntExtra("InSession", 0);
					int calltype = intent.getIntExtra("InId", 0);
				
					videoEngine.doCallin(session);
					view.setVisibility(View.VISIBLE);
				}
				videoEngine.openMicMute();
			}
			}
		
		
	}
	private void stopEngine(){
		videoEngine.closeMicMute();
		videoEngine.doExit();
		stopTimer();

	}
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
   	 // Only the first down event of a back press exits the call. The event still goes to default
   	 // handling, which closes the activity.
   	 int k_code=event.getKeyCode();
   	 int k_action=event.getAction();
   	 if(k_code==KeyEvent.KEYCODE_BACK&&k_action==KeyEvent.ACTION_DOWN&&event.getRepeatCount()==0){
   		WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, "dispatchKeyEvent", "Catch keycode back");

   		 videoEngine.doExit();
   	 }
   	 return super.dispatchKeyEvent(event);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Both the back icon and the end button exit the call and close the screen.
		case R.id.sys_back:
		case R.id.callin_end:
			videoEngine.doExit();
			finish();
			break;
		case R.id.callin_mute:
			// Toggles the mute state and mirrors it in the button's selected state.
			IsMicMute = !IsMicMute;
			speekview.setSelected(IsMicMute);
			MyLog.println("callin_mute");
			if (IsMicMute) {
				videoEngine.closeMicMute();
				MyLog.println("callin_mute IsMicMute close");
			} else {
				videoEngine.openMicMute();
				MyLog.println("callin_mute IsMicMute open");
			}
			break;
		case R.id.callin_door_open:
			if (Islock)
			{
				Islock=false;
				// Runs off the main thread with a 4-second timeout. A reply of any type other than
				// MSG_HAVESENT shows the unlock toast. A null reply, a MSG_HAVESENT reply or an
				// exception shows nothing.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							MyLog.println("1111111 open lock !!!!!!!!! ");
							AppMsg res=MessageCenter.getInstance().SendMsg("MSG_OPENLOCK",4 * 1000,null);
							MyLog.println("open lock !!!!!!!!! res==null is "+(res==null) );
							if(res!=null&&res.type!=AppProtocol.MSG_HAVESENT)
							{
								MyLog.println("open lock !!!!!!!!!");
								handler.sendEmptyMessage(OPEN_LOCK);
								
							}
						} catch (TimeoutException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			
			}
			// After the first tap Islock is false, so the button stays selected whatever the
			// reply.
			lock.setSelected(!Islock);
			break;
		default:
			break;
		}
	}

    private WakeupPhone phone = new WakeupPhone();
	/**
	 * Message codes for handler. ERROR_RETURN is 0 and carries the engine's error number in arg1.
	 */
	private static final int UPDATE_TIMER=1;
	private static final int REMOTE_ACCEPT =2;
	
	private static final int CALL_HANGUP =3;
	private static final int ERROR_RETURN=0;
	private static final int OPEN_LOCK=0x111;
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			MonitorLog.println("call in msg.what = "+msg.what);
			switch(msg.what){
			case UPDATE_TIMER:
				// callsecond is passed through int2time, and the result is shown as the call
				// status.
				callstatus.setText(IcamService.instance().mJniInstance.int2time(callsecond));
				break;

			case REMOTE_ACCEPT:
				break;

			case CALL_HANGUP:
				Toast.makeText(getApplicationContext(), getString(R.string.call_hangup), Toast.LENGTH_SHORT).show();
				exit();
                break;
			case ERROR_RETURN:
				MonitorLog.println("a error no = "+msg.arg1);
				showError(msg.arg1);
				break;
			case OPEN_LOCK:
				MyLog.println("get open lock !!!!!!!!!");
				Toast.makeText(getApplicationContext(), R.string.unlock, Toast.LENGTH_SHORT).show();
				break;
			}
		};
		// Errors 1 and 2 have their own strings, and any other number is turned into text by
		// ProtocolUtil.ShowError. The screen closes after every error.
		private void showError(int errno) {
			String errstr;
	        switch(errno){
	        case 1: // remote busy
	            errstr = getString(R.string.call_busy);
	            break;
	        case 2: // call timed out
	            errstr = getString(R.string.call_timeout);
	            break;
		       default:
		    	   errstr = ProtocolUtil.ShowError(getApplicationContext(),errno);
		    	   break;
	        }
	    	
			Toast.makeText(getApplicationContext(),errstr, Toast.LENGTH_SHORT).show();
			finish();
		}
	};
	/**
	 * If the screen is in front it finishes now; otherwise the flag defers the finish to the next
	 * onResume.
	 */
	private void exit() {
		if(ActivityUnit.isActivityOnForeground(this))
		finish();
		else
			isExit=true;
		
	}

}
