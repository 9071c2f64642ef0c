/*
 * Pairs outgoing requests with incoming replies by message type. A caller builds a request with
 * getSndMsg, which registers it in the shared pending list, and then blocks in revc. The receive
 * side calls distributeMsg, which hands each reply to the oldest pending request of the same type.
 * Lock and safe-mode requests also put their type in a FIFO queue, which getWaitType drains and
 * isWaitType inspects.
 */
package com.welvorix.service;

import com.welvorix.domain.AppMsg;
import com.welvorix.dp3k.until.MessageLog;
import com.welvorix.protocol.AppProtocol;
import com.welvorix.protocol.ProtocolUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MessageManager {

	/**
	 * Pending requests in registration order; an entry leaves when it is answered or when its wait
	 * times out.
	 */
	private static List<MessageManager> sndList = new ArrayList<MessageManager>();
	private static List<Integer> queue =new ArrayList<Integer>(); 
	private Integer msgtype;
	private String sendMsg;
	private AppMsg revcMsg;
	private volatile boolean isRevc;

	private MessageManager(int msgtype, String sendMsg) {
		this.msgtype = msgtype;
		this.sendMsg = sendMsg;
		this.revcMsg = null;
		this.isRevc = false;
	}

	public String getSendMsg() {
		return this.sendMsg;
	}

	public synchronized static MessageManager getSndMsg(String msg, String params)
			throws Exception {
		int type = getMsgType(msg);
		String str_msg = ProtocolUtil.getSendMsgString(msg, params);
		MessageManager sndMsg = new MessageManager(type, str_msg);
		// Registered before the caller can send, so a reply that arrives quickly still finds a
		// waiter.
		sndList.add(sndMsg);

		return sndMsg;
	}

	/**
	 * Polls every 100 ms; timeout is in milliseconds from the call. The wait ends once elapsed
	 * time exceeds it, e.g. timeout 500 returns null at the first check after more than 500 ms.
	 */
	public AppMsg revc(long timeout) {
		Date date = new Date();
		Long before = date.getTime();
		Long now;

		while (!this.isRevc) {
			date = new Date();
			now = date.getTime();
			if (timeout < now - before) {
				synchronized (MessageManager.class) {
					// remove(Object) with the boxed type drops one queued entry equal to this
					// type, not the entry at that index.
					queue.remove(msgtype);
					sndList.remove(this);
				}
				return null;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// Keeps the interrupt and gives up at once, as on a timeout.
				Thread.currentThread().interrupt();
				timeout = -1;
			}
		}
		return this.revcMsg;
	}

	private static int getMsgType(String msg) {
		int type;
		if ("MSG_GETPICTURELIST".equals(msg))
			type = AppProtocol.Msg_PictureList;
		else if ("MSG_GETPICTURE".equals(msg))
			type = AppProtocol.Msg_Picture;
		else if ("MSG_GET_ALARMINFO".equals(msg))
			type = AppProtocol.Msg_AlarmInfo;
		else if ("MSG_GET_HOMEMSG".equals(msg))
			type = AppProtocol.Msg_HomeMsg;
		else if ("MSG_GET_SAFEMODE".equals(msg))
			type = AppProtocol.Msg_GetSafeMode;	
		else if ("MSG_SETSAFEMODE".equals(msg)){
			type = AppProtocol.Msg_SetSafe;
			queue.add(type);
		}
		else if ("MSG_OPENLOCK".equals(msg)){
			type = AppProtocol.Msg_OpenLock;
			queue.add(type);
		}
		else
			throw new RuntimeException("no this msg");
	 
		return type;
	}

	public synchronized static void distributeMsg(AppMsg revcMsg) {
		MessageLog.println("sndlist size = " + sndList.size());
		Iterator<MessageManager> it = sndList.iterator();
		MessageManager s;
		while (it.hasNext()) {
			s = it.next();
			MessageLog.println("s.msgtype = " + s.msgtype + " revcMsg = "+ revcMsg.type);
			if (s.msgtype == revcMsg.type) {
				MessageLog.println("come in if");
				// The reply is set before the flag that the waiting thread polls.
				s.revcMsg = revcMsg;
				s.isRevc = true;
				// Breaking right after removing through the list means the iterator is never
				// advanced after the change, which would throw.
				sndList.remove(s);
				break;
			}
		}
	}
	
	/**
	 * Returns -1 when the queue is empty, otherwise removes and returns the oldest queued type.
	 */
	private synchronized static Integer pop(){
		if(queue.size() <= 0)
			return -1;
		Integer msgType = queue.get(0);
		queue.remove(0);
		return msgType;
	}

	public static int getWaitType()
	{
		return pop();
	}

	/**
	 * Whether a request of this type waits in the queue; unlike getWaitType it takes nothing off.
	 */
	public synchronized static boolean isWaitType(int type) {
		return queue.contains(type);
	}
}
