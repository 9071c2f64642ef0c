/*
 * Runs video calls through native call functions, over LAN or WAN as the login reports. Engines
 * come from a pool of two that is filled when the class loads. getEngine blocks until one is free,
 * binds it to a GL view and resets its call state, and releaseEngine puts a fresh engine back. An
 * engine with a live call is pushed on a static stack, and the static callbacks (remote accept,
 * hangup, error, voice start and stop) act on the top engine.
 */
package com.welvorix.service;

import android.media.AudioManager;
import android.opengl.GLSurfaceView;

import com.welvorix.dp3k.launch.AndroidVideoWindowImpl;
import com.welvorix.dp3k.launch.IcamService;
import com.welvorix.dp3k.until.MonitorLog;
import com.welvorix.dp3k.until.MyLog;
import com.welvorix.protocol.WanProtocol;

import function.DevManage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class VideoEngine {
	public static final int HANGUP_MODE0 = 0;
	public static final int HANGUP_MODE1 = 1;
	public static final int HANGUP_MODE2 = 2;
	/**
	 * Capacity two: take blocks when the pool is empty, and put blocks when it is full.
	 */
	private static BlockingQueue<VideoEngine> bq = new ArrayBlockingQueue<VideoEngine>(
			2);
	private static List<VideoEngine> stack = new ArrayList<VideoEngine>();
	/**
	 * Counter shared by all engines; each successful callout takes the next value as its log id.
	 */
	static int id = 0;
	private int calloutId;

	private int curdevid = 0;
	private int calloutSession;// 呼出的session
	private int callinSession;// 迎听的session
	public static final String CALL_IN = "CALLIN";
	private AndroidVideoWindowImpl mVideoWindow = null;
	private AudioTransmission voice;
	private CallingListener listener = null;

	private static Integer lock = 100;
	private AudioManager mAudioManager;

	// two pooled engines are created up front
	static {
		// Runs at class load, so IcamService.instance() must already be usable, since each
		// constructor asks it for the audio service.
		MyLog.println("put two instance");
		putInstance();
		putInstance();
	}

	private VideoEngine() {
		mAudioManager = (AudioManager) IcamService.instance()
				.getSystemService("audio");
		// Every engine created, pool refills included, switches the speakerphone on.
		mAudioManager.setSpeakerphoneOn(true);
	}

	public static VideoEngine getEngine(GLSurfaceView glview) {
		synchronized (lock) {
			if (glview == null)
				throw new RuntimeException("glview is null");
			VideoEngine instance = takeInstance();
			if (instance == null)
				throw new RuntimeException("instance is null");
			// Each take gets a new window and a new audio object, so nothing from an earlier call
			// carries over.
			instance.mVideoWindow = new AndroidVideoWindowImpl(glview);
			instance.mVideoWindow.init();
			instance.listener = null;
			instance.calloutSession = 0;
			instance.curdevid = 0;
			instance.voice = new AudioTransmission();
			instance.callinSession = 0;
			return instance;
		}
	}

	/**
	 * Takes no lock: getEngine may hold it while it waits in the pool for this engine.
	 */
	public void releaseEngine() {
		putInstance();
	}

	private static void putInstance() {
		try {
			MonitorLog.println("bq put");
			// Adds a newly built engine rather than the one that was released.
			bq.put(new VideoEngine());
			MonitorLog.println("bq = " + bq.size());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private static VideoEngine takeInstance() {
		VideoEngine engine = null;
		try {
			MonitorLog.println("bq take");
			engine = bq.take();
			
			MonitorLog.println("bq = " + bq.size());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return engine;
	}

	private static void push(VideoEngine e) {
		stack.add(e);
		MonitorLog.println("+++++++++++push stack = " + stack.size());
	}

	/**
	 * Removes the most recently pushed entry, whichever engine it is; on an empty stack it only
	 * logs.
	 */
	private static void pop() {
		if (stack.size() != 0) {
			stack.remove(stack.size() - 1);
		}
		MonitorLog.println("-----------pop stack = " + stack.size());
	}

	private static VideoEngine getInstance() {
		VideoEngine e;
		if (stack.size() == 0) {
			e = null;
		} else {
			e = stack.get(stack.size() - 1);
		}
		return e;
	}

	/**
	 * True when no engine is on the stack.
	 */
	private static boolean isVailidIntance() {
		return getInstance() == null;
	}

	/**
	 * Only isCallback calls this, and only when the stack has an entry, so getInstance is not null
	 * here.
	 */
	private static boolean isVailidListener() {
		return getInstance().listener == null;
	}

	/**
	 * True when a top engine exists and has a listener.
	 */
	private static boolean isCallback() {
		return !isVailidIntance() && !isVailidListener();
	}

	public void setListener(CallingListener listener) {
		MonitorLog.println("set listener");
		this.listener = listener;
	}

	public void doCallout() {
		synchronized (VideoEngine.lock) {
			MonitorLog.println("doCallout");
			curdevid = DevManage.instance.GetTermsId(WanProtocol.TermIcam);
			// An outgoing call already in progress is hung up and its stack entry dropped before
			// dialling again.
			if (calloutSession != 0) {
				callhangup(calloutSession, HANGUP_MODE1);
				calloutSession = 0;
				pop();
			}
			if (calloutSession == 0) {
				synchronized (this) {
					MonitorLog.println("curdevid = " + curdevid);
					calloutSession = callout(this.curdevid, mVideoWindow);
					// A zero session means the native call failed. The listener gets error code 1,
					// and nothing is pushed.
					if (calloutSession == 0) {
						MonitorLog.println("can't call out ");
						// ERROR
						if (listener != null)
							listener.onError(1);
					} else {
						// SUCCESS
						voice.BeginRecode();
						push(this);
						this.calloutId = ++id;
						MonitorLog.println("doCallout++++++++ id = " + calloutId);
					}
				}
			}
		}
	}

	public boolean doCallin(int session) {
		boolean ret = false;
		// Any earlier incoming session is hung up first; with session 0 the method does only that
		// and returns false.
		if (callinSession != 0) {
			callhangup(callinSession, HANGUP_MODE1);
			callinSession = 0;
			pop();
		}
		if (session != 0) {
			// accept
			this.callinSession = session;
			// Pushed and recording started before accept, and left in place even when accept
			// returns false.
			push(this);
			this.voice.BeginRecode();
			ret = accept(session, mVideoWindow);
			MonitorLog.println("doCallin++++++++");
		}
		return ret;
	}

	public static void doRemoteAccept(int session) {
		synchronized (VideoEngine.lock) {
			MonitorLog.println("RemoteAccept");
			if (isCallback()) {
				getInstance().listener.onRemoteAccept();
				// The session is compared only for the log; the listener is told either way.
				if (session == getInstance().calloutSession) {
					MonitorLog.println("session == callsession");
				} else {
					MonitorLog.println("session != callsession");
				}
			}
		}
	}

	public static void doHangup() {
		synchronized (VideoEngine.lock) {
			if (isCallback()) {
				getInstance().listener.onHangup();
			}
			if (!isVailidIntance()) {
				// Mode 0 reaches the native hangup here, while doError's path uses mode 1 through
				// doExit().
				getInstance().doExit(HANGUP_MODE0);
			}
		}
	}

	public static void doError(int errno) {
		synchronized (VideoEngine.lock) {
			if (isCallback()) {
				getInstance().listener.onError(errno);
			}
			if (!isVailidIntance()) {
				getInstance().doExit();
			}
		}
	}

	public void doExit() {
		synchronized (VideoEngine.lock) {
			doRealExit(HANGUP_MODE1);
		}
	}

	private void doExit(int mode) {
		synchronized (VideoEngine.lock) {
			doRealExit(mode);
		}
	}

	private void doRealExit(int mode) {
		MonitorLog.println("doRealExit mode = " + mode);
		// Each live session ends recording, hangs up and pops once, so an engine holding both
		// sessions pops two entries.
		if (calloutSession != 0) {
			voice.EndRecode();
			callhangup(calloutSession, mode);
			calloutSession = 0;
			pop();
			MonitorLog.println("doCallout------------- id= " + calloutId);
		}
		if (callinSession != 0) {
			voice.EndRecode();
			callhangup(callinSession, mode);
			callinSession = 0;
			pop();
			MonitorLog.println("doCallin-------------");
		}
	}

	public static void doStartVoice(int ptr) {
		// The shared lock keeps the top engine in place while it is used.
		synchronized (VideoEngine.lock) {
			if (!isVailidIntance()) {
				// This is the same monitor that doCallout holds around callout, so the pointer is
				// not set while that engine is placing a call.
				synchronized (getInstance()) {
					MonitorLog.println("!!!!!!!!!!!!!!!!!!!!!!!!come in doStartVoice");
					getInstance().voice.setLowptr(ptr);
				}
			}
		}
	}
	public static synchronized void doStopVoice() {
		synchronized (VideoEngine.lock) {
			 if (!isVailidIntance()) {
				 synchronized (getInstance()) {
					 // Clears the pointer that doStartVoice set on the top engine.
					 getInstance().voice.setLowptr(0);
				 }
			 }
		}
	}

	public void openMicMute() {
		// Unmutes the system microphone and marks the audio object as open; closeMicMute does the
		// reverse.
		mAudioManager.setMicrophoneMute(false);
		voice.setOpenMicMute(true);
	}

	public void closeMicMute() {
		mAudioManager.setMicrophoneMute(true);
		voice.setOpenMicMute(false);
	}

	private int callout(int devid, AndroidVideoWindowImpl VideoWindow) {
		MonitorLog.println("devid = " + devid);
		if (LoginInBackground.getInstance().isLanLink()) {
			return IcamService.instance().mJniInstance.DPLanCallOut(devid,
					"phone", VideoWindow);
		} else {
			return IcamService.instance().mJniInstance.DPCallOut(devid, "see",
					VideoWindow);
		}
	}

	public static void callhangup(int session,int mode) {
		// The mode reaches only the LAN hangup; the WAN call takes just the session.
		if (LoginInBackground.getInstance().isLanLink()) {
			IcamService.instance().mJniInstance.DPLanCallHangup(session,mode);
		} else {
			IcamService.instance().mJniInstance.DPCallHangup(session);
		}
	}

	private boolean accept(int session, AndroidVideoWindowImpl winid) {
		if (LoginInBackground.getInstance().isLanLink()) {
			// The LAN accept reports success as 0, while the WAN accept returns a boolean.
			return IcamService.instance().mJniInstance.DPLanCallAccept(session,
					winid) == 0;
		}
		return IcamService.instance().mJniInstance
				.DPCallAccept(session, winid);
	}

	public interface CallingListener {
		void onError(int errorCode);

		void onHangup();

		void onRemoteAccept();
	}
}
