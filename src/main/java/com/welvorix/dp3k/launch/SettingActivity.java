/*
 * Settings screen that binds two check boxes to the "IsOver" and "IsAuto" values of IcamService:
 * each change writes the new state and calls SaveParams, and onResume reloads both with false as
 * the default. A button opens ChangeSkinActivity, the back image finishes the activity, and a text
 * view shows the string returned by PhoneInfo.getDevinfo. onResume also calls
 * ChangeSkinActivity.initSkins on this activity before super.onResume.
 */
package com.welvorix.dp3k.launch;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvorix.android.until.PhoneInfo;

import function.WelvorixPrint;

import java.util.Locale;

public class SettingActivity extends Activity implements View.OnClickListener{
private final String TAG = "SettingActivity";
private Button mSetBg;

/**
 * 声明强制退出
 */
private CheckBox mQuitApp;
private ImageView back;

private static final String[] mLanguageStr = {"中文","English"};
private boolean mquitFlag = false;
private boolean mautoLoginFlag = false;
private boolean instance=false;
private CheckBox mAutoLogin;
private ArrayAdapter<String> adapter;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.setting);	
	adapter = new ArrayAdapter<String>(this,
	android.R.layout.simple_spinner_item,mLanguageStr);
	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


	mSetBg =  (Button) findViewById(R.id.set_btn);
	mSetBg.setOnClickListener(this);
	
	mQuitApp =  (CheckBox) findViewById(R.id.quit_app_btn);
	// The stored value comes from the box's state after the change, and SaveParams runs on every
	// toggle, not only when the screen is left.
	mQuitApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(mQuitApp.isChecked()){
				IcamService.instance().WriteVal("IsOver", true);
			}else{
				IcamService.instance().WriteVal("IsOver", false);
			}
			IcamService.instance().SaveParams();		
		}
	});
	
	back=(ImageView)findViewById(R.id.sys_back);
	back.setOnClickListener(this);
	
	mAutoLogin =  (CheckBox) findViewById(R.id.log_auto_btn);
	// Same write-then-save pattern as the quit box, for the "IsAuto" key.
	mAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(mAutoLogin.isChecked()){
				IcamService.instance().WriteVal("IsAuto", true);
			}else{
				IcamService.instance().WriteVal("IsAuto", false);
			}
			IcamService.instance().SaveParams();
		}
	});
	
	
	/**
	 * 获得设备物理序列号
	 */
	TextView tv = (TextView) findViewById(R.id.serial_num);
	String mDevinfo = PhoneInfo.getDevinfo(this);
	tv.setText(mDevinfo);
}


@Override
protected void onResume() {
	WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, TAG, "onResume-------");
	// setChecked fires the change listeners when the stored value differs from the box, which
	// writes that same value back and saves again.
	mQuitApp.setChecked(IcamService.instance().ReadVal("IsOver", false));
	mAutoLogin.setChecked(IcamService.instance().ReadVal("IsAuto", false));
	ChangeSkinActivity.initSkins(this);
	super.onResume();
	
}

private void restartApplication() {
	// The launch intent gets FLAG_ACTIVITY_CLEAR_TOP, so if the launcher activity is already in
	// the task, the activities above it are finished when it comes forward.
	Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	startActivity(intent);

}

@Override
public void onClick(View v) {			
   Log.i("Setting", "" + v.getId());
	switch (v.getId()) {


case R.id.set_btn:
		Intent intent = new Intent(SettingActivity.this,
				ChangeSkinActivity.class);
		startActivity(intent);
	break;
case R.id.sys_back:					 
	this.finish();
	break;
default:
	break;
}

}

	 public void switchLanguage(Locale locale) {  
     Resources resources = getResources();  
     Configuration config = resources.getConfiguration();  
     DisplayMetrics dm = resources.getDisplayMetrics();  
     // Only resources loaded after this call use the new locale; views already on screen keep
     // their text until they are created again.
     config.locale = locale;  
     resources.updateConfiguration(config, dm);  
 }  

}
