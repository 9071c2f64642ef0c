/*
 * Routes a raw LAN message string to a new handler object. It cuts the Type text out of the
 * message, matches it against the LanProtocol string constants and passes the whole message to the
 * chosen handler through setXml. One shared instance serves all callers, and the static getType is
 * also used by the server-side factory.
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
import com.welvorix.protocol.LanProtocol;

/**
 * Picks the handler for a message received over the LAN by the LanProtocol kind it names.
 */
public class LanMsgHandlerFactory {
	private static LanMsgHandlerFactory instance = new LanMsgHandlerFactory();

	public static LanMsgHandlerFactory GetFactory() {
		return instance;
	}

	/**
	 * The text of the first Type element, found by plain string search because a Picture reply
	 * carries raw bytes that no XML parser reads. Null when the message names no kind.
	 */
	static String getType(String xml) {
		// For "<Message><Type>3014</Type></Message>", begin is 9, the text starts at 15 and end is
		// 19, which gives "3014"; spaces inside the element are kept.
		int begin = xml.indexOf("<Type>");
		int end = xml.indexOf("</Type>");
		// A missing opening or closing tag, or a closing tag that comes first, yields null rather
		// than a negative-length substring.
		if (begin == -1 || end < begin) {
			return null;
		}
		return xml.substring(begin + "<Type>".length(), end);
	}

	/**
	 * A kind that is not in the table goes to ErrorResultMessageHandler.
	 */
	public MessageHandler getMsgHandler(String xml) {
		String type = getType(xml);
		// A message with no kind gets no handler: callers receive null, not
		// ErrorResultMessageHandler.
		if (type == null) {
			return null;
		}
		MessageHandler handler;
		// A switch on a String compares with equals, so the match is exact and case-sensitive.
		switch (type) {
		case LanProtocol.MSG_RESULT_SAFEMODE:
			handler = new GetSafeModeMessageHandler();
			break;
		case LanProtocol.MSG_RESULT_HOMEMSG:
			handler = new GetHomeMsgMessageHandler();
			break;
		case LanProtocol.MSG_RESULT_GETPICTURELIST:
			handler = new GetPictureListMessageHandler();
			break;
		case LanProtocol.MSG_RESULT_PICTURE:
			handler = new GetPictureMessageHandler();
			break;
		case LanProtocol.MSG_RESULT_ALARMINFO:
			handler = new GetAlarmInfoMessageHandler();
			break;
		case LanProtocol.MSG_Result_OK:
			handler = new ResultOkMessageHandler();
			break;
		case LanProtocol.MSG_SAFE_ALARM:
			handler = new SafeAlarmMessageHandler();
			break;
		case LanProtocol.MSG_SOS:
			handler = new SOSMessageHandler();
			break;
		case LanProtocol.MSG_FangChai:
			handler = new FangChaiMessageHandler();
			break;
		case LanProtocol.MSG_SAFECHANGE:
			handler = new SafeModeChangeMessageHandler();
			break;
		case LanProtocol.MSG_NEW_HOMEMSG:
			handler = new NewHomeMsgMessageHandler();
			break;
		default:
			handler = new ErrorResultMessageHandler();
			break;
		}
		// Every handler, the error one included, gets the full message text before it is returned.
		handler.setXml(xml);
		return handler;
	}
}
