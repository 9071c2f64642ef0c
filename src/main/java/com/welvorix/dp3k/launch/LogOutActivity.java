/*
 * Confirms whether to quit the app. Exit finishes this screen and calls Mainframe.ExitApp; ignore
 * goes through LogoutHandler, which sets result 0 (RESULT_CANCELED) and finishes.
 */
package com.welvorix.dp3k.launch;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class LogOutActivity extends Activity implements View.OnClickListener {

    private LogoutHandler mhandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Log.i("Logout","onCreate");
    	super.onCreate(savedInstanceState);
    		 setContentView(R.layout.logout);
    		 TextView tv1 = (TextView)findViewById(R.id.exit_app);
    		 tv1.setOnClickListener(this);
    		 TextView tv2 = (TextView)findViewById(R.id.ignore);
    		 tv2.setOnClickListener(this);
    		 
    		 mhandler = new LogoutHandler();
    }

	@Override
	public void onClick(View v) {
		Log.i("Logout","v id: "+v.getId());
		switch(v.getId()){
		case R.id.exit_app://关闭应用
			// finish is called before Mainframe.ExitApp, so this screen is already closing when
			// the app exits.
			finish();
			Mainframe.ExitApp();
		break;
		case R.id.ignore:
			mhandler.sendEmptyMessage(1);
		break;
		}
	}
	
class LogoutHandler extends Handler{
	
	@Override
	public void handleMessage(Message msg) 
    {		
    	switch (msg.what) 
    	{
		case 0:
			finish();
			break;
		case 1:
			// Result 0 tells the caller the user chose not to log out.
			setResult(0);
			finish();
			break;
		}
    	super.handleMessage(msg);
    }
}
    
    
}
