package standin;

import com.welvorix.dp3k.launch.JniClass;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the native door-phone library behind JniClass (libdpcall and its codecs): each
 * native method that the app calls is handed to the stand-in Gateway. Natives that no code calls
 * have no implementation here.
 */
@Implements(JniClass.class)
public class ShadowJniClass {
	@RealObject
	private JniClass realJni;

	@Implementation
	protected boolean Init_MsgCb() {
		Gateway.init(realJni);
		return true;
	}

	@Implementation
	protected boolean DPCallInit(String deviceid) {
		return true;
	}

	@Implementation
	protected void DPCallUnInit() {
	}

	@Implementation
	protected void DPWeakUpThread(int minlen) {
		Gateway.wakeUp();
	}

	@Implementation
	protected boolean DPLogin(String user, String password, String server) {
		Gateway.login(user, password, server);
		return true;
	}

	@Implementation
	protected void findLanDev(String name) {
		Gateway.findLan();
	}

	@Implementation
	protected boolean DPLanLogin(String user, String password, String devinfo, int index) {
		Gateway.lanLogin(user, password, index);
		return true;
	}

	@Implementation
	protected boolean IsDplanLink() {
		return Gateway.isLanLink();
	}

	@Implementation
	protected void DPLogout() {
		Gateway.logout(false);
	}

	@Implementation
	protected void DPLanLogout() {
		Gateway.logout(true);
	}

	@Implementation
	protected int DPGetDeviceList() {
		return Gateway.deviceList();
	}

	@Implementation
	protected int DpLanSendMessage(String text) {
		Gateway.lanMessage(text);
		return 0;
	}

	@Implementation
	protected int DPSendMessage(int termid, int type, String text) {
		return Gateway.wanMessage(termid, text);
	}

	@Implementation
	protected int DPCallOut(int devid, String mode, Object window) {
		return Gateway.callOut(devid, false);
	}

	@Implementation
	protected int DPLanCallOut(int devid, String mode, Object window) {
		return Gateway.callOut(devid, true);
	}

	@Implementation
	protected boolean DPCallAccept(int session, Object window) {
		return Gateway.accept(session);
	}

	@Implementation
	protected int DPLanCallAccept(int session, Object window) {
		return Gateway.accept(session) ? 0 : -1;
	}

	@Implementation
	protected boolean DPCallHangup(int session) {
		Gateway.hangup(session);
		return true;
	}

	@Implementation
	protected int DPLanCallHangup(int session, int mode) {
		Gateway.hangup(session);
		return 0;
	}

	@Implementation
	protected String int2time(int seconds) {
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
