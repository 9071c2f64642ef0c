/*
 * Sends each line to the system log at info level under the tag MonitorLog.
 */
package com.welvorix.dp3k.until;

import android.util.Log;

/**
 * Writes one line to the system log under its own tag.
 */
public class MonitorLog {
	static final String Tag = "MonitorLog";

	public static void println(String str) {
		Log.i(Tag, str);
	}
}
