/*
 * Bean holding the picture name of one banner, reached through its getter and setter.
 */
package com.fenremex.zndl.android.data;

public class ZndlBanner {

	private String picName;

	public String getPicName() {
		return picName;
	}

	public void setPicName(String picname) {
		this.picName = picname;
	}
}
