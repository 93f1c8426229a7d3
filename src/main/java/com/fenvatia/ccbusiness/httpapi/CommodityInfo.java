/*
 * Plain data holder for one item; the price and the picture address are kept as Strings exactly as
 * they were passed in.
 */
package com.fenvatia.ccbusiness.httpapi;

public class CommodityInfo {
	public String numIid;
	public String title;
	public String price;
	public String pic_url;
	
	public CommodityInfo(String numIid, String title, String price,
			String pic_url) {
		super();
		this.numIid = numIid;
		this.title = title;
		this.price = price;
		this.pic_url = pic_url;
	}
	@Override
	public String toString() {
		return "CommodityInfo [numIid=" + numIid + ", title=" + title + ", price=" + price + ", pic_url=" + pic_url
				+ "]";
	}

}
