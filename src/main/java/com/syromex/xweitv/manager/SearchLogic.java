/*
 * Sends search-related requests through GetRequest with a Handler and a Macro code: the hot
 * keyword list, searches for weibo, groups, users and events, and an update check. It also
 * converts the hot keyword XML into a String array. Only the lazily created singleton is kept.
 */
package com.syromex.xweitv.manager;

import android.os.Handler;

import com.syromex.common.manager.GetRequest;
import com.syromex.xweitv.model.Macro;
import com.syromex.xweitv.net.Api;
import com.syromex.xweitv.parser.HotTagsHandler;

import java.net.URLEncoder;
import java.util.ArrayList;

import net.duohuo.common.util.XmlUtil;

public class SearchLogic {

	private static SearchLogic instance = null;
	
	public static SearchLogic getInstance(){
		if (instance == null)
			instance = new SearchLogic();
		return instance;
	}
	
	public void getSearchHotKeys(Handler handler){
		GetRequest getRequest = new GetRequest(handler, "http://static.videoapp.example/tags/index.xml", Macro.GET_HOT_SEARCH_KEYS);
		getRequest.sendRequest();
	}
	
	/**
	 * SAX-parses the XML via XmlUtil into a HotTagsHandler, then copies its tags in order into an
	 * array; no tags gives an empty array.
	 */
	public String[] parseHotKeys(String result){
		HotTagsHandler tagsHandler = new HotTagsHandler();
		XmlUtil.parserXmlBySax(result, tagsHandler);
		ArrayList<String> tags = tagsHandler.getData();
		int length = tags.size();
		String[] keys = new String[length];
		for(int i = 0; i < length; i++){
			keys[i] = tags.get(i);
		}
		return keys;
	}
	
	/**
	 * Each search URL-encodes the key so that spaces or non-ASCII terms arrive as a single query
	 * value.
	 */
	public void searchWeibo(Handler handler, String key){
		GetRequest getRequest = new GetRequest(handler, Api.SEARCH_WEIBO_URL+ URLEncoder.encode(key)+Api.getRequestString(), Macro.SEARCH_WEIBO);
		getRequest.sendRequest();
	}
	
	public void searchGroup(Handler handler, String key){
		// Like getGroupList, this appends nomember=1 after the common parameters.
		GetRequest getRequest = new GetRequest(handler, Api.SEARCH_GROUPS_URL+ URLEncoder.encode(key) +Api.getRequestString()+"&nomember=1", Macro.SEARCH_GROUPS);
		getRequest.sendRequest();
	}
	
	public void searchUser(Handler handler, String key){
		GetRequest getRequest = new GetRequest(handler, Api.SEARCH_USERS_URL+ URLEncoder.encode(key)+Api.getRequestString(), Macro.SEARCH_USERS);
		getRequest.sendRequest();
	}
	
	public void searchEvent(Handler handler, String key){
		GetRequest getRequest = new GetRequest(handler, Api.SEARCH_EVENTS_URL+ URLEncoder.encode(key) + Api.getRequestString(), Macro.SEARCH_EVENTS);
		getRequest.sendRequest();
	}
	
	/**
	 * Sends the base URL alone, without the common request parameters that the other calls append.
	 */
	public void checkUpdate(Handler handler){
		GetRequest getRequest = new GetRequest(handler, Api.CHECK_UPDATE_URL, Macro.CHECK_UPDATE);
		getRequest.sendRequest();
	}

}
