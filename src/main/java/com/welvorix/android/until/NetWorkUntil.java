/*
 * Reports the current connection as one of three int codes, checking the mobile network first and
 * Wi-Fi second.
 */
package com.welvorix.android.until;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUntil {
	public static final int NO_CONNECTED=0;
	public static final int CONNECTED_3G=1;
	public static final int CONNECTED_WIFI=2;

	
	/**
	 * A network that is still connecting counts as connected, and mobile wins over Wi-Fi: with
	 * both up the result is CONNECTED_3G (1), and a null NetworkInfo for a type is skipped.
	 */
	public static int GetNetState(Context context)
	{
		  ConnectivityManager connectivity =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		  NetworkInfo mobile =connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		  if(mobile !=null)
		  {
			    NetworkInfo.State mobState =mobile.getState();
			    if(mobState ==NetworkInfo.State.CONNECTED||mobState ==NetworkInfo.State.CONNECTING)
			    {
			    	return CONNECTED_3G;
			    }
		  }
		  
		  NetworkInfo wifi =connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		  if(wifi!=null)
		  {
			  NetworkInfo.State wifiState =wifi.getState();
			  if(wifiState ==NetworkInfo.State.CONNECTED||wifiState ==NetworkInfo.State.CONNECTING)
			  {
				  return CONNECTED_WIFI;
			  }
		  }
		  return NO_CONNECTED;
	}
	

}
