/*
 * Checks VideoEngine's call rules against Gateway and Host: which engine's listener hears call
 * events, that repeated calls leave nothing behind, that only two engines exist at once, and how
 * device notices and error numbers are handled. Each test uses a fresh Host that is closed
 * afterwards.
 */
package com.welvorix.dp3k.launch;

import static com.welvorix.dp3k.launch.Host.DOOR;
import static com.welvorix.dp3k.launch.Host.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.opengl.GLSurfaceView;

import com.welvorix.protocol.ProtocolUtil;
import com.welvorix.service.VideoEngine;

import function.DevManage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.Gateway;

@RunWith(RobolectricTestRunner.class)
public class CallRulesTest {
	private final Host host = new Host();
	private final List<String> heard = new ArrayList<>();

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	/**
	 * Every engine built here records into the same heard list as its name plus the event, so the
	 * order of entries shows which engine received each event.
	 */
	private VideoEngine engine(String name) {
		VideoEngine engine = VideoEngine.getEngine(new GLSurfaceView(host.app));
		engine.setListener(new VideoEngine.CallingListener() {
			public void onError(int errorCode) {
				heard.add(name + " error " + errorCode);
			}

			public void onHangup() {
				heard.add(name + " hangup");
			}

			public void onRemoteAccept() {
				heard.add(name + " accept");
			}
		});
		return engine;
	}

	@Test
	public void theNewestCallHearsTheEventsUntilItEnds() throws Exception {
		host.loggedIn();
		VideoEngine monitor = engine("monitor");
		monitor.doCallout();
		settle();

		Gateway.callIn(DOOR);
		settle();
		// The ringing screen started by the call-in carries the session in its InSession extra; 0
		// is returned if the extra is absent.
		int session = shadowOf(host.app).getNextStartedActivity().getIntExtra("InSession", 0);
		VideoEngine answer = engine("answer");
		assertTrue(answer.doCallin(session));
		Gateway.callError(83);
		settle();
		Gateway.hangUp();
		settle();
		// The error goes to the newest call, answer; once that call has ended, the hang-up reaches
		// monitor, which is still open.
		assertEquals(List.of("monitor accept", "answer error 83", "monitor hangup"), heard);
		monitor.releaseEngine();
		answer.releaseEngine();

		Gateway.deviceOffline(DOOR);
		settle();
		VideoEngine refused = engine("refused");
		refused.doCallout();
		Gateway.hangUp();
		settle();
		// With the door station offline, the call-out fails with error 1 and the following hang-up
		// adds nothing, so the list grows by exactly one.
		assertEquals("refused error 1", heard.get(3));
		assertEquals(4, heard.size());
		refused.releaseEngine();
	}

	/** The door station rings; the session it rings with. */
	private int ring() throws Exception {
		Gateway.callIn(DOOR);
		settle();
		return shadowOf(host.app).getNextStartedActivity().getIntExtra("InSession", 0);
	}

	@Test
	public void callingOrAnsweringAgainLeavesNoCallBehind() throws Exception {
		host.loggedIn();
		VideoEngine monitor = engine("monitor");
		monitor.doCallout();
		monitor.doCallout();
		monitor.doExit();
		VideoEngine answer = engine("answer");
		answer.doCallin(ring());
		answer.doCallin(ring());
		answer.doExit();
		settle();
		// Events from the setup calls are cleared, so only what the final hang-up triggers is
		// checked.
		heard.clear();

		Gateway.hangUp();
		settle();
		assertEquals(List.of(), heard);
		monitor.releaseEngine();
		answer.releaseEngine();
	}

	@Test
	public void aThirdEngineWaitsUntilOneIsReleased() throws Exception {
		host.service();
		VideoEngine first = engine("first");
		VideoEngine second = engine("second");
		GLSurfaceView view = new GLSurfaceView(host.app);
		// A third getEngine blocks while two engines are held, so this thread is still alive 200
		// ms later and finishes only once first is released.
		Thread third = new Thread(() -> VideoEngine.getEngine(view).releaseEngine());
		third.start();
		Thread.sleep(200);
		assertTrue(third.isAlive());

		new Thread(first::releaseEngine).start();
		third.join(5000);
		assertFalse(third.isAlive());
		second.releaseEngine();
	}

	@Test
	public void deviceNoticesActOnlyForAnIndoorUnitAndTheHighBitsAdd() throws Exception {
		host.loggedIn();
		IcamService service = IcamService.instance();
		// A notice naming only type 108 changes nothing and posts no notification 3; the same
		// notice that also names 102 adds, giving 108 one device and 102 two.
		service.MsgSend(1608, 0, 0x10005, "<TypeID>108</TypeID>".getBytes(StandardCharsets.UTF_8));
		assertEquals(0, DevManage.instance.GetTermsCount(108));
		NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(notifications).getNotification(3));

		service.MsgSend(1608, 0, 0x10005, "<TypeID>108</TypeID><TypeID>102</TypeID>".getBytes(StandardCharsets.UTF_8));
		assertEquals(1, DevManage.instance.GetTermsCount(108));
		assertEquals(2, DevManage.instance.GetTermsCount(102));

		assertEquals(0, service.MsgSend(1608, 0, 0x10006, null));
		// Without the 0x10000 bit the notice removes instead: the count for 108 falls back to 0
		// and the log-out screen opens.
		service.MsgSend(1608, 0, 0x00005, "<TypeID>102</TypeID>".getBytes(StandardCharsets.UTF_8));
		assertEquals(0, DevManage.instance.GetTermsCount(108));
		assertEquals(LogOutActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void errorNumbersHaveTheirTexts() {
		Context context = host.app;
		// Known numbers map to texts, while the two fallbacks differ: 112 comes back as its bare
		// number and 55 as "Error 55".
		assertEquals("The account logged in elsewhere", ProtocolUtil.ShowError(context, 7));
		assertEquals("Wrong password", ProtocolUtil.ShowError(context, 4));
		assertEquals("The server does not answer", ProtocolUtil.ShowError(context, 100));
		assertEquals("112", ProtocolUtil.ShowError(context, 112));
		assertEquals("The device does not answer", ProtocolUtil.ShowError(context, 106));
		assertEquals("The phone has no network", ProtocolUtil.ShowError(context, 90));
		assertEquals("No device or several devices found", ProtocolUtil.ShowError(context, 108));
		assertEquals("Error 55", ProtocolUtil.ShowError(context, 55));
	}
}
