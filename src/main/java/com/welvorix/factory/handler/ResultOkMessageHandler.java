/*
 * Forwards an OK reply to MessageCenter as the kind of the waiting request, with a null payload;
 * when getWaitType gives -1 nothing is waiting and the reply is dropped.
 */
package com.welvorix.factory.handler;

import com.welvorix.service.MessageCenter;
import com.welvorix.service.MessageManager;

/**
 * An OK reply carries no kind of its own: it answers the request that is waiting for one, such as
 * the door unlock (273).
 */
public class ResultOkMessageHandler extends MessageHandler {

	@Override
	public void handleMessage() {
		int type = MessageManager.getWaitType();
		if (type != -1) {
			MessageCenter.getInstance().distributeMsg(type, null);
		}
	}
}
