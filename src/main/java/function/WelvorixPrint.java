/*
 * Sends messages to the Android log at a level picked by the PRINT_ constants, and formats the
 * current time as text.
 */
package function;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WelvorixPrint {

	public static final int PRINT_ERROR = 0;
	public static final int PRINT_WARN = 1;
	public static final int PRINT_INFO = 2;
	public static final int PRINT_VERBOS = 3;
	public static final int PRINT_DEBUG = 4;

	static public void print(int level, String Tag, String str) {
		// A level outside 0 to 4 matches no case and logs nothing.
		switch (level) {
		case PRINT_DEBUG:
			Log.d(Tag, str);
			break;
		case PRINT_ERROR:
			Log.e(Tag, str);
			break;
		case PRINT_INFO:
			Log.i(Tag, str);
			break;
		case PRINT_VERBOS:
			Log.v(Tag, str);
			break;
		case PRINT_WARN:
			Log.w(Tag, str);
			break;
		}
	}

	/**
	 * 获取当前系统时间
	 * 
	 * @return
	 */
	public static String getCurTime() {
		// Gives year-month-day, three spaces, then 24-hour time with seconds.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
		String date = sDateFormat.format(new Date());
		return date;
	}
}
