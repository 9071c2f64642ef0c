/*
 * Turns a message name into the XML string sent to the device, choosing LAN or WAN constants by
 * the current link, and maps numeric error codes to display strings.
 */
package com.welvorix.protocol;

import android.content.Context;

import com.welvorix.dp3k.launch.R;
import com.welvorix.service.LoginInBackground;

import java.lang.reflect.Field;

public class ProtocolUtil {
	/**
	 * sendMsg is a field name, not a value, and so is param for MSG_SETSAFEMODE; an unknown name
	 * throws NoSuchFieldException. For example, MSG_OPENLOCK with a null param gives
	 * <Command><Name>OpenLock</Name></Command> on LAN and <Message><Type>3030</Type></Message> on
	 * WAN.
	 */
	public static String getSendMsgString(String sendMsg,String param) throws NoSuchFieldException, IllegalAccessException, IllegalArgumentException, InstantiationException{
		boolean isLanLink = LoginInBackground.getInstance().isLanLink();
		Field msgfield;
		Object filed_value;
		Class<?> msgclass ;
		
		if (isLanLink) {
			msgclass = LanProtocol.class;
		}else {
			msgclass = WanProtocol.class;
		}
		msgfield = msgclass.getField(sendMsg);					
		// The fields are static, so Field.get ignores the new instance passed to it.
		filed_value = msgfield.get(msgclass.newInstance()); 

		String strMsg = "";
		if (isLanLink) {
			strMsg += "<Command>"+"<Name>"+filed_value+"</Name>"; 	
		}else{
			strMsg += "<Message>"+"<Type>"+filed_value+"</Type>";
		}
		
		// param adds a tag only for MSG_GETPICTURE and MSG_SETSAFEMODE; for any other message it
		// is ignored.
		if (param != null) {
			if (sendMsg.equals("MSG_GETPICTURE")) {
				if(isLanLink){
				strMsg += "<PictureName>"+param+"</PictureName>";
				}else {
					strMsg += "<PictureName>"+param+"</PictureName>";
				}
			}else if(sendMsg.equals("MSG_SETSAFEMODE")){
				msgfield = msgclass.getField(param);
				filed_value = msgfield.get(msgclass.newInstance()); 
				if (isLanLink) {
					strMsg += "<SafeMode>"+filed_value+"</SafeMode>";
				}else {
					strMsg += "<Model>"+filed_value+"</Model>";
				}
			}
		}	
		
		if (isLanLink) {
			strMsg += "</Command>"; 	
		}else{
			strMsg += "</Message>";
		}
		
		return strMsg;
	}
	
	public static String ShowError(Context context, int errno) {
		String ShowString;
		switch (errno) {
		// 07 and 04 are octal literals, equal to 7 and 4.
		case 07:
			ShowString = context.getString(R.string.str_error8);// 账号在其它地方登陆
			break;
		case 04:
			ShowString = context.getString(R.string.str_error9);// 密码错误
			break;
		case 80:
		case 100:
			ShowString = context.getString(R.string.str_error1);// 服务器没响应
			break;
		case 112:
			ShowString = "112";
			break;
		case 83:
		case 84:
		case 85:
		case 101:
		case 105:
		case 106:
		case 110:
			ShowString = context.getString(R.string.str_error3);//设备没有应答
			break;
		case 90:
			ShowString = context.getString(R.string.str_error5);// 错误5：手机没网络
			break;
		case 104:
			ShowString = context.getString(R.string.str_error6);// 错误6：该设备已添加
			break;
		case 108:
			ShowString = context.getString(R.string.str_error7);// 错误7：没有找到或找到多个设备
			break;
		// Unlisted codes show the generic text plus the number, so 999 gives the text of
		// str_error10 followed by " 999".
		default:
			ShowString = context.getString(R.string.str_error10);
			ShowString += " " + errno;
		}
		return ShowString;
	}
}
