package com.welvorix.dp3k.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.welvorix.domain.AlarmHistory;
import com.welvorix.domain.AppMsg;
import com.welvorix.domain.MsgInfo;
import com.welvorix.domain.PicInfo;
import com.welvorix.factory.handler.ErrorResultMessageHandler;
import com.welvorix.factory.handler.GetAlarmInfoMessageHandler;
import com.welvorix.factory.handler.GetHomeMsgMessageHandler;
import com.welvorix.factory.handler.GetPictureListMessageHandler;
import com.welvorix.factory.handler.GetPictureMessageHandler;
import com.welvorix.factory.handler.MessageHandler;
import com.welvorix.service.MessageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The handlers' rules, each reached as a reply to a waiting request. */
@RunWith(RobolectricTestRunner.class)
public class HandlerRulesTest {
	private final Host host = new Host();

	@Before
	public void setUp() {
		host.service();
	}

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	/** What the handler posts for a waiting request, or null when it posts nothing for it. */
	private static Object reply(String request, MessageHandler handler, String xml) throws Exception {
		MessageManager waiting = MessageManager.getSndMsg(request, null);
		handler.setXml(xml);
		handler.handleMessage();
		AppMsg msg = waiting.revc(300);
		return msg == null ? null : msg.data;
	}

	/** The bytes as IcamService hands them to a handler: one char per byte. */
	private static String wire(String xml) {
		return new String(xml.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void alarmLogGroupsEntriesByDateAndNamesTheirTypesAndZones() throws Exception {
		@SuppressWarnings("unchecked")
		List<AlarmHistory> groups = (List<AlarmHistory>) reply("MSG_GET_ALARMINFO", new GetAlarmInfoMessageHandler(),
				"<Command><Type>SafeLog</Type>"
						+ "<Log><Area>sensor3</Area><Type>Delay</Type><Time>2024-03-05 08:15:00</Time></Log>"
						+ "<Log><Area>sensor12</Area><Type>Glass</Type><Time>2024-03-05 23:59:00</Time></Log>"
						+ "<Log><Area>sensor1</Area><Type>SOS</Type><Time>2024/03/06 00:01:00</Time></Log></Command>");

		assertEquals(2, groups.size());
		assertEquals("2024-03-05", groups.get(0).getDate());
		assertEquals(List.of("Delay Zone 3", "Glass Zone 12"), groups.get(0).getPos());
		assertEquals(List.of("08:15", "23:59"), groups.get(0).getTime());
		assertEquals("2024-03-06", groups.get(1).getDate());
		assertEquals(List.of("SOS Zone 1"), groups.get(1).getPos());
	}

	@Test
	public void homeMessagesKeepTheirUtf8TextAndABadEntryLosesOnlyItsGroup() throws Exception {
		@SuppressWarnings("unchecked")
		List<MsgInfo> groups = (List<MsgInfo>) reply("MSG_GET_HOMEMSG", new GetHomeMsgMessageHandler(), wire(
				"<Command><Type>HomeMsg</Type>"
						+ "<Info><Time>2024-03-05 08:15:00</Time><Title>停水通知</Title><Body>明天</Body></Info>"
						+ "<Info><Time>2024-03-07 09:00:00</Time><Title>Lift</Title><Body>Fixed</Body></Info>"
						+ "<Info><Time>2024-03-07 xx:00:00</Time><Title>Bad</Title><Body>-</Body></Info></Command>"));

		assertEquals(1, groups.size());
		assertEquals("2024-03-05", groups.get(0).getDate());
		assertEquals(List.of("停水通知"), groups.get(0).getTitle());
		assertEquals(List.of("明天"), groups.get(0).getMsg());
		assertEquals(List.of("08:15"), groups.get(0).getTime());
	}

	@Test
	public void pictureListNamesEachFileAndAnEmptyListOrErrorPostsNone() throws Exception {
		@SuppressWarnings("unchecked")
		List<PicInfo> pictures = (List<PicInfo>) reply("MSG_GETPICTURELIST", new GetPictureListMessageHandler(),
				"<Message><Type>3051</Type><TotalNum>2</TotalNum>"
						+ "<File><FileName>20240301081500.jpg</FileName><FileLength>120</FileLength></File>"
						+ "<File><FileName>20240302091600.jpg</FileName><FileLength>98</FileLength></File></Message>");
		assertEquals(2, pictures.size());
		assertEquals("20240302091600.jpg", pictures.get(1).getName());

		assertEquals(List.of(), reply("MSG_GETPICTURELIST", new GetPictureListMessageHandler(),
				"<Message><Type>3051</Type><TotalNum>0</TotalNum></Message>"));
		assertEquals(List.of(), reply("MSG_GETPICTURELIST", new ErrorResultMessageHandler(),
				"<Message><Type>12289</Type><Reason>100</Reason></Message>"));
		assertNull(reply("MSG_GETPICTURELIST", new ErrorResultMessageHandler(),
				"<Message><Type>12289</Type><Reason>101</Reason></Message>"));
	}

	@Test
	public void pictureIsWrittenToTheCacheWhenWholeAndInsideIt() throws Exception {
		String bytes = "\u0089PNG\r\n\u0000\u00ff<";
		Uri saved = (Uri) reply("MSG_GETPICTURE", new GetPictureMessageHandler(), "<Command><Type>Picture</Type>"
				+ "<Name>a.jpg</Name><Length>9</Length><Content>" + bytes + "</Content></Command>");
		assertEquals(bytes, new String(Files.readAllBytes(new File(saved.getPath()).toPath()), StandardCharsets.ISO_8859_1));

		assertNull(reply("MSG_GETPICTURE", new GetPictureMessageHandler(), "<Command><Type>Picture</Type>"
				+ "<Name>b.jpg</Name><Length>50</Length><Content>" + bytes + "</Content></Command>"));
		assertFalse(new File(new File(saved.getPath()).getParentFile(), "b.jpg").exists());

		assertNull(reply("MSG_GETPICTURE", new GetPictureMessageHandler(), "<Command><Type>Picture</Type>"
				+ "<Name>../c.jpg</Name><Length>9</Length><Content>" + bytes + "</Content></Command>"));
	}
}
