/*
 * Logs each line at info level with the tag TestLog.
 */
package com.welvorix.dp3k.until;

import android.util.Log;

/**
 * Writes one line to the system log under its own tag.
 */
public class TestLog {
	static final String Tag = "TestLog";

	public static void println(String str) {
		Log.i(Tag, str);
	}
}
