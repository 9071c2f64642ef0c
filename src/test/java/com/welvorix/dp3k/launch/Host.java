/*
 * Plays the Android system's part for the app under Robolectric. The constructor resets Gateway
 * and sets up the phone, audio and microphone. open builds each activity through an
 * ActivityController kept in opening order, and startService or service creates IcamService only
 * once. launch and follow chain the launcher to whatever screen the app starts next. waitFor, idle
 * and settle drive the main looper, because nothing else runs work posted to it. close must end
 * every test, since it destroys what is left and resets Gateway.
 */
package com.welvorix.dp3k.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Gateway;

/**
 * Does the host's part under Robolectric and no more: gives the device an id and a microphone,
 * creates IcamService when the app asks for it, builds each activity the app starts, runs the
 * main looper while the app's threads and the stand-in work, and ends everything afterwards.
 */
public class Host {
	/**
	 * Both credentials are 8 characters, above the login screen's six-character minimum.
	 */
	public static final String USER = "resident1";
	public static final String PASSWORD = "secret77";
	/**
	 * Terminal id that Gateway pairs with device 102; tests read it back with
	 * DevManage.GetTermsId(102).
	 */
	public static final int DOOR = 7;
	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every controller this host built, in opening order. reportTop depends on that order, and
	 * close walks the whole list.
	 */
	private final List<ActivityController<?>> activities = new ArrayList<>();
	/**
	 * Null until startService or service builds IcamService. close destroys it only while it is
	 * still the running instance.
	 */
	private ServiceController<IcamService> service;

	public Host() {
		// Reset comes first so that nothing added to Gateway by an earlier Host remains.
		Gateway.reset();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("358240051111110");
		// The media volume is up, and the app's sounds are known to the media player.
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		// Every media source reports a 1000 ms length and no preparation delay, so players the app
		// creates can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The microphone delivers 20 ms of silence per read, at the pace a real one does.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				try {
					// The sleep paces each read, so a recording loop cannot spin at full speed.
					// Restoring the interrupt flag lets the reading thread see that it was
					// stopped.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				// Reporting the full requested size makes every read succeed. The buffer itself is
				// never written.
				return sizeInBytes;
			}
		});
	}

	/** Starts the app as the launcher does and follows it to the screen it settles on. */
	public Activity launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, LaunchActivity.class);
		// The launcher finishes only after IcamService is ready, so each wait round also tries to
		// create the service the app asked for. follow then opens the screen the launcher started.
		Activity launcher = open(intent);
		waitFor(() -> {
			startService();
			return launcher.isFinishing();
		}, 10);
		return follow(launcher);
	}

	/**
	 * Launches, logs in over the WAN through the login screen with a known account (the server
	 * address first set to this machine) and returns the main screen.
	 */
	public Mainframe loggedIn() throws Exception {
		return loggedIn(false);
	}

	/** The same over the LAN when lan is set: Wi-Fi up and a gateway that answers the search. */
	public Mainframe loggedIn(boolean lan) throws Exception {
		// Account and device go into Gateway before launch. With lan set, Wi-Fi is turned on and
		// gateway home added, so the LAN search gets an answer.
		Gateway.addAccount(USER, PASSWORD);
		Gateway.addDevice(DOOR, 102);
		if (lan) {
			wifi();
			Gateway.addLanGateway("home");
		}
		Activity login = launch();
		// This is written after launch so that service() returns the instance the launch created,
		// not a new one.
		service().WriteVal("serverurl", "127.0.0.1");
		service().SaveParams();
		enter(login, USER, PASSWORD);
		// A successful login shows as the login screen finishing. settle then lets queued replies,
		// such as the device list, reach the app before the static Mainframe.instance is returned.
		waitFor(login::isFinishing, 15);
		settle();
		return Mainframe.instance;
	}

	/** Types the account into the login screen and presses its button. */
	public static void enter(Activity login, String user, String password) {
		((EditText) login.findViewById(R.id.login_user)).setText(user);
		((EditText) login.findViewById(R.id.login_pwd)).setText(password);
		// The click starts the login and returns at once, so callers must wait for the outcome
		// themselves.
		login.findViewById(R.id.login_btn).performClick();
	}

	/** Wi-Fi connected and mobile data down. */
	public void wifi() {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile data is marked disconnected and Wi-Fi connected, each as an available network of
		// its own type.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.DISCONNECTED));
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	/** Creates IcamService if the app asked for it; true once it runs. */
	public boolean startService() {
		// Reading the next started service consumes it, so a later call returns null. The service
		// == null check also stops a second IcamService from being built.
		Intent intent = shadowOf(app).getNextStartedService();
		if (intent != null && service == null) {
			service = Robolectric.buildService(IcamService.class, intent).create();
		}
		// Returns the app's own readiness flag, so waitFor keeps polling until IcamService reports
		// ready.
		return IcamService.isReady();
	}

	public IcamService service() {
		if (service == null) {
			// When no start intent was recorded, the service is built from a default one. Later
			// calls return this same instance.
			service = Robolectric.buildService(IcamService.class).create();
		}
		return service.get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T open(Intent intent) throws Exception {
		// The class comes from the intent's component, so the intent must name an explicit class.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		activities.add(controller);
		// setup runs create, start, postCreate, resume and visible. reportTop then marks the new
		// screen as top, and idle runs what those steps posted.
		controller.setup();
		reportTop();
		idle();
		return controller.get();
	}

	/**
	 * Reports the newest activity that is still open on top of the app's task, as Android does
	 * for getRunningTasks.
	 */
	private void reportTop() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Later controllers overwrite earlier ones, so the last live activity in opening order
		// wins. If none is live, an empty task list is reported.
		for (ActivityController<?> controller : activities) {
			if (!controller.get().isFinishing() && !controller.get().isDestroyed()) {
				task.topActivity = controller.get().getComponentName();
			}
		}
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setTasks(task.topActivity == null ? List.of() : List.of(task));
	}

	public <T extends Activity> T open(Class<T> type) throws Exception {
		return open(new Intent(app, type));
	}

	/**
	 * Waits for the next activity that the app starts (from this activity, or from the service
	 * or the application), builds it and returns it; keeps following while each one starts the
	 * next at once.
	 */
	public Activity follow(Activity from) throws Exception {
		// Waits up to 10 seconds for the first start. After that it checks only once without
		// waiting, so it follows at most one more immediate start.
		Intent next = waitFor(() -> nextStarted(from), 10);
		Activity opened = open(next);
		Intent more = nextStarted(opened);
		return more == null ? opened : open(more);
	}

	/** Starts the activity of a tab, as the tab host would when it is shown. */
	public <T extends Activity> T tab(TabActivity host, String tag) throws Exception {
		// Opens, as its own activity, the intent registered on the tab spec with this tag.
		return open(shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
	}

	/** The controller of an activity that this host opened. */
	public ActivityController<?> controller(Activity activity) {
		for (ActivityController<?> controller : activities) {
			if (controller.get() == activity) {
				return controller;
			}
		}
		return null;
	}

	/** Ends the activities that finished, as the system does after finish(). */
	public void destroyFinished() {
		for (ActivityController<?> controller : activities) {
			// Only activities that called finish() and are not yet destroyed go through pause,
			// stop and destroy.
			if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		reportTop();
		idle();
	}

	/** The next activity started by this activity or by the application, or null. */
	public Intent nextStarted(Activity from) {
		// The activity's own starts are checked first, then the application's, so starts from the
		// service are found too. Each call consumes the intent it returns.
		Intent intent = from == null ? null : shadowOf(from).getNextStartedActivity();
		return intent != null ? intent : shadowOf(app).getNextStartedActivity();
	}

	/** Runs the main looper until the condition gives a non-null, non-false value. */
	public static <T> T waitFor(Callable<T> condition, int seconds) throws Exception {
		// The deadline is wall-clock time. With 25 ms pauses, a 10-second wait checks the
		// condition at most about 400 times, idling before each check.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			idle();
			T value = condition.call();
			// Any non-null value except Boolean.FALSE ends the wait, so the condition can return
			// an adapter or an intent and get it back.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			// The deadline is checked after the condition, so the condition always runs at least
			// once, even with 0 seconds.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(25);
		}
	}

	/** Lets the stand-in deliver what it has queued, then runs the main looper. */
	public static void settle() throws Exception {
		// Gateway delivers what it has queued first, so that idle then runs the main-looper work
		// those deliveries posted.
		Gateway.settle();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Destroys every activity that is still alive, then the service. */
	public void close() throws Exception {
		// Settling first lets pending replies be handled while the activities still exist.
		settle();
		for (ActivityController<?> controller : activities) {
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		// The service is destroyed only if IcamService still reports this instance as its running
		// one. A service that was already stopped or replaced is left alone.
		if (service != null && IcamService.isReady() && IcamService.instance() == service.get()) {
			service.destroy();
		}
		Gateway.reset();
	}
}
