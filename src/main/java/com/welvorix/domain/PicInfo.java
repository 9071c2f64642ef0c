/*
 * Holds the name and size that a caller sets for one picture; only the name has a getter.
 */
package com.welvorix.domain;

/**
 * One visitor picture as the picture list names it.
 */
public class PicInfo {
	private String mName = null;
	private long mSize = 0;

	public void setName(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public void setSize(long size) {
		mSize = size;
	}
}
