/*
 * Collects a user name and password and runs the login on a worker thread through the
 * LoginInBackground singleton, showing a loading animation while it runs. Progress and failure
 * codes come back through onLoginResult and LoginInBackground messages, and all of them are
 * handled on the main thread by handler. A timer started with each attempt posts MSG_TIMEOUT after
 * 20 seconds. isLogging and isLoginingWan decide what Back does and whether late results are still
 * accepted. On success, LoginSave writes the credentials to IcamService settings before the screen
 * closes.
 */
package com.welvorix.dp3k.launch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvorix.android.until.NetWorkUntil;
import com.welvorix.android.until.PhoneInfo;
import com.welvorix.dp3k.dialog.CommonDialog;
import com.welvorix.dp3k.until.LoginLog;
import com.welvorix.protocol.AppProtocol;
import com.welvorix.service.LoginInBackground;
import com.welvorix.service.NotificationCenter;

import function.WelvorixPrint;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import cyrivik.DevNameDialog;

public class LoginActivity extends Activity implements View.OnClickListener,LoginInBackground.LoginingListener{
	/**
	 * Static reference used by closeLoginActivity; it is set after the views are ready and cleared
	 * in onDestroy.
	 */
	private static LoginActivity instance;
	private final String Tag = "LoginActivity";
    private EditText mUser = null;
    private EditText mPassword = null;
    private Button mLogin = null;
    private CheckBox mRemPWD = null;
    private TextView setServer;
    /**
     * True from preLogin until a result, a timeout or a stop; onLoginResult ignores results while
     * it is false.
     */
    private boolean isLogging = false;
    private TextView mStatus;
    private ImageView mLoading = null;
    private AnimationDrawable aDrawable = null;
    private RelativeLayout anmi;
    private Handler loginHandler = null;
    private Timer timer = null;
    private TimerTask task=null;
    /**
     * Filled by enterJudge and passed to the worker thread and to the device name dialog.
     */
    private String user = null;
    private String password = null;
    private ArrayList<String> mStrDev = new ArrayList<String>();
    private String mDevinfo = null;
    /**
     * Maximum length kept by mTextWatcher; characters at index 16 and above are deleted.
     */
    private int count = 16;
    /**
     * Set when the WAN phase starts; while true, Back does not interrupt the login.
     */
    private boolean isLoginingWan = false;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    Log.i(Tag,"onCreate=========savedInstanceState: "+savedInstanceState);
 		super.onCreate(savedInstanceState);
	    setContentView(R.layout.login_act);
	    
	    mStatus = (TextView) findViewById(R.id.login_status);
	    // A non-null state means Android recreated this screen. Instead of resuming, it stops the
	    // service if it is running, restarts the flow at LaunchActivity, and returns before any
	    // login setup.
	    if(savedInstanceState!=null){
	    	if(IcamService.isReady()){
	    		stopService(new Intent("android.intent.action.MAIN").setClass(
	    				this, IcamService.class));
	    	}
	    	Intent intent = new Intent(this, LaunchActivity.class);
	    	startActivity(intent);
	    	finish();
	    	return;
	    	}
	    
    	mDevinfo = PhoneInfo.getDevinfo(LoginActivity.this);
		LoginInBackground.getInstance().setmDevinfo(mDevinfo);
		LoginInBackground.getInstance().setListener(this);

		initButton();
		instance = this;
		ChangeSkinActivity.initSkins(this);
		boolean autoLogin = IcamService.instance().ReadVal("IsAuto", false);
		// Auto login runs the same checks and start-up as the login button, except that the status
		// text is not made visible.
		if(autoLogin){
			//预判断是否可以登陆，if可以直接登陆,else未输密码，请输入
			if (enterJudge()){
				anmi.setVisibility(View.VISIBLE);
				mLoading.setVisibility(View.VISIBLE);
				aDrawable.start();
				mStrDev.clear();
				preLogin();
			}
		}
		
	}
    
	private void initButton() {
		mUser = (EditText) findViewById(R.id.login_user);
		mUser.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		mUser.setText(IcamService.instance().ReadVal("Name", ""));
		mUser.addTextChangedListener(mTextWatcher);
        mPassword = (EditText) findViewById(R.id.login_pwd);
		mPassword.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		mPassword.addTextChangedListener(mTextWatcher);
		mLogin = (Button) findViewById(R.id.login_btn);
		mLogin.setOnClickListener(this);
		
		setServer = (TextView)findViewById(R.id.login_set_server);
		setServer.setOnClickListener(this);
		
		anmi = (RelativeLayout) findViewById(R.id.anim_load);
		anmi.setVisibility(View.INVISIBLE);
		mLoading = (ImageView) findViewById(R.id.splashview);
		aDrawable = (AnimationDrawable) mLoading.getBackground();

		mRemPWD = (CheckBox) findViewById(R.id.check_pwd);
		mRemPWD.setChecked(IcamService.instance().ReadVal("IsRember", false));
		if(mRemPWD.isChecked()){
			mPassword.setText(IcamService.instance().ReadVal("Password", ""));
		}
		
		// With a saved user name but no password, focus moves to the password field.
		if((mPassword.getText().toString().length() == 0)&&(mUser.getText().toString().length() >0)){
			mPassword.requestFocus(); 
			mPassword.setCursorVisible(true);
			mPassword.setSelection(0);
		}
	}
    
    @Override
    public void onClick(View v) {
    	// With no network, every click only shows a toast; neither the server settings nor the
    	// login is reached.
    	int netstate = NetWorkUntil.GetNetState(IcamService.instance());
    	if(netstate == NetWorkUntil.NO_CONNECTED){
    		Toast.makeText(getApplicationContext(), getString(R.string.net_none), Toast.LENGTH_SHORT).show();
    	}else{
		switch (v.getId()) {
		case R.id.login_set_server:
			startActivity(new Intent(LoginActivity.this,ConfigServerActivity.class));
			break;
		case R.id.login_btn:
			if (enterJudge()) {
				anmi.setVisibility(View.VISIBLE);
				mLoading.setVisibility(View.VISIBLE);
				aDrawable.start();
				mStatus.setVisibility(View.VISIBLE);
				mStrDev.clear();
				
				preLogin();
			}
			break;
		}
    }

	}
    
    /**
     * Locks the inputs and arms the timeout before the worker thread starts. It uses the user and
     * password that enterJudge stored, so enterJudge must run first.
     */
    public void preLogin(){
    	disableall();
    	isLogging = true;
    	mStatus.setText(getString(R.string.login_status_lan));
		StartTimer();
		new Thread(new Runnable() {
		public void run() {
			LoginInBackground.getInstance().setUserAndPassword(user, password);
			LoginInBackground.getInstance().Login();
			}
		}).start();
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		int k_code = event.getKeyCode();
		int k_action = event.getAction();
		if (k_code == KeyEvent.KEYCODE_BACK
				&& k_action == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, Tag, "Catch keycode back");
			// While logging in, Back stops the attempt only in the LAN phase. During WAN login the
			// key is consumed and ignored. When idle, Back closes the screen with MSG_NO_LOGIN as
			// the result.
			if(isLogging){
				if(!isLoginingWan){
					handler.sendEmptyMessage(AppProtocol.MSG_STOP_LOGIN);
				}
			}
			else {
				setResult(AppProtocol.MSG_NO_LOGIN);
				finish();
				WelvorixPrint.print(WelvorixPrint.PRINT_INFO, Tag, "exit send Message");
			}
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}

		return ret;

	}
    
    public void showDevName(ArrayList<String> str){
    	DevNameDialog.Builder builder = new DevNameDialog.Builder(this,str);
    	builder.setMessage(getString(R.string.choose_dev));
    	builder.setUserInfo(user, password);
    	DevNameDialog alg = builder.create();
	
		alg.setOnKeyListener(new DialogInterface.OnKeyListener() {  
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean ret = false;
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()== KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
					Message msg = handler.obtainMessage(AppProtocol.MSG_STOP_LOGIN);
					// The stop message is sent half a second late, after the dialog is dismissed.
					handler.sendMessageDelayed(msg, 500);
					WelvorixPrint.print(WelvorixPrint.PRINT_INFO, Tag, "exit send Message");
					dialog.dismiss();
					ret = true;
				}
				return ret;
			}
		});
		alg.show();
    }
    
    private void disableall(){
    	mUser.setEnabled(false);
    	mPassword.setEnabled(false);
    	mUser.setClickable(false);
    	mPassword.setClickable(false);
    	mLogin.setClickable(false);
    	mRemPWD.setClickable(false);
    }
    private void enableall(){
    	mUser.setEnabled(true);
    	mPassword.setEnabled(true);
    	mUser.setClickable(true);
    	mPassword.setClickable(true);
    	mLogin.setClickable(true);
    	mRemPWD.setClickable(true);
    }
    
    public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Login error codes 1 to 8 and unknown codes show a dialog and then fall through to
			// the shared cleanup below. Progress, timeout and stop messages return early and leave
			// the cleanup to timeout or stopLogin.
			switch (msg.what) {
			case 1:
				CommonDialog.show(LoginActivity.this, getString(R.string.LogWrongUser));
				break;
			case 2:
				CommonDialog.show(LoginActivity.this, getString(R.string.LogError2));
				break;
			case 5:
				CommonDialog.show(LoginActivity.this, getString(R.string.LogError5));
				break;
			case 6:
				CommonDialog.show(LoginActivity.this, getString(R.string.LogNoCompetence));
				break;
			case 7:
				CommonDialog.show(LoginActivity.this, getString(R.string.LogDisable));
				break;
			case 8:
				CommonDialog.show(LoginActivity.this, getString(R.string.LogWrongUser));
				break;
			case LoginInBackground.MSG_NO_DEVICE:
				mStatus.setText(getString(R.string.login_status_none));
				return;
			case LoginInBackground.MSG_LOGINING_WAN:
				isLoginingWan = true;
				mStatus.setText(getString(R.string.login_status_wan));
				disableall();
				return;
			case AppProtocol.MSG_TIMEOUT:
				isLoginingWan = false;
				timeout();
				return;
			case LoginInBackground.MSG_LOGINING_LAN:
				mStatus.setText(getString(R.string.login_status_connect));
				return;
			case AppProtocol.MSG_STOP_LOGIN:
				stopLogin();
				return;
			default:
				// The unknown code is appended to the message, so code 9 shows the generic text
				// followed by 9.
				CommonDialog.show(LoginActivity.this, getString(R.string.LogErrorOther)+msg.what);
				break;
			}
			// Cleanup after a failure: it logs out, hides the animation, cancels the timer and
			// unlocks the inputs so the user can try again.
			LoginInBackground.getInstance().Logout();
			aDrawable.stop();
			mLoading.setVisibility(View.INVISIBLE);
			anmi.setVisibility(View.INVISIBLE);
			StopTimer();
			enableall();
			isLogging = false;
			isLoginingWan = false;
			mStatus.setVisibility(View.INVISIBLE);
		}
    };
    
    @Override
	protected void onDestroy() {
		instance = null;
		StopTimer();
		super.onDestroy();
	}

	public static void closeLoginActivity(){
		if (instance != null) {
			instance.finish();
		}
	}
	
	/**
	 * A new Timer is needed after each StopTimer because a cancelled Timer cannot schedule again.
	 * The task first fires 20 seconds later and then every second, until timeout cancels it.
	 */
	private void StartTimer(){
		Log.i("test","startTimer .....");
		if(timer == null)
		timer = new Timer();
		if(task == null){
			task = new TimerTask() {
				public void run() {
					try {
						Log.i("test","happen .....");
						handler.sendEmptyMessage(AppProtocol.MSG_TIMEOUT);
					} catch (Exception e) {
						WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, Tag, "timertask exception");
						}
					}
				};
		}
		timer.schedule(task, 20*1000,1000);
	}
	
	private void StopTimer(){
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}
	
private void timeout(){
    	StopTimer();
    	WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, Tag, "stop log  "+isLogging);
    	// A timeout that arrives after the login has already ended only stops the timer.
    	if (isLogging) {
			aDrawable.stop();
			
			mLoading.setVisibility(View.INVISIBLE);
			anmi.setVisibility(View.INVISIBLE);
			mStatus.setVisibility(View.INVISIBLE);
			IcamService.instance().mJniInstance.DPLogout();
			Log.i(Tag,"isLogging "+isLogging);
			enableall();
			isLogging = false;
			CommonDialog.show(this, getResources().getString(
					R.string.LogTimeout));
		}
    }
    
    private void stopLogin(){
	    	StopTimer();
			LoginLog.println("isLanLink = "+LoginInBackground.getInstance().isLanLink());
			// Logout and the UI reset happen only for an active attempt; otherwise only the timer
			// is stopped.
			if(isLogging){
				LoginInBackground.getInstance().Logout();
			aDrawable.stop();
			
			mLoading.setVisibility(View.INVISIBLE);
			anmi.setVisibility(View.INVISIBLE);
			mStatus.setVisibility(View.INVISIBLE);
			Log.i(Tag,"isLogging "+isLogging);
			enableall();
			isLogging = false;
			}
	}
    
    /**
     * Name is always saved. Password is saved only when remember is checked and is otherwise
     * cleared. On success, UserName and UserPass are also updated, and the login singleton gets
     * the current field values. SaveParams is called last to persist every value written before
     * it.
     */
    private void LoginSave(boolean issucess){
    	IcamService
				.instance()
				.WriteVal("Name",
						(mUser.getText().toString()));
		if ((mRemPWD.isChecked())) {
			IcamService
					.instance()
					.WriteVal(
							"Password",
							(mPassword.getText().toString()));
		} else {
			// 把 password 清空
			IcamService.instance().WriteVal("Password",
						"");
		}
		if(issucess){
		//登录成功则修改注册时所用的用户名和密码
			IcamService.instance().WriteVal("UserName", mUser.getText().toString());
			IcamService.instance().WriteVal("UserPass", mRemPWD.isChecked() ? mPassword.getText().toString() : "");
			Log.i("yd Tag","记录登录信息："+mUser.getText().toString());
			LoginInBackground.getInstance().setUserAndPassword(mUser.getText().toString(), mPassword.getText().toString());
		}
		IcamService.instance().WriteVal("IsRember",
				(mRemPWD.isChecked()));
		IcamService.instance().SaveParams();
    }
    
    private final TextWatcher mTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		// pos is 0 in both branches, so the scan always starts at the first character. Characters
		// outside 0x20 to 0x7f are removed, and printable ones at index 16 or above are removed
		// too. For example, typing a 17th character deletes index 16.
		public void afterTextChanged(Editable s) {
			int pos = 0;
			int i=0;
			if(s.length()>0){
				if(s.length()>1)
					pos = 0;
				else
					pos = s.length()-1;
				// keep printable ASCII only, limited to count characters
				for(i=pos; i<=s.length()-1; i++){
					char c = s.charAt(i);
					if((c>=0x20)&&(c<=0x7f)){
						if(i>=count)
							s.delete(i, i+1);
					}
					else{
						s.delete(i, i+1);
					}
				}
			
			}
		}
    };
    
    /**
     * Both fields need at least 6 characters. For example, a 5-character name shows the name
     * length error and returns false without checking the password.
     */
    public boolean enterJudge(){
		boolean flag = false;
		user = mUser.getText().toString();
		password = mPassword.getText().toString();
		if ((user!=null)&&(user.length() >= 6)) {
			if ((password!=null)&&(password.length() >= 6)) {
				flag = true;
			} else {
				CommonDialog.show(this, getResources().getString(R.string.LogPassLenErr));
			}
		} else {
			CommonDialog.show(this, getResources().getString(R.string.LogNameLenErr));
		}
		return flag;
    }

	@Override
	public void onLoginResult(int result) {
		// Results that arrive after a timeout or a stop are dropped, because isLogging is already
		// false.
		if(isLogging){
		if(result == 0){
			setResult(RESULT_OK);
			isLogging = false;
			aDrawable.stop();
			LoginSave(true);
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			// Detaching the listener and cancelling the timer keep later callbacks or timeouts
			// from acting on the finished screen.
			LoginInBackground.getInstance().setListener(null);
			NotificationCenter.sendLoginNotification(LoginActivity.this);
			StopTimer();
			}
		else{
			// Non-zero results are the error codes handled by handler, for example 7 shows
			// LogDisable; sending them as messages moves the UI work to the main thread.
			handler.sendEmptyMessage(result);
			}
		}
	}

}
