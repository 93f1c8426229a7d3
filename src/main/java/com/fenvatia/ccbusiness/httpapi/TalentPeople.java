/*
 * Plain data holder for a person entry, carrying an in-memory Bitmap alongside its text and count
 * fields.
 */
package com.fenvatia.ccbusiness.httpapi;

import android.graphics.Bitmap;

public class TalentPeople {
	public String loginId;
	public String name;
	public String netPath;
	public String note;
	public Bitmap bitmap;
	public int attentionCount;
	public int isFollow;
	
	/**
	 * Leaves every field at its default: null references and zero ints.
	 */
	public TalentPeople() {
		super();
	}

	/**
	 * note is not a parameter, so it stays null here.
	 */
	public TalentPeople(String loginId, String name, String netPath, Bitmap bitmap, int attentionCount, int isFollow) {
		super();
		this.loginId = loginId;
		this.name = name;
		this.netPath = netPath;
		this.bitmap = bitmap;
		this.attentionCount = attentionCount;
		this.isFollow = isFollow;
	}
	
	
	
	
}
