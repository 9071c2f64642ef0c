/*
 * Shows an alarm notice with sound and lets the user accept or ignore it. onCreate calls
 * WakeupPhone.systemWakeup, wires both buttons, fills the text from the launching intent through
 * Init and starts the sound; onNewIntent runs Init again so a later alarm replaces the text.
 * Accepting a zone alarm posts message 151, whose handler sends a disarm command over the LAN link
 * or through DPSendMessage and then closes. ActiveCallBack moves outside messages onto the same
 * handler, and onDestroy releases the wakeup and stops sound and vibration.
 */
package com.welvorix.dp3k.launch;

import android.app.Activity;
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
import android.widget.TextView;

import com.welvorix.android.until.RingAramBell;
import com.welvorix.android.until.WakeupPhone;
import com.welvorix.protocol.AppProtocol;
import com.welvorix.protocol.WanProtocol;

import function.DevManage;
import function.WelvorixPrint;
import function.MsgCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConNotifyActivity extends Activity implements View.OnClickListener, MsgCallback {
	AudioManager mAudioManager;
	Button NotifyAccept;
	TextView NotifyText;
	final String Tag = "ConNotifyActivity";
	
	
	
	private Handler NfHandler;
	int curdevid=0;
	String time = null;
	int alarm_pos=0;
	Vibrator vibrator =null;
	long pattern[] = {800,50,400,30};
	int lastvolume = 0;
	/**
	 * Set by Init: 0 for a numbered zone from AlarmPos, 1 for SOS, 2 for any other AlarmNewPos
	 * text.
	 */
	private int alarm_type=0;
	
	private WakeupPhone phone = new WakeupPhone();

	/**
	 * Stops whatever RingAramBell is playing before starting R.raw.alarm, so a repeated call does
	 * not need a prior StopNotify.
	 */
	void StartNotify()
	{
		if (RingAramBell.getInstance().isPlaying()) {
			RingAramBell.getInstance().stop();
		}
		RingAramBell.getInstance().play(R.raw.alarm);
	}
	
	/**
	 * Clears vibrator after cancel, so a second call does nothing for vibration.
	 */
	void StopNotify()
	{
		if (RingAramBell.getInstance().isPlaying()) {
			RingAramBell.getInstance().stop();
		}
		if(vibrator!=null)
		{
			vibrator.cancel();
			vibrator=null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		phone.systemWakeup();
		setContentView(R.layout.con_notify);
		Log.i(Tag, "onCreate~~~~~");
		NfHandler = new ConNofifyHandle();
		this.NotifyText = (TextView) findViewById(R.id.con_notify_msg);
		this.NotifyAccept = (Button) findViewById(R.id.con_notify_btn);
		this.NotifyAccept.setOnClickListener(this);
		
		Button ignore = (Button)findViewById(R.id.con_notify_btn_ignore);
		ignore.setOnClickListener( this);	
		
		// Touches outside the window do not close it; only the buttons, Back or a handler message
		// do.
		setFinishOnTouchOutside(false);
		// Init writes to NotifyText, so it must run after the view lookup above.
		Init(getIntent());
		StartNotify();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy()
	{
		phone.release();
		WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, Tag, "onDestroy");		
		StopNotify();
		super.onDestroy();
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		int k_code;
		int k_action;
		k_code = event.getKeyCode();
		k_action = event.getAction();
		// Acts on the first key-down only, so holding Back does not repeat finish; the event still
		// goes to the default handling.
		if ((k_code == KeyEvent.KEYCODE_BACK) && (k_action == KeyEvent.ACTION_DOWN)&&event.getRepeatCount()==0)
		{
			Log.i("dispatchKeyEvent", "Catch keycode back");
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

	public void onClick(View v) {
		int btn_id = v.getId();
		switch (btn_id) {
		case R.id.con_notify_btn:
			
			// Only a zone alarm sends the disarm command; SOS and type 2 just close.
			if (alarm_type==0) {
				this.NfHandler.sendEmptyMessage(151);
			}
			finish();
		case R.id.con_notify_btn_ignore:
			finish();
		default:
			break;
		}

	}

	/**
	 * May be called from any thread; the handler was created in onCreate on the main thread, so
	 * the message is handled there. Always returns 0.
	 */
	public int ActiveCallBack(int msgtype, int session, int intparam,Object arrayparam) {
		Message msg = new Message();
		msg.what = msgtype;
		msg.arg1 = session;
		msg.arg2 = intparam;
		msg.obj = arrayparam;
		NfHandler.sendMessage(msg);
		return 0;
	}
	

	class ConNofifyHandle extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			Log.i(Tag, "receive msg " + msg.what + " " + msg.arg2);
			switch (msg.what) {
			case AppProtocol.MSG_ERROR:
			case AppProtocol.MSG_TIMEOUT:
				finish();
				break;
			case 151:  // send disarm command
				// If the service is not ready the command is skipped but the screen still closes.
				if (IcamService.isReady()) {
					synchronized (IcamService.instance()) {
						    if(IcamService.instance().mJniInstance.IsDplanLink()) {
				            	IcamService.instance().mJniInstance.DpLanSendMessage("<Command><Name>DisAlarm</Name></Command>");
				            }
							else
							    IcamService.instance().mJniInstance.DPSendMessage(DevManage.instance.GetTermsId(WanProtocol.TermIcam), WanProtocol.MSG_TYPE_PHONE, "<Message><Type>3019</Type></Message>");
					}
				}
				finish();
			}
			super.handleMessage(msg);
		}
		
	}


	protected void onNewIntent(Intent intent) {
		WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, Tag, "onNewIntent-------");
		super.onNewIntent(intent);
		Init(intent);
	}
	
	 
	 private String getTime1()
	 {
		 long time;
		 SimpleDateFormat format;
		 time=System.currentTimeMillis();
		 format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 Date d1=new Date(time);
		 String t1=format.format(d1);
		  Log.e("msg",t1);
		 return t1;
		 
	 }
	

	 /**
	  * For example, an intent with AlarmPos 3 and no AlarmNewPos gives the time, a line break,
	  * then alarm_msg1, 3 and alarm_msg2; a missing AlarmPos shows 0.
	  */
	 private void Init(Intent intent)
	 {
		time=getTime1();
		String pos = intent.getStringExtra("AlarmNewPos");
		if(pos != null){
			if(pos.equals("SOS")){
				NotifyText.setText(time + "\n" +  getString(R.string.alarm_SOS_msg));
				this.alarm_type = 1;
			}
			else{
				NotifyText.setText(time + "\n" +  getString(R.string.alarm_FangChai_msg));
				this.alarm_type = 2;
			}
		}
		else{
			alarm_pos = intent.getIntExtra("AlarmPos",0);
			this.alarm_type = 0;
			NotifyText.setText(time + "\n" + getString(R.string.alarm_msg1) + alarm_pos + getString(R.string.alarm_msg2));
		}
	 }
	 
}
