/*
 * Shows a grid of eight scenes and sends the chosen one to the home device as a smart mode. A grid
 * click checks the link and calls setMode with position plus 4, so positions 0 to 7 map to modes 4
 * to 11. setMode chooses the LAN command or the WAN message from IcamService's LAN link state and
 * keeps one session id per path. onResume only warns about a missing link or device.
 */
package com.welvorix.dp3k.launch;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.welvorix.protocol.WanProtocol;
import com.welvorix.service.LoginInBackground;

import function.DevManage;
import function.MsgCallback;

public class SceneActivity extends Activity implements MsgCallback{
	  private SceneAdapter mAdapter;
	  private GridView mScene;
	  private int curdevid;
	  /**
	   * True until the first onResume, which directly follows onCreate.
	   */
	  private boolean isFirstOpen ;
	  /**
	   * Session ids of the last WAN and LAN requests. 0 means none; setMode hangs up a non-zero
	   * one before it sends again.
	   */
	  private int set_mode_session =0;
      private int set_lanmode_session = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene);
		isFirstOpen = true;
		
		mScene = (GridView) findViewById(R.id.sence_list);
		mAdapter = new SceneAdapter(this);
		mScene.setAdapter(mAdapter);
		
		mScene.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("Scene", "position``: " + position);
				if (!LoginInBackground.getInstance().isLink())
					Toast.makeText(getApplicationContext(), R.string.Linking,
							Toast.LENGTH_SHORT).show();  
				else
					setMode(position+4);
			}
		});
	}
	

	protected void onResume() {
		super.onResume();
	// Nothing is shown before login.
	if(LoginInBackground.getInstance().isHaveLogined()){
	 if (!LoginInBackground.getInstance().isLink())
		Toast.makeText(getApplicationContext(), R.string.Linking,
				Toast.LENGTH_SHORT).show();		
	 else{
		curdevid = DevManage.instance.GetTermsId(WanProtocol.TermIcam);	
		// The first resume comes right after onCreate and skips the no-device toast. Later resumes
		// show it when there is no LAN link and GetTermsId(TermIcam) is 0.
		if(isFirstOpen)
			isFirstOpen = false ;
			else{
				if(!IcamService.instance().IsDplanLink() && curdevid ==0)
					Toast.makeText(getApplicationContext(), getString(R.string.MainIcamNone),
							Toast.LENGTH_SHORT).show();	
			}
	 }
   }
	}
	
	/**
	 * On a LAN link, the mode name is sent as a command. Otherwise the numeric mode goes to the
	 * device from GetTermsId(TermIcam). On each path, a previous session is hung up first, so only one
	 * request is outstanding.
	 */
	public void setMode( int mode ) {
		// Read on every call, so a device found after onResume is still used.
		curdevid = DevManage.instance.GetTermsId(WanProtocol.TermIcam);	
	 if (IcamService.instance().IsDplanLink()) {
		 if(set_lanmode_session != 0) {
			IcamService.instance().mJniInstance.DPCallHangup(set_lanmode_session);
		    set_lanmode_session = 0;
		 }
 	 
		 String temp = null;
		    switch(mode){
		        case 4:
			        temp = "WakeUp";
				    break;
		        case 5:
			        temp = "ECO";
				    break;
		        case 6:
			        temp = "HomeTheater";
				    break;
		        case 7:
			        temp = "Dining";
				    break;
		        case 8:
			        temp = "Cooking";
				    break;
		        case 9:
			        temp = "Party";
				    break;
		        case 10:
			        temp = "Lounge";
				    break;
		        case 11:
			        temp = "Holiday";
				    break;
		        // A mode outside 4 to 11 leaves temp null, but grid clicks only produce 4 to 11.
		        default: 	
			        break;
		    }
		    // DPLanSendMsg takes this activity as its callback, and the session it returns is kept
		    // for the next hangup.
		    set_lanmode_session = IcamService.instance().DPLanSendMsg("<Command><Name>SetSmartMode</Name><SmartMode>"+ temp +"</SmartMode></Command>",this);	 
	  }else{
		 if(curdevid==0)
			 Toast.makeText(getApplicationContext(), getString(R.string.MainIcamNone),
						Toast.LENGTH_SHORT).show();	 
	     else{
	    	 if(set_mode_session != 0) {
                IcamService.instance().mJniInstance.DPCallHangup(set_mode_session);
           	    set_mode_session = 0;
   	         }
	    	 // For example, mode 6 sends <Message><Type>3023</Type><Model>6</Model></Message> to
	    	 // curdevid as a phone message.
	    	 set_mode_session = IcamService.instance().mJniInstance.DPSendMessage(curdevid, WanProtocol.MSG_TYPE_PHONE, "<Message><Type>3023</Type>"
		         		+ "<Model>" + mode + "</Model></Message>");
	     }
	 }
	}


	/**
	 * Events for both request paths arrive here and are ignored.
	 */
	@Override
	public int ActiveCallBack(int msgtype, int session, int intparam, Object arrayparam) {
		return 0;
	}
}
