/*
 * Wakes the screen with a bright wake lock that also turns it on, and switches off the key guard,
 * both obtained from the running IcamService; release undoes both and clears the fields, so a
 * second release does nothing.
 */
package com.welvorix.android.until;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.welvorix.dp3k.launch.IcamService;

/**
 * Turns the screen on and lifts the key guard while a call or alarm screen shows.
 */
public class WakeupPhone {
	private PowerManager.WakeLock wakeLock = null;
	private KeyguardManager.KeyguardLock keyguardLock = null;

	/**
	 * Each call creates and acquires a new pair and stores it in the fields, so a later release
	 * frees only the last pair stored.
	 */
	public void systemWakeup() {
		Context context = IcamService.instance();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "WakeupPhone");
		wakeLock.acquire();
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = km.newKeyguardLock("WakeupPhone");
		keyguardLock.disableKeyguard();
	}

	/**
	 * Safe to call when nothing is held.
	 */
	public void release() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			keyguardLock = null;
		}
	}
}
