package com.fenvatia.ccbusiness.httpapi;

public class Advertisement {
	// 广告图片地址
	public String pirUrl;

	public Advertisement(String pirUrl) {
		super();
		this.pirUrl = pirUrl;
	}
}
