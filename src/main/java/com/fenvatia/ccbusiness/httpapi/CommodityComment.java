/*
 * Plain data holder for one comment: every value, including the time, is a public String set by
 * the constructor and still writable afterwards.
 */
package com.fenvatia.ccbusiness.httpapi;

public class CommodityComment {
	public String id;
	public String content;
	public String discussCCid;
	public String discussCCidTo;
	public String idTo;
	
	public String time;
	public String netAvast;
	public String nickName;
	public CommodityComment(String id, String content, String discussCCid,
			String discussCCidTo, String idTo, String time, String netAvast, String nickName) {
		super();
		this.id = id;
		this.content = content;
		this.discussCCid = discussCCid;
		this.discussCCidTo = discussCCidTo;
		this.idTo = idTo;
		this.time = time;
		this.netAvast = netAvast;
		this.nickName = nickName;
	}
	@Override
	public String toString() {
		// Only the id, the content and the three linking fields are printed. The time, netAvast
		// and nickName are left out of the text.
		return "CommodityComment [id=" + id + ", content=" + content + ", discussCCid=" + discussCCid
				+ ", discussCCidTo=" + discussCCidTo + ", idTo=" + idTo + "]";
	}
	
	
}
