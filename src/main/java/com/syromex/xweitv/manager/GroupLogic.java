/*
 * Builds group-related query URLs for group lists, detail, join and quit, videos and comments, and
 * sends each one through a GetRequest along with the caller's Handler and a Macro code. Separate
 * parse methods turn JSON text into GroupItem and EventVideo objects. The only state is the lazily
 * created single instance, so request and parse methods can be called in any order. Both list
 * requests share Macro.GET_GROUP_LIST, so either one's text can go through parseGroupList.
 */
package com.syromex.xweitv.manager;

import android.os.Handler;

import com.syromex.common.manager.GetRequest;
import com.syromex.xweitv.model.EventVideo;
import com.syromex.xweitv.model.GroupItem;
import com.syromex.xweitv.model.Macro;
import com.syromex.xweitv.net.Api;

import java.util.ArrayList;

import net.duohuo.common.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupLogic {

	private static GroupLogic instance = null;

	/**
	 * Created on the first call and reused afterwards; the object has no fields, so sharing it
	 * carries no data between callers.
	 */
	public static GroupLogic getInstance() {
		if (instance == null) {
			instance = new GroupLogic();
		}
		return instance;
	}
	
	/**
	 * Asks for ten groups per page and appends nomember=1 after the common request parameters.
	 */
	public void getGroupList(int page, Handler handler){
		GetRequest getRequest = new GetRequest(handler, Api.GET_GROUP_LIST_URL
				+ "&p=" + page + "&count=10"+ Api.getRequestString()+ "&nomember=1",
				Macro.GET_GROUP_LIST);
		getRequest.sendRequest();
	}
	
	/**
	 * Uses the same page size and Macro code as getGroupList, but filters by uid and leaves out
	 * the nomember flag.
	 */
	public void getGroupListForUser(int page, int uid, Handler handler){
		GetRequest getRequest = new GetRequest(handler, Api.GET_GROUP_LIST_ForUser_URL
				+"&uid="+uid+ "&p=" + page + "&count=10"+ Api.getRequestString(),
				Macro.GET_GROUP_LIST);
		getRequest.sendRequest();
	}
	
	/**
	 * Returns an empty list for null, blank or count-zero input. If a JSONException occurs midway,
	 * the items parsed before it stay in the returned list.
	 */
	public ArrayList<GroupItem> parseGroupList(String result) {
		ArrayList<GroupItem> list = new ArrayList<GroupItem>();
		if (result == null || result.trim().equals("")) {
			return list;
		}
		JSONObject obj;
		try {
			// A leading U+FEFF byte-order mark would make JSONObject reject the text, so it is cut
			// off first.
			if(result.startsWith("\uFEFF")){
				result = result.substring(1);
			}
			obj = new JSONObject(result);
			int count = obj.getInt("count");
			if (count == 0) {
				return list;
			}

			// Paging is read once from the envelope and copied into every item. With totalPages 5
			// and nowPage 2, each GroupItem carries 5 and 2, so any element tells whether more
			// pages exist.
			int totalPages = obj.getInt("totalPages");
			// 当前是第几页?
			int nowpage = obj.getInt("nowPage");
			
			JSONArray item = obj.getJSONArray("data");

			int length = item.length();

			for (int i = 0; i < length; i++) {
				JSONObject temp = item.getJSONObject(i);
				GroupItem pi = getGroupItem(temp, totalPages, nowpage);
				list.add(pi);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * id, name and membercount are required and throw JSONException when absent; uname and is_in
	 * are read only when present, and otherwise the GroupItem keeps its defaults.
	 */
	private GroupItem getGroupItem(JSONObject temp, int totalPages, int nowpage) throws JSONException{
		GroupItem pi = new GroupItem();
		pi.groupID = temp.getString("id");
		pi.groupName = temp.getString("name");
		pi.memberCount = temp.getString("membercount");
		if(temp.has("uname")){
			pi.creater = temp.getString("uname");
		}
		pi.threadCount = JSONUtil.getString(temp, "threadcount");
		pi.imgUrl = JSONUtil.getString(temp, "logourl");
		
		if(temp.has("is_in")){
			pi.isIn = temp.getBoolean("is_in");
		}
		
		pi.isDelete = JSONUtil.getString(temp, "is_del");
		pi.intro = JSONUtil.getString(temp, "intro");
		pi.announce = JSONUtil.getString(temp, "announce");
		pi.videoCount = JSONUtil.getString(temp, "video_count");
		pi.commentCount = JSONUtil.getString(temp, "comment_count");
		pi.totalPage = totalPages;
		pi.nowPage = nowpage;
		return pi;
	}
	
	/**
	 * Parses a single group object and returns null for null input or malformed JSON. Paging is
	 * set to 0 because there is no list envelope.
	 */
	public GroupItem getGroupItem(String temp){
		JSONObject obj;
		if(temp == null){
			return null;
		}
		if(temp != null && temp.startsWith("\uFEFF")){
			temp =  temp.substring(1);
		}
		GroupItem groupItem = null;
		try {
			obj = new JSONObject(temp);
			groupItem = getGroupItem(obj, 0, 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return groupItem;
	}
	
	
	
	public void joinGroup(String groupId, Handler handler) {		
		GetRequest getRequest = new GetRequest(handler, Api.JOIN_GROUP_URL + groupId + Api.getRequestString(), Macro.JOIN_GROUP);
		getRequest.sendRequest();
	}
	
	public void quitGroup(String groupId, Handler handler) {		
		GetRequest getRequest = new GetRequest(handler, Api.QUIT_GROUP_URL + groupId + Api.getRequestString(), Macro.QUIT_GROUP);
		getRequest.sendRequest();
	}
	
	public void getGroupDetail(Handler handler, String groupId){
		GetRequest getRequest = new GetRequest(handler, Api.GET_GROUP_DETAIL_URL + groupId + Api.getRequestString(), Macro.GET_GROUP_DETAIL);
		getRequest.sendRequest();
	}
	
	public void getGroupVideoList(Handler handler, String groupId){
		GetRequest getRequest = new GetRequest(handler, Api.GET_GROUP_VIDEOS_URL + groupId + Api.getRequestString(), Macro.GET_GROUP_VIDEO_LIST);
		getRequest.sendRequest();
	}
	
	/**
	 * Unlike parseGroupList, this returns null rather than an empty list for null or blank input.
	 * It returns an empty list when data is JSON null, because getString renders JSON null as the
	 * text "null".
	 */
	public ArrayList<EventVideo> parseVideoList(String obj){
		ArrayList<EventVideo> list = null;
		try {
			if(obj == null || obj.trim().equals("")){
				return list;
			}
			if (obj.startsWith("\uFEFF")) {
				obj = obj.substring(1);
			}
			list = new ArrayList<EventVideo>();
			JSONObject json = new JSONObject(obj);
			if(json.getString("data").equals("null"))
				return list;
			
			if(json.getString("data") == null)
				return list;
			
			JSONArray array = json.getJSONArray("data");
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject temp = array.getJSONObject(i);
				
				EventVideo ev = getVideoObject(temp);
				list.add(ev);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Every listed key, plus faceurl inside the nested detail object, is required. One missing key
	 * throws and ends the parseVideoList loop, keeping only the earlier videos; create_time fills
	 * both ctime and create_time.
	 */
	public EventVideo getVideoObject(JSONObject temp) throws JSONException {
		EventVideo ec = new EventVideo();
		ec.id = temp.getString("id");
		ec.uid = temp.getString("uid");
		ec.cid = temp.getString("cid");
		ec.gid = temp.getString("gid");
		ec.status = temp.getString("status");
		ec.videoid = temp.getString("videoid");
		ec.name = temp.getString("name");
		ec.filename = temp.getString("filename");
		ec.raty = temp.getString("raty");
		ec.ratycount = temp.getString("ratycount");
		ec.vote = temp.getString("vote");
		ec.ctime = temp.getString("create_time");
		ec.is_pass = temp.getString("is_pass");
		ec.thumbnail_url = temp.getString("thumbnail_url");
		ec.create_time = temp.getString("create_time");
		ec.snsid = temp.getString("snsid");
		ec.docid = temp.getString("docid");
		ec.docurl = temp.getString("docurl");
		
		JSONObject userinfo = temp.getJSONObject("detail");
		ec.faceurl = userinfo.getString("faceurl");

		return ec;
	}
	
	/**
	 * Comments are paged twenty at a time.
	 */
	public void getGroupComments(Handler handler, Integer page, String groupId){
		GetRequest getRequest = new GetRequest(handler, Api.GET_GROUP_COMMENTS_URL + groupId+ "&p=" + page + "&count=20" + Api.getRequestString(), Macro.GET_GROUP_COMMENTS_LIST);
		getRequest.sendRequest();
	}
	
	public void parseGroupComments(String result) {
		try{
			JSONObject obj = new JSONObject(result);
			boolean success = obj.getBoolean("success");
			if(success){
				obj.getJSONArray("data");
				
			}
		}
		catch(JSONException e){
			e.printStackTrace();
		
		}
	}
	
}
