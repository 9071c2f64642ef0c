package com.welvorix.dp3k.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welvorix.domain.DPMsg;
import com.welvorix.dp3k.until.MD5;
import com.welvorix.dp3k.until.XmlUntil;
import com.welvorix.factory.LanMsgHandlerFactory;
import com.welvorix.factory.WanMsgHandlerFactory;
import com.welvorix.factory.handler.ErrorResultMessageHandler;
import com.welvorix.factory.handler.GetPictureMessageHandler;
import com.welvorix.factory.handler.GetSafeModeMessageHandler;
import com.welvorix.factory.handler.NewHomeMsgMessageHandler;
import com.welvorix.factory.handler.ResultOkMessageHandler;
import com.welvorix.factory.handler.SafeModeChangeMessageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {

	@Test
	public void xmlUntilWalksTagsAndReadsElementTexts() throws Exception {
		XmlUntil until = new XmlUntil();
		until.SetXmlString("<Log><Area>sensor3</Area>text<Empty/></Log>");

		StringBuilder walk = new StringBuilder();
		for (int state = until.start(); state != 3; state = until.next()) {
			walk.append(state).append(until.getName());
			if (state == 1 && "Area".equals(until.getName())) {
				walk.append('=').append(until.getText());
			}
			walk.append(' ');
		}
		assertEquals("1Log 1Area=sensor3 1Empty 2Empty 2Log ", walk.toString());
		assertEquals("sensor3", until.GetElementText("Area"));
		assertEquals("", until.GetElementText("Empty"));
		assertNull(until.GetElementText("Time"));
	}

	@Test
	public void dpMsgReadsBackTheHeaderItWrote() throws Exception {
		DPMsg msg = new DPMsg(new DPMsg(0x80000001L, 0xfffffffeL, new byte[] { 7 }).toBytes());
		assertEquals(0x80000001L, msg.getCheck());
		assertEquals(0xfffffffeL, msg.getiLength());
	}

	@Test
	public void factoriesPickTheHandlerByTheFirstKindNamed() {
		LanMsgHandlerFactory lan = LanMsgHandlerFactory.GetFactory();
		assertEquals(GetSafeModeMessageHandler.class,
				lan.getMsgHandler("<Command><Type>SafeMode</Type><SafeMode>Night</SafeMode></Command>").getClass());
		assertEquals(SafeModeChangeMessageHandler.class,
				lan.getMsgHandler("<Command><Type>SafeChange</Type></Command>").getClass());
		assertEquals(NewHomeMsgMessageHandler.class,
				lan.getMsgHandler("<Command><Type>3003</Type><Count>2</Count></Command>").getClass());
		assertEquals(ResultOkMessageHandler.class, lan.getMsgHandler("<Command><Type>OK</Type></Command>").getClass());
		assertEquals(ErrorResultMessageHandler.class,
				lan.getMsgHandler("<Command><Type>Error</Type><Reason>100</Reason></Command>").getClass());
		assertEquals(GetPictureMessageHandler.class,
				lan.getMsgHandler("<Command><Type>Picture</Type><Content>\u0000<\u00ff</Content></Command>").getClass());
		assertNull(lan.getMsgHandler("<Command><Name>SetSmartMode</Name></Command>"));

		WanMsgHandlerFactory wan = WanMsgHandlerFactory.GetFactory();
		assertEquals(GetSafeModeMessageHandler.class,
				wan.getMsgHandler("<Message><Type>3012</Type><Model>1</Model></Message>").getClass());
		// With no set waiting, 3014 reports a change made elsewhere.
		assertEquals(SafeModeChangeMessageHandler.class,
				wan.getMsgHandler("<Message><Type>3014</Type><Model>1</Model></Message>").getClass());
		assertEquals(ResultOkMessageHandler.class, wan.getMsgHandler("<Message><Type>3031</Type></Message>").getClass());
		assertEquals(ErrorResultMessageHandler.class,
				wan.getMsgHandler("<Message><Type>12289</Type><Reason>101</Reason></Message>").getClass());
		assertNull(wan.getMsgHandler("<Message></Message>"));
	}

	@Test
	public void md5GivesLowerCaseHex() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5("abc"));
	}
}
