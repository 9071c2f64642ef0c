/*
 * Splits the media tab into two inner tabs, visitor at index 0 and monitor at index 1, chosen
 * through a RadioGroup instead of the tab indicators. Each check change disables the radio
 * controls for three seconds, which spaces out switches between the two video activities.
 */
package com.welvorix.dp3k.launch;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.RadioGroup;
import android.widget.TabHost;

public class MediaActivity extends TabActivity {
	private final String TAB_VISITOR = "visitor";
	private final String TAB_MONITOR = "monitor";
	private RadioGroup radioGroup;
	private TabHost tabHost;
	private TabHost.TabSpec mTabVisitor;
	private TabHost.TabSpec mTabMonitor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_view);

		radioGroup = (RadioGroup) findViewById(R.id.media_radio);

		tabHost = getTabHost();
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// The indexes depend on the order of the addTab calls below; reordering
						// them would swap the screens.
						switch (checkedId) {
						case R.id.media_radio1:
							// 传入id=0进入VisitorActivity
							tabHost.setCurrentTab(0);
							Log.i("Media", "media_radio1");
							break;
						case R.id.media_radio2:
							// 传入id=1进入MonitorActivity
							tabHost.setCurrentTab(1);
							break;
							
						}
						// Disables the group and both buttons, then a Handler on the main thread
						// re-enables them after 3000 ms.
						radioGroup.setClickable(false);
						findViewById(R.id.media_radio1).setClickable(false);
						findViewById(R.id.media_radio2).setClickable(false);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								radioGroup.setClickable(true);
								findViewById(R.id.media_radio1).setClickable(true);
								findViewById(R.id.media_radio2).setClickable(true);
							}
						}, 3000);
					}
				});
		
		mTabVisitor = tabHost.newTabSpec(TAB_VISITOR).setIndicator(TAB_VISITOR);
		mTabVisitor.setContent(new Intent(this, VisitorActivity.class));
		tabHost.addTab(mTabVisitor);

		mTabMonitor = tabHost.newTabSpec(TAB_MONITOR).setIndicator(TAB_MONITOR);
		mTabMonitor.setContent(new Intent(this, MonitorActivity.class));
		tabHost.addTab(mTabMonitor);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
			}
		});
		// Opens on the visitor tab.
		tabHost.setCurrentTab(0);
	}

	@Override
	protected void onResume() {

		super.onResume();

	}
}
