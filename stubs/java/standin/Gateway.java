package standin;

import com.welvorix.dp3k.launch.JniClass;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the home gateway (LAN), the server (WAN) and the door station that the native
 * door-phone library talks to; none of them exists on this machine. It keeps their state, answers
 * what the phone sends, and raises their events. Every answer and event reaches the app as the
 * library delivers it: on the stand-in's own thread, through JniClass.MsgSend of the instance
 * that called Init_MsgCb. ShadowJniClass turns the app's native calls into the calls below.
 */
public class Gateway {
	private static final String[] MODES = { "UnSafe", "Leave", "Night" };

	private static ExecutorService thread;
	private static AtomicInteger pending;
	private static JniClass app;
	private static Map<String, String> accounts;
	private static List<String> lanGateways;
	private static Map<Integer, Integer> devices;
	private static List<String[]> messages;
	private static List<String[]> alarmLogs;
	private static Map<String, byte[]> pictures;
	private static List<String> received;
	private static int safeMode;
	private static long audioBytes;
	private static int wakeUps;
	private static boolean lanLink;
	private static boolean wanLink;
	private static int nextSession;
	private static int ringingSession;
	private static int callSession;

	static {
		reset();
	}

	/** An empty gateway: no accounts, gateways, devices, messages, logs or pictures. */
	public static synchronized void reset() {
		if (thread != null) {
			thread.shutdownNow();
		}
		pending = new AtomicInteger();
		thread = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "standin-gateway");
			t.setDaemon(true);
			return t;
		});
		accounts = new LinkedHashMap<>();
		lanGateways = new ArrayList<>();
		devices = new LinkedHashMap<>();
		messages = new ArrayList<>();
		alarmLogs = new ArrayList<>();
		pictures = new LinkedHashMap<>();
		received = new ArrayList<>();
		safeMode = 0;
		audioBytes = 0;
		wakeUps = 0;
		lanLink = false;
		wanLink = false;
		nextSession = 5000;
		ringingSession = 0;
		callSession = 0;
	}

	public static synchronized void addAccount(String user, String password) {
		accounts.put(user, password);
	}

	public static synchronized void addLanGateway(String name) {
		lanGateways.add(name);
	}

	public static synchronized void addDevice(int devid, int typeId) {
		devices.put(devid, typeId);
	}

	public static synchronized void setSafeMode(int mode) {
		safeMode = mode;
	}

	public static synchronized int getSafeMode() {
		return safeMode;
	}

	public static synchronized void addMessage(String time, String title, String body) {
		messages.add(new String[] { time, title, body });
	}

	public static synchronized void addAlarmLog(String time, String area, String type) {
		alarmLogs.add(new String[] { time, area, type });
	}

	public static synchronized void addPicture(String name, byte[] content) {
		pictures.put(name, content);
	}

	public static synchronized List<String> received() {
		return new ArrayList<>(received);
	}

	public static synchronized long audioBytes() {
		return audioBytes;
	}

	public static synchronized int wakeUps() {
		return wakeUps;
	}

	/** Waits until every answer and event, and those they lead to, has been delivered. */
	public static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		AtomicInteger count;
		synchronized (Gateway.class) {
			count = pending;
		}
		while (count.get() > 0 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
	}

	// ---- events the gateway, the server or the door station raise ----

	public static synchronized void callIn(int devid) {
		ringingSession = newSession();
		deliver(1600, ringingSession, devid, utf8("<DeviceInfo><TypeID>102</TypeID><ID>" + devid + "</ID></DeviceInfo>"));
	}

	public static synchronized void hangUp() {
		int session = callSession != 0 ? callSession : ringingSession;
		callSession = 0;
		ringingSession = 0;
		deliver(1602, session, 0, null);
	}

	public static synchronized void callError(int code) {
		int session = callSession != 0 ? callSession : ringingSession;
		callSession = 0;
		ringingSession = 0;
		deliver(1604, session, code, null);
	}

	public static synchronized void alarm(int pos) {
		event("SafeAlarm", "<Pos>" + pos + "</Pos>", "3017", "<AlarmArea>" + pos + "</AlarmArea>");
	}

	public static synchronized void sos() {
		event("SOS", "", "3040", "");
	}

	public static synchronized void tamper() {
		event("FangChai", "", "3042", "");
	}

	public static synchronized void safeModeChanged(int mode) {
		safeMode = mode;
		event("SafeChange", "<SafeMode>" + MODES[mode] + "</SafeMode>", "3014", "<Model>" + mode + "</Model>");
	}

	public static synchronized void newMessages(int count) {
		event("3003", "<Count>" + count + "</Count>", "3003", "<Count>" + count + "</Count>");
	}

	public static synchronized void deviceOnline(int devid) {
		devices.put(devid, 102);
		deliver(1608, 0, 0x10000 | devid, utf8("<TypeID>102</TypeID>"));
	}

	public static synchronized void deviceOffline(int devid) {
		devices.remove(devid);
		deliver(1608, 0, devid, utf8("<TypeID>102</TypeID>"));
	}

	public static synchronized void passwordChanged() {
		deliver(12, 0, 0, null);
	}

	public static synchronized void lanLinkLost() {
		lanLink = false;
		deliver(2578, 0, 0, null);
	}

	public static synchronized void devicesChanged() {
		deliver(1615, 0, 0, null);
	}

	// ---- what the native library does for the app (called by ShadowJniClass) ----

	static synchronized void init(JniClass jni) {
		app = jni;
	}

	static synchronized void wakeUp() {
		wakeUps++;
	}

	static synchronized void sentAudio(int size) {
		audioBytes += size;
	}

	static synchronized boolean isLanLink() {
		return lanLink;
	}

	/** The server answers only when the address names this machine. */
	static synchronized void login(String user, String password, String server) {
		AtomicInteger count = pending;
		count.incrementAndGet();
		thread.execute(() -> {
			boolean here;
			try {
				here = InetAddress.getByName(server).isLoopbackAddress();
			} catch (Exception e) {
				here = false;
			}
			int result = 100;
			synchronized (Gateway.class) {
				if (here) {
					wanLink = known(user, password);
					result = wanLink ? 0 : 1;
				}
			}
			send(1607, 0, result, null);
			count.decrementAndGet();
		});
	}

	static synchronized void findLan() {
		for (String name : lanGateways) {
			deliver(1700, 1702, 0, utf8(name));
		}
		deliver(1700, 1702, 1, null);
	}

	static synchronized void lanLogin(String user, String password, int index) {
		lanLink = index >= 0 && index < lanGateways.size() && known(user, password);
		deliver(1607, 0, lanLink ? 0 : 1, null);
	}

	static synchronized void logout(boolean lan) {
		if (lan) {
			lanLink = false;
		} else {
			wanLink = false;
		}
	}

	static synchronized int deviceList() {
		int session = newSession();
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		for (Map.Entry<Integer, Integer> device : devices.entrySet()) {
			byte[] xml = utf8("<TypeID>" + device.getValue() + "</TypeID>");
			int devid = device.getKey();
			records.write(xml.length & 0xff);
			records.write(xml.length >> 8 & 0xff);
			records.write(devid & 0xff);
			records.write(devid >> 8 & 0xff);
			records.write(xml, 0, xml.length);
		}
		deliver(1609, session, 0, records.toByteArray());
		return session;
	}

	static synchronized void lanMessage(String text) {
		if (!lanLink) {
			return;
		}
		received.add(text);
		String name = between(text, "<Name>", "</Name>");
		answer(true, name, text);
	}

	static synchronized int wanMessage(int termid, String text) {
		if (!wanLink || !devices.containsKey(termid)) {
			return 0;
		}
		received.add(text);
		answer(false, between(text, "<Type>", "</Type>"), text);
		return newSession();
	}

	/** A call out to the door station: accepted at once, with the voice channel open. */
	static synchronized int callOut(int devid, boolean lan) {
		if (lan ? !lanLink : !(wanLink && devices.containsKey(devid))) {
			return 0;
		}
		callSession = newSession();
		deliver(1601, callSession, 0, null);
		deliver(10086, callSession, 0x5eed, null);
		return callSession;
	}

	static synchronized boolean accept(int session) {
		if (session == 0 || session != ringingSession) {
			return false;
		}
		ringingSession = 0;
		callSession = session;
		deliver(10086, session, 0x5eed, null);
		return true;
	}

	static synchronized void hangup(int session) {
		if (session != 0 && (session == callSession || session == ringingSession)) {
			callSession = session == callSession ? 0 : callSession;
			ringingSession = session == ringingSession ? 0 : ringingSession;
			deliver(10087, session, 0, null);
		}
	}

	// ---- the message protocol ----

	private static void answer(boolean lan, String kind, String request) {
		switch (lan ? kind : wanName(kind)) {
		case "GetSafeMode":
			reply(lan, "SafeMode", "3012", safeModeBody(lan));
			break;
		case "SetSafeMode":
			safeMode = lan ? mode(between(request, "<SafeMode>", "</SafeMode>"))
					: Integer.parseInt(between(request, "<Model>", "</Model>"));
			reply(lan, "SafeMode", "3014", safeModeBody(lan));
			break;
		case "GetHomeMsg":
			StringBuilder infos = new StringBuilder();
			for (String[] m : messages) {
				infos.append("<Info><Time>").append(m[0]).append("</Time><Title>").append(m[1])
						.append("</Title><Body>").append(m[2]).append("</Body></Info>");
			}
			reply(lan, "HomeMsg", "3002", infos.toString());
			break;
		case "GetPictureList":
			if (pictures.isEmpty()) {
				reply(lan, "Error", "12289", "<Reason>100</Reason>");
				break;
			}
			StringBuilder files = new StringBuilder("<TotalNum>" + pictures.size() + "</TotalNum>");
			for (Map.Entry<String, byte[]> p : pictures.entrySet()) {
				files.append("<File><FileName>").append(p.getKey()).append("</FileName><FileLength>")
						.append(p.getValue().length).append("</FileLength></File>");
			}
			reply(lan, "PictureList", "3051", files.toString());
			break;
		case "GetPicture":
			String name = between(request, "<PictureName>", "</PictureName>");
			byte[] content = pictures.get(name);
			if (content == null) {
				reply(lan, "Error", "12289", "<Reason>101</Reason>");
				break;
			}
			ByteArrayOutputStream picture = new ByteArrayOutputStream();
			picture.writeBytes(utf8(open(lan, "Picture", "3053") + "<Name>" + name + "</Name><Length>"
					+ content.length + "</Length><Content>"));
			picture.writeBytes(content);
			picture.writeBytes(utf8("</Content>" + close(lan)));
			deliver(2577, 0, lan ? 1 : 0, picture.toByteArray());
			break;
		case "GetSafeLog":
			List<String[]> logs = new ArrayList<>(alarmLogs);
			logs.sort(Comparator.comparing(l -> l[0]));
			StringBuilder entries = new StringBuilder();
			for (String[] l : logs) {
				entries.append("<Log><Area>").append(l[1]).append("</Area><Type>").append(l[2])
						.append("</Type><Time>").append(l[0]).append("</Time></Log>");
			}
			reply(lan, "SafeLog", "3016", entries.toString());
			break;
		case "OpenLock":
			reply(lan, "OK", "3031", "");
			break;
		default:
			break;
		}
	}

	/** The LAN command that a WAN message type stands for. */
	private static String wanName(String type) {
		switch (type) {
		case "3011": return "GetSafeMode";
		case "3013": return "SetSafeMode";
		case "3001": return "GetHomeMsg";
		case "3050": return "GetPictureList";
		case "3052": return "GetPicture";
		case "3015": return "GetSafeLog";
		case "3030": return "OpenLock";
		case "3023": return "SetSmartMode";
		case "3019": return "DisAlarm";
		default: return type;
		}
	}

	private static String safeModeBody(boolean lan) {
		return lan ? "<SafeMode>" + MODES[safeMode] + "</SafeMode>" : "<Model>" + safeMode + "</Model>";
	}

	private static int mode(String name) {
		for (int i = 0; i < MODES.length; i++) {
			if (MODES[i].equals(name)) {
				return i;
			}
		}
		return safeMode;
	}

	/** An event raised on whichever link is up, the LAN first. */
	private static void event(String lanKind, String lanBody, String wanKind, String wanBody) {
		if (lanLink) {
			reply(true, lanKind, null, lanBody);
		} else if (wanLink) {
			reply(false, null, wanKind, wanBody);
		}
	}

	private static void reply(boolean lan, String lanKind, String wanKind, String body) {
		deliver(2577, 0, lan ? 1 : 0, utf8(open(lan, lanKind, wanKind) + body + close(lan)));
	}

	private static String open(boolean lan, String lanKind, String wanKind) {
		return lan ? "<Command><Type>" + lanKind + "</Type>" : "<Message><Type>" + wanKind + "</Type>";
	}

	private static String close(boolean lan) {
		return lan ? "</Command>" : "</Message>";
	}

	private static boolean known(String user, String password) {
		return user != null && password != null && password.equals(accounts.get(user));
	}

	private static int newSession() {
		return ++nextSession;
	}

	private static String between(String text, String open, String close) {
		int begin = text.indexOf(open);
		if (begin == -1) {
			return "";
		}
		int end = text.indexOf(close, begin);
		return end == -1 ? text.substring(begin + open.length()) : text.substring(begin + open.length(), end);
	}

	private static byte[] utf8(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static void deliver(int msg, int session, int intparam, Object arrayparam) {
		AtomicInteger count = pending;
		count.incrementAndGet();
		thread.execute(() -> {
			send(msg, session, intparam, arrayparam);
			count.decrementAndGet();
		});
	}

	private static void send(int msg, int session, int intparam, Object arrayparam) {
		JniClass target;
		synchronized (Gateway.class) {
			target = app;
		}
		if (target != null) {
			try {
				target.MsgSend(msg, session, intparam, arrayparam);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
