/*
 * Runs as a long-lived Android service that owns the native call engine (JniClass), keeps one
 * static instance reachable through instance(), and dispatches every event the engine delivers
 * through MsgSend. onCreate initialises the engine with a device-info XML string and puts the
 * service in the foreground with an ongoing notification. It then opens the preferences and
 * creates three callback lists, and only after that publishes the static instance, starts a
 * repeating alarm and registers a broadcast receiver. MsgSend handles known message codes itself
 * and passes the rest to broadcast callbacks, then to LAN or WAN session callbacks depending on
 * IsDplanLink(). onDestroy undoes this, hanging up recorded sessions and releasing the engine
 * before clearing the instance.
 */
package com.welvorix.dp3k.launch;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welvorix.android.until.PhoneInfo;
import com.welvorix.dp3k.broadcast.dp3kBroadcastReceiver;
import com.welvorix.dp3k.until.LoginLog;
import com.welvorix.dp3k.until.MonitorLog;
import com.welvorix.dp3k.until.MyLog;
import com.welvorix.factory.LanMsgHandlerFactory;
import com.welvorix.factory.WanMsgHandlerFactory;
import com.welvorix.factory.handler.MessageHandler;
import com.welvorix.protocol.AppProtocol;
import com.welvorix.protocol.WanProtocol;
import com.welvorix.service.LoginInBackground;
import com.welvorix.service.NotificationCenter;
import com.welvorix.service.VideoEngine;

import function.DevManage;
import function.WelvorixPrint;
import function.MsgCallback;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Most methods synchronize on the static instance, so callback-list changes and the native calls
 * made through them are serialized on this one object; those methods need onCreate to have
 * published instance first.
 */
public class IcamService extends Service {

    /**
     * Backing store for the ReadVal overloads, opened in onCreate on the private preferences file
     * DP3kSetting; it is null until then.
     */
    SharedPreferences IcamParams;
    /**
     * One editor shared by every WriteVal overload; staged values are not visible through ReadVal
     * until SaveParams or onDestroy commits them.
     */
    SharedPreferences.Editor Icameditor;
    /**
     * Native engine handle, initialised with DPCallInit in onCreate and released with DPCallUnInit
     * in onDestroy; every session id handled below is a value it returns or reports.
     */
    public JniClass mJniInstance;
    /**
     * INCALL_NOTIF_ID is the ongoing foreground notification; NEW_MSG_NOTIF_ID is only cancelled
     * here, in onDestroy.
     */
    private static final int NEW_MSG_NOTIF_ID = 2;
    private static final int INCALL_NOTIF_ID = 1;
    static final String Tag = "IcamService";
    /**
     * onCreate joins head + the version_content string + mid + the PhoneInfo device info + tail,
     * giving for version V and device D a document of the form <DeviceInfo><Version>V</Version>
     * <TypeID>108</TypeID> <Name>Mobile Android</Name> <ID>D</ID></DeviceInfo>, which is passed to
     * DPCallInit.
     */
    private String g_szDeviceXMLInfoHead = "<?xml version=\"1.0\" encoding=\"UTF8\" ?><DeviceInfo><Version>";
    private String g_szDeviceXMLInfoMid = "</Version> <TypeID>108</TypeID> <Name>Mobile Android</Name> <ID>";
    private String g_szDeviceXMLInfoTail = "</ID></DeviceInfo>";
    private NotificationManager mNM;
    /**
     * Obtained from the same system service as mNM; used only to cancel NEW_MSG_NOTIF_ID during
     * teardown.
     */
    private NotificationManager mMsgNM = null;
    private PendingIntent mNotifContentIntent;
    private Notification mIncallNotif;
    private String mNotificationTitle;
    /**
     * Set in onCreate after the preferences and lists exist and cleared in onDestroy; isReady
     * reads it under lock_instance, while most instance methods lock on the object it refers to.
     */
    private static IcamService instance;

    /**
     * Boxed Integer used only as a monitor, for the instance read in isReady and for the whole of
     * onDestroy.
     */
    private static Integer lock_instance = 1;
    private String strlog = null;

    /**
     * Records the last LAN session id passed to addLanSessionCb.
     */
    private int sessionflag;
    /**
     * WAN session callbacks keyed by session id; DoSessionCallBack delivers a message only to the
     * first entry whose id matches.
     */
    private List<programe_item> session_cb;
    /**
     * Callbacks stored with id 0 that receive every message reaching the default branch of
     * MsgSend, whatever its session.
     */
    private List<programe_item> broadcast_cb;
    /**
     * LAN session callbacks; unlike session_cb, DoLanSessionCallBack calls every entry for every
     * message, not only the matching session.
     */
    private List<programe_item> mlanSession_cb;
    /**
     * Holds whatever SaveNetType last stored, 0 before any call.
     */
    private int nettype;

    /**
     * Country code of the locale at creation, compared by ModifyLanguage to detect a locale
     * change.
     */
    private String cur_language;

    /**
     * Reusable argument arrays for the reflective foreground calls, refilled just before each
     * invoke to match the signature arrays below.
     */
    private Object[] mSetForegroundArgs = new Object[1];

    private Object[] mStartForegroundArgs = new Object[2];

    private Object[] mStopForegroundArgs = new Object[1];

    /**
     * Looked up once in onCreate: below SDK 5 only mSetForeground is searched for, otherwise only
     * the start/stop pair, so the other path stays null; a failed lookup leaves its fields null
     * too.
     */
    private Method mSetForeground;

    private Method mStartForeground;

    private Method mStopForeground;

    /**
     * Parameter types for getMethod, matching setForeground(boolean), startForeground(int,
     * Notification) and stopForeground(boolean).
     */
    private static final Class<?>[] mSetFgSign = new Class<?>[] { boolean.class };

    private static final Class<?>[] mStartFgSign = new Class<?>[] { int.class,
            Notification.class };

    private static final Class<?>[] mStopFgSign = new Class<?>[] { boolean.class };

    private ActivityManager activityManager;
    
    private String packageName;

    Thread CheckThread = null;

    private static update_info mUpdateInfo = null;

    public static boolean isOver = false;

    /**
     * Broadcast intent for the ELITOR_CLOCK action that onReceive schedules; onDestroy cancels the
     * alarm with this same object.
     */
    PendingIntent pi;

    AlarmManager am;

    /**
     * Created in onCreate, while MsgSend itself goes through the static DevManage.instance.
     */
    DevManage m_devmange;

    /**
     * Calls the reflected method on this service; an access failure or an exception thrown by the
     * target is logged and swallowed, so callers get no signal that the foreground state did not
     * change.
     */
    void invokeMethod(Method method, Object[] args) {
        try {
            method.invoke(this, args);
        } catch (InvocationTargetException e) {
            Log.w("IcamService", "Unable to invoke method");
        } catch (IllegalAccessException e) {
            Log.w("IcamService", "Unable to invoke method");
        }
    }

    /**
     * Prefers startForeground(id, notification); only when it was not found does it fall back to
     * setForeground(true), which takes no notification, so on that path the caller must post the
     * notification itself, as onCreate does with mNM.notify. With neither method found nothing
     * happens.
     */
    void startForegroundCompat(int id, Notification notification) {
        if (mStartForeground != null) {
            mStartForegroundArgs[0] = Integer.valueOf(id);
            mStartForegroundArgs[1] = notification;
            invokeMethod(mStartForeground, mStartForegroundArgs);
            return;
        }

        if (mSetForeground != null) {
            mSetForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(mSetForeground, mSetForegroundArgs);
        }
    }

    /**
     * With stopForeground available, passing true also removes the foreground notification; on the
     * fallback path the notification is cancelled by id first, then setForeground(false) is
     * invoked.
     */
    void stopForegroundCompat(int id) {
        if (mStopForeground != null) {
            mStopForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(mStopForeground, mStopForegroundArgs);
            return;
        }

        mNM.cancel(id);
        if (mSetForeground != null) {
            mSetForegroundArgs[0] = Boolean.FALSE;
            invokeMethod(mSetForeground, mSetForegroundArgs);
        }
    }

    /**
     * Reads instance under lock_instance, the monitor onDestroy holds for its whole run, so a call
     * made during teardown waits and then returns false.
     */
    public static boolean isReady() {
        synchronized (lock_instance) {
            return instance != null;
        }
    }

    /**
     * Returns the live service or throws RuntimeException; the first throw is caught only to print
     * a stack trace, then a new exception with the same message reaches the caller.
     */
    public static IcamService instance() {
        if (isReady()) {
            return instance;
        }

        try {
            throw new RuntimeException("DPTalkService not instantiated yet");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("DPTalkService not instantiated yet");
        }
    }

    /**
     * Returning null means clients cannot bind; other code reaches the service through start
     * requests and the static instance().
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;

    }

    public void SaveNetType(int type) {
        nettype = type;
    }

    public int GetNetType() {
        return nettype;
    }

    /**
     * The three ReadVal overloads read the preferences under the instance lock and return the
     * default when the key is missing; a key stored with another type makes SharedPreferences
     * throw ClassCastException.
     */
    public String ReadVal(String name, String defaultval) {
        synchronized (instance) {
            return IcamParams.getString(name, defaultval);
        }
    }

    public int ReadVal(String name, int defaultval) {
        synchronized (instance) {
            return IcamParams.getInt(name, defaultval);
        }
    }

    boolean ReadVal(String name, boolean defaultval) {
        synchronized (instance) {
            return IcamParams.getBoolean(name, defaultval);
        }
    }

    /**
     * Only stages the value in the shared editor; it is persisted by SaveParams, or by the commit
     * in onDestroy.
     */
    public void WriteVal(String Name, String val) {
        synchronized (instance) {
            Icameditor.putString(Name, val);
        }

    }

    public void WriteVal(String Name, int val) {
        synchronized (instance) {
            Icameditor.putInt(Name, val);
        }

    }

    public void WriteVal(String Name, boolean val) {
        synchronized (instance) {
            Icameditor.putBoolean(Name, val);
        }

    }

    /**
     * commit() writes synchronously and flushes everything staged by any WriteVal call; its
     * success flag is ignored here.
     */
    public void SaveParams() {
        synchronized (instance) {
            Icameditor.commit();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.w("IcamService", "onCreate");
        // The native engine is created and initialised before any notification or preference work.
        mJniInstance = new JniClass();
        activityManager = (ActivityManager) (this.getSystemService(Context.ACTIVITY_SERVICE));
        packageName = this.getPackageName();
        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String mDevinfo = PhoneInfo.getDevinfo(this);
        mJniInstance.DPCallInit(g_szDeviceXMLInfoHead
                + getString(R.string.version_content) + g_szDeviceXMLInfoMid
                + mDevinfo + g_szDeviceXMLInfoTail);
        System.out.println(mDevinfo);
        Log.i("IcamService", "build version " + Integer.parseInt(Build.VERSION.SDK));
        // Build.VERSION.SDK is the API level as a string; below 5 the old setForeground(boolean)
        // is the foreground call, from 5 on the start/stop pair is looked up.
        if (Integer.parseInt(Build.VERSION.SDK) < 5) {
            try {
                mSetForeground = getClass().getMethod("setForeground",
                        mSetFgSign);
            } catch (NoSuchMethodException e) {
                WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, "IcamService", "Couldn't find foreground method");
            }
        } else {
            try {
                mStartForeground = getClass().getMethod("startForeground",
                        mStartFgSign);
                mStopForeground = getClass().getMethod("stopForeground",
                        mStopFgSign);
            } catch (NoSuchMethodException e) {
                WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, "IcamService", "Couldn't find startGoreground or stopForeground");

            }
        }  

        mNM = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);
        // Clears any notification left under the same id before a fresh one is posted.
        mNM.cancel(INCALL_NOTIF_ID);

        mMsgNM = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);

        // The ongoing flag keeps the status notification from being dismissed by the user; its
        // text starts as the offline state string, and tapping it opens LaunchActivity in a new
        // task.
        mIncallNotif = new Notification(R.drawable.notifstatus,
                "", System.currentTimeMillis());
        mIncallNotif.iconLevel = 1;
        mIncallNotif.flags |= Notification.FLAG_ONGOING_EVENT;
        Intent notifIntent = new Intent(Intent.ACTION_MAIN);
        notifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notifIntent.setClass(this, LaunchActivity.class);
        notifIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mNotifContentIntent = PendingIntent.getActivity(this, 0, notifIntent, 0);
        mNotificationTitle = this.getString(R.string.app_name);
        mIncallNotif.when = System.currentTimeMillis();
        mIncallNotif.setLatestEventInfo(this, mNotificationTitle,
                this.getString(R.string.state_off_line), mNotifContentIntent);
        // Both calls are needed: startForegroundCompat posts the notification only on the
        // startForeground path, while notify also covers the setForeground fallback; on the first
        // path it re-posts the same id.
        startForegroundCompat(INCALL_NOTIF_ID, mIncallNotif);
        mNM.notify(INCALL_NOTIF_ID, mIncallNotif);

        // Preferences are opened before instance is published, so ReadVal and WriteVal have a
        // store as soon as other code can reach the service.
        IcamParams = this.getSharedPreferences("DP3kSetting",
                Context.MODE_PRIVATE);
        Icameditor = IcamParams.edit();

        mlanSession_cb = new ArrayList<programe_item>();
        session_cb = new ArrayList<programe_item>();
        broadcast_cb = new ArrayList<programe_item>();

        m_devmange = new DevManage();

        // Publishing instance here, after the lists and preferences exist, is what lets the
        // synchronized methods lock on it; instance() called earlier throws.
        instance = this;

        // Schedules the repeating ELITOR_CLOCK alarm.
        this.onReceive();

        // Connectivity, locale and screen-off broadcasts go to dp3kBroadcastReceiver, which
        // onDestroy unregisters.
        broadcastReceiver = new dp3kBroadcastReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        iFilter.addAction("android.intent.action.LOCALE_CHANGED");
        iFilter.addAction("android.intent.action.SCREEN_OFF");
        registerReceiver(broadcastReceiver, iFilter);

        // Only the country part of the locale is kept, so a change within one country, such as
        // en_US to es_US, compares equal in ModifyLanguage.
        cur_language = this.getResources().getConfiguration().locale
                .getCountry();
        Log.i("yd Tag", "cur_language = " + cur_language);
        
        // Restores the unread message count that onDestroy saves under MessageNoRead; 0 if it was
        // never saved.
        newMSg = this.ReadVal("MessageNoRead", 0);
    }

    private dp3kBroadcastReceiver broadcastReceiver;

    /**
     * Unread-message count; in this class it is only loaded in onCreate and saved in onDestroy.
     */
    private int newMSg = 0;


    /**
     * Set true by ModifyLanguage when the locale country changes.
     */
    public boolean languageChange = false;


    /**
     * Uses ELAPSED_REALTIME_WAKEUP with a first trigger at 120000 ms of elapsed time since boot
     * and a 120000 ms interval, so ELITOR_CLOCK fires every two minutes and can wake the device;
     * the first time is absolute, not now plus 120000, so on a device booted more than two minutes
     * ago the first broadcast is due at once.
     */
    public void onReceive() {

        Intent intent = new Intent("ELITOR_CLOCK");

        pi = PendingIntent.getBroadcast(IcamService.this, 0, intent, 0);

        am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 120000, 120000, pi);
    }

    /**
     * Holding lock_instance for the whole teardown makes isReady and instance() wait until
     * instance is cleared. Order matters: alarm and notifications go first, the unread count is
     * committed, recorded sessions are hung up while the engine is still initialised, and only
     * then DPCallUnInit runs.
     */
    @Override
    public void onDestroy() {
        synchronized (lock_instance) {
        	WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, "IcamService", "##############onDestroy");
            am.cancel(pi);
            stopForegroundCompat(INCALL_NOTIF_ID);
            mNM.cancel(INCALL_NOTIF_ID);

            mMsgNM.cancel(NEW_MSG_NOTIF_ID);
            WriteVal("MessageNoRead", newMSg);
            Icameditor.commit();

            // Must run before DPCallUnInit because it calls DPCallHangup for every recorded WAN
            // and LAN session.
            AllSessionCbRemove();

            LoginInBackground.getInstance().destroy();

            WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, "IcamService", "DPCallUnInit ##############onDestroy");
            mJniInstance.DPCallUnInit();
            WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, "IcamService", "end DPCallUnInit ##############onDestroy");

            // instance still refers to this service here, since it is nulled on the next step.
            NotificationCenter.removeAllNotification(instance);

            instance = null;

            if (this.broadcastReceiver != null) {
                this.unregisterReceiver(this.broadcastReceiver);
            }
            WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, "IcamService", "##############Process.myPid()");
            super.onDestroy();
        }
    }

    /**
     * Removes the id from both lists because it may have been added under either link type; an
     * unknown id is ignored.
     */
    public void AppRemoveSession(int session) {
        synchronized (instance) {
            RemoveSessionCb(session);
            removeLanSessionCb(session);
        }

    }

    /**
     * The list is chosen by the link state at the moment of adding, and MsgSend reads the link
     * state again at dispatch, so the callback only fires while the link type matches the list it
     * sits in.
     */
    public void AppAddSession(int session, MsgCallback cbfunc) {
        synchronized (instance) {
            if (IsDplanLink()) {
                addLanSessionCb(session, cbfunc);
            } else {
                AddSessionCb(session, cbfunc);
            }
        }

    }

    /**
     * A session of 0 from the engine means no request started, so no callback is recorded and the
     * 0 is returned for the caller to check; these native-request methods always add to the WAN
     * list, whatever the link type.
     */
    public int DPGetDeviceList(MsgCallback cbfunc) {
        synchronized (instance) {
            int session = mJniInstance.DPGetDeviceList();
            if (session != 0) {
                AddSessionCb(session, cbfunc);
            }
            return session;
        }

    }

    /**
     * Callbacks are removed before the native stop, so a message the engine sends while stopping
     * finds no session callback; the given id is returned unchanged.
     */
    public int DPStopRemoteFile(int session) {
        synchronized (instance) {
            RemoveSessionCb(session);
            removeLanSessionCb(session);
            mJniInstance.DPStopRemoteFile(session);
            return session;
        }

    }

    /**
     * Same pattern as DPGetDeviceList: a non-zero session from the engine gets the callback in the
     * WAN list.
     */
    public int DPPlayRemoteFile(int code, String info, MsgCallback cbfunc) {

        synchronized (instance) {
            int session = mJniInstance.DPPlayRemoteFile(code, info);
            if (session != 0) {
                AddSessionCb(session, cbfunc);
            }
            return session;
        }

    }

    /**
     * Starts through DPReqUploadFile; DPStopUploadFile ends it with DPUploadFileFinish after
     * dropping the callbacks.
     */
    public int DPPlayUploadFile(int code, String fname, MsgCallback cbfunc) {
        synchronized (instance) {
            int session = mJniInstance.DPReqUploadFile(code, fname);
            if (session != 0) {
                AddSessionCb(session, cbfunc);
            }
            return session;
        }

    }

    public int DPStopUploadFile(int session) {
        synchronized (instance) {
            removeLanSessionCb(session);
            RemoveSessionCb(session);
            mJniInstance.DPUploadFileFinish(session);
            return session;
        }

    }

    /**
     * Entry point for engine events; session, intparam and arrayparam mean different things per
     * msg code. Every code handled here returns 0 (result is never changed) and is not seen by
     * registered callbacks; only the default branch returns a callback result.
     */
    public int MsgSend(int msg, int session, int intparam, Object arrayparam) {
        Log.e("IcamService", "#############################################msg:" + msg);
        synchronized (instance) {
            Log.e("IcamService", "#############################################msg1:" + msg);
            int result = 0;

            Log.i("yd Tag", "MsgSend: msg = " + msg);
            switch (msg) {
                case AppProtocol.WM_DEV_NEW_CALLIN: {
                    MyLog.println("WM_DEV_NEW_CALLIN come in");
                    String strxml = null;
                    // The payload is decoded as UTF-8 and handed to NotifyActivity as InType;
                    // without a payload InType is null. NEW_TASK is required because a Service has
                    // no task of its own to start into.
                    if (arrayparam != null) {
                        try {
                            strxml = new String((byte[])arrayparam, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Log.w("IcamService", "WM_DEV_NEW_CALLIN " + session + " "
                                + strxml);
                    }
                    Intent it = new Intent(this, NotifyActivity.class);
                    it.putExtra("Active", "CALLIN");
                    it.putExtra("InSession", session);
                    it.putExtra("InId", intparam);
                    it.putExtra("InType", strxml);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                }
                break;
                case AppProtocol.WM_DEV_REMOTE_ACCEPT: {
                    MonitorLog.println("WM_DEV_REMOTE_ACCEPT");
                    VideoEngine.doRemoteAccept(session);
                }
                break;
                case AppProtocol.WM_DEV_REMOTE_HANGUP: {
                    // After the video engine hangs up, CallInActivity.haveHangup is set and any
                    // open NotifyActivity is closed.
                    MonitorLog.println("WM_DEV_REMOTE_HANGUP");
                    VideoEngine.doHangup();
                    CallInActivity.haveHangup = true;
                    NotifyActivity.closeNotifyActivity();
                }
                break;

                case AppProtocol.WM_DEV_CALL_TIMEOUT:
                case AppProtocol.WM_DEV_CALL_ERROR: {
                    // Timeout and error share one path; intparam is forwarded to doError.
                    VideoEngine.doError(intparam);
                    NotifyActivity.closeNotifyActivity();
                }
                break;
                case AppProtocol.WM_DEV_RING_STAR: {
                    // Returns at once, so this code never reaches the callbacks.
                    return 0;
                }
                case AppProtocol.WM_DEV_REGISTE: {
                    LoginInBackground gb = LoginInBackground.getInstance();
                    // intparam 0 marks success: the engine's LAN link state and the linked flag
                    // are stored before callLoginResult reports intparam; any value is reported.
                    if (intparam == 0) {
                        LoginLog.println("\u8fde\u63a5\u6210\u529f!");
                        gb.setLanLink(mJniInstance.IsDplanLink());
                        gb.setLink(true);
                       
                    }
                    LoginInBackground.callLoginResult(intparam);
                }
                // falls through to the received-message handling
                case 2577: {
                    // Also reached from WM_DEV_REGISTE. ISO-8859-1 maps each byte to exactly one
                    // char, so the string has the byte length and no byte is lost in decoding.
                    if (arrayparam != null) {
                        int msglen = ((byte[]) arrayparam).length;
                        String xmlmsg = null;
                        try {
                            xmlmsg = new String((byte[]) arrayparam, 0, msglen,
                                    "ISO-8859-1");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Log.i("a11", "a11:" + xmlmsg);
                        MessageHandler handler = null;

                        // intparam picks the factory: 0 for WAN, 1 for LAN; any other value, or a
                        // message no factory recognises, leaves handler null and only a log line
                        // is written.
                        if (intparam == 0) {
                            handler = WanMsgHandlerFactory.GetFactory().getMsgHandler(xmlmsg);

                        } else if (intparam == 1){
                            handler = LanMsgHandlerFactory.GetFactory().getMsgHandler(xmlmsg);
                            
                        }
                        if (handler != null) {
                            Log.i("a11", "handler != null");
                            handler.handleMessage();
                        }else {
                            Log.i("a11", "handler = null");
                        }
                        
                    }
                    

                }
                break;
                case AppProtocol.WM_DEV_DEVICE_NOTIFY: {     
                    
                    String xml = null;
                    if (arrayparam != null) {
                        try {
                            xml = new String((byte[])arrayparam, "UTF-8");
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    }

                    // Scans each <TypeID>...</TypeID> pair in order until one equals
                    // WanProtocol.TermIcam; 8 and 9 are the lengths of the opening and closing
                    // tags. For <TypeID>A</TypeID><TypeID>B</TypeID>, A is compared first and, if
                    // it differs, the search resumes after its closing tag. A missing tag ends the
                    // loop with isIcamDevice false.
                    int index = 0;
                    boolean isIcamDevice = false;
                    while (xml != null) {
                        Log.i("IcamService", "strxml1 : " + xml);    
                        index = xml.indexOf("<TypeID>");
                        if (index == -1)
                            break;
                        xml = xml.substring(index + 8);
                        Log.i("IcamService", "strxml2 : " + xml);                       
                        index = xml.indexOf("</TypeID>");
                        if (index == -1)
                            break;
                        String strtmp = xml.substring(0, index);
                        Log.i("IcamService", "strxml3 : " + strtmp);  
                        if (Integer.valueOf(strtmp) == WanProtocol.TermIcam) {
                            isIcamDevice = true;
                            break;
                        }
                        xml = xml.substring(index + 9);    
                    }
                    if (isIcamDevice) {
                        Log.i("IcamService", "1608....   " + ((intparam & 0xffff0000)));
                        // intparam packs two values: a non-zero upper 16 bits takes the login
                        // path, and the lower 16 bits are the terminal id. For example 0x00010005
                        // adds terminal 5 with the raw payload, while 0x00000005 removes terminal
                        // 5 and opens LogOutActivity.
                        if ((intparam & 0xffff0000) != 0) {
                            NotificationCenter.sendIndoorLogin(instance);
                            DevManage.instance.AddTerms(intparam & 0x0000ffff,(byte[]) arrayparam);
                        } else {
                            DevManage.instance.RemoteTerms(intparam & 0x0000ffff);
                            Intent intentlogout = new Intent(this, LogOutActivity.class);
                            intentlogout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intentlogout);
                        }
                    }
                }
                break;
                case AppProtocol.WM_DEV_DEVICE_LIST: {
                    // Rebuilds the terminal set from the payload; WM_DEV_DEV_REFRESH below clears
                    // it with null and asks the engine for a new list without recording a callback
                    // for that session.
                    DevManage.instance.InitTerms((byte[]) arrayparam);
                }
                break;
                case AppProtocol.WM_DEV_DEV_REFRESH: {
                    DevManage.instance.InitTerms(null);
                    mJniInstance.DPGetDeviceList();
                }
                break;
                case AppProtocol.WM_DEV_LANLOGIN: {
                    // All three message arguments go to the LAN login unchanged.
                    LoginInBackground.getInstance().doLanLogin(session, intparam, arrayparam);
                }
                break;
                case AppProtocol.WM_DEV_WANLOGIN: {
                	 // Reports the logging-in state before starting the WAN login.
                	 LoginInBackground.callLoginResult(LoginInBackground.MSG_LOGINING_WAN);
                    LoginInBackground.getInstance().doWanLogin();
                }
                break;
                case AppProtocol.WM_LANDEV_FIND_RESULT: {
                	// No LAN device was found: the LAN login is ended and MSG_NO_DEVICE is
                	// reported.
                	instance().mJniInstance.DPLanLogout();
                	LoginInBackground.callLoginResult(LoginInBackground.MSG_NO_DEVICE);
                }
                break;               
                case 2578:{
                	// Only when already logged in: logs out and starts a WAN login again on this
                	// thread, still holding the instance lock.
                	if (LoginInBackground.getInstance().isHaveLogined()) {
                		LoginLog.println("do Logout in a12!!!!!!!!!!");
                		LoginInBackground.getInstance().Logout();
                		LoginInBackground.getInstance().doWanLogin();
                    }
                }
                break;
                case AppProtocol.DP_ERROR_LOGOUT_ON_CHANGEPWD:{  	
					// Logout runs on its own thread so MsgSend does not block on it;
					// PasswordChangeActivity is started right away without waiting for the logout
					// to finish.
					Thread logoutThread =  new Thread(new Runnable() {
						public void run() {				
							LoginInBackground.getInstance().Logout();	
						}
					});	
					logoutThread.start();
                    Intent intent = new Intent(this,
							PasswordChangeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
                }
                break;
                case 10086:{
                	MonitorLog.println("!!!!!!!!!!!!!!!!!!!!!!!!10086");
                	// intparam is forwarded to doStartVoice; code 10087 below pairs with it
                	// through doStopVoice.
                	VideoEngine.doStartVoice(intparam);
                }
                break;
                case 10087:{
                	VideoEngine.doStopVoice();
                }
                break;
                default:
                    // Unhandled codes go first to all broadcast callbacks, whose results are
                    // dropped. On a LAN link every LAN callback then gets the message and 0 is
                    // returned; otherwise only the WAN entry whose id equals session answers, and
                    // -1 comes back if none matches.
                    DoBroadcastCallBack(msg, session, intparam, arrayparam);
                    if (IsDplanLink()) {
                        return DoLanSessionCallBack(msg, session, intparam, arrayparam);
                    }else{
                        return DoSessionCallBack(msg, session, intparam, arrayparam);
                    }
            }

            return result;
        }
    }

    /**
     * Empties each list by taking index 0 until it is empty, hanging up every WAN and LAN session
     * through the engine; broadcast entries carry no session and are just dropped.
     */
    void AllSessionCbRemove() {
        synchronized (instance) {
            while (session_cb.size() > 0) {
                programe_item cur = session_cb.get(0);
                session_cb.remove(0);
                mJniInstance.DPCallHangup(cur.getsession());
            }
            
            while (mlanSession_cb.size() > 0) {
                programe_item cur = mlanSession_cb.get(0);
                mlanSession_cb.remove(0);
                mJniInstance.DPCallHangup(cur.getsession());
            }
            while (broadcast_cb.size() > 0) {
                programe_item cur = broadcast_cb.get(0);
                broadcast_cb.remove(0);

            }
        }
    }
    
    /**
     * No duplicate check: adding an id twice stores two entries, and removeLanSessionCb removes
     * only the first.
     */
    void addLanSessionCb(int session, MsgCallback cbfunc) {
        WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, "IcamService", "addLanSessionCb " + session + " size " + mlanSession_cb.size());
        programe_item sessionitem = new programe_item(session, cbfunc);

        mlanSession_cb.add(sessionitem);

        sessionflag = session;

    }
    
    /**
     * Removes the first entry with that id and stops; callers reach it inside the instance lock.
     */
    void removeLanSessionCb(int session) {
        WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, "IcamService", "removeLanSessionCb " + session + " size " + mlanSession_cb.size());
        int i;
        for (i = 0; i < mlanSession_cb.size(); i++) {
            programe_item cur = mlanSession_cb.get(i);
            if (cur.getsession() == session) {
                mlanSession_cb.remove(i);
                break;
            }
        }

    }
    
    /**
     * Ignores session when choosing receivers: each LAN entry's doack runs in list order with its
     * return value dropped, so the result is always 0.
     */
    public int DoLanSessionCallBack(int msgtype, int session, int intparam,
            Object arrayparam) {
        WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, "IcamService", "DoLanSessionCallBack do ....." + mlanSession_cb.size());

        for (int i = 0; i < mlanSession_cb.size(); i++) {
            programe_item cur = mlanSession_cb.get(i);
            WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, "IcamService", "DoLanSessionCallBack  found......" + cur.getcb().toString());
            cur.doack(msgtype, session, intparam, arrayparam);
        }
        return 0;
    }
    
    /**
     * Passes the text to the engine's LAN channel and returns 0 without reading any result from
     * it.
     */
    public int DPLanSendMsg(String msg, MsgCallback cbfunc) {

        synchronized (instance) {
            Log.i("IcamService", "send msg: " + msg);
            mJniInstance.DpLanSendMessage(msg);
            return 0;
        }

    }

    /**
     * Asks the engine on each call instead of caching, so the answer can differ between
     * AppAddSession and a later MsgSend dispatch.
     */
    public boolean IsDplanLink() {
        return mJniInstance.IsDplanLink();
    }

    /**
     * Callers hold the instance lock; duplicate ids are kept, and DoSessionCallBack only reaches
     * the first of them.
     */
    void AddSessionCb(int session, MsgCallback cbfunc) {
        Log.w("IcamService", "AddSessionCb " + session + " size " + session_cb.size());
        programe_item sessionitem = new programe_item(session, cbfunc);

        session_cb.add(sessionitem);

        Log.w("IcamService", "AddSessionCb size " + session_cb.size());

    }

    /**
     * Removes only the first matching entry; an unknown id leaves the list unchanged.
     */
    void RemoveSessionCb(int session) {
        Log.w("IcamService", "RemoveSessionCb " + session + " size " + session_cb.size());
        int i;
        for (i = 0; i < session_cb.size(); i++) {
            programe_item cur = session_cb.get(i);
            if (cur.getsession() == session) {
                session_cb.remove(i);
                break;
            }
        }
        Log.w("IcamService", "RemoveSessionCb size " + session_cb.size());
        return;

    }

    /**
     * Linear search by id: with entries [7, 9], session 9 calls the second callback and returns
     * its value, while session 4 returns -1.
     */
    int DoSessionCallBack(int msgtype, int session, int intparam,
            Object arrayparam) {
        int i;
        for (i = 0; i < session_cb.size(); i++) {
            programe_item cur = session_cb.get(i);
            if (cur.getsession() == session) {
                return (cur.doack(msgtype, session, intparam, arrayparam));
            }
        }
        WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, "IcamService", "DoSessionCallBack do not find");
        return -1;

    }

    /**
     * Pairs a session id with its callback; broadcast entries use id 0, and the no-argument
     * constructor leaves session 0 and cbfunc null.
     */
    class programe_item {
        private int session;
        private MsgCallback cbfunc;

        public programe_item() {

        }

        public programe_item(int session, MsgCallback cbfunc) {
            this.session = session;
            this.cbfunc = cbfunc;
        }

        public int getsession() {
            return session;
        }

        /**
         * Forwards all four arguments unchanged to ActiveCallBack and returns its result.
         */
        public int doack(int msgtype, int session, int intparam,
                         Object arrayparam) {
            Log.i("IcamService", "doack ====   " + cbfunc);
            return cbfunc.ActiveCallBack(msgtype, session, intparam, arrayparam);
        }

        public MsgCallback getcb() {
            return cbfunc;
        }

    }

    /**
     * Parses an update-check reply by plain substring search, not an XML parser: each field is the
     * text between the first opening tag and the next closing tag after it.
     */
    class update_info {

        public update_info() {

        }

        /**
         * Returns 1 only when a <Result> value was parsed; the update fields are read only if
         * <NewSoftVersion> appears anywhere, and fields whose tags are absent keep their previous
         * values.
         */
        public int LoadXML(byte[] info) {

            int ret = 0;
            int index = 0;
            String xml = null;
            String tmp;
            try {
                xml = new String(info, "UTF-8");
                Log.w("IcamService", "UPDATE_CHECK  " + xml);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            index = xml.indexOf("<Result>");
            if (index != -1) {
                // 8 is the length of <Result>; for example <Result>0</Result> sets result to 0,
                // and a non-numeric value makes Integer.valueOf throw NumberFormatException.
                tmp = xml.substring(8 + index);
                index = tmp.indexOf("</Result>");
                if (index != -1) {
                    String StrData = tmp.substring(0, index);
                    result = Integer.valueOf(StrData);
                    ret = 1;
                }

            }
            if (xml.indexOf("<NewSoftVersion>") != -1) {

                index = xml.indexOf("<Must>");
                if (index != -1) {
                    tmp = xml.substring(index + "<Must>".length());
                    index = tmp.indexOf("</Must>");
                    if (index != -1) {

                        // Only the exact text true sets must to 1; True or " true" give 0.
                        if (tmp.substring(0, index).equals("true")) {
                            must = 1;
                        } else {
                            must = 0;
                        }
                    }
                }
             
                index = xml.indexOf("<AppInfo>");
                if (index != -1) {
                    tmp = xml.substring(index + "<AppInfo>".length());
                    index = tmp.indexOf("</AppInfo>");
                    if (index != -1) {
                        this.appInfo = tmp.substring(0, index);
                    }
                }
                index = xml.indexOf("<AppVer>");
                if (index != -1) {
                    tmp = xml.substring(index + "<AppVer>".length());
                    index = tmp.indexOf("</AppVer>");
                    if (index != -1) {
                        this.appVer = tmp.substring(0, index);
                    }
                }
                index = xml.indexOf("<AppUrl>");
                if (index != -1) {
                    // 8 is the length of <AppUrl>, matching the explicit length used for the other
                    // tags.
                    tmp = xml.substring(8+index);
                    index = tmp.indexOf("</AppUrl>");
                    if (index != -1) {
                        this.appUrl = tmp.substring(0, index);
                    }
                }
            }

            return ret;
        }

        /**
         * Values reported when a tag is missing: result -1, must 0, strings null.
         */
        private int result = -1;
        private int must = 0;
        private String appInfo = null;
        private String appVer = null;
        private String appUrl = null;

        public int GetResult() {
            return result;
        }

        public int GetUpdateType() {
            return must;
        }

        public String GetAppDevInfo() {
            return appInfo;
        }

        public String GetAppVersion() {

            return appVer;
        }

        public String GetAppUrl() {
            return appUrl;
        }

    }

    /**
     * Stored with session 0; registering the same callback twice makes DoBroadcastCallBack call it
     * once per entry.
     */
    void RegisterBroadcast(MsgCallback cbfunc) {
        synchronized (instance) {
            Log.w("IcamService", "size before RegisterBroadcast " + broadcast_cb.size());
            programe_item sessionitem = new programe_item(0, cbfunc);

            broadcast_cb.add(sessionitem);

            Log.w("IcamService", "size after RegisterBroadcast " + broadcast_cb.size());
        }
    }

    /**
     * Removes every entry holding the same callback object (reference comparison, not equals);
     * after a removal i is not advanced, because the next entry has moved into index i.
     */
    void UnRegisterBroadcast(MsgCallback cbfunc) {
        int i = 0;
        Log.w("IcamService", "size before UnRegisterBroadcast " + broadcast_cb.size());
        synchronized (instance) {
            while (i < broadcast_cb.size()) {
                programe_item cur = broadcast_cb.get(i);
                if (cur.getcb() == cbfunc) {
                    broadcast_cb.remove(i);
                    continue;
                }
                i++;
            }
        }
        Log.w("IcamService", "size after UnRegisterBroadcast " + broadcast_cb.size());
    }

    /**
     * Called from the default branch of MsgSend inside the instance lock; each callback runs in
     * registration order and its return value is discarded.
     */
    void DoBroadcastCallBack(int msgtype, int session, int intparam,
            Object arrayparam) {
        Log.w("IcamService", "DoBroadcastCallBack " + broadcast_cb.size());
        for (int i = 0; i < broadcast_cb.size(); i++) {
            programe_item cur = broadcast_cb.get(i);
            Log.i("IcamService", "dobroadcast ====  " + broadcast_cb.get(i));
            cur.doack(msgtype, session, intparam, arrayparam);
        }
    }

    /**
     * Compares only the country code with the one saved at creation; on a change it stores the new
     * code, sets languageChange and closes LoginActivity. For example US to CN triggers it, and a
     * second call with CN does nothing.
     */
    public void ModifyLanguage() {
        String ChangeLanguage = this.getResources().getConfiguration().locale
                .getCountry();
        Log.i("yd Tag", "ChangeLanguage = " + ChangeLanguage);
        Log.i("yd Tag", "cur_language = " + cur_language);
        if (!cur_language.equals(ChangeLanguage)) {
            cur_language = ChangeLanguage;
            languageChange = true;
            LoginActivity.closeLoginActivity();
            LoginLog.println("languageChange is " + languageChange);
        }
    }
}
