/*
 * Robolectric tests that build the app's standalone dialogs, views made in code and list adapters
 * directly on an open screen, and check what they show and which listeners they call. Each test
 * gets its own Host, and tearDown destroys every activity that Host opened, so no screen or
 * Gateway entry carries over to the next test. The device-name test runs the real login flow.
 * Gateway gets an account, a LAN gateway and a device before launch, and serverurl is written to
 * IcamService before any name is picked.
 */
package com.welvorix.dp3k.launch;

import static com.welvorix.dp3k.launch.Host.PASSWORD;
import static com.welvorix.dp3k.launch.Host.USER;
import static com.welvorix.dp3k.launch.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvorix.service.LoginInBackground;

import cyrivik.DevNameDialog;

import function.DevManage;
import function.alarmModeView;
import cyrivik.MyDialog2btn;
import cyrivik.MyRadiobutton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.Gateway;

/** The dialogs and lists that no screen uses yet still open and work when called. */
@RunWith(RobolectricTestRunner.class)
public class DialogsAndListsTest {
	/**
	 * Building Host resets Gateway and sets up the phone id, audio and microphone, so it has to
	 * exist before any test step runs. JUnit makes a new instance for each test, so each test gets
	 * a fresh Host.
	 */
	private final Host host = new Host();

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	@Test
	public void twoButtonDialogShowsItsMessageAndReachesBothListeners() throws Exception {
		Activity screen = host.open(LaunchActivity.class);
		List<Integer> clicked = new ArrayList<>();
		// Stores the which argument of every click, so the order of the list shows which button
		// fired and in what order.
		DialogInterface.OnClickListener listener = (dialog, which) -> clicked.add(which);
		MyDialog2btn dialog = new MyDialog2btn.Builder(screen).setMessage("Delete?")
				.setPositiveButton("Yes", listener).setNegativeButton("No", listener).create();
		dialog.show();

		assertEquals("Delete?", ((TextView) dialog.findViewById(R.id.message2)).getText().toString());
		dialog.findViewById(R.id.positiveButton2).performClick();
		dialog.findViewById(R.id.negativeButton2).performClick();
		// Both buttons share one listener, so this list proves that each button passes its own
		// DialogInterface constant, positive first.
		assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), clicked);

		TextView body = new TextView(screen);
		MyDialog2btn custom = new MyDialog2btn.Builder(screen).setContentView(body).create();
		custom.show();
		// When a content view is given, the message view is absent, so findViewById returns null
		// and the supplied TextView is what appears on screen.
		assertNull(custom.findViewById(R.id.message2));
		assertTrue(body.isShown());
	}

	@Test
	public void viewsMadeInCodeHaveTheirIconAndText() throws Exception {
		Activity screen = host.open(LaunchActivity.class);
		alarmModeView mode = new alarmModeView(screen);
		mode.setBg(R.drawable.home, R.string.alarm_home, R.string.alarm_state1);
		assertEquals("Home", ((TextView) mode.findViewById(R.id.alarm_name)).getText().toString());

		MyRadiobutton tab = new MyRadiobutton(screen);
		tab.setTextViewText("3");
		assertEquals("3", ((TextView) tab.findViewById(R.id.new_msg)).getText().toString());
	}

	/**
	 * Passes a copy of the names, so an immutable List.of from the caller is never handed to the
	 * builder. The idle lets the ListView lay out its rows before callers read getChildAt.
	 */
	private DevNameDialog devices(Activity screen, List<String> names) {
		DevNameDialog.Builder builder = new DevNameDialog.Builder(screen, new ArrayList<>(names));
		builder.setMessage("Choose a device");
		builder.setUserInfo(USER, PASSWORD);
		DevNameDialog dialog = builder.create();
		dialog.show();
		Host.idle();
		return dialog;
	}

	@Test
	public void deviceNameDialogLogsInOverTheLanOrThroughTheServer() throws Exception {
		// Gateway must hold the account, the LAN gateway named home and device 102 paired with
		// DOOR before launch starts any login traffic.
		Gateway.addAccount(USER, PASSWORD);
		Gateway.addLanGateway("home");
		Gateway.addDevice(Host.DOOR, 102);
		Activity login = host.launch();
		IcamService.instance().WriteVal("serverurl", "127.0.0.1");
		IcamService.instance().SaveParams();

		DevNameDialog lan = devices(login, List.of("home", "server"));
		ListView names = lan.findViewById(R.id.devName);
		assertEquals("home", ((TextView) names.getChildAt(0)).getText().toString());
		// Clicking row 0 (home) closes the dialog and starts a LAN login. waitFor runs the main
		// looper for up to 10 seconds until IsDplanLink turns true.
		names.performItemClick(names.getChildAt(0), 0, 0);
		assertFalse(lan.isShowing());
		waitFor(() -> IcamService.instance().IsDplanLink(), 10);
		Host.settle();
		assertTrue(LoginInBackground.getInstance().isLanLink());
		// Logging out drops the LAN link, so the next dialog's server choice starts with no link.
		LoginInBackground.getInstance().Logout();

		// The last name logs in through the server, also when the list is longer than the screen.
		List<String> many = new ArrayList<>();
		// Builds 61 names: gateway 0 to 59, then server at position 60. That is more rows than the
		// ListView lays out, so the click below goes by position with a null view.
		for (int i = 0; i < 60; i++) {
			many.add("gateway " + i);
		}
		many.add("server");
		ListView server = devices(login, many).findViewById(R.id.devName);
		assertTrue(server.getChildCount() < many.size());
		server.performItemClick(null, 60, 60);
		Host.settle();
		assertFalse(LoginInBackground.getInstance().isLanLink());
		// GetTermsId(102) returns DOOR only after the device list fetched through the server has
		// been handled, and settle lets that happen.
		assertEquals(Host.DOOR, DevManage.instance.GetTermsId(102));

		// Back in the login screen's device list closes it.
		((LoginActivity) login).showDevName(new ArrayList<>(List.of("home")));
		// showDevName does not return its dialog, so the newest dialog Robolectric recorded is
		// taken instead.
		Dialog shown = ShadowDialog.getLatestDialog();
		shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(shown.isShowing());
	}

	@Test
	public void listAdaptersBuildTheirRows() throws Exception {
		Activity screen = host.open(LaunchActivity.class);
		ViewGroup parent = new ListView(screen);

		setAlarmAdapter modes = new setAlarmAdapter(screen);
		// With mode 1 the adapter has three rows. Row 1 is Away with background top_s, and after
		// recoveryFirstView the same view's background is created from top.
		modes.setMode(1);
		assertEquals(3, modes.getCount());
		View away = modes.getView(1, null, parent);
		assertEquals("Away", ((TextView) away.findViewById(R.id.alarm_name)).getText().toString());
		assertEquals(R.drawable.top_s, shadowOf(away.findViewById(R.id.alarm_layout).getBackground()).getCreatedFromResId());
		modes.recoveryFirstView();
		assertEquals(R.drawable.top, shadowOf(away.findViewById(R.id.alarm_layout).getBackground()).getCreatedFromResId());

		AlarmContentAdapter content = new AlarmContentAdapter(screen);
		content.addItem("Delay Zone 3", "08:15");
		View row = content.getView(0, null, parent);
		assertEquals("Delay Zone 3", ((TextView) row.findViewById(R.id.alarm_pos)).getText().toString());
		assertEquals("08:15", ((TextView) row.findViewById(R.id.alarm_time)).getText().toString());
	}

	@Test
	public void sampleMessagesScreenGroupsItsMessagesByDate() throws Exception {
		// testActivity fills its list from built-in samples, so it needs no Gateway setup. It
		// shows three date groups, from June 18th, 2014 in row 0 to January 09th, 2010 in row 2.
		testActivity screen = host.open(testActivity.class);
		ListView list = screen.findViewById(R.id.alarm_log_list);

		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("June 18th, 2014", ((TextView) first.findViewById(R.id.alarm_log_text)).getText().toString());
		assertEquals("16:59 PM", ((TextView) first.findViewById(R.id.msg_time)).getText().toString());
		View last = list.getAdapter().getView(2, null, list);
		assertEquals("January 09th, 2010", ((TextView) last.findViewById(R.id.alarm_log_text)).getText().toString());
	}
}
