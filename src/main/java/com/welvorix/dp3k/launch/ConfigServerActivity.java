/*
 * Edits the server address stored under serverurl, showing the stored value or 192.168.1.1. On OK
 * it refuses to continue without a network, then checkurl resolves the trimmed text; on success
 * message 151 makes the handler store that text, save the parameters and close, otherwise a toast
 * reports a bad address. ActiveCallBack relays outside messages onto the same handler.
 */
package com.welvorix.dp3k.launch;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welvorix.android.until.NetWorkUntil;

import function.WelvorixPrint;
import function.MsgCallback;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ConfigServerActivity extends Activity implements View.OnClickListener, MsgCallback{
	final String TAG = "ConfigServerActivity";
	private EditText  ServerUrl;
	private ConNofifyHandle NfHandler;
	private String urladdr;
	
	private Button btnOK;
	private Button btnCancel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.config_server);
		Log.i(TAG, "onCreate~~~~~");
		NfHandler = new ConNofifyHandle();
		ServerUrl = (EditText)findViewById(R.id.config_edit);
		ServerUrl.setText(IcamService.instance().ReadVal("serverurl", "192.168.1.1"));
		// Puts the cursor after the existing text.
		ServerUrl.setSelection(ServerUrl.getText().toString().length());
		btnOK = (Button)findViewById(R.id.config_ok);
		btnOK.setOnClickListener(this);
		btnCancel = (Button)findViewById(R.id.config_cancel);
		btnCancel.setOnClickListener(this);	
	}
	@Override
	public void onDestroy()
	{
		WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, TAG, "onDestroy");
		super.onDestroy();
	}
	/**
	 * True only for a string of decimal digits whose value is 0 to 255; "300" fails the range and
	 * "2a" fails the digit scan. The string must not be empty.
	 */
	private boolean iscorrectNum(String str)
	{
		for(int i = 0; i < str.length(); i++)
			if(str.charAt(i) < '0' || str.charAt(i) > '9')
				return false;
		int num = Integer.valueOf(str);
		Log.i(TAG, "disapth ip num: " + num);
		if(num<0||num>255)
			return false;
		return true;
	}
	/**
	 * Android rejects network calls on the main thread, so the lookup runs on a worker; join still
	 * blocks the caller until that lookup ends. Resetting urladdr first keeps an earlier success
	 * from counting.
	 */
	private boolean checkurl()
	{
		urladdr = null;
		final String str = ServerUrl.getText().toString().trim();

		// resolve the host on a worker thread and wait until it has finished
		Thread lookup = new Thread(new Runnable() {
			public void run() {
				  InetAddress addr;
				  try {
				       addr = InetAddress.getByName(str);
				       System.out.println("addr = " + addr.toString());
				       urladdr = addr.toString();
				       
				  } catch (UnknownHostException e) {
				       System.out.println("unkonw addr ");
				       e.printStackTrace();
				  }
			}
		});
		lookup.start();
		   
		try {
			// After an interrupt urladdr may still be null, which reports failure.
			lookup.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		   
		// A non-null value means the worker resolved this address.
		if(urladdr==null)
			return false;
		return true;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.config_ok:
			int netstate = NetWorkUntil.GetNetState(IcamService.instance());
			if (netstate == NetWorkUntil.NO_CONNECTED) 
			{
				Toast.makeText ( getApplicationContext(), getString(R.string.net_none), Toast.LENGTH_SHORT). show () ;
			}
			else if(checkurl())
			{
				NfHandler.sendEmptyMessage(151);
			}
			else
				Toast.makeText ( this, getString(R.string.error_ip), Toast.LENGTH_SHORT). show () ;
			break;
		case R.id.config_cancel:
			this.finish();
			break;
		}
	}
	
	class ConNofifyHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "receive msg " + msg.what + " " + msg.arg2);
			switch (msg.what) {
			case 151:
				Log.i(TAG, ServerUrl.getText().toString().trim());
				
				// Stores the text as typed, such as a host name, not the resolved address from
				// checkurl.
				IcamService.instance().WriteVal("serverurl", ServerUrl.getText().toString().trim());
				IcamService.instance().SaveParams();
				ConfigServerActivity.this.finish();
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Always returns 0; messages other than 151 are only logged.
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

	
	

}
