/*
 * Describes one group as public fields; videoCount starts as "0", while every other string field
 * starts as null.
 */
package com.syromex.xweitv.model;

public class GroupItem {
	public String groupID;
	public String groupName;
	public String creater;
	public String isDelete;
	public String imgUrl;
	public String uid;
	public String intro;
	public String announce;
	public String threadCount;
	public String memberCount;
	public String commentCount;
	public String videoCount = "0";
	public boolean isIn;
	public int nowPage;
	public int totalPage;
}
