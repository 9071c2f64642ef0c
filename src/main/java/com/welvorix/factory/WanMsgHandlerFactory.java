/*
 * Routes a message from the server to a new handler by the number in its Type text. It reuses
 * LanMsgHandlerFactory.getType to cut that text out and matches it against WanProtocol numbers.
 * Most numbers map to the same handler classes the LAN side uses, and the safe-mode ack also asks
 * MessageManager whether a set request is pending.
 */
package com.welvorix.factory;

import com.welvorix.factory.handler.ErrorResultMessageHandler;
import com.welvorix.factory.handler.FangChaiMessageHandler;
import com.welvorix.factory.handler.GetAlarmInfoMessageHandler;
import com.welvorix.factory.handler.GetHomeMsgMessageHandler;
import com.welvorix.factory.handler.GetPictureListMessageHandler;
import com.welvorix.factory.handler.GetPictureMessageHandler;
import com.welvorix.factory.handler.GetSafeModeMessageHandler;
import com.welvorix.factory.handler.MessageHandler;
import com.welvorix.factory.handler.NewHomeMsgMessageHandler;
import com.welvorix.factory.handler.ResultOkMessageHandler;
import com.welvorix.factory.handler.SOSMessageHandler;
import com.welvorix.factory.handler.SafeAlarmMessageHandler;
import com.welvorix.factory.handler.SafeModeChangeMessageHandler;
import com.welvorix.protocol.AppProtocol;
import com.welvorix.protocol.WanProtocol;
import com.welvorix.service.MessageManager;

/**
 * Picks the handler for a message received from the server by the WanProtocol number it names.
 */
public class WanMsgHandlerFactory {
	private static WanMsgHandlerFactory instance = new WanMsgHandlerFactory();

	public static WanMsgHandlerFactory GetFactory() {
		return instance;
	}

	/**
	 * 3014 answers a set and also reports a change made elsewhere: while a set (265) waits it goes
	 * to GetSafeModeMessageHandler, which answers the set, and otherwise to
	 * SafeModeChangeMessageHandler. A number that is not in the table goes to
	 * ErrorResultMessageHandler.
	 */
	public MessageHandler getMsgHandler(String xml) {
		// A message without a Type element returns null before any number is parsed.
		String type = LanMsgHandlerFactory.getType(xml);
		if (type == null) {
			return null;
		}
		MessageHandler handler;
		// Integer.valueOf throws NumberFormatException when the Type text is not a plain decimal
		// number, such as " 3014" with a space, so such a message raises an exception instead of
		// reaching ErrorResultMessageHandler.
		switch (Integer.valueOf(type)) {
		case WanProtocol.MSG_GET_SAFEMODE_ACK:
			handler = new GetSafeModeMessageHandler();
			break;
		case WanProtocol.MSG_SETSAFEMODE_ACK:
			// The choice depends on MessageManager's waiting state at the moment the reply
			// arrives, so the same message can go to either handler.
			handler = MessageManager.isWaitType(AppProtocol.Msg_SetSafe) ? new GetSafeModeMessageHandler()
					: new SafeModeChangeMessageHandler();
			break;
		case WanProtocol.MSG_GET_HOMEMSG_ACK:
			handler = new GetHomeMsgMessageHandler();
			break;
		case WanProtocol.MSG_GETPICTURELIST_ACK:
			handler = new GetPictureListMessageHandler();
			break;
		case WanProtocol.MSG_GETPICTURE_ACK:
			handler = new GetPictureMessageHandler();
			break;
		case WanProtocol.MSG_GET_ALARMINFO_ACK:
			handler = new GetAlarmInfoMessageHandler();
			break;
		// An unlock ack is handled like a LAN OK reply: ResultOkMessageHandler answers whatever
		// request is waiting.
		case WanProtocol.MSG_OPENLOCK_ACK:
			handler = new ResultOkMessageHandler();
			break;
		case WanProtocol.MSG_SAFE_ALARM:
			handler = new SafeAlarmMessageHandler();
			break;
		case WanProtocol.MSG_SOS:
			handler = new SOSMessageHandler();
			break;
		case WanProtocol.MSG_FangChai:
			handler = new FangChaiMessageHandler();
			break;
		case WanProtocol.MSG_NEW_HOMEMSG:
			handler = new NewHomeMsgMessageHandler();
			break;
		default:
			handler = new ErrorResultMessageHandler();
			break;
		}
		handler.setXml(xml);
		return handler;
	}
}
