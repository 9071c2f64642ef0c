/*
 * Holds one XML string and a pull parser over it. Callers set the string, call start once, then
 * call next repeatedly and read getName or getText at start tags. GetElementText runs that walk
 * itself.
 */
package com.welvorix.dp3k.until;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Walks an XML string with the platform pull parser. start and next skip the text between tags and
 * return 1 at a start tag, 2 at an end tag and 3 at the end of the document.
 */
public class XmlUntil {
	private String xml;
	private XmlPullParser parser;

	public void SetXmlString(String xml) {
		this.xml = xml;
	}

	/**
	 * Text of the first element with this name, or null when there is none.
	 */
	public String GetElementText(String name) throws Exception {
		// Each call restarts from the top of the string, so every lookup on the same XmlUntil sees
		// the whole document.
		for (int state = start(); state != 3; state = next()) {
			if (state == 1 && name.equals(getName())) {
				return getText();
			}
		}
		return null;
	}

	public int start() throws Exception {
		parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		return next();
	}

	public int next() throws Exception {
		// Text, comments and any other events are skipped by looping again until a tag or the end
		// of the document is reached.
		while (true) {
			switch (parser.next()) {
			case XmlPullParser.START_TAG:
				return 1;
			case XmlPullParser.END_TAG:
				return 2;
			case XmlPullParser.END_DOCUMENT:
				return 3;
			}
		}
	}

	public String getName() {
		return parser.getName();
	}

	/**
	 * Called at a start tag: reads the element's text and leaves the parser on its end tag, so
	 * the following next() goes on after the element.
	 */
	public String getText() throws Exception {
		return parser.nextText();
	}
}
