/*
 * Holds integer codes shared across the app: listener message kinds (150–153), a forced-logout
 * error, result and page message kinds (256–265), send-call results (0–3), and device event
 * notifications in the 1600 and 1700 ranges. The class has only static constants. MessageCenter
 * returns MSG_HAVESENT for a duplicate pending request, and LoginInBackground compares incoming
 * events against WM_DEV_LAN_DEV_NAME.
 */
package com.welvorix.protocol;

/* 监听程序的消息类型*/
public class AppProtocol {
	public static final int	MSG_ERROR = 150 ;		// 阻塞接收错误
	public static final int	MSG_EXIT = 151 ;		// 通知退出
	public static final int MSG_HAVESENT = 152 ;	//通知一样的message已经在发送队列
	public static final int MSG_TIMEOUT = 153 ;		//用于接完超时异常

	public static final int DP_ERROR_LOGOUT_ON_CHANGEPWD = 0x0c;//在别处修改密码后所有帐号都被强制登出
	
	public static final int MSG_YES = 256;
	public static final int MSG_NO_LOGIN = 257;
	public static final int MSG_STOP_LOGIN = 258;

	public static final int Msg_PictureList = 260;
	public static final int Msg_Picture = 261;
	public static final int Msg_AlarmInfo = 262;
	public static final int Msg_GetSafeMode = 263;
	public static final int Msg_SafeChange = 264;
	public static final int Msg_SetSafe = 265;

	//发送消息返回值
	public static final int Msg_Call_Error = 0;      //发送错误
	public static final int Msg_Call_Second = 1;      //已发送，等待返回
	public static final int Msg_Call_RemoteAccept = 2;   //远端准备好
	public static final int Msg_Call_Hangup = 3;      //对方拒绝回复
	/**********************************************************************************************/
	public static final int Msg_HomeMsg = 0x110;      //获取消息列表
	public static final int Msg_OpenLock = 0x111;		//开门	
	
	public static final int MSG_TYPE_WEAK_MSG    = 0x1800;
	/**********************************************************************************************/

	////登陆异步调用事件通知消息
	public static final int WM_DEV_NEW_CALLIN      = 1600;		//产生新呼入
	public static final int WM_DEV_REMOTE_ACCEPT   = 1601;		//对方应答(有视频或无视频应答)
	public static final int WM_DEV_REMOTE_HANGUP   = 1602;		//对方挂机
	public static final int WM_DEV_CALL_TIMEOUT    = 1603;		//呼叫超时
	public static final int WM_DEV_CALL_ERROR      = 1604;		//呼叫错误
	public static final int WM_DEV_RING_STAR       = 1606;		//呼入开始响铃	
	public static final int WM_DEV_REGISTE	       = 1607;		//自身注册结果
	public static final int WM_DEV_DEVICE_NOTIFY   = 1608;		//设备注册通知, 有新设备注册或设备注销
	public static final int WM_DEV_DEVICE_LIST	   = 1609;		//设备查询结果
	public static final int WM_DEV_DEV_REFRESH     = 1615;		//需要刷新设备列表
	
	/**
	 * WM_DEV_LAN_DEV_NAME is the event LoginInBackground.doLanLogin counts devices on: result 0
	 * adds one device, and any other result starts a login.
	 */
	public static final int WM_DEV_LANLOGIN	      = 1700;		//内网/外网登录
	public static final int WM_DEV_WANLOGIN       = 1701;		//外网登录
	public static final int WM_DEV_LAN_DEV_NAME   = 1702;		//内网登录返回端口结果
	public static final int WM_LANDEV_FIND_RESULT = 1703;		//WelvoRixGW广播反馈结果

}
