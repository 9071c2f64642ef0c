/*
 * Serializable pair of an int message type and an untyped payload, both public fields.
 */
package com.welvorix.domain;

import java.io.Serializable;

public class AppMsg implements Serializable{
	private static final long serialVersionUID = 1L;
	public  int type;
	public Object data;
	public AppMsg(int type,Object data)
	{
		this.type=type;
		this.data=data;
	}


}
