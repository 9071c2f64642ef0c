/*
 * Base for reply handlers. A caller stores the raw XML with setXml and then calls handleMessage,
 * which does nothing unless overridden.
 */
package com.welvorix.factory.handler;

public class MessageHandler {
	protected String xml;
	
	public void setXml(String xml)
	{
		this.xml = xml;
	}
	public void handleMessage()
	{
		
	}

}
