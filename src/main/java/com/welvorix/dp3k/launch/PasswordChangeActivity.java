/*
 * Shows a password change notice. Confirming clears the saved password, exits the app and launches
 * it again from its launcher entry.
 */
package com.welvorix.dp3k.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class PasswordChangeActivity extends Activity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passwordchange);
		this.setFinishOnTouchOutside(false);
	}
	
	public void click(View v){
	    switch (v.getId()) {
	        case R.id.pwd_ok_btn:
	        	finish();
		        // The Password value is blanked and saved before exit, so the relaunch starts
		        // without the stored one.
		        IcamService.instance().WriteVal("Password", "");
   	            IcamService.instance().SaveParams();
	        	Mainframe.ExitApp();
	        	restartApplication();
		        break;
	    }
	}
	
	private void restartApplication(){
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// CLEAR_TOP closes any activities above the launch activity if it is still in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		    super.onDestroy();
	}

}
