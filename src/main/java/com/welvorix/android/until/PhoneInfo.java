/*
 * Builds a 15-character device identifier from the telephony device id, or from the secure
 * ANDROID_ID setting when that id is null, passed through MD5.getMD5 and cut to its first 15
 * characters.
 */
package com.welvorix.android.until;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.welvorix.dp3k.until.MD5;
import com.welvorix.dp3k.until.MyLog;

public class PhoneInfo {
	public static String getDevinfo(Context context){ 
		TelephonyManager phone = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		String mDevinfo = phone.getDeviceId(); 
		if( mDevinfo == null ){ 
			mDevinfo = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID ); 
		}
		String md5string=MD5.getMD5(mDevinfo);
		MyLog.println("md5string = "+md5string.substring(0, 15));
		return  md5string.substring(0, 15);
	} 

}
