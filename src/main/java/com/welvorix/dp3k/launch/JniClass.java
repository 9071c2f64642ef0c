/*
 * Gives Java access to the native libraries. The constructor loads six libraries and then calls
 * the native Init_MsgCb; the native methods below bind to those libraries. MsgSend passes a
 * message to IcamService.MsgSend when the service is ready and returns 0 otherwise.
 */
package com.welvorix.dp3k.launch;

import android.util.Log;

public class JniClass {
	public static final String TAG = "JniClass";
	/**
	 * Kept per instance, so each new JniClass tries the whole list again; System.loadLibrary
	 * ignores a library already loaded by the same class loader.
	 */
	private boolean sLoaded = false;

	public JniClass() {
		loadLibs();
		// Must follow loadLibs, since a native method cannot bind before its library is loaded.
		Init_MsgCb();
	}

	public boolean loadLibs() {
		boolean err= false;
		if (!sLoaded) {
			err=false;
			// The first failure skips the remaining libraries; those already loaded stay loaded,
			// sLoaded stays false and the next call retries from x264.
			try {
				System.loadLibrary("x264");
				System.loadLibrary("avutil");
				System.loadLibrary("swscale");
				System.loadLibrary("avcore");
				System.loadLibrary("avcodec");
				System.loadLibrary("dpcall");
			} catch (UnsatisfiedLinkError e) {
				Log.d(TAG, "Couldn't load lib: jnidec" + e.getMessage());
				err = true;
			}
			if (!err) {
				sLoaded = true;
			}
		}
		// True only after every library in the list loaded on this or an earlier call of this
		// instance.
		return sLoaded;
	}
	
	public int MsgSend(int msg, int session, int intparam,Object arrayparam) {
		if (IcamService.isReady()) 
		{
			return IcamService.instance().MsgSend(msg,session,intparam,arrayparam);
		}
		// A 0 here cannot be told apart from a 0 returned by the service.
		return 0;
	}
	
    /**
     * Calling any native method before its library is loaded throws UnsatisfiedLinkError.
     */
    public native int DpLanSendMessage(String msg);

	public native int DPGetErrorCalc(int cmdid);

	public native boolean DPLogin(String sid, String uid, String pwd); // 登录
	
	public native boolean DPCallInit(String deviceid); // 呼叫初始化
	
	public native void DPCallUnInit(); // 呼叫关闭

	public native void DPLogout();     //退出登录

	public native void DPUploadFileServer(int serverport); //启动上传到服务器

	public native void DPUploadFileFinish(int id);
	
	public native int DPReqUploadFile(int serverport,String buff); // 发起上传文件

	public native void RemoteSendMsg(int id, int cmd, int para1, int para2); 

	public native int DPSendMessage(int termid, int protovers , String buff); // 发送短消息

	public native int DPSendMessageAck(int termid, int protovers , String buff);

	public native void findLanDev(String ver); // 局域网设备寻找
	
	public native int  DpNatCheck();
	public native int  DPGetDeviceList();

	public native int DPReqConnect(int termid, String buff);
	
	public native int DPUpdateCheck(String buff);

	public native boolean DPCallCheck(int src, Object buff);

	public native int  DPCallOut(int session, String deviceid, Object buff);

	public native boolean DPCallAccept(int session, Object buff);
	
	public native boolean DPCallHangup(int session);

	public native boolean DPLanLogin(String uid, String pwd, String server, int http_port);
	
	public native boolean IsLogged();
	
	public native boolean IsLoggin();

	public native void DPLanLogout();
	
	public native boolean DPLanCallCheck(int src, Object buff);
	
	public native boolean IsDplanLink();

	public native int  DPLanCallOut(int session, String deviceid, Object buff);

	public native int  DPLanCallAccept(int session, Object buff);

	public native int DPLanCallHangup(int session, int times);
	
	public native void RemoteThread(int session, Object buff, int minlen, Object para1); 
	
	public native void DPWeakUpThread(int minlen);
	
	public native void DisconnectServer(int id);
	
	public native int  ConnectServer(String server, String port);

	public native String GetJpgList (int begin, int size, int avg);

	public native int GetJpgListNum (int avg);

	public native Object GetJpg (int cameraId, String filename, int avg);

	public native boolean Init_MsgCb();

	public native String int2time(int timestamp);
	
	public native String mymd5cal(String buff);
	
	public native int udpserverwork(int port, String buff, Object obj);

	public native void stopudpserver(int port);
	
	public native int DPPlayRemoteFile(int id, String res);
	public native void DPStopRemoteFile(int id);

}
