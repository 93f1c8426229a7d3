/*
 * Plain data holder pairing an int id with two name Strings.
 */
package com.fenvatia.ccbusiness.httpapi;

public class CompanyInfo {
	public int id;
	public String tmallName;
	public String secondName;
	
	public CompanyInfo(int id, String tmallName, String secondName) {
		super();
		this.id = id;
		this.tmallName = tmallName;
		this.secondName = secondName;
	}
	
}
