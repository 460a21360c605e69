/*
 * Holds app-wide constants and mutable static settings that any class can read. These include int
 * codes that tag requests and refresh events, the file name and map key used for the loading icon,
 * and screen and version values that are set at runtime.
 */
package com.syromex.xweitv.model;

public class Macro {
	
	/**
	 * Every code in this class is a distinct value; keep new ones unique so one request type is
	 * never mistaken for another.
	 */
	public static final int GET_PUB_FOR_USER_LIST = 0x10100001;
	
	public static final int GET_PUB_LIST = 0x10000000;
	public static final int JOIN_EVENT = 0x10000001;
	public static final int QUIT_EVENT = 0x10000002;
	public static final int GET_EVENT_DETAIL = 0x10000003;
	public static final int GET_GROUP_LIST = 0x10000004;
	public static final int JOIN_GROUP = 0x10000005;
	public static final int QUIT_GROUP = 0x10000006;
	public static final int GET_GROUP_DETAIL = 0x10000007;
	public static final int GET_EVENT_COMMENTS = 0x10000009;
	public static final int GET_EVENT_VIDEOS = 0x1000000A;
	public static final int REQUEST_UPDATE = 0x10000008;
	public static final int GET_GROUP_GALLERY = 0X1000000C;
	public static final int GET_HOT_SEARCH_KEYS = 0X1000000B;
	public static final int GET_EVENT_GALLERY = 0X1000000D;
	public static final int GET_GROUP_VIDEO_LIST = 0X1000000E;
	public static final int ADD_EVENT_COMMENT = 0X10000013;
	public static final int GET_GROUP_COMMENTS_LIST = 0X10000010; 
	public static final int SEARCH_EVENTS = 0x10000011;
	public static final int SEARCH_GROUPS = 0x10000012;
	public static final int SEARCH_USERS = 0x10000014;
	public static final int SEARCH_WEIBO = 0x10000015;

	public static final String LOAD_ICON_NAME = "icon";
	
	public static final int CHECK_UPDATE = 0x1000001F;

	public static String versionName = "";
	
	/**
	 * DownIconItem reads the parsed loading-picture entry under this key to get the icon URL.
	 */
	public static String loadTag = "android2";

	/**
	 * Starts as null; DownIconItem compares each fetched icon URL against it to decide whether to
	 * download.
	 */
	public static String loadIconId;

	public static int screenWidth;

	public static int screenHeight;

	public static float density;

	public static String version;

	public static String mode;

	public static int topHeight = 38;
}
