/*
 * Drives the running app through whole scenarios, with Gateway raising door-station and server
 * events and recording what the app sends. The scenarios cover monitoring, incoming calls, alarms,
 * devices coming and going, password changes, network and link loss, and system broadcasts. Host
 * logs in, opens screens and follows the activity each event starts. Results are read from view
 * texts, toasts, notifications and Gateway's audio byte counter.
 */
package com.welvorix.dp3k.launch;

import static com.welvorix.dp3k.launch.Host.DOOR;
import static com.welvorix.dp3k.launch.Host.settle;
import static com.welvorix.dp3k.launch.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.welvorix.android.until.RingAramBell;
import com.welvorix.service.LoginInBackground;

import function.DevManage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.Gateway;

@RunWith(RobolectricTestRunner.class)
public class CallsAndEventsTest {
	private final Host host = new Host();

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Whether the voice sent to the door station still grows, once what is under way is done. */
	private static void voice(boolean flowing) throws Exception {
		Thread.sleep(100);
		long before = Gateway.audioBytes();
		Thread.sleep(300);
		assertEquals(flowing, Gateway.audioBytes() > before);
	}

	private Activity monitor() throws Exception {
		// Opens the CALL tab on the main screen, then the monitor tab inside the media screen.
		MediaActivity media = host.tab(Mainframe.instance, "CALL");
		return host.tab(media, "monitor");
	}

	@Test
	public void monitorCallsTheDoorStationShowsItsVideoAndHangsUpOnLeaving() throws Exception {
		host.loggedIn();
		Activity monitor = monitor();
		View video = monitor.findViewById(R.id.ViewForDec);
		TextView status = monitor.findViewById(R.id.callstatus);
		// Before video arrives the status line shows the monitoring text; once the video view is
		// visible the status line is hidden.
		assertEquals("Monitoring…", status.getText().toString());

		waitFor(() -> video.getVisibility() == View.VISIBLE, 10);
		assertEquals(View.GONE, status.getVisibility());
		voice(true);

		Gateway.hangUp();
		waitFor(() -> "The monitor was hung up".equals(status.getText().toString()), 10);
		voice(false);
	}

	@Test
	public void leavingTheMonitorEndsTheCallAndNoDoorStationSaysSo() throws Exception {
		host.loggedIn();
		Activity monitor = monitor();
		waitFor(() -> monitor.findViewById(R.id.ViewForDec).getVisibility() == View.VISIBLE, 10);
		// Only pause is applied at first, because the voice must already stop then, before stop
		// and destroy run.
		ActivityController<?> leaving = host.controller(monitor).pause();
		Thread.sleep(200);
		voice(false);
		leaving.stop().destroy();

		Gateway.deviceOffline(DOOR);
		settle();
		Activity again = monitor();
		// A monitor opened after the door station went offline reports that in its status line
		// instead of calling.
		assertEquals("No door station found", text(again, R.id.callstatus));
	}

	@Test
	public void incomingCallRingsAndIsAnsweredTimedUnlockedMutedAndEnded() throws Exception {
		host.loggedIn();
		AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
		Gateway.callIn(DOOR);
		Activity ringing = host.follow(null);
		assertTrue(ringing instanceof NotifyActivity);
		assertTrue(RingAramBell.getInstance().isPlaying());

		// Accepting opens the call screen and stops the ring tone before the call timer starts.
		ringing.findViewById(R.id.NotifyAccept).performClick();
		Activity call = host.follow(ringing);
		host.destroyFinished();
		assertTrue(call instanceof CallInActivity);
		assertFalse(RingAramBell.getInstance().isPlaying());
		// The timer shows hours, minutes and seconds, so reaching 00:00:01 shows that the answered
		// call is up.
		waitFor(() -> "00:00:01".equals(text(call, R.id.callstatus)), 10);
		voice(true);

		// Mute toggles: the first click mutes the microphone and the second unmutes it.
		call.findViewById(R.id.callin_mute).performClick();
		assertTrue(audio.isMicrophoneMute());
		call.findViewById(R.id.callin_mute).performClick();
		assertFalse(audio.isMicrophoneMute());

		// Opening the door sends a 3030 message to Gateway and is confirmed by a toast.
		call.findViewById(R.id.callin_door_open).performClick();
		waitFor(() -> "The door is open".equals(ShadowToast.getTextOfLatestToast()), 10);
		assertTrue(Gateway.received().contains("<Message><Type>3030</Type></Message>"));

		call.findViewById(R.id.callin_end).performClick();
		assertTrue(call.isFinishing());
		voice(false);
	}

	@Test
	public void theDoorStationsHangUpDuringAnAnsweredCallClosesTheCallScreen() throws Exception {
		host.loggedIn();
		Gateway.callIn(DOOR);
		Activity ringing = host.follow(null);
		ringing.findViewById(R.id.NotifyAccept).performClick();
		Activity call = host.follow(ringing);
		host.destroyFinished();
		waitFor(() -> "00:00:01".equals(text(call, R.id.callstatus)), 10);

		Gateway.hangUp();
		waitFor(call::isFinishing, 10);
		// This toast differs from the monitor's "The monitor was hung up" status text, so each
		// screen reports a hang-up in its own words.
		assertEquals("The call was hung up", ShadowToast.getTextOfLatestToast());
		voice(false);
	}

	@Test
	public void ringingEndsOnRejectOnTheFarEndsHangUpOnACallErrorAndAfterThirtySeconds() throws Exception {
		host.loggedIn();
		// Four ways end the ringing in turn: reject, far-end hang-up, a call error and no answer;
		// the last wait allows 40 for the thirty-second timeout.
		Gateway.callIn(DOOR);
		Activity rejected = host.follow(null);
		rejected.findViewById(R.id.cancel).performClick();
		Host.idle();
		assertTrue(rejected.isFinishing());
		host.destroyFinished();
		assertFalse(RingAramBell.getInstance().isPlaying());

		Gateway.callIn(DOOR);
		Activity hungUp = host.follow(null);
		Gateway.hangUp();
		waitFor(hungUp::isFinishing, 10);
		host.destroyFinished();

		Gateway.callIn(DOOR);
		Activity failed = host.follow(null);
		Gateway.callError(1);
		waitFor(failed::isFinishing, 10);
		assertFalse(RingAramBell.getInstance().isPlaying());
		host.destroyFinished();

		Gateway.callIn(DOOR);
		Activity unanswered = host.follow(null);
		waitFor(unanswered::isFinishing, 40);
	}

	@Test
	public void alarmsOpenTheAlarmScreenWithTheirTextAndSoundAndDisarm() throws Exception {
		host.loggedIn();
		Gateway.alarm(3);
		Activity zone = host.follow(null);
		assertTrue(text(zone, R.id.con_notify_msg).endsWith("\nAlarm in zone 3!"));
		assertTrue(RingAramBell.getInstance().isPlaying());
		// Confirming over the server sends a 3019 message and stops the alarm sound.
		zone.findViewById(R.id.con_notify_btn).performClick();
		Host.idle();
		assertTrue(zone.isFinishing());
		assertTrue(Gateway.received().contains("<Message><Type>3019</Type></Message>"));
		host.destroyFinished();
		assertFalse(RingAramBell.getInstance().isPlaying());

		Gateway.sos();
		Activity sos = host.follow(null);
		assertTrue(text(sos, R.id.con_notify_msg).endsWith("\nSOS alarm!"));
		// Ignore only closes the screen: the later count of two 3019 messages comes from the zone
		// and tamper alarms alone.
		sos.findViewById(R.id.con_notify_btn_ignore).performClick();
		assertTrue(sos.isFinishing());

		Gateway.tamper();
		Activity tamper = host.follow(null);
		assertTrue(text(tamper, R.id.con_notify_msg).endsWith("\nTamper alarm!"));
		// A new intent with AlarmPos 4 reaches the open tamper screen before it is confirmed.
		host.controller(tamper).newIntent(new Intent().putExtra("AlarmPos", 4));
		tamper.findViewById(R.id.con_notify_btn).performClick();
		Host.idle();
		assertEquals(2, Gateway.received().stream().filter("<Message><Type>3019</Type></Message>"::equals).count());
		host.close();

		// A second Host logged in over the LAN shows that the LAN disarm goes out as a DisAlarm
		// command instead of a 3019 message.
		Host lan = new Host();
		lan.loggedIn(true);
		Gateway.alarm(5);
		Activity lanZone = lan.follow(null);
		assertTrue(text(lanZone, R.id.con_notify_msg).endsWith("\nAlarm in zone 5!"));
		lanZone.findViewById(R.id.con_notify_btn).performClick();
		Host.idle();
		assertTrue(Gateway.received().contains("<Command><Name>DisAlarm</Name></Command>"));
		lan.close();
	}

	@Test
	public void indoorUnitOnlineIsAddedAndOfflineIsRemovedWithTheLogOutScreen() throws Exception {
		Mainframe main = host.loggedIn();
		NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Gateway.deviceOnline(12);
		settle();
		// Unit 12 joins the door station, so two devices of type 102 are counted and notification
		// 3 reports the unit.
		assertEquals(2, DevManage.instance.GetTermsCount(102));
		Notification online = shadowOf(notifications).getNotification(3);
		assertEquals("The indoor unit is online", online.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		Gateway.deviceOffline(12);
		Activity logout = host.follow(null);
		assertEquals(1, DevManage.instance.GetTermsCount(102));
		// Ignoring the log-out screen after a unit leaves closes only that screen; the main screen
		// stays.
		logout.findViewById(R.id.ignore).performClick();
		Host.idle();
		assertTrue(logout.isFinishing());
		assertFalse(main.isFinishing());

		Gateway.deviceOffline(DOOR);
		Activity exit = host.follow(null);
		// When the door station itself goes offline, exit on the screen that follows finishes the
		// main screen, logs out and stops IcamService.
		exit.findViewById(R.id.exit_app).performClick();
		assertTrue(main.isFinishing());
		host.destroyFinished();
		assertFalse(LoginInBackground.getInstance().isHaveLogined());
		assertEquals(IcamService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void passwordChangedElsewhereLogsOutAndRestartsWithoutThePassword() throws Exception {
		Mainframe main = host.loggedIn();
		// A password is saved first so that its clearing can be seen.
		IcamService.instance().WriteVal("Password", Host.PASSWORD);
		IcamService.instance().SaveParams();
		Gateway.passwordChanged();
		Activity screen = host.follow(null);
		waitFor(() -> !LoginInBackground.getInstance().isHaveLogined(), 10);

		screen.findViewById(R.id.pwd_ok_btn).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(main.isFinishing());
		// ReadVal returns "" rather than the default "?", so the password is stored empty, not
		// removed.
		assertEquals("", IcamService.instance().ReadVal("Password", "?"));
		assertEquals(LaunchActivity.class.getName(), host.nextStarted(screen).getComponent().getClassName());
	}

	@Test
	public void networkChangeEndsTheCallWithError106AndLogsInAgain() throws Exception {
		host.loggedIn();
		Activity monitor = monitor();
		TextView status = monitor.findViewById(R.id.callstatus);
		waitFor(() -> monitor.findViewById(R.id.ViewForDec).getVisibility() == View.VISIBLE, 10);

		// A connectivity broadcast ends the running monitor with error 106's text; the link then
		// drops and comes back within the second wait.
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> "The device does not answer".equals(status.getText().toString()), 10);
		waitFor(() -> !LoginInBackground.getInstance().isLink(), 10);
		waitFor(() -> LoginInBackground.getInstance().isLink(), 15);
		settle();
	}

	@Test
	public void lostLanLinkLogsInThroughTheServerAndDeviceChangesAreFetched() throws Exception {
		host.loggedIn(true);
		// After the LAN link is lost, the app stays linked through the server and still knows the
		// door station as its device of type 102.
		Gateway.lanLinkLost();
		waitFor(() -> !LoginInBackground.getInstance().isLanLink(), 10);
		settle();
		assertTrue(LoginInBackground.getInstance().isLink());
		assertEquals(DOOR, DevManage.instance.GetTermsId(102));

		// Gateway gains device 20 of type 102 and announces a change; the app fetches the list and
		// counts two.
		Gateway.addDevice(20, 102);
		Gateway.devicesChanged();
		settle();
		assertEquals(2, DevManage.instance.GetTermsCount(102));
	}

	@Test
	public void localeScreenOffAndClockBroadcastsReachTheirReceivers() throws Exception {
		host.loggedIn();
		NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 is kept so the test can show that the locale change replaces it with a
		// new object.
		Notification shown = shadowOf(notifications).getNotification(1);
		Gateway.newMessages(2);
		settle();
		Activity login = host.open(LoginActivity.class);
		RuntimeEnvironment.setQualifiers("fr-rFR");
		// The locale broadcast finishes the open login screen and rebuilds notifications 1 and 2.
		host.app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		Host.idle();
		assertTrue(login.isFinishing());
		assertNotSame(shown, shadowOf(notifications).getNotification(1));
		assertEquals("Online", shadowOf(notifications).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("2 new home messages", shadowOf(notifications).getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		Gateway.callIn(DOOR);
		host.follow(null);
		assertTrue(RingAramBell.getInstance().isPlaying());
		// Turning the screen off silences the ringing call.
		host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.idle();
		assertFalse(RingAramBell.getInstance().isPlaying());

		AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
		// Firing the next scheduled alarm by hand makes the app send exactly one wake-up to
		// Gateway.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		Host.idle();
		assertEquals(1, Gateway.wakeUps());
	}
}
