/*
 * Holds one advertisement's picture address, built by BusinessApi.queryAd from the server's JSON.
 */
package com.fenvatia.ccbusiness.httpapi;

public class Advertisement {
	// 广告图片地址
	public String picUrl;

	public Advertisement(String picUrl) {
		super();
		this.picUrl = picUrl;
	}
}
