/*
 * Plain data holder for one shared post: the poster's id and display fields, the post text and
 * time, a nested CommodityInfo and a comment count.
 */
package com.fenvatia.ccbusiness.httpapi;

public class CommodityShare {
	public String id;
	public String loginId;
	public String content;
	public String time;
	public String netPath;
	public CommodityInfo commodityInfo;
	
	/**
	 * The constructor does not set this, so it stays null unless assigned later; the constructor
	 * fills netAvatar instead.
	 */
	public String avatar;
	public String netAvatar;
	public String nickName;
	
	public int commentCount;

	
	public CommodityShare(String id, String loginId, String content,
			String time, String netPath, CommodityInfo commodityInfo, String nickName, String netAvatar, int commentCount) {
		super();
		this.id = id;
		this.loginId = loginId;
		this.content = content;
		this.time = time;
		this.netPath = netPath;
		this.commodityInfo = commodityInfo;
		this.nickName = nickName;
		this.netAvatar = netAvatar;
		this.commentCount = commentCount;
	}


	@Override
	public String toString() {
		// The nested item is embedded through its own toString, and Java string concatenation
		// prints "null" when no CommodityInfo was given.
		return "CommodityShare [id=" + id + ", loginId=" + loginId + ", content=" + content + ", time=" + time
				+ ", netPath=" + netPath + ", commodityInfo=" + commodityInfo + ", avatar=" + avatar + ", netAvatar=" + netAvatar
				+ ", nickName=" + nickName+", commentCount=" + commentCount + "]";
	}
	
	
}
