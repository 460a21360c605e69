/*
 * Collects the addresses the app calls, as string constants. Most are built by appending an
 * index.php query to host; the rest are literal XML feed and statistics addresses on other hosts.
 * An address that ends in '=' expects the caller to append an id, keyword or app id. Authenticated
 * calls then append getRequestString, whose leading '&' relies on the address already holding a
 * '?' query. Fields declared without final can be reassigned at run time, so readers see whatever
 * value was last stored.
 */
package com.syromex.xweitv.net;

import com.syromex.xweitv.XweiApplication;

public class Api {
	
	public static final String scheme = "http://";
	public static final String host = "http://api.videosite.example";
	public static final String port = ":80";
	// host already carries the scheme
	public static final String baseurl = host + port;
	
	public static final String PUBLIC_RECOMMEND_MY_URL = host + "/index.php?app=api&mod=event&act=recommendEvent";
	
	public class login{
		public static final String requestToken = baseurl + "/index.php?app=api&mod=Oauth&act=request_key";
		public static final String login = baseurl + "/index.php?app=api&mod=Oauth&act=authorize";
	}
	
	/**
	 * Main page, channel list and gallery feeds, given as full literal addresses that do not
	 * depend on host.
	 */
	public class mainpage{
		public static final String maindata = "http://feeds.videosite.example/mainpage/index.xml";
		public static final String category = "http://feeds.videosite.example/channels/index.xml";
		public static final String gallery = "http://feeds.videosite.example/indexgallery/index.xml";
		public static final String eventGallery = "http://feeds.videosite.example/eventgallery/index.xml";
		public static final String groupGallery = "http://feeds.videosite.example/groupgallery/index.xml";
	}
	
	public class mainSet{
		/**
		 * Declared final, so this update-support flag cannot be switched at run time.
		 */
		public static final boolean isSupportUpdate = false;
	}
	
	public static String CHECK_UPDATE_URL ="http://feeds.videosite.example/upgrade/Android/XWeiTV/index.xml";

	public static String LOADING_SERVER = "http://feeds.videosite.example/loading/index.xml";
	
	public static  String videoClick ="http://stats.videosite.example/global_opencontent_click";
	public static String videoCache="http://stats.videosite.example/global_opencontent_buffer";
	
	public static  String UPDATE_SERVER = "http://api.videosite.example/index.php?app=api&debug=1&mod=video&act=uploadaction&oauth_token=YOUR_OAUTH_TOKEN&oauth_token_secret=YOUR_OAUTH_TOKEN_SECRET";
	public static final String UPLOAD_DONE_SERVER="http://studio.videosite.example/api/service/media/videos/upload_done/";
	public static final String UPLOAD_SERVER = "http://api.videosite.example/index.php?app=api&debug=1&mod=video&act=uploadaction";
	
	/**
	 * These are the credentials getRequestString falls back to when XweiApplication.getMy()
	 * returns null; they are plain mutable statics.
	 */
	public static String oauth_token = "";
	public static String oauth_token_secret = "";
	
	/**
	 * Builds the auth-and-format suffix for API calls. When getMy() is non-null it uses the
	 * current user's token pair, otherwise the static oauth_token fields, and it always ends with
	 * format=json. Values are concatenated without URL encoding. Example: GET_EVENT_DETAIL_URL +
	 * "42" + getRequestString() gives
	 * ...&act=showEvent&id=42&oauth_token=T&oauth_token_secret=S&format=json, where T and S are
	 * the chosen pair.
	 */
	public static String getRequestString(){
		
		if(XweiApplication.getMy() != null){
			return "&oauth_token=" + XweiApplication.getMy().getToken() + "&oauth_token_secret=" + XweiApplication.getMy().getSecretToken() + "&format=json";
		}else{
			return "&oauth_token=" + oauth_token + "&oauth_token_secret=" + oauth_token_secret + "&format=json";
		}
	}
	
	public static String PUBLIC_LIST_URL = host + "/index.php?app=api&mod=event&act=showAll";
	public static String GET_GROUP_LIST_URL = host + "/index.php?app=api&mod=group&act=showAll";
	public static String GET_GROUP_LIST_ForUser_URL = host + "/index.php?app=api&mod=group&act=userGroup";
	
	/**
	 * These end with an id parameter name, so the id is appended directly; for example
	 * JOIN_GROUP_URL + "12" ends in joinGroup&gid=12.
	 */
	public static String JOIN_PUB_URL = host + "/index.php?app=api&mod=event&act=joinEvent&id=";
	public static String JOIN_GROUP_URL = host + "/index.php?app=api&mod=group&act=joinGroup&gid=";
	public static String QUIT_PUB_URL = host + "/index.php?app=api&mod=event&act=exitEvent&id=";
	
	public static String GET_EVENT_DETAIL_URL = host + "/index.php?app=api&mod=event&act=showEvent&id=";
	public static String GET_GROUP_DETAIL_URL = host + "/index.php?app=api&mod=group&act=showGroup&gid=";
	public static String QUIT_GROUP_URL = host + "/index.php?app=api&mod=group&act=quitGroup&gid=";
	
	public static String GET_GROUP_VIDEOS_URL = host + "/index.php?app=api&mod=group&act=showGroupVideo&gid=";
	public static String GET_GROUP_COMMENTS_URL = host + "/index.php?app=api&mod=group&act=showGroupComment&id=";
	
	public static String GET_EVENT_COMMENTS_URL = host + "/index.php?app=api&mod=event&act=showEventComment&id=";
	public static String ADD_EVENT_COMMENTS_URL = host + "/index.php?app=api&mod=event&act=doAddComment&appid=";
	public static String ADD_GROUP_COMMENTS_URL = host + "/index.php?app=api&mod=group&act=doAddComment&appid=";
	
	public static String GET_EVENT_VIDEOS_URL = host + "/index.php?app=api&mod=event&act=showEventVideo&id=";
	
	public static String GET_HOT_SEARCH_KEYS_URL = host + "/index.php?app=api&mod=statuses&act=getKeywords";
	
	/**
	 * Search addresses end with the keyword parameter; the caller appends the term, and nothing
	 * here encodes it.
	 */
	public static String SEARCH_EVENTS_URL = host + "/index.php?app=api&mod=Event&act=search&keywords=";
	public static String SEARCH_GROUPS_URL = host + "/index.php?app=api&mod=group&act=search&keywords=";
	public static String SEARCH_WEIBO_URL = host + "/index.php?app=api&mod=statuses&act=search&key=";
	public static String SEARCH_USERS_URL = host + "/index.php?app=api&mod=statuses&act=searchuser&key=";
	public static final String PUBLIC_JOINED_URL = host + "/index.php?app=api&mod=event&act=userEvent";
	
	public static final String GET_HOT_TAGS_URL = "http://feeds.videosite.example/tags/index.xml";
	
	public static String VIDEO_PINGJIA_URL = host + "/index.php?app=api&mod=video&act=voteAction";
	
	/**
	 * Full search-service address with a fixed channel, a page size of 10 and a token; it is not
	 * built from host.
	 */
	public static String video_search_list = "http://search.videosite.example/search?channelid=282781&perpage=10&token=YOUR_SEARCH_TOKEN";
	public static String PUB_Good_voice = host+"/index.php?app=api&mod=hsy&debug=1&act=page";
	
	
	public static String publishVideoWeibo = host+"/index.php?app=api&mod=video&act=publishWeibo";
	
	
	/**
	 * Held as a String, so it can be concatenated into an address without conversion.
	 */
	public static final String goodVoiceId="7";
}
