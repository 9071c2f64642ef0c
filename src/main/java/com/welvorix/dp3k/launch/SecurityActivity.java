/*
 * Hosts two tabs, an alarm status screen and an alarm history screen, and switches between them
 * from a radio group. Each radio button maps to a fixed tab index: 0 for setAlarmActivity and 1
 * for AlarmLogActivity. The first tab is shown on create.
 */
package com.welvorix.dp3k.launch;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

public class SecurityActivity extends TabActivity{
	private RadioGroup radioGroup;
	
	private TabHost tabHost;
	private TabHost.TabSpec mTabVisitor;
	private TabHost.TabSpec mTabMonitor;
	private final String  TAG = "SecurityActivity";
	private final String  TAB_STATUS  = "Status";
	private final String  TAB_LOG     = "History";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_view);

	    
	    radioGroup = (RadioGroup) findViewById(R.id.alarm_radio_btn);	
	    
	    tabHost = getTabHost();
	
	    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				    case R.id.alarm_btn1:
					    tabHost.setCurrentTab(0);
					    break;
				    case R.id.alarm_btn2:
				    	tabHost.setCurrentTab(1);
					    break;
				}
			}
		});
	    // The order of the addTab calls sets the indexes the radio listener uses. Adding them in
	    // another order would swap what the buttons show.
	    mTabVisitor = tabHost.newTabSpec(TAB_STATUS).setIndicator(TAB_STATUS);
	    mTabVisitor.setContent(new Intent(this, setAlarmActivity.class));	
	    tabHost.addTab(mTabVisitor);
	    mTabMonitor = tabHost.newTabSpec(TAB_LOG).setIndicator(TAB_LOG);
	    mTabMonitor.setContent(new Intent(this, AlarmLogActivity.class));	
	    tabHost.addTab(mTabMonitor);
	
	    tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
		}
	    });
	    // Starts on the Status tab.
	    tabHost.setCurrentTab(0);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
}
