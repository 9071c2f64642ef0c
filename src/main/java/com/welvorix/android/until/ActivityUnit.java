/*
 * Checks whether the given activity's class is the top activity of the most recent running task,
 * by comparing it with the class name the activity manager reports.
 */
package com.welvorix.android.until;

import android.app.Activity;
import android.app.ActivityManager;

import com.welvorix.dp3k.until.MyLog;

import java.util.List;

public class ActivityUnit {
	/**
	 * 判断一个 activity 是否在栈顶
	 */
	public static boolean isActivityOnForeground(Activity activity)
	{
		ActivityManager mActivityManager=(ActivityManager)activity.getSystemService("activity");
		String className=activity.getClass().getName();
		List<ActivityManager.RunningTaskInfo> tasksInfo = mActivityManager.getRunningTasks(1);
	    // An empty task list counts as not in front.
	    if (tasksInfo.size() <= 0) {
	    	return false;
	    }
	    MyLog.println("top Activity = " +tasksInfo.get(0).topActivity.getClassName());
	    MyLog.println("Activity = " +className);
	    if (className.equals(tasksInfo.get(0).topActivity.getClassName()))
	    {
	    	return true;
	    }
		return false;
	}
}
