/*
 * Saves a picture carried in an XML reply to a cache folder on external storage. It posts the
 * file's Uri as Msg_Picture, or null when saving fails. Name, Length and Content are cut out by
 * plain tag search, and the content's chars are written as ISO-8859-1 bytes. The file's size is
 * then compared with Length. Before writing, the name is checked to resolve inside the cache
 * folder.
 */
package com.welvorix.factory.handler;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.welvorix.dp3k.until.GetPictureLog;
import com.welvorix.protocol.AppProtocol;
import com.welvorix.service.MessageCenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class GetPictureMessageHandler extends MessageHandler {
	
	@Override
	public void handleMessage() {
		// Each tag pair must be present exactly as written. A missing tag makes substring throw,
		// and no handler here catches it.
		String fileName = xml.substring(xml.indexOf("<Name>")+"<Name>".length(), xml.indexOf("</Name>"));
		String length = xml.substring(xml.indexOf("<Length>")+"<Length>".length(), xml.indexOf("</Length>"));
		String content = xml.substring(xml.indexOf("<Content>")+"<Content>".length(), xml.indexOf("</Content>"));
		Log.i("yd Tag", "xml length = " + xml.getBytes().length);
		Log.i("yd Tag", "length = " + length);
		try {
			Log.i("yd Tag", "content size = " + content.getBytes("ISO-8859-1").length);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if(fileName == null && content == null)
		{
			Log.i("yd Tag","some one is null");
		}else
		{
			Log.i("yd Tag", "come in GetPictureMessageHandler xml byte length = " + content.getBytes().length);
		}
		
		File cache = new File(Environment.getExternalStorageDirectory(),"cache");
		if(!cache.exists())
		{
			cache.mkdirs();
		}
		
		File file = new File(cache ,fileName );
		// A name that resolves outside the cache folder gets the same null result as a failed
		// write, and nothing is written.
		if(!isInsideDir(cache, file))
		{
			Log.i("yd Tag", "invalid file name = " + fileName);
			MessageCenter.getInstance().distributeMsg(AppProtocol.Msg_Picture, null);
			return;
		}
		if(file.exists())
		{
			file.delete();
		}
		try (FileOutputStream fos = new FileOutputStream(file)) {
			// ISO-8859-1 maps each char from 0 to 255 to a single byte, so content whose chars
			// each carry one byte is written back byte for byte.
			byte[] b = content.getBytes("ISO-8859-1");
			fos.write(b);
		} catch (Exception e) {
			e.printStackTrace();
			MessageCenter.getInstance().distributeMsg(AppProtocol.Msg_Picture, null);
			return;
		}
		GetPictureLog.println("file name = "+fileName);
		// A non-numeric Length throws here. On a mismatch the file is deleted and 261 carries
		// null, as after a write failure; only a whole file's Uri is posted.
		if(file.length() != Integer.parseInt(length) )
		{
			GetPictureLog.println("file.length = "+file.length());
			GetPictureLog.println("length = "+Integer.valueOf(length));
			file.delete();
			MessageCenter.getInstance().distributeMsg(AppProtocol.Msg_Picture, null);
			return;
		}
		MessageCenter.getInstance().distributeMsg(AppProtocol.Msg_Picture, Uri.fromFile(file));
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The directory path plus a
	 * separator must be a prefix, so neither the directory itself nor a sibling such as "cache2"
	 * matches. An IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(dirPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	
}
