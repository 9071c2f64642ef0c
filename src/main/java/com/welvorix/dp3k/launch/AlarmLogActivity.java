package com.welvorix.dp3k.launch;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welvorix.domain.AlarmHistory;
import com.welvorix.domain.AppMsg;
import com.welvorix.dp3k.until.MyLog;
import com.welvorix.protocol.AppProtocol;
import com.welvorix.protocol.WanProtocol;
import com.welvorix.service.LoginInBackground;
import com.welvorix.service.MessageCenter;

import function.DevManage;

import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Shows alarm history fetched from the device each time the screen resumes.
 */
public class AlarmLogActivity extends Activity {
	private String TAG="AlarmLogActivity";


	private ListView mList;
	private AlarmLogAdapter mAdapter;
	private RelativeLayout mLayout;
	int logsession=0;
	AnimationDrawable aDrawable;
	private ImageView mLoading = null;//旋转图片
	/**
	 * True while paused. The handler then skips the empty-log toast, since a reply can arrive
	 * after the user has left.
	 */
	private boolean isExit=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_log);
		mList = (ListView)findViewById(R.id.alarm_log_list);
		mAdapter= new AlarmLogAdapter(this);
		mList.setAdapter(mAdapter);
		mList.setClickable(false);
		mLayout=(RelativeLayout)findViewById(R.id.anim_load);
		mLoading=(ImageView)findViewById(R.id.splashview);
	}
	@Override
	protected void onResume() {
		super.onResume();
		isExit=false;
		// Old rows are cleared first, so the new fetch never mixes with the previous list.
		mAdapter.clearAll();
		mLayout.setVisibility(View.VISIBLE);
		aDrawable=(AnimationDrawable)mLoading.getBackground();
		aDrawable.start();
		if(!LoginInBackground.getInstance().isLink()){
			Toast.makeText(getApplicationContext(), R.string.Linking, Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessage(AppProtocol.MSG_TIMEOUT);
			return;
		}

		// Without a LAN link, a zero from GetTermsId(TermIcam) stops the fetch with a message.
		if(!LoginInBackground.getInstance().isLanLink()&&DevManage.instance.GetTermsId(WanProtocol.TermIcam)==0){
			Toast.makeText(getApplicationContext(), getString(R.string.MainIcamNone), Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessage(AppProtocol.MSG_TIMEOUT);
			return;
		}
		// Each send blocks up to 5 s, so it runs off the UI thread and results come back through
		// handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppMsg msg;
				try {
					// Repeats the request until a type 262 reply arrives. A type 152 reply ends
					// the thread like a timeout, and any other type sends again.
					while(true){
						MyLog.println("AlarmLogActivity send");
						msg=MessageCenter.getInstance().SendMsg("MSG_GET_ALARMINFO",5 * 1000,null);
						if(msg!=null){
							Log.i("test","type = "+msg.type);
						}
						if(msg!=null && msg.type==AppProtocol.MSG_HAVESENT){
							handler.sendMessage(handler.obtainMessage(AppProtocol.MSG_TIMEOUT,null));
							return;
						}
						// 262: alarm history reply
						if(msg!=null && msg.type==AppProtocol.Msg_AlarmInfo){
							break;
						}
					}
					handler.sendMessage(handler.obtainMessage(msg.type, msg.data));
				} catch (TimeoutException e) {
					handler.sendMessage(handler.obtainMessage(AppProtocol.MSG_TIMEOUT,null));
					e.printStackTrace();
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(AppProtocol.MSG_TIMEOUT,null));
					e.printStackTrace();
				}

			}
		}).start();
	}
	@Override
	protected void onPause() {
		super.onPause();
		isExit=true;
	}
	/**
	 * Runs on the main thread. Code 262 carries a List<AlarmHistory> in obj, and 153 means no list
	 * will come (no link or device, a timeout or a failed request).
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==AppProtocol.Msg_AlarmInfo){
				mLayout.setVisibility(View.INVISIBLE);
				aDrawable=(AnimationDrawable)mLoading.getBackground();
				aDrawable.stop();
				List<AlarmHistory> data = (List<AlarmHistory>) msg.obj;
				// An empty list still hides the loading view but toasts only while the screen is
				// in front.
				if(data.size()==0){
					if(!isExit){
						Toast.makeText(getApplicationContext(), R.string.no_log,Toast.LENGTH_SHORT).show();
					}
					return;
				}
				// A fetch from an earlier resume may also deliver, so the rows are replaced.
				mAdapter.clearAll();
				for(AlarmHistory d:data){
					mAdapter.addItem(d);
				}
				// Rows are added without notifying, then the list refreshes once.
				mAdapter.notifyDataSetChanged();
			}else if(msg.what==AppProtocol.MSG_TIMEOUT){
				// request timed out
				mLayout.setVisibility(View.INVISIBLE);
				aDrawable=(AnimationDrawable)mLoading.getBackground();
				aDrawable.stop();
			}
		};
	};

	private final static String MSG_GETSAFELOG =
			"<Command>" + "<Name>GetSafeLog</Name>" + "</Command>";
}
