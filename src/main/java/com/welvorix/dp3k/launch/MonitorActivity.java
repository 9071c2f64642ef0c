/*
 * Shows a live monitoring video session through a shared VideoEngine bound to a GLSurfaceView.
 * Each resume keeps the screen on and places an outgoing call on a worker thread once the link is
 * up and a device is available. Each pause clears that flag and ends the call on another thread.
 * Engine callbacks arrive as Handler messages, 2 for accept, 3 for hangup and 0 for an error with
 * the code in arg1, and each switches visibility between the video view and the status text.
 */
package com.welvorix.dp3k.launch;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.welvorix.android.until.WakeupPhone;
import com.welvorix.dp3k.until.MonitorLog;
import com.welvorix.dp3k.until.TestLog;
import com.welvorix.protocol.ProtocolUtil;
import com.welvorix.protocol.WanProtocol;
import com.welvorix.service.LoginInBackground;
import com.welvorix.service.VideoEngine;

import function.DevManage;

public class MonitorActivity extends Activity {
	private TextView callstatus;
	private VideoEngine videoEngine;
	private GLSurfaceView view;
	static int id = 0;
	int curdevid;
	boolean istimestart = false;
	private WakeupPhone phone = new WakeupPhone();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.monitor);

		callstatus = (TextView) findViewById(R.id.callstatus);
		view = (GLSurfaceView) findViewById(R.id.ViewForDec);
		view.setZOrderOnTop(false);

		// Callbacks are forwarded to the handler so the view updates run on the main thread.
		videoEngine = VideoEngine.getEngine(view);
		videoEngine.setListener(new VideoEngine.CallingListener() {

			@Override
			public void onRemoteAccept() {
				MonitorLog.println("get onRemoteAccept msg");
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onError(int errno) {
				MonitorLog.println("get errno = " + errno);
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = errno;
				handler.sendMessage(msg);
			}

			@Override
			public void onHangup() {
				handler.sendEmptyMessage(3);
			}

		});

		TestLog.println("onCreate");
	}

	@Override
	protected void onDestroy() {
		TestLog.println("onDestroy");
		// Releases the engine obtained in onCreate.
		videoEngine.releaseEngine();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Relies on Mainframe.instance being set, so this screen must run inside the Mainframe
		// tabs.
		Mainframe.addScreenOnFlag();
		super.onResume();
		// The video stays hidden until an accept message (what 2) shows it.
		view.setVisibility(View.INVISIBLE);
		callstatus.setVisibility(View.VISIBLE);
		// 记录屏幕的宽度和高度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w_screen = dm.widthPixels;
		int h_screen = dm.heightPixels;
		float density = dm.density;
		// Pixel counts times density; these values are only logged.
		float width = w_screen * density;
		float height = h_screen * density;
		MonitorLog.println("screen width " + width + "height " + height);
		if (!LoginInBackground.getInstance().isLink()) {
			callstatus.setText(R.string.Linking);
			Toast.makeText(getApplicationContext(), R.string.Linking,
					Toast.LENGTH_SHORT).show();
		} else {
			callstatus.setText(R.string.monitoring);
			curdevid = DevManage.instance.GetTermsId(WanProtocol.TermIcam);
			// A call is placed only when the link is up and either IsDplanLink is true or
			// GetTermsId(TermIcam) is non-zero.
			if ((!IcamService.instance()
					.IsDplanLink()) && (curdevid == 0)) {
				callstatus.setText(R.string.MainIcamNone);
			}

			else {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// doCallout runs off the main thread; the result comes back through the
						// listener.
						videoEngine.doCallout();
					}
				}).start();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mainframe.clearScreenOnFlag();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Shuts the microphone and exits the call on a worker thread, mirroring the call
				// placed in onResume.
				videoEngine.closeMicMute();
				videoEngine.doExit();
			}

		}).start();
	}

	/**
	 * Created as a field, so it is bound to the thread that builds the activity.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MonitorLog.println("monitor msg.what = " + msg.what);
			switch (msg.what) {
			case 3: {
				// Hangup keeps the status text visible and closes the microphone mute.
				callstatus.setText(getString(R.string.monitor_hangup));
				view.setVisibility(View.GONE);
				callstatus.setVisibility(View.VISIBLE);
				videoEngine.closeMicMute();
				break;
			}
			case 2:
				MonitorLog.println("get Msg_Call_RemoteAccept msg");
				callstatus.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
				break;
			case 0: {
				MonitorLog.println("a error no = " + msg.arg1);
				callstatus.setVisibility(View.VISIBLE);
				view.setVisibility(View.GONE);
				showError(msg.arg1);
				break;
			}
			}
		}
	};

	/**
	 * Codes 1 and 2 map to busy and timeout; any other code, including 0, gets its text from
	 * ProtocolUtil.ShowError.
	 */
	public void showError(int errno) {
		switch (errno) {
		case 1:
			callstatus.setText(getString(R.string.call_busy));
			break;
		case 2:
			callstatus.setText(getString(R.string.call_timeout));
			break;
		default:
			callstatus.setText(ProtocolUtil
					.ShowError(MonitorActivity.this, errno));
			break;
		}

	}

}
