/*
 * Holds six named picture strings, one per device-variant name, behind plain getters and setters
 * with no other logic.
 */
package com.syromex.xweitv.model;

public class LoadingPicItem {
	private String iphone;
	private String iphone5;
	
	/**
	 * Each field stays null until its setter runs, and the getters return it unchanged, so callers
	 * must handle null.
	 */
	private String android1;
	private String android2;
	private String android3;
	private String android4;
	
	public String getIphone() {
		return iphone;
	}
	public void setIphone(String iphone) {
		this.iphone = iphone;
	}
	public String getIphone5() {
		return iphone5;
	}
	public void setIphone5(String iphone5) {
		this.iphone5 = iphone5;
	}
	public String getAndroid1() {
		return android1;
	}
	public void setAndroid1(String android1) {
		this.android1 = android1;
	}
	public String getAndroid2() {
		return android2;
	}
	public void setAndroid2(String android2) {
		this.android2 = android2;
	}
	public String getAndroid3() {
		return android3;
	}
	public void setAndroid3(String android3) {
		this.android3 = android3;
	}
	public String getAndroid4() {
		return android4;
	}
	public void setAndroid4(String android4) {
		this.android4 = android4;
	}
	
	
}
