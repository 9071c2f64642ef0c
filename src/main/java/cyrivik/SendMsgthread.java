/*
 * Runs a looper thread that takes strings queued by sendMsg and hands each in turn, on that
 * thread, to the native LAN send call.
 */
package cyrivik;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.welvorix.dp3k.launch.IcamService;

public class SendMsgthread extends HandlerThread {

	@Override
	protected void onLooperPrepared() {
		super.onLooperPrepared();
		mhandle = new MyHandler(getLooper());
	}

	class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		public synchronized void handleMessage(Message msg) {
			super.handleMessage(msg);
			String mMsg = (String) msg.obj;
			IcamService.instance().mJniInstance.DpLanSendMessage(mMsg);
		}
	}

	public SendMsgthread(String name) {
		super(name);
	}

	/**
	 * mhandle is set only once start() has run and the looper is prepared; calling this earlier
	 * finds it null.
	 */
	public void sendMsg(String str) {
		Message mSend = mhandle.obtainMessage();
		mSend.obj = str;
		mhandle.sendMessage(mSend);
	}

	private Handler mhandle;

}
