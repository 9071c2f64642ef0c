/*
 * Names the WAN message types as integers, using the same field names as LanProtocol so
 * ProtocolUtil can pick either class by name. Each _ACK type is one above its request.
 */
package com.welvorix.protocol;

public class WanProtocol {
	/**
	 * MessageCenter uses this as the terminal type whose id DevManage supplies for WAN sends.
	 */
	public static final int TermIcam = 0x66;
	/*服务器协议定*/
	public static final int MSG_GET_SAFEMODE = 3011;//获取安全模式消息类型
	public static final int MSG_GET_SAFEMODE_ACK = 3012;
	public static final int MSG_SETSAFEMODE = 3013;
	public static final int MSG_SETSAFEMODE_ACK = 3014;
	/**
	 * Equal to MSG_SETSAFEMODE_ACK, so a received 3014 matches both names.
	 */
	public static final int MSG_CHANGE_SAFEMODE = 3014;
	public static final int MSG_GET_HOMEMSG = 3001;//家庭消息页
	public static final int MSG_GET_HOMEMSG_ACK = 3002;
	public static final int MSG_NEW_HOMEMSG = 3003;
	public static final int MSG_OPENLOCK = 3030;
	public static final int MSG_OPENLOCK_ACK = 3031;
	public static final int MSG_GETPICTURELIST = 3050;
	public static final int MSG_GETPICTURELIST_ACK = 3051;
	public static final int MSG_GETPICTURE = 3052;
	public static final int MSG_GETPICTURE_ACK = 3053;
	public static final int MSG_GET_ALARMINFO = 3015;
	public static final int MSG_GET_ALARMINFO_ACK = 3016;
	public static final int MSG_SAFE_ALARM = 3017;
	public static final int MSG_TYPE_DISALARM =3019;
	

	public static final int MSG_SOS = 3040;
	public static final int MSG_SOS_ACK = 3041;
	public static final int MSG_FangChai = 3042;
	public static final int MSG_FangChai_ACK = 3043;
	
	/**
	 * Safe-mode values sent in the <Model> tag when MSG_SETSAFEMODE names one of them as its
	 * parameter.
	 */
	public static final int MSG_ALARM_UNSAFE =0;
	public static final int MSG_ALARM_LEAVE =1;
	public static final int MSG_ALARM_NIGHT =2;
	
	public static final int MSG_TYPE_PHONE= 0x3000;
	public static final int MSG_TYPE_PHONE_ACK= 0x3001;
	
}
