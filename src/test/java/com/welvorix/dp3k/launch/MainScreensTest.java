/*
 * Robolectric tests of the screens after login: the tab bar, scenes, visitor pictures, alarm mode,
 * the alarm log, home messages, settings, skins and the back-key exit prompt. Each test fills
 * Gateway before host.loggedIn (WAN) or loggedIn(true) (LAN), and opens tab activities with
 * host.tab. It then uses waitFor for replies that arrive on other threads. texts flattens an
 * adapter's rows into one ordered list of strings, so a grouped list can be compared in one
 * assertion. A test that needs both links closes its first Host and builds a second, which resets
 * Gateway between them.
 */
package com.welvorix.dp3k.launch;

import static com.welvorix.dp3k.launch.Host.settle;
import static com.welvorix.dp3k.launch.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvorix.android.until.PhoneInfo;
import com.welvorix.service.LoginInBackground;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.Gateway;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
	private final Host host = new Host();

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	/** The texts of a list's rows and sub-rows, in order, as its adapter builds them. */
	private static List<String> texts(AdapterView<?> list) {
		// Each row is built fresh through getView with no recycled view, so rows off screen are
		// counted too.
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			collect(list.getAdapter().getView(i, null, list), texts);
		}
		return texts;
	}

	/**
	 * Walks the views depth-first in child order. Only TextViews, including subclasses such as
	 * check boxes, add text; other leaf views add nothing.
	 */
	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static void click(AdapterView<?> list, int position) {
		// The row view comes from the adapter rather than the list, so positions not laid out can
		// still be clicked. The id passed equals the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void tabButtonsSelectTheirTabAndTitleAndTheSettingsButtonOpensSettings() throws Exception {
		Mainframe main = host.loggedIn();
		int[] buttons = { R.id.radio_button0, R.id.radio_button1, R.id.radio_button2, R.id.radio_button3 };
		String[] titles = { "Scenes", "Door station", "Security", "Messages" };
		// Going from tab 3 down to 0 makes every click a change of tab. After the loop, button 3
		// must be deselected because button 0 now holds the selection.
		for (int i = 3; i >= 0; i--) {
			main.findViewById(buttons[i]).performClick();
			Host.idle();
			assertEquals(i, main.getTabHost().getCurrentTab());
			assertTrue(main.findViewById(buttons[i]).isSelected());
			assertEquals(titles[i], ((TextView) main.findViewById(R.id.tittle_txt)).getText().toString());
		}
		assertFalse(main.findViewById(buttons[3]).isSelected());

		main.findViewById(R.id.title_set).performClick();
		assertEquals(SettingActivity.class.getName(), host.nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void sceneTilesSendTheSceneOnBothLinksAndNothingWithoutALink() throws Exception {
		host.launch();
		// The app is launched but not logged in, so tapping a scene only shows the linking toast.
		SceneActivity unlinked = host.open(SceneActivity.class);
		click(unlinked.findViewById(R.id.sence_list), 0);
		assertEquals("Linking, please wait", ShadowToast.getTextOfLatestToast());
		host.close();

		Host wan = new Host();
		Mainframe main = wan.loggedIn();
		SceneActivity scenes = wan.tab(main, "SCENE");
		AdapterView<?> grid = scenes.findViewById(R.id.sence_list);
		// There are eight tiles, from Wake up to Holiday. Over the WAN tile 2 is sent as Model 6;
		// over the LAN tile 7 is sent as SmartMode Holiday.
		assertEquals(8, grid.getAdapter().getCount());
		assertEquals("Wake up", texts(grid).get(0));
		assertEquals("Holiday", texts(grid).get(7));
		click(grid, 2);
		settle();
		assertEquals("<Message><Type>3023</Type><Model>6</Model></Message>", Gateway.received().get(0));
		wan.close();

		Host lan = new Host();
		lan.loggedIn(true);
		click(lan.open(SceneActivity.class).findViewById(R.id.sence_list), 7);
		settle();
		assertEquals("<Command><Name>SetSmartMode</Name><SmartMode>Holiday</SmartMode></Command>", Gateway.received().get(0));
		lan.close();
	}

	@Test
	public void visitorPicturesArePagedWithTheirDatesAndFetched() throws Exception {
		// The two pictures are named by timestamp, and png gives each the same small image.
		Gateway.addPicture("20240301081500.jpg", png());
		Gateway.addPicture("20240302091600.jpg", png());
		MediaActivity media = host.tab(host.loggedIn(), "CALL");
		VisitorActivity visitor = host.tab(media, "visitor");
		ViewPager pager = visitor.findViewById(R.id.vPager);
		// The pager has no adapter until the picture list arrives, so waitFor returns the adapter
		// once it is set.
		waitFor(pager::getAdapter, 10);
		TextView page = visitor.findViewById(R.id.vistor_page);

		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("1/2", page.getText().toString());
		View first = pager.getChildAt(0);
		// The caption is the file name 20240301081500 written as 2024-03-01 08:15:00.
		assertEquals("2024-03-01 08:15:00", ((TextView) first.findViewById(R.id.textView)).getText().toString());
		ImageView image = first.findViewById(R.id.imageView);
		waitFor(() -> image.getDrawable(), 10);
		// The displayed bitmap is 2 pixels wide, a quarter of png's 8.
		assertEquals(2, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertTrue(Gateway.received().contains("<Message><Type>3052</Type><PictureName>20240301081500.jpg</PictureName></Message>"));

		// Moving to page 2 updates the caption to 2/2 and fetches the second file with its own
		// 3052 request.
		pager.setCurrentItem(1);
		Host.idle();
		assertEquals("2/2", page.getText().toString());
		ImageView second = pager.getChildAt(1).findViewById(R.id.imageView);
		waitFor(() -> second.getDrawable(), 10);
		assertTrue(Gateway.received().contains("<Message><Type>3052</Type><PictureName>20240302091600.jpg</PictureName></Message>"));
	}

	@Test
	public void noVisitorPictureShowsTheToastAndTheBackground() throws Exception {
		host.loggedIn();
		VisitorActivity visitor = host.open(VisitorActivity.class);
		// With no pictures in Gateway, the empty-state background vistor_bk becomes visible
		// alongside the toast.
		waitFor(() -> visitor.findViewById(R.id.vistor_bk).getVisibility() == View.VISIBLE, 10);
		assertEquals("No visitor pictures", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alarmModeShowsSetsAndFollowsTheGatewaysMode() throws Exception {
		// Mode 1 shows as Away selected. The steps below tie mode 2 to Sleep (sent as Night) and
		// mode 0 to Home.
		Gateway.setSafeMode(1);
		SecurityActivity security = host.tab(host.loggedIn(true), "ALARM");
		setAlarmActivity alarm = host.tab(security, "Status");
		View home = alarm.findViewById(R.id.alarm_btn2);
		View away = alarm.findViewById(R.id.alarm_btn3);
		View sleep = alarm.findViewById(R.id.alarm_btn4);
		waitFor(away::isSelected, 10);

		// Tapping the mode already set only shows a toast. The count taken afterwards is the index
		// where the next request will appear.
		away.performClick();
		assertEquals("This mode is already set", ShadowToast.getTextOfLatestToast());
		int sent = Gateway.received().size();

		sleep.performClick();
		waitFor(sleep::isSelected, 10);
		assertFalse(away.isSelected());
		assertEquals(2, Gateway.getSafeMode());
		assertEquals("<Command><Name>SetSafeMode</Name><SafeMode>Night</SafeMode></Command>",
				Gateway.received().get(sent));

		// safeModeChanged reports a change made elsewhere; the screen must move to Home and drop
		// Sleep.
		Gateway.safeModeChanged(0);
		waitFor(home::isSelected, 10);
		assertFalse(sleep.isSelected());
	}

	@Test
	public void overTheWanAModeChangedElsewhereMovesOnlyTheSelection() throws Exception {
		// Over the WAN, mode 2 selects Sleep and tapping Home sets mode 0. A later remote change
		// to mode 1 must leave only Away selected.
		Gateway.setSafeMode(2);
		SecurityActivity security = host.tab(host.loggedIn(), "ALARM");
		setAlarmActivity alarm = host.tab(security, "Status");
		View home = alarm.findViewById(R.id.alarm_btn2);
		View away = alarm.findViewById(R.id.alarm_btn3);
		View sleep = alarm.findViewById(R.id.alarm_btn4);
		waitFor(sleep::isSelected, 10);
		home.performClick();
		waitFor(home::isSelected, 10);
		assertEquals(0, Gateway.getSafeMode());

		Gateway.safeModeChanged(1);
		waitFor(away::isSelected, 10);
		assertFalse(home.isSelected());
		assertFalse(sleep.isSelected());
	}

	@Test
	public void alarmLogIsGroupedByDate() throws Exception {
		// The entries are added out of order. The list comes back as two date groups, oldest
		// first, each holding position and HH:mm rows. Anti-dismantle is shown as Tamper and 24
		// Hour as 24 hours.
		Gateway.addAlarmLog("2024-03-06 10:00:00", "sensor2", "24 Hour");
		Gateway.addAlarmLog("2024-03-05 08:15:00", "sensor3", "Delay");
		Gateway.addAlarmLog("2024-03-05 21:40:00", "sensor1", "Anti-dismantle");
		SecurityActivity security = host.tab(host.loggedIn(), "ALARM");
		AlarmLogActivity log = host.tab(security, "History");
		ListView list = log.findViewById(R.id.alarm_log_list);
		waitFor(() -> list.getAdapter().getCount() == 2, 10);

		assertEquals(List.of("2024-03-05", "Delay Zone 3", "08:15", "Tamper Zone 1", "21:40",
				"2024-03-06", "24 hours Zone 2", "10:00"), texts(list));
	}

	@Test
	public void emptyAlarmLogShowsNoLog() throws Exception {
		host.loggedIn();
		AlarmLogActivity log = host.open(AlarmLogActivity.class);
		// The toast is polled because the empty reply arrives asynchronously; the adapter must
		// then hold no rows.
		waitFor(() -> "No alarm log".equals(ShadowToast.getTextOfLatestToast()), 10);
		assertEquals(0, ((ListView) log.findViewById(R.id.alarm_log_list)).getAdapter().getCount());
	}

	@Test
	public void homeMessagesAreGroupedAndOpeningThemClearsTheUnreadCount() throws Exception {
		// Three messages over two dates. The first title appears shortened to Water off ... in the
		// list.
		Gateway.addMessage("2024-03-05 08:15:00", "Water off tomorrow", "From 9 to 12");
		Gateway.addMessage("2024-03-05 18:05:00", "Parcel", "At the desk");
		Gateway.addMessage("2024-03-07 07:30:00", "Lift", "Fixed");
		Mainframe main = host.loggedIn();
		NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		TextView badge = main.findViewById(R.id.radio_button3).findViewById(R.id.new_msg);

		// Gateway announces three unread messages: the badge on button 3 reads 3, and notification
		// 2 says so.
		Gateway.newMessages(3);
		waitFor(() -> badge.getVisibility() == View.VISIBLE, 10);
		assertEquals("3", badge.getText().toString());
		Notification notice = shadowOf(notifications).getNotification(2);
		assertEquals("3 new home messages", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Opening the Messages tab must hide the badge, set NoReadMsgNum to 0 and remove
		// notification 2.
		main.findViewById(R.id.radio_button3).performClick();
		NewsPersonalActivity news = host.tab(main, "STHOME");
		ListView list = news.findViewById(R.id.alarm_log_list);
		waitFor(() -> list.getAdapter().getCount() == 2, 10);
		assertEquals(List.of("2024-03-05", "Water off ...", "08:15", "Parcel", "18:05",
				"2024-03-07", "Lift", "07:30"), texts(list));
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(0, IcamService.instance().ReadVal("NoReadMsgNum", -1));
		assertEquals(null, shadowOf(notifications).getNotification(2));
	}

	@Test
	public void settingsSaveTheirTwoChoicesAndShowTheSerial() throws Exception {
		host.loggedIn();
		SettingActivity settings = host.open(SettingActivity.class);
		((CheckBox) settings.findViewById(R.id.quit_app_btn)).performClick();
		((CheckBox) settings.findViewById(R.id.log_auto_btn)).performClick();

		// Each click saves its choice at once: quit_app_btn to IsOver and log_auto_btn to IsAuto.
		assertTrue(IcamService.instance().ReadVal("IsOver", false));
		assertTrue(IcamService.instance().ReadVal("IsAuto", false));
		assertEquals(PhoneInfo.getDevinfo(settings), ((TextView) settings.findViewById(R.id.serial_num)).getText().toString());
		assertEquals(15, PhoneInfo.getDevinfo(settings).length());
		settings.findViewById(R.id.sys_back).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void pickedSkinIsSavedAndPaintedOnTheScreensOpenedAfter() throws Exception {
		host.loggedIn();
		SettingActivity settings = host.open(SettingActivity.class);
		settings.findViewById(R.id.set_btn).performClick();
		// set_btn starts the skin screen, which is opened here from the recorded start intent.
		ChangeSkinActivity skins = (ChangeSkinActivity) host.open(host.nextStarted(settings));
		AdapterView<?> grid = skins.findViewById(R.id.skin_list);
		assertEquals(7, grid.getAdapter().getCount());
		// With nothing saved, skin 5 is the checked one, matching the default of 5 read below.
		assertEquals(View.VISIBLE, grid.getAdapter().getView(5, null, grid).findViewById(R.id.ivcheck).getVisibility());

		click(grid, 2);
		skins.findViewById(R.id.skin_ok).performClick();
		Host.idle();

		assertEquals(2, IcamService.instance().ReadVal(ChangeSkinActivity.SKIN_PREF, 5));
		// The chosen skin colour is painted both on the skin screen and on a settings screen
		// opened afterwards. Pixel (1,1) of the background bitmap is sampled.
		assertEquals(0xff8e24aa, background(skins).getPixel(1, 1));
		assertEquals(0xff8e24aa, background(host.open(SettingActivity.class)).getPixel(1, 1));
	}

	private static Bitmap background(android.app.Activity screen) {
		return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.background)).getDrawable()).getBitmap();
	}

	@Test
	public void backOnTheMainScreenAsksFirstWhenIsOverIsSet() throws Exception {
		Mainframe main = host.loggedIn();
		// With IsOver unset, back finishes the main screen at once.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		host.close();

		Host asking = new Host();
		Mainframe second = asking.loggedIn();
		// With IsOver saved, each back press shows an alert. Negative keeps the screen, neutral
		// starts the home screen but keeps the app, and positive finishes it.
		IcamService.instance().WriteVal("IsOver", true);
		IcamService.instance().SaveParams();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		second.dispatchKeyEvent(back);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertFalse(second.isFinishing());

		second.dispatchKeyEvent(back);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.idle();
		assertEquals(Intent.CATEGORY_HOME, asking.nextStarted(second).getCategories().iterator().next());
		assertFalse(second.isFinishing());

		second.dispatchKeyEvent(back);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(second.isFinishing());
		// destroyFinished destroys the finished main screen. After that, IcamService shows up as
		// stopped and LoginInBackground no longer counts as logged in.
		asking.destroyFinished();
		assertEquals(IcamService.class.getName(), shadowOf(asking.app).getNextStoppedService().getComponent().getClassName());
		assertFalse(LoginInBackground.getInstance().isHaveLogined());
		asking.close();
	}

	private static byte[] png() {
		// An 8x8 ARGB bitmap filled with one colour and compressed as PNG at quality 100 gives the
		// picture bytes that Gateway serves.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff336699);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
