/*
 * Drives login to the device through a lazily created singleton. Login picks a path by network
 * state: with no network it polls in waitNetWork, on 3G it logs in over WAN, and on Wi-Fi it
 * starts a LAN search for WelvoRixGW. doLanLogin counts devices reported by WM_DEV_LAN_DEV_NAME
 * events and tries LAN login on them one by one, falling back to doWanLogin when none remain.
 * setLink records success, NetworkChange logs out and in again, and destroy clears the instance,
 * which stops the background threads from retrying. The listener hears MSG_LOGINING_LAN or
 * MSG_LOGINING_WAN as each attempt starts.
 */
package com.welvorix.service;

import com.welvorix.android.until.NetWorkUntil;
import com.welvorix.dp3k.launch.IcamService;
import com.welvorix.dp3k.launch.JniClass;
import com.welvorix.dp3k.until.LoginLog;
import com.welvorix.protocol.AppProtocol;

import function.DevManage;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LoginInBackground {

	public static interface LoginingListener {
		public void onLoginResult(int status);
	}

	/**
	 * Statuses passed to LoginingListener; status 0, which has no name here, cancels the default
	 * listener's retry timer.
	 */
	public static final int MSG_NO_DEVICE = 10;
	public static final int MSG_LOGINING_WAN = 20;
	public static final int MSG_LOGINING_LAN = 30;

	private static LoginInBackground instance;

	/**
	 * Starts true; doWanLogin sets it false and Logout sets it back to true. ProtocolUtil and
	 * MessageCenter read it to choose the LAN or WAN format and send call.
	 */
	private boolean isLanLink = true;

	private boolean isLink = false;

	private String mDevinfo = null;

	private IcamService icamService;
	private JniClass jniInstance;
	private String user = null;
	private String password = null;
	private ArrayList<String> mStrDev = new ArrayList<String>();

	public LoginingListener listener = null;

	/**
	 * Count of devices reported with result 0 by WM_DEV_LAN_DEV_NAME and not yet tried; reset by
	 * setLink(true) and by the constructor.
	 */
	private int DevNum = 0;

	/**
	 * A null argument installs the default listener. On MSG_LOGINING_WAN, which its callers send
	 * as they start the WAN login, it arms a 15 s timer that calls NetworkChange, which logs out
	 * and in again, unless status 0 cancels the timer first.
	 */
	public void setListener(LoginingListener listenerparam) {
		if (listenerparam == null) {
			this.listener = new LoginingListener() {
				@Override
				public void onLoginResult(int status) {
					LoginLog.println("defualt LoginingListener result = "
							+ status);
					if (status == MSG_LOGINING_WAN) {
						// Overwrites timer; Logout also cancels this shared timer.
						timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								LoginInBackground.this.NetworkChange();
							}
						}, timeout);
						LoginLog.println("start timer");
					}
					if (status == 0) {
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
					}
				}
			};
			return;
		}
		this.listener = listenerparam;
	}

	/**
	 * Requires getInstance to have created the singleton, because instance is read without a null
	 * check.
	 */
	public static void callLoginResult(int result) {
		if (instance.listener != null) {
			instance.listener.onLoginResult(result);
		}
	}
	
	private final int timeout = 1000 * 15;
	public static LoginInBackground getInstance() {
		if (instance == null) {
			instance = new LoginInBackground();
		}
		return instance;
	}

	/**
	 * Counter used only in the log lines of setLink.
	 */
	static int id = 0;
	public boolean isLink() {
		return isLink;
	}

	public void setLink(boolean isLink) {
		LoginLog.println("setLink = " + isLink + " id = " + id);
		id++;
		this.isLink = isLink;
		// On success over WAN the terminal list is reset and the device list requested again; on
		// either link DevNum is cleared for the next search.
		if (isLink) {
			LoginLog.println("重连成功 isLanLink = " + isLanLink + " " + id);
			if (!isLanLink()) {
				DevManage.instance.InitTerms(null);
				IcamService.instance().mJniInstance.DPGetDeviceList();
				LoginLog.println("get devicelist");
			}
			isHaveLogined = true;
			DevNum = 0;
		}
	}

	private Timer timer;

	private LoginInBackground() {
		DevNum = 0;
		instance = null;
		isHaveLogined = false;
		this.icamService = IcamService.instance();
		this.jniInstance = icamService.mJniInstance;
		this.listener = new LoginingListener() {
			@Override
			public void onLoginResult(int status) {
				LoginLog.println("defualt LoginingListener result = "
						+ status);
			}
		};
	}

	private boolean isHaveLogined = false;

	/**
	 * The waitNetWork, doWanLogin and NetworkChange threads check instance to stop, so clearing it
	 * ends their retries; the next getInstance builds a fresh object.
	 */
	public synchronized void destroy() {
		isHaveLogined = false;
		instance = null;
	}

	public boolean isHaveLogined() {
		return isHaveLogined;
	}

	public boolean isLanLink() {
		return isLanLink;
	}

	public void setLanLink(boolean isLanLink) {
		try {
			// The caller blocks for 2 s before the flag changes.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		this.isLanLink = isLanLink;
	}

	public void setUserAndPassword(String user, String password) {
		this.user = user;
		this.password = password;
		LoginLog.println("!!!!!!!!!!!!!save user:" + user);
	}

	public void setmDevinfo(String mDevinfo) {
		this.mDevinfo = mDevinfo;
	}

	/**
	 * Chooses the logout call from the native link state rather than from isLanLink, then resets
	 * isLanLink to true.
	 */
	public synchronized void Logout() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		LoginLog.println("Logout isLanLink = " + jniInstance.IsDplanLink());
		if (jniInstance.IsDplanLink()) {
			jniInstance.DPLanLogout();
		} else {
			jniInstance.DPLogout();
		}
		isHaveLogined = false;
		isLanLink = true;
	}

	public synchronized void Login() {
		LoginLog.println("come in Login in background");
		int netstate = NetWorkUntil.GetNetState(icamService);
		LoginLog.println("netstate = " + netstate);
		switch (netstate) {
		case NetWorkUntil.NO_CONNECTED:
			waitNetWork();
			break;
		case NetWorkUntil.CONNECTED_3G:
			// On 3G the login goes over WAN at once, with no LAN search.
			jniInstance.DPLogin(user, password, icamService.ReadVal(
					"serverurl", "192.168.1.1"));
			break;
		case NetWorkUntil.CONNECTED_WIFI:
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The search runs off this thread and only if IcamService is ready; otherwise
					// nothing happens and no status is sent.
					if (IcamService.isReady()) {
						IcamService.instance().mJniInstance.findLanDev("WelvoRixGW");
					}
				}
			}).start();
			break;
		}
	}
	
	private void waitNetWork() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Polls every 2 s for the first 100 tries (about 200 s), then every 90 s (1000 *
				// 30 * 3 ms). It stops waiting, and logs in no more, once destroy has cleared instance.
				int i = 0;
				while (NetWorkUntil.GetNetState(icamService) == NetWorkUntil.NO_CONNECTED
						&& instance != null) {
					try {
						LoginLog
								.println("while netstate = "
										+ NetWorkUntil.GetNetState(icamService));

						// poll quickly at first, then back off
						if (i++ < 100) {
							Thread.sleep(1000 * 2);
						} else {
							Thread.sleep(1000 * 30 * 3);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (instance != null) {
					Login();
				}
			}
		}).start();
	}

	public synchronized void doLanLogin(int param, int result, Object obj) {
		LoginLog.println("session = " + param + " intparam = " + result);
		// Each result 0 counts one device. A non-zero result tries the last counted device first:
		// with DevNum 2 the thread logs in with index 1 and leaves DevNum at 1, the next failure
		// uses index 0, and after that the fallback is WAN.
		if (param == AppProtocol.WM_DEV_LAN_DEV_NAME) {
			if (result == 0) {
				DevNum++;
			} else {
				LoginLog.println("before if DevNum = " + DevNum);
				if (DevNum > 0) {
					listener.onLoginResult(MSG_LOGINING_LAN);
					new Thread(new Runnable() {

						@Override
						public void run() {
							LoginLog.println("before login DevNum = " + DevNum);

							int index = DevNum--;
							IcamService.instance().mJniInstance.DPLanLogin(
									user, password, mDevinfo, index - 1);
						}
					}).start();
				} else {
					LoginLog.println("do wanLogin");
					listener.onLoginResult(MSG_LOGINING_WAN);
					doWanLogin();
				}
			}
		}
		// Event 0 with result 0 logs in over LAN with device index 0 directly.
		if (param == 0 && result == 0) {
			LoginLog.println("登录内网 :" + user);
			listener.onLoginResult(MSG_LOGINING_LAN);
			new Thread(new Runnable() {
				@Override
				public void run() {
					IcamService.instance().mJniInstance.DPLanLogin(user,
							password, mDevinfo, 0);
				}
			}).start();
		}
	}

	/**
	 * Sleeps 1 s while holding the lock, then logs in over WAN only if destroy has not run;
	 * isLanLink turns false after that call returns.
	 */
	public synchronized void doWanLogin() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (instance != null) {
			jniInstance.DPLogin(user, password, icamService.ReadVal(
					"serverurl", "192.168.1.1"));
			isLanLink = false;
		}
	}

	/**
	 * Returns at once. The thread marks the link down, logs out, waits 5 s and logs in again,
	 * skipping the logout and the login once destroy has cleared instance.
	 */
	public synchronized void NetworkChange() {
		LoginLog.println("NetworkChange set");
		new Thread(new Runnable() {
			@Override
			public void run() {
				setLink(false);
				if (LoginInBackground.instance != null) {
					Logout();
				}
				try {
					Thread.sleep(1000 * 5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (LoginInBackground.instance != null) {
					Login();
				}
			}
		}).start();
	}
}
