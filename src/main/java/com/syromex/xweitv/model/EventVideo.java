/*
 * Holds one event video's fields as public strings with no logic, and every field, counts and
 * flags included, stays null until assigned.
 */
package com.syromex.xweitv.model;

public class EventVideo {

	public String id;
    public String gid;
    public String cid;
    public String uid;
    public String docurl;
    public String videoid;
    public String docid;
    public String vote;
    public String snsid;
    public String filename;
    public String name;
    public String ratycount;
    public String icon;
    public String raty;
    public String ctime;
    public String create_time;
    public String is_pass;
    public String status;
    public String faceurl;
	public String url;
	public String thumbnail_url;

}
