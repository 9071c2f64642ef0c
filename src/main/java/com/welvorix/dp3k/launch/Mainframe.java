/*
 * Hosts the app's main screen: four tabs plus a title bar whose settings button opens
 * SettingActivity. Four custom radio buttons switch tabs through setSelect, and each tab change
 * updates the title text. If no background login exists yet, onCreate launches LoginActivity for a
 * result, and a MSG_NO_LOGIN result closes this screen. The static instance and btn3 let other
 * classes toggle the unread-message badge and the keep-screen-on flag. The static bExit flag
 * decides whether onDestroy logs out and stops IcamService.
 */
package com.welvorix.dp3k.launch;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.welvorix.dp3k.dialog.MainExitNotifyDialog;
import com.welvorix.dp3k.until.MyLog;
import com.welvorix.protocol.AppProtocol;
import com.welvorix.service.LoginInBackground;

import cyrivik.MyRadiobutton;

/**
 * 主Activity,用于TabHost的承载。
 */
public class Mainframe extends TabActivity implements View.OnClickListener {
	/**
	 * Request code passed to startActivityForResult for the login screen.
	 */
	private static final int LOGIN_ACTIVITY = 101;
	public static TabHost mTabhost = null;
	private static TextView mTitle;
	
	private ImageButton mBtn;
	private final String Tag = "Mainframe";
	private final int LOGOUT_ACTIVITY = 130;
	/**
	 * Tab ids; the tab loop and the title listener use only the first four entries.
	 */
	private final String[] TAB = { "SCENE", "CALL", "ALARM", "STHOME","SAFE_SET" };
	/**
	 * Activity for each tab, matched to TAB and mTabView by index.
	 */
	private final Class<?>[] cls = { SceneActivity.class, MediaActivity.class,
			SecurityActivity.class, NewsPersonalActivity.class };
	private final int[] mTabView = { R.drawable.tab_01, R.drawable.tab_02,
			R.drawable.tab_03, R.drawable.tab_04 };
	private TabHost.TabSpec[] mTabSpec = new TabHost.TabSpec[4];

	private MyRadiobutton btn0;
	private MyRadiobutton btn1;
	private MyRadiobutton btn2;
	/**
	 * Static so that the static badge methods can reach the fourth tab's button.
	 */
	static MyRadiobutton btn3;
	private int mainsession = 0;
	private boolean m_loginin = false;
	/**
	 * Holds the view id of the last clicked control, not a tab index, so a repeated click on the
	 * same button is ignored.
	 */
	int curPos = -1;
	public static final String TAB_SAFE_SET = "SAFE_SET";
	private static boolean isexit = false;

	/**
	 * Set at the end of onCreate; every static method here dereferences it, so they need a created
	 * Mainframe.
	 */
	static Mainframe instance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		setContentView(R.layout.main);
		mBtn = (ImageButton) findViewById(R.id.title_set);
		mBtn.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.tittle_txt);
		mTabhost = getTabHost();
		btn0 = (MyRadiobutton) findViewById(R.id.radio_button0);
		btn0.setImageResource(mTabView[0]);
		btn0.setOnClickListener(this);

		btn1 = (MyRadiobutton) findViewById(R.id.radio_button1);
		btn1.setImageResource(mTabView[1]);
		btn1.setOnClickListener(this);

		btn2 = (MyRadiobutton) findViewById(R.id.radio_button2);
		btn2.setImageResource(mTabView[2]);
		btn2.setOnClickListener(this);

		btn3 = (MyRadiobutton) findViewById(R.id.radio_button3);
		btn3.setImageResource(mTabView[3]);
		btn3.setOnClickListener(this);

		// Tab order follows array order, so index 3 is the NewsPersonalActivity tab that
		// setSelect(3, ...) shows.
		for (int i = 0; i < 4; i++) {
			mTabSpec[i] = mTabhost.newTabSpec(TAB[i]).setIndicator(TAB[i]);
			mTabSpec[i].setContent(new Intent(this, cls[i]));

			mTabhost.addTab(mTabSpec[i]);
		}

		mTabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals(TAB[0])) {
					mTitle.setText(getString(R.string.TabName1));
				} else if (tabId.equals(TAB[1])) {
					mTitle.setText(getString(R.string.TabName2));
				} else if (tabId.equals(TAB[2])) {
					mTitle.setText(getString(R.string.TabName3));
				} else if (tabId.equals(TAB[3])) {
					mTitle.setText(getString(R.string.TabName4));
				}

			}
		});
		MyLog.println("isHaveLogined is "+LoginInBackground.getInstance().isHaveLogined());
		MyLog.println("IcamService.instance().languageChange is "+IcamService.instance().languageChange);
		boolean b=!LoginInBackground.getInstance().isHaveLogined();
		MyLog.println("b = "+b);
		if(b){
			MyLog.println("come in start Login_activity");
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, LOGIN_ACTIVITY);
			
		}
		// Always starts on the first tab with only btn0 marked selected.
		setSelect(0,true,false,false,false);
		instance=this;
	}
	private void restartApplication()
	{
		final Intent intent = new Intent(this, Mainframe.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	@Override
	protected void onResume() {
		Log.i(Tag, "onResume=======");
		super.onResume();
		//更改语言的时候这里刷新一下
		if(IcamService.instance().languageChange==true){

			// A language change re-selects the first tab, which also refreshes the title text
			// through the tab-change listener.
			setSelect(0,true,false,false,false);
			IcamService.instance().languageChange=false;

		}
		//设置皮肤
		ChangeSkinActivity.initSkins(this);
	}

	/**
	 * Posts to the UI thread so callers on any thread can switch tabs; pos picks the tab and the
	 * four flags set which button looks selected.
	 */
	private void setSelect(final int pos, final boolean sel0,
			final boolean sel1, final boolean sel2, final boolean sel3) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mTabhost.setCurrentTab(pos);
				btn0.setSelected(sel0);
				btn1.setSelected(sel1);
				btn2.setSelected(sel2);
				btn3.setSelected(sel3);
			}
		});
	}

	public static void displayNoReadMsg() {
		instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				btn3.setTextShow(View.GONE);	
			}
		});
	}
	public static void showNoReadMsg() {
		// Skipped while the fourth tab is the last clicked button, since the badge would cover
		// messages already on screen.
		instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (instance.curPos != R.id.radio_button3) {
					if (btn3 != null) {
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// A stored count of 0 hides the badge; for example, 5 shows the
								// badge with the text "5".
								int count = IcamService.instance().ReadVal("NoReadMsgNum", 0);
								if (count == 0) {
									btn3.setTextShow(View.GONE);
								} else {
									btn3.setTextShow(View.VISIBLE);
									btn3.setTextViewText(String.valueOf(count));
								}
							}
						}, 0);
						
					}
				}
			}
		});
	}
	/**
	 * Setting bExit before finish makes onDestroy log out and stop IcamService.
	 */
	public static void ExitApp()
	{
		isexit=true;
		bExit=true;
		instance.finish();
	}
	@Override
	public void onClick(View v) {
		int pos = v.getId();
		if (pos == R.id.title_set) {
			// Resetting curPos lets the settings button open SettingActivity on every press, even
			// twice in a row.
			curPos = -1;
		}
		if (curPos != pos) {
			curPos = pos;
			switch (pos) {
			case R.id.title_set:
				Intent intent = new Intent(getApplicationContext(),
						SettingActivity.class);
				startActivity(intent);
				break;
			case R.id.radio_button0:
				setSelect(0,true,false,false,false);
				break;
			case R.id.radio_button1:
				setSelect(1,false,true,false,false);
				break;
			case R.id.radio_button2:
				setSelect(2,false,false,true,false);
				break;
			case R.id.radio_button3:
				// Opening the fourth tab hides the unread badge at once.
				btn3.setTextShow(View.GONE);
				setSelect(3,false,false,false,true);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int k_code = event.getKeyCode();
		int k_action = event.getAction();
		// Handles only the first down event of Back, so a held key does not repeat the action; the
		// event is consumed either way.
		if ((k_code == KeyEvent.KEYCODE_BACK) && (k_action == KeyEvent.ACTION_DOWN)
				&& (event.getRepeatCount() == 0)) {
			
			// With IsOver stored true the user chooses between going to the home screen and
			// exiting; otherwise the activity finishes without setting bExit, so the service keeps
			// running.
			if(IcamService.instance().ReadVal("IsOver", false)){
				MainExitNotifyDialog.show(Mainframe.this, new MainExitNotifyDialog.DialogListener() {	
					@Override
					public void getResult(int result) {
						switch (result) {
						case MainExitNotifyDialog.DIALOG_BACKGROUND:
							// 退到后台,回到桌面
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addCategory(Intent.CATEGORY_HOME);
							startActivity(intent);
							break;
						case MainExitNotifyDialog.DIALOG_OK:
							bExit = true;
							finish();
							break;
						default:
							break;
						}
					}
				});
			}
			else {
				finish();
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}

	}

	public static void addScreenOnFlag() {
		instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 	
	}
	
	public static void clearScreenOnFlag() {
		instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	private static boolean bExit = false;
	@Override
	protected void onDestroy() {
		Log.i(Tag, "onDestroy=======");
		// The flag is cleared first so a later Mainframe instance does not repeat the shutdown.
		if (bExit) {
			bExit = false;
			IcamService.isOver = true;
			LoginInBackground.getInstance().Logout();
			stopService(new Intent(Intent.ACTION_MAIN).setClass(this, IcamService.class));
			MyLog.println("IcamService over!!!!!!!!!!!!!!!!!!!!!");
		}

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MyLog.println("resultCode =" + resultCode);
		MyLog.println("requestCode =" + requestCode);
		switch (resultCode) {
		// Only MSG_NO_LOGIN is handled: a login that ends with it closes the main screen.
		case AppProtocol.MSG_NO_LOGIN:
			finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
			
	}
	
}
