/*
 * Shows the launch screen and decides when to move on to Mainframe. onCreate starts a worker
 * thread that waits half a second. If IcamService is already ready, the thread schedules
 * onServiceReady after DELAY. Otherwise it starts the service and schedules a message 151 that
 * opens Mainframe. All later decisions, including the update dialog answers and download results,
 * arrive as messages of type 151 on LaunchHandler through ActiveCallBack. The handler reads arg1
 * as the update type and arg2 as the branch, and either opens Mainframe or stops the service, then
 * finishes.
 */
package com.welvorix.dp3k.launch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class LaunchActivity extends Activity{
	private final String TAG = "LaunchActivity";
    /**
     * Static so other classes can reach it through GetLaunchHandler; it stays null until onCreate
     * runs, so earlier callers get null.
     */
    private static Handler LAHander = null;
    private IcamService.update_info info = null;
    private static final int UPDATE_ACTIVITY = 102;
    /**
     * Milliseconds between the readiness check and the scheduled task.
     */
    private static final int DELAY = 1000;
    /**
     * One timer per activity; once cancelled by Back or by a 151 message with arg2 1, nothing more
     * can be scheduled on it.
     */
    private final Timer timer = new Timer();
    private TimerTask task;
    
    @Override
	protected void onCreate(Bundle savedInstanceState)  
    {  
	    super.onCreate(savedInstanceState);  
	    setContentView(R.layout.launcher);
	    // Created on the main thread, so messages posted from the worker or timer threads are
	    // handled there.
	    LAHander = new LaunchHandler();
	    Log.i(TAG,"onCreate=========");

	    	    new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Back within the wait has cancelled the timer and closes the screen.
						if (isFinishing()) {
							return;
						}
						if (IcamService.isReady()) {
    				Log.i(TAG,"Service is Ready  "+IcamService.isReady());
					task = new TimerTask() {
						public void run() {
							onServiceReady();
						}
					};
					// onServiceReady will run on the timer thread one second later, not on the
					// main thread.
					timer.schedule(task, DELAY);
				} else {
					Log.i(TAG, "startService!!!!!######");
					LaunchActivity.this.startService(new Intent(
							"android.intent.action.MAIN").setClass(
							LaunchActivity.this, IcamService.class));
					task = new TimerTask() {
						public void run() {
							try {
								// Message 151 with arg1 0 and arg2 1 takes the handler's arg2 == 1
								// branch: it cancels the timer, opens Mainframe and finishes.
								ActiveCallBack(151, 0,
											1, 0);
							} catch (Exception e) {
								Log.i(TAG, "timertask exception");
							}
						}
					};
					timer.schedule(task, DELAY);
				}
			} 
		}).start();  
    }
    
    /**
     * Cancels the timer so no queued task runs afterwards. It then starts Mainframe with the same
     * data URI this activity was launched with, and closes the launch screen.
     */
    private void onServiceReady(){
    	timer.cancel();
    	Intent intent = new Intent().setClass(LaunchActivity.this, Mainframe.class).setData(getIntent().getData());
		startActivity(intent);
		this.finish();
    }

	public static Handler GetLaunchHandler(){
		return LAHander;
	}
	
	/**
	 * Type 0 and 1 offer download or later. Pressing later, or cancelling the dialog, sends 151
	 * with arg1 set to the type and arg2 0, so type 0 opens Mainframe and type 1 stops the
	 * service. Type 2 reports a failed download; its OK button sends arg1 1, which stops the
	 * service and finishes.
	 */
	protected void dialog(int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Notify));
        if(type == 0){
        	builder.setMessage(getString(R.string.local_version)+getString(R.string.version_content)+"\n"+getString(R.string.new_version)+info.GetAppVersion()+"\n" + getString(R.string.MainUpdateTipsNormal));
        }else if(type == 1){
        	builder.setMessage(getString(R.string.local_version)+getString(R.string.version_content)+"\n"+getString(R.string.new_version)+info.GetAppVersion()+"\n" + getString(R.string.MainUpdateTipsEnforce));
        }
        else{
        	builder.setMessage("下载失败，请检查网络");
        }
        if(type == 0||type == 1){
	        builder.setPositiveButton(getString(R.string.download),
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
		                	LAHander.sendEmptyMessage(256);
	                    }
	                });
	        builder.setNegativeButton(getString(R.string.later),
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        Log.i(TAG,"dialog cancle be pressed");
	                        dialog.dismiss();
	            		    ActiveCallBack(151,type,0,0);   
	                    }
	                });
        }
        else if(type == 2){
            builder.setPositiveButton(getString(R.string.NotifyOK),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
    	                    dialog.dismiss();
                        	ActiveCallBack(151,1,0,0);   
                        }
                    });
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
                 if(type == 0 || type == 1){
            		 ActiveCallBack(151,type,0,0);
            		}
				}
        	
        });
		AlertDialog alg = builder.create();
    	alg.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
	        // resultCode RESULT_OK is -1 and leads to installation. Code 1 shows the failure
	        // dialog. Code 0 replays the update type so the handler decides between Mainframe and
	        // stopping the service.
	        case UPDATE_ACTIVITY: {
	            if (resultCode == RESULT_OK) {
	            	Log.i(TAG,"download finish");
	                update();
	            } else if (resultCode == 1) {
                	Log.i(TAG,"download fail");
	            	dialog(2);
	            }
	            else if (resultCode == 0) {
                	Log.i(TAG,"download cancel");
	            	ActiveCallBack(151,info.GetUpdateType(),0,0);
	            }
	            break;
	        }
	        default:
	            break;
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Hands the downloaded package file to the system installer. It then stops IcamService and
	 * closes this screen, so the app does not continue to Mainframe.
	 */
	void update() {
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "dp3k_android.apk")), "application/vnd.android.package-archive");
	    startActivity(intent);
	    
	    LaunchActivity.this.stopService(new Intent("android.intent.action.MAIN").setClass(
					LaunchActivity.this, IcamService.class));
	    LaunchActivity.this.finish();
	}
	 @Override
	 public boolean dispatchKeyEvent(KeyEvent event) {
			boolean ret = false;

			int k_code = event.getKeyCode();
			int k_action = event.getAction();
			// Only the first down event of Back is acted on, so a held key does not repeat the
			// shutdown.
			if (k_code == KeyEvent.KEYCODE_BACK
					&& k_action == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				Log.i("dispatchKeyEvent","Catch keycode back");
				// Cancelling first keeps a pending readiness task from opening Mainframe after the
				// screen closes.
				timer.cancel();
				LaunchActivity.this.stopService(new Intent("android.intent.action.MAIN").setClass(
						LaunchActivity.this, IcamService.class));
				LaunchActivity.this.finish();
				ret = true;
			} else {
				ret = super.dispatchKeyEvent(event);
			}

			return ret;
		}
	 
	 /**
		 * 事件回调
		 */
		public int ActiveCallBack(int msgtype, int session, int intparam,
				Object arrayparam) {

			// Packs the callback into one message and posts it to the shared handler, which moves
			// the work to the main thread; the return value is always 0.
			Message msg = new Message();
			msg.what = msgtype;
			msg.arg1 = session;
			msg.arg2 = intparam;
			msg.obj = arrayparam;
			LAHander.sendMessage(msg);
			return 0;
		}
	 
    class LaunchHandler extends Handler {
        @Override
        public void handleMessage(Message msg){
        	Log.i(TAG,"receive msg " + msg.what + " " + msg.arg2);
        	switch(msg.what)
        	{
        	case 151:
        		// arg2 0 means an update decision: arg1 0 continues to Mainframe, while any other
        		// update type stops the service. Both paths finish this screen.
        		if(msg.arg2 == 0){
                if(msg.arg1==0)//no need to update
                {
                	Intent intent = new Intent().setClass(LaunchActivity.this, Mainframe.class).setData(getIntent().getData());
                	startActivity(intent);
                }
                else
                {
                	LaunchActivity.this.stopService(new Intent("android.intent.action.MAIN").setClass(
							LaunchActivity.this, IcamService.class));
                }
        		LaunchActivity.this.finish();
        		}
        		else if(msg.arg2 == 1){
        			timer.cancel();
        			Intent intent = new Intent().setClass(LaunchActivity.this, Mainframe.class).setData(getIntent().getData());
                	startActivity(intent);
            		LaunchActivity.this.finish();
        		}
        		break;  
        	}
        	super.handleMessage(msg);
        }
	}
}
