package com.welvorix.dp3k.launch;

import static com.welvorix.dp3k.launch.Host.PASSWORD;
import static com.welvorix.dp3k.launch.Host.USER;
import static com.welvorix.dp3k.launch.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welvorix.domain.AppMsg;
import com.welvorix.service.LoginInBackground;
import com.welvorix.service.MessageCenter;

import cyrivik.SendMsgthread;

import function.DevManage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.Gateway;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private final Host host = new Host();

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	/**
	 * Returns null when no notification with this id is posted. Otherwise it returns its
	 * EXTRA_TEXT, such as Online or Offline.
	 */
	private String notificationText(int id) {
		NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(id);
		return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/**
	 * Reads R.id.message from the latest dialog, so a dialog must already have been shown.
	 */
	private String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void startOpensTheLoginScreenWithTheServiceOffline() throws Exception {
		Activity shown = host.launch();

		assertTrue(shown instanceof LoginActivity);
		assertTrue(IcamService.isReady());
		assertEquals("Offline", notificationText(1));
		// The launch also leaves a static Mainframe instance in place, even though the login
		// screen is what is shown.
		assertTrue(Mainframe.instance != null);
	}

	@Test
	public void backAtLaunchClosesTheAppWithoutStartingTheService() throws Exception {
		// Opened with a plain intent, so back is pressed before the launcher requests IcamService.
		Activity launcher = host.open(new Intent(host.app, LaunchActivity.class));
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The one-second real sleep gives any delayed launcher step time to run. A null next
		// service then shows that no start was requested.
		Thread.sleep(1000);

		assertTrue(launcher.isFinishing());
		assertNull(shadowOf(host.app).getNextStartedService());
	}

	@Test
	public void loginScreenRebuiltFromSavedStateGoesBackToTheStartWithoutLoggingIn() throws Exception {
		IcamService service = host.service();
		// The preferences ask for auto-login with a saved name, yet a login screen created with a
		// saved-instance Bundle must finish at once. It also must not become LoginInBackground's
		// listener.
		service.WriteVal("IsAuto", true);
		service.WriteVal("Name", USER);
		service.SaveParams();

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup(new Bundle()).get();
		assertTrue(login.isFinishing());
		assertNotSame(login, LoginInBackground.getInstance().listener);
	}

	/** How many lines the login log holds with this text. */
	private static long logged(String text) {
		// Counts exact matches among the lines logged under LoginLog, so a repeated login attempt
		// shows as a count above one.
		return ShadowLog.getLogsForTag("LoginLog").stream().filter(line -> text.equals(line.msg)).count();
	}

	@Test
	public void aLoginWaitingForTheNetworkEndsWithTheService() throws Exception {
		host.service();
		ConnectivityManager manager = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both mobile and Wi-Fi are disconnected, so Login finds no network and waits.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		LoginInBackground waiting = LoginInBackground.getInstance();
		waiting.Login();
		// destroy is called right after Login. Three seconds later the entry line must appear
		// exactly once, so the waiting login did not run again.
		waiting.destroy();
		Thread.sleep(3000);

		assertEquals(1, logged("come in Login in background"));
	}

	@Test
	public void serverSettingsSaveOnlyAnAddressThatResolves() throws Exception {
		host.launch();
		ConfigServerActivity config = host.open(ConfigServerActivity.class);
		EditText address = config.findViewById(R.id.config_edit);

		// [::1 is an unclosed IPv6 literal and cannot resolve. serverurl stays unsaved, so ReadVal
		// returns its given default, 192.168.1.1.
		address.setText("[::1");
		config.findViewById(R.id.config_ok).performClick();
		Host.idle();
		assertEquals("The server address cannot be resolved", ShadowToast.getTextOfLatestToast());
		assertEquals("192.168.1.1", IcamService.instance().ReadVal("serverurl", "192.168.1.1"));

		address.setText("127.0.0.1");
		config.findViewById(R.id.config_ok).performClick();
		Host.idle();
		assertEquals("127.0.0.1", IcamService.instance().ReadVal("serverurl", ""));
		assertTrue(config.isFinishing());
	}

	@Test
	public void wanLoginClosesTheLoginScreenSavesTheAccountAndFetchesTheDevices() throws Exception {
		Gateway.addAccount(USER, PASSWORD);
		// The device is paired with terminal 9 rather than DOOR, so reading 9 back proves the list
		// came from this login.
		Gateway.addDevice(9, 102);
		Activity login = host.launch();
		IcamService.instance().WriteVal("serverurl", "127.0.0.1");
		IcamService.instance().SaveParams();
		((CheckBox) login.findViewById(R.id.check_pwd)).setChecked(true);

		Host.enter(login, USER, PASSWORD);
		// Success shows as the screen finishing. settle lets the device list and status reach the
		// app before the checks run.
		waitFor(login::isFinishing, 15);
		Host.settle();

		assertEquals("Online", notificationText(1));
		assertEquals(USER, IcamService.instance().ReadVal("Name", ""));
		// The password is saved only because check_pwd was ticked above.
		assertEquals(PASSWORD, IcamService.instance().ReadVal("Password", ""));
		assertEquals(9, DevManage.instance.GetTermsId(102));
		assertFalse(LoginInBackground.getInstance().isLanLink());
	}

	@Test
	public void wrongPasswordShowsTheErrorAndUnlocksTheFields() throws Exception {
		Gateway.addAccount(USER, PASSWORD);
		Activity login = host.launch();
		IcamService.instance().WriteVal("serverurl", "127.0.0.1");
		IcamService.instance().SaveParams();

		Host.enter(login, USER, "wrong-pass");
		// The fields are disabled while a login runs, so waiting for login_user to be enabled
		// again waits for the failure to come back.
		waitFor(() -> login.findViewById(R.id.login_user).isEnabled(), 15);

		assertEquals("Wrong user name or password", dialogText());
		assertFalse(login.isFinishing());
	}

	@Test
	public void shortNameOrPasswordShowsItsLengthErrorAndSendsNothing() throws Exception {
		Gateway.addAccount("short", PASSWORD);
		Activity login = host.launch();

		Host.enter(login, "short", PASSWORD);
		assertEquals("The user name needs at least 6 characters", dialogText());
		Host.enter(login, USER, "12345");
		assertEquals("The password needs at least 6 characters", dialogText());
		// Both inputs fail before anything is sent. The half-second sleep and settle give any
		// stray send time to show up in isLink.
		Thread.sleep(500);
		Host.settle();

		assertTrue(login.findViewById(R.id.login_user).isEnabled());
		assertFalse(LoginInBackground.getInstance().isLink());
	}

	@Test
	public void serverAddressThatIsNotThisMachineFailsTheLogin() throws Exception {
		Gateway.addAccount(USER, PASSWORD);
		Activity login = host.launch();

		Host.enter(login, USER, PASSWORD);
		waitFor(() -> login.findViewById(R.id.login_user).isEnabled(), 15);

		assertEquals("Login failed, error 100", dialogText());
		assertFalse(LoginInBackground.getInstance().isLink());
	}

	@Test
	public void lanLoginUsesTheGatewayTheSearchFinds() throws Exception {
		// With Wi-Fi up and a LAN gateway named home, the search finds it and login needs no
		// server address. UserPass reads back as empty, not the "?" default.
		host.wifi();
		Gateway.addAccount(USER, PASSWORD);
		Gateway.addLanGateway("home");
		Activity login = host.launch();

		Host.enter(login, USER, PASSWORD);
		waitFor(login::isFinishing, 15);

		assertTrue(IcamService.instance().IsDplanLink());
		assertTrue(LoginInBackground.getInstance().isLanLink());
		assertEquals("", IcamService.instance().ReadVal("UserPass", "?"));
	}

	@Test
	public void lanLoginWithNoGatewayFallsBackToTheServer() throws Exception {
		// Wi-Fi is up but there is no LAN gateway, so the search fails and login falls back to the
		// server at 127.0.0.1.
		host.wifi();
		Gateway.addAccount(USER, PASSWORD);
		Activity login = host.launch();
		IcamService.instance().WriteVal("serverurl", "127.0.0.1");
		IcamService.instance().SaveParams();

		Host.enter(login, USER, PASSWORD);
		waitFor(login::isFinishing, 15);

		assertFalse(IcamService.instance().IsDplanLink());
		assertFalse(LoginInBackground.getInstance().isLanLink());
		assertTrue(LoginInBackground.getInstance().isLink());

		// A later search that finds no gateway logs in through the server once.
		ShadowLog.clear();
		LoginInBackground.getInstance().Login();
		String loggedIn = "defualt LoginingListener result = 0";
		waitFor(() -> logged(loggedIn) > 0, 10);
		Thread.sleep(1500);
		Host.settle();
		assertEquals(1, logged(loggedIn));
	}

	@Test
	public void savedAccountLogsInByItselfWhenAutoLoginIsSet() throws Exception {
		Gateway.addAccount(USER, PASSWORD);
		IcamService service = host.service();
		service.WriteVal("serverurl", "127.0.0.1");
		// With IsAuto, IsRember and both credentials saved first, the login screen logs in by
		// itself, without enter.
		service.WriteVal("IsAuto", true);
		service.WriteVal("IsRember", true);
		service.WriteVal("Name", USER);
		service.WriteVal("Password", PASSWORD);
		service.SaveParams();

		Activity login = host.open(LoginActivity.class);
		waitFor(login::isFinishing, 15);

		assertTrue(LoginInBackground.getInstance().isLink());
	}

	@Test
	public void requestsAreAnsweredThroughTheFactoriesOnBothLinks() throws Exception {
		host.loggedIn();
		Gateway.setSafeMode(2);
		// WAN: the first message Gateway receives is the 3011 form, and the reply carries
		// Gateway's mode 2 as its data.
		AppMsg wan = MessageCenter.getInstance().SendMsg("MSG_GET_SAFEMODE", 3000, null);
		assertEquals(263, wan.type);
		assertEquals(2, wan.data);
		assertEquals("<Message><Type>3011</Type></Message>", Gateway.received().get(0));
		// Closing this host resets Gateway, so for the LAN host index 0 of received() is again the
		// first request.
		host.close();

		Host lan = new Host();
		lan.loggedIn(true);
		Gateway.setSafeMode(1);
		AppMsg reply = MessageCenter.getInstance().SendMsg("MSG_GET_SAFEMODE", 3000, null);
		assertEquals(1, reply.data);
		assertEquals("<Command><Name>GetSafeMode</Name></Command>", Gateway.received().get(0));

		// The looper is fetched and a short sleep passes before sendMsg. The message must then
		// reach Gateway within 5 seconds, and quit ends the thread.
		SendMsgthread sender = new SendMsgthread("send");
		sender.start();
		sender.getLooper();
		Thread.sleep(200);
		sender.sendMsg("<Command><Name>DisAlarm</Name></Command>");
		waitFor(() -> Gateway.received().contains("<Command><Name>DisAlarm</Name></Command>"), 5);
		sender.quit();
		lan.close();
	}
}
