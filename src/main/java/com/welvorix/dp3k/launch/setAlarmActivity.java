/*
 * Shows three alarm-mode buttons, keeps one selected to match the device's safe mode, and lets the
 * user change that mode. Reading and writing the mode run on worker threads that call
 * MessageCenter.SendMsg and then post a Message to handler, so the buttons and spinner are only
 * updated on the main thread. old_mode holds the mode currently shown, and only changemode moves
 * it. The static instance lets changeSafeMode feed modes pushed from elsewhere into the same
 * handler while the activity exists.
 */
package com.welvorix.dp3k.launch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welvorix.domain.AppMsg;
import com.welvorix.dp3k.until.MyLog;
import com.welvorix.protocol.AppProtocol;
import com.welvorix.protocol.WanProtocol;
import com.welvorix.service.LoginInBackground;
import com.welvorix.service.MessageCenter;

import function.DevManage;
import function.WelvorixPrint;
import function.alarmModeView;

import java.util.concurrent.TimeoutException;

public class setAlarmActivity extends Activity implements View.OnClickListener{

	/**
	 * Set in onCreate and cleared in onDestroy; changeSafeMode posts only while it is non-null.
	 */
	private static setAlarmActivity instance = null;
	private final String TAG = "setAlarmActivity";
	private alarmModeView btn2, btn3, btn4;			//重新定义view，修改背景图片用
	private String strMode;
	/**
	 * Mode the buttons currently show; -1 means none yet, so the first changemode selects a button
	 * without clearing any, and setMode never treats a first click as a repeat.
	 */
	private int old_mode = -1;
	/**
	 * Mode chosen by the last click; the worker in setMode reports it as the result when the send
	 * succeeds.
	 */
	private int cur_mode = 0;
	/**
	 * Id from DevManage for the TermIcam terminal, refreshed in onResume; 0 blocks clicks when
	 * there is also no LAN link.
	 */
	int curdevid = 0;
	private RelativeLayout mLayout;
	private ImageView mLoading = null;
	private AnimationDrawable aDrawable = null;
	/**
	 * Becomes true once a Msg_GetSafeMode reply is handled, after which onResume stops requesting
	 * the mode.
	 */
	private boolean isGetMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_alarm);
		WelvorixPrint.print(WelvorixPrint.PRINT_ERROR,TAG ,"start...");
		btn2 = (alarmModeView)findViewById(R.id.alarm_btn2);
		btn2.setBg(R.drawable.home, R.string.alarm_home, R.string.alarm_state1);
		btn2.setOnClickListener(this);

		btn3 = (alarmModeView)findViewById(R.id.alarm_btn3);
		btn3.setBg(R.drawable.away, R.string.alarm_away, R.string.alarm_state2);
		btn3.setOnClickListener(this);

		btn4 = (alarmModeView)findViewById(R.id.alarm_btn4);
		btn4.setBg(R.drawable.sleep, R.string.alarm_sleep, R.string.alarm_state2);
		btn4.setOnClickListener(this);

		mLayout = (RelativeLayout) findViewById(R.id.setAlarm_anim_load);
		mLoading = (ImageView)findViewById(R.id.setAlarm_splashview);
		aDrawable = (AnimationDrawable)mLoading.getBackground();
		aDrawable.start();
		instance = this;
		WelvorixPrint.print(WelvorixPrint.PRINT_ERROR,TAG ,"start... end");
	}

	@Override
	protected void onStart() {
		// Requests the current mode unconditionally each time the activity becomes visible, before
		// the link checks in onResume run.
		getSafeMode();
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		// A click is refused with a toast while there is no link, or when there is no LAN link and
		// no device id; only otherwise is a mode sent.
		if (LoginInBackground.getInstance().isLink() == false) {
			Toast.makeText(getApplicationContext(), R.string.Linking, Toast.LENGTH_SHORT).show();
		}else if ((LoginInBackground.getInstance().isLanLink() == false) && (curdevid==0)) {
			Toast.makeText(getApplicationContext(), getString(R.string.MainIcamNone), Toast.LENGTH_SHORT).show();
		}else{
			// btn2 maps to mode 0, btn3 to 1 and btn4 to 2, the same numbering changemode uses to
			// select a button.
			switch (v.getId()) {
			case R.id.alarm_btn2:
				setMode(0);
				cur_mode = 0;
				break;
			case R.id.alarm_btn3:
				setMode(1);
				cur_mode = 1;
				break;
			case R.id.alarm_btn4:
				setMode(2);
				cur_mode = 2;
				break;

			default:
				break;
			}
		}
	}

	private void setMode(int mode) {
		// Choosing the mode already shown only shows a toast; nothing is sent and the spinner
		// stays hidden.
		if (old_mode == mode) {
			Toast.makeText(getApplicationContext(), getString(R.string.same_safe_mode), Toast.LENGTH_SHORT).show();
			return;
		}
		// The overlay and spinner stay up until the worker's Msg_SetSafe reaches changemode, which
		// hides them whatever the outcome.
		mLayout.setVisibility(View.VISIBLE);
		mLoading.setVisibility(View.VISIBLE);
		aDrawable.start();
		strMode = null;
		// Any mode outside 0 to 2 leaves strMode null, and the worker then just reports old_mode.
		switch (mode) {
		case 0:
			strMode = "MSG_ALARM_UNSAFE";
			break;
		case 1:
			strMode = "MSG_ALARM_LEAVE";
			break;
		case 2:
			strMode = "MSG_ALARM_NIGHT";
			break;

		default:
			break;
		}
		// SendMsg is given 5000L and may block, so it runs off the main thread and reports back
		// only through handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				// 265: safe mode change result
				msg.what = AppProtocol.Msg_SetSafe;
				// Defaults to the old mode, so a failed, rejected or thrown send still hides the
				// spinner yet leaves the selection unchanged.
				msg.arg1 = old_mode;
				if (strMode != null) {
					try {
						Log.i("yd Tag", "!!!!!!!!!!!!!!!!!!before send res");
						AppMsg res = MessageCenter.getInstance().SendMsg("MSG_SETSAFEMODE",5000L ,strMode);
						// 152: error reply
						if ( res==null || res.type==AppProtocol.MSG_HAVESENT) {
							handler.sendMessage(msg);
							return;
						}
						Log.i("yd Tag", "!!!!!!!!!!!!!!!!!!get res");
						// With old_mode 0 and btn3 clicked, arg1 becomes 1, and changemode clears
						// btn2 and selects btn3.
						msg.arg1 = cur_mode;
					} catch (TimeoutException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reached on success and after either caught exception, so the spinner is
				// dismissed in those cases too.
				handler.sendMessage(msg);
			}
		}).start();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Created during construction on the main thread, so replies posted from worker threads are
	 * applied there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.i("yd Tag", "come in handleMessage msg what = "  +msg.what );
			switch (msg.what) {
			// No break: after marking the mode as fetched it falls through, so all three message
			// kinds end in changemode with the mode in arg1.
			case AppProtocol.Msg_GetSafeMode:	// safe mode fetched
				isGetMode = true;
			case AppProtocol.Msg_SafeChange:	// safe mode pushed from outside
			case AppProtocol.Msg_SetSafe:	// safe mode change result
				changemode(msg.arg1);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Hides the loading overlay on every call, then, only if the mode differs from old_mode,
	 * deselects the old button, selects the new one and records it; a mode outside 0 to 2 selects
	 * nothing but is still stored.
	 */
	private void changemode(int mode){
		Log.i("a11", "activity changemode = " + mode);
		WelvorixPrint.print(WelvorixPrint.PRINT_ERROR,TAG ,"......."+mode+"  "+old_mode);
		mLoading.setVisibility(View.INVISIBLE);
		aDrawable.stop();
		mLayout.setVisibility(View.INVISIBLE);
		if (old_mode != mode) {
			cur_mode = mode;
			switch (old_mode) {
			case 0:
				btn2.setSelected(false);
				break;
			case 1:
				btn3.setSelected(false);
				break;
			case 2:
				btn4.setSelected(false);
				break;

			default:
				break;
			}
			switch (cur_mode) {
			case 0:
				btn2.setSelected(true);
				break;
			case 1:
				btn3.setSelected(true);
				break;
			case 2:
				btn4.setSelected(true);
				break;

			default:
				break;
			}
			old_mode = cur_mode;
		}
	}

	/**
	 * Posts a mode change arriving from outside to the live instance's handler, and does nothing
	 * when no instance exists.
	 */
	public static void changeSafeMode(int mode) {
		if (instance != null) {
			Message msg = new Message();
			msg.what = AppProtocol.Msg_SafeChange;
			msg.arg1 = mode;
			instance.handler.sendMessage(msg);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		WelvorixPrint.print(WelvorixPrint.PRINT_ERROR,TAG ,"onResume-------");
		// Refreshed here so the checks below and in onClick see the current id.
		curdevid = DevManage.instance.GetTermsId(WanProtocol.TermIcam);
		MyLog.println("curdevid = " + curdevid);
		if (LoginInBackground.getInstance().isLink() == false) {
			Toast.makeText(getApplicationContext(), R.string.Linking, Toast.LENGTH_SHORT).show();
		}else if ((LoginInBackground.getInstance().isLanLink() == false) && (curdevid==0)) {
			Toast.makeText(getApplicationContext(), getString(R.string.MainIcamNone), Toast.LENGTH_SHORT).show();
		}else{
			// Skips the request once a reply has been handled, so returning to the activity does
			// not fetch again.
			if(!isGetMode){
				getSafeMode();
			}
		}
	}
	/**
	 * Repeats MSG_GET_SAFEMODE with 3000L until a reply of type Msg_GetSafeMode carries the mode
	 * in data, which is posted to handler; a MSG_HAVESENT reply ends the thread without posting,
	 * and a null or other reply sends again.
	 */
	private void getSafeMode(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					// Poll until the safe mode reply (263) arrives or an error (152) is returned
					while (true) {
						AppMsg res = MessageCenter.getInstance().SendMsg("MSG_GET_SAFEMODE", 3000L,null);
						if ( res!=null && res.type==AppProtocol.MSG_HAVESENT) {
							return;
						}
						if (res != null && res.type == AppProtocol.Msg_GetSafeMode) {
							msg.what = AppProtocol.Msg_GetSafeMode;
							msg.arg1 = (Integer) res.data;
							handler.sendMessage(msg);
							return;
						}
					}
				} catch (TimeoutException e) {
					// A timeout ends the polling and posts MSG_TIMEOUT without a mode.
					msg.what = AppProtocol.MSG_TIMEOUT;
					handler.sendMessage(msg);
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// Cleared so changeSafeMode stops posting to a destroyed activity.
		instance = null;
		super.onDestroy();
	}



}
