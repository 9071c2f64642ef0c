/*
 * Sends a request to the device and waits for its reply, keeping at most one pending copy of each
 * identical request string. SendMsg builds the string with ProtocolUtil, records it in list, sends
 * it over the LAN or WAN call, then blocks in revc on MessageManager for up to timeout. The entry
 * is removed on a reply or a timeout. Incoming messages enter through distributeMsg, which wraps
 * them in AppMsg for MessageManager.
 */
package com.welvorix.service;

import com.welvorix.domain.AppMsg;
import com.welvorix.dp3k.launch.IcamService;
import com.welvorix.dp3k.launch.JniClass;
import com.welvorix.dp3k.until.MessageLog;
import com.welvorix.protocol.AppProtocol;
import com.welvorix.protocol.ProtocolUtil;
import com.welvorix.protocol.WanProtocol;

import function.DevManage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class MessageCenter {
	private static MessageCenter instance = new MessageCenter();

	public static MessageCenter getInstance() {
		return instance;
	}

	private List<String> list = new ArrayList<String>();

	/**
	 * Duplicates are judged on the whole string, so GetPicture with two different names sends
	 * both. A duplicate returns MSG_HAVESENT at once, and a null reply throws TimeoutException.
	 */
	public AppMsg SendMsg(String sendMsg, long timeout, String param)
			throws Exception {
		AppMsg res = null;
		String sndstr = ProtocolUtil.getSendMsgString(sendMsg, param);
		boolean pending;
		// The check and the add are one step, so two equal requests cannot both pass.
		synchronized (this) {
			pending = isAddToList(sndstr);
			if (!pending) {
				list.add(sndstr);
			}
		}
		MessageLog.println("addtolist is " + pending);
		// an identical message is already pending
		if (pending) {
			res = new AppMsg(AppProtocol.MSG_HAVESENT, null);
		} else {
			MessageManager sndMsg = MessageManager.getSndMsg(sendMsg, param);
			sendMsg(sndstr);
			res = sndMsg.revc(timeout);
			if (res == null) {
				MessageLog.println("happen time out too!!!");
				synchronized (this) {
					list.remove(sndstr);
					MessageLog.println("remove list size is " + list.size());
				}
				throw new TimeoutException();
			} else {
				synchronized (this) {
					list.remove(sndstr);
					MessageLog.println("remove list size is " + list.size());
				}
			}
		}
		return res;
	}

	/**
	 * Callers must hold the lock on this; SendMsg calls it inside its synchronized block.
	 */
	private boolean isAddToList(String msg) {
		MessageLog.println("list size is " + list.size());
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).equals(msg)) {
				return true;
			}
		}
		return false;
	}

	private synchronized void sendMsg(String sndMsg) {
		boolean isLan = LoginInBackground.getInstance().isLanLink();
		JniClass jni = IcamService.instance().mJniInstance;

		if (isLan) {
			jni.DpLanSendMessage(sndMsg);
		} else {
			// WAN sends go to the id DevManage gives for TermIcam, with the type MSG_TYPE_PHONE.
			jni.DPSendMessage(DevManage.instance
					.GetTermsId(WanProtocol.TermIcam),
					WanProtocol.MSG_TYPE_PHONE, sndMsg);
		}
	}

	public void distributeMsg(int msg, Object data) {
		MessageLog.println("come in distributeMsg msg = " + msg);
		AppMsg pipeMsg = new AppMsg(msg, data);
		MessageManager.distributeMsg(pipeMsg);
	}
}
