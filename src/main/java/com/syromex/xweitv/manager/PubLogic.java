/*
 * Builds event request URLs for lists, detail, join and quit, comments and videos, and sends each
 * one through GetRequest with a Handler and a Macro code. Parse methods convert the JSON text into
 * PubItem, EventComment and EventVideo objects. The three list requests share Macro.GET_PUB_LIST,
 * so parsePubList serves each of them. Paging is attached to every PubItem, but comment lists put
 * it only on the last element; the only state is the lazily created singleton.
 */
package com.syromex.xweitv.manager;

import android.os.Handler;

import com.syromex.common.manager.GetRequest;
import com.syromex.xweitv.XweiApplication;
import com.syromex.xweitv.model.EventComment;
import com.syromex.xweitv.model.EventVideo;
import com.syromex.xweitv.model.PubItem;
import com.syromex.xweitv.model.Macro;
import com.syromex.xweitv.net.Api;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.duohuo.common.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PubLogic {

	private static PubLogic instance = null;
	
	/**
	 * Lazily created on first use; the class keeps no other fields.
	 */
	public static PubLogic getInstance() {
		if (instance == null) {
			instance = new PubLogic();
		}
		return instance;
	}
	
	public void getPubList(int page, Handler handler){
		GetRequest getRequest = new GetRequest(handler, Api.PUBLIC_LIST_URL+"&p=" + page + Api.getRequestString(), Macro.GET_PUB_LIST);
		getRequest.sendRequest();
	}
	
	public void getPubForUserList(int page,int uid,Handler handler){
		GetRequest getRequest = new GetRequest(handler, "http://api.videoapp.example/index.php?app=api&mod=event&act=userEvent&uid=" + uid + "&p="+ page +"&count" + Api.getRequestString(), Macro.GET_PUB_LIST);
		getRequest.sendRequest();
	}
	
	public void getPubRecommendAndMy(int page,int uid,Handler handler){
		GetRequest getRequest = new GetRequest(handler, "http://api.videoapp.example/index.php?app=api&mod=event&act=recommendEvent&uid=" + XweiApplication.getMy().getUid() + "&p="+ page +"&count" + Api.getRequestString(), Macro.GET_PUB_LIST);
		getRequest.sendRequest();
	}
	
	/**
	 * Returns an empty list on null, blank or count-zero input, and keeps the items parsed before
	 * any JSONException. Unlike the group parser, it does not strip a byte-order mark.
	 */
	public ArrayList<PubItem> parsePubList(String result) {
		ArrayList<PubItem> list = new ArrayList<PubItem>();
		if (result == null || result.trim().equals("")) {
			return list;
		}
		JSONObject obj;
		try {
			obj = new JSONObject(result);
			int count = obj.getInt("count");
			if (count == 0) {
				return list;
			}

			int totalPage = obj.getInt("totalPages");
			// 当前是第几页?
			int nowPage = obj.getInt("nowPage");
			
			JSONArray item = obj.getJSONArray("data");

			int length = item.length();

			for (int i = 0; i < length; i++) {
				JSONObject temp = item.getJSONObject(i);
				// Each PubItem receives the same paging, so with totalPages 3 and nowPage 1 every
				// item reports 3 and 1.
				PubItem pi = getObject(temp, totalPage, nowPage);

				list.add(pi);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Parses one event object. Malformed JSON or a missing required key yields null, and paging is
	 * 0 because there is no list envelope.
	 */
	public PubItem getObject(String obj){
		PubItem pubItem = null;
		try {
			JSONObject temp = new JSONObject(obj);
			pubItem = getObject(temp, 0, 0);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pubItem;
	}
	
	/**
	 * Fields read with getString, getInt or getBoolean are required and throw JSONException when
	 * missing. explain0, is_activity and status are applied only when present.
	 */
	public PubItem getObject(JSONObject temp, int total, int now) throws JSONException{
		PubItem pi = new PubItem();
		pi.pubId = temp.getString("id");
		pi.pubName = temp.getString("title");
		pi.pubNumber = temp.getInt("joinCount");
		pi.pubTime = temp.getString("time").replaceAll("00:00:00", "").replace(" ", "");;
		pi.pubTime =  temp.getString("time");
		try{
			// Finds the first two yyyy-MM-dd dates in the time text, so a time holding dates A and
			// B becomes "A 至 B". With fewer than two matches, group() throws
			// IllegalStateException, the empty catch swallows it, and pubTime keeps the full time
			// text.
			Pattern pattern = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
			Matcher matcher= pattern.matcher(pi.pubTime);
			matcher.find();
			String monthDateStart = matcher.group();
			matcher.find();
		    String monthDateEnd = matcher.group();
		    
		    pi.pubTime = monthDateStart + " 至 " + monthDateEnd;
		}catch(Exception e){
			
		}
		pi.pubAddress = temp.getString("address");
		pi.creater = JSONUtil.getString(temp, "uname");
		pi.discussNum = temp.getInt("comment_count");
		pi.imgUrl = temp.getString("cover");
		pi.isJoin = temp.getBoolean("is_in");
		pi.UID = temp.getString("uid");
		// Only an is_official value of 1 marks the event official; any other value, including the
		// 0 passed as the third argument, gives false.
		Integer official = JSONUtil.getInt(temp, "is_official", 0);
		if(official == 1){
			pi.isOfficial = true;
		}else{
			pi.isOfficial = false;
		}
		
		if(temp.has("explain0")){
			pi.detailInfo = temp.getString("explain0");
		}
		
		if(temp.has("is_activity")){
			// expired is the inverse of is_activity, so an is_activity of true means not expired.
			pi.expired = !temp.getBoolean("is_activity");
		}
		
		if(temp.has("status")){
			pi.status = temp.getInt("status");
		}
		
		pi.totalPage = total;
		pi.currentPage = now;
		
		return pi;
	}
	
	public void joinPub(String eventId, Handler handler){
		GetRequest getRequest = new GetRequest(handler, Api.JOIN_PUB_URL + eventId+Api.getRequestString(), Macro.JOIN_EVENT);
		getRequest.sendRequest();
	}
	
	public void quitPub(String eventId, Handler handler){
		GetRequest getRequest = new GetRequest(handler, Api.QUIT_PUB_URL + eventId+Api.getRequestString(), Macro.QUIT_EVENT);
		getRequest.sendRequest();
	}
	
	public void getEventDetail(Handler handler, String eventID, String UID){
		GetRequest getRequest = new GetRequest(handler, Api.GET_EVENT_DETAIL_URL + eventID+ "&uid="+ UID + Api.getRequestString()+Api.getRequestString(), Macro.GET_EVENT_DETAIL);
		getRequest.sendRequest();
	}
	
	/**
	 * Returns null when success is false and also when parsing fails. Unlike getObject, status,
	 * uname and video_count are required here, and time is kept as sent, without the date-range
	 * formatting.
	 */
	public PubItem parseEventDetail(String result) {
		PubItem pi = null; 
		try{
			JSONObject obj = new JSONObject(result);
			boolean success = obj.getBoolean("success");
			if(success){
				JSONObject temp = obj.getJSONObject("data");
				pi = new PubItem();
				pi.pubId = temp.getString("id");
				pi.pubName = temp.getString("title");
				pi.pubNumber = temp.getInt("joinCount");
				pi.pubTime = temp.getString("time");
				pi.pubAddress = temp.getString("address");
				pi.creater = temp.getString("uname");
				pi.discussNum = temp.getInt("comment_count");
				pi.imgUrl = temp.getString("cover");
				pi.isJoin = temp.getBoolean("is_in");
				pi.status = temp.getInt("status");
				pi.UID = temp.getString("uid");
				pi.videoNum = temp.getInt("video_count");
				if(temp.has("explain0")){
					pi.detailInfo = temp.getString("explain0");
				}
				
				if(temp.has("is_activity")){
					pi.expired = !temp.getBoolean("is_activity");
				}
				
				Integer official = JSONUtil.getInt(temp, "is_official", 0);
				if(official == 1){
					pi.isOfficial = true;
				}else{
					pi.isOfficial = false;
				}
			}
			
		}
		catch(JSONException e){
			e.printStackTrace();
			return null;
		}
		return pi;
	}
	
	public void getEventComments(Handler handler, Integer page, String eventID){
		GetRequest getRequest = new GetRequest(handler,Api.GET_EVENT_COMMENTS_URL + eventID + "&p="+page + Api.getRequestString() , Macro.GET_EVENT_COMMENTS);
		getRequest.sendRequest();
	}
	
	/**
	 * An explicit success of false returns an empty list, and the check is skipped when the key is
	 * absent. Null, blank or count-zero input also gives an empty list.
	 */
	public ArrayList<EventComment> parseEventCommentList(String result) {
		ArrayList<EventComment> list = new ArrayList<EventComment>();
		if (result == null || result.trim().equals("")) {
			return list;
		}
		JSONObject obj;
		try {
			obj = new JSONObject(result);
			if(obj.has("success")){
				boolean success = obj.getBoolean("success");
				if(!success){
					return list;
				}
			}
			
			int count = obj.getInt("count");
			if (count == 0) {
				return list;
			}
			int totalPages = obj.getInt("totalPages");
			// 当前是第几页?
			int nowpage = obj.getInt("nowPage");
			
			JSONArray array = obj.getJSONArray("data");
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject temp = array.getJSONObject(i);
				EventComment ec = getCommentObject(temp);
				list.add(ec);
			}
			// Paging is stored only on the last comment. With three comments, totalPages 4 and
			// nowPage 1, only list.get(2) carries 4 and 1, so callers read paging from the final
			// element.
			if(list.size() > 0){
				list.get(list.size()-1).totalPage = totalPages;
				list.get(list.size()-1).nowPage = nowpage;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public EventComment getCommentObject(JSONObject temp) throws JSONException {
		EventComment ec = new EventComment();
		ec.commentId = temp.getString("id");
		ec.type = temp.getString("type");
		ec.name = temp.getString("name");
		ec.uid = temp.getString("uid");
		ec.faceUrl = temp.getString("faceurl");
		ec.comment = temp.getString("comment");
		ec.status = temp.getString("status");
		ec.quietly = temp.getString("quietly");
		ec.uName = temp.getString("uname");
		ec.del_state = temp.getInt("del_state");
		ec.ctime = temp.getString("ctime");
		ec.cTime = temp.getString("cTime");
		
		return ec;
	}

	/**
	 * 读取视频集合
	 * @param handler
	 * @param eventID
	 */
	public void getEventVideos(Handler handler, String eventID){
		GetRequest getRequest = new GetRequest(handler,Api.GET_EVENT_VIDEOS_URL + eventID + Api.getRequestString(), Macro.GET_EVENT_VIDEOS);
		getRequest.sendRequest();
	}
	
	/**
	 * Reads data directly, with no count or success check. A missing data key or any bad item ends
	 * parsing and returns the videos read so far.
	 */
	public ArrayList<EventVideo> parseEventVideoList(String result) {
		ArrayList<EventVideo> list = new ArrayList<EventVideo>();
		if (result == null || result.trim().equals("")) {
			return list;
		}
		JSONObject obj;
		try {
			obj = new JSONObject(result);
			JSONArray array = obj.getJSONArray("data");
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject temp = array.getJSONObject(i);
				EventVideo ec = getVideoObject(temp);
				list.add(ec);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Uses the same mapping as GroupLogic.getVideoObject: every key and detail.faceurl are
	 * required, and create_time fills both ctime and create_time.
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
	 * Returns the success flag; unparsable text or a missing success key gives false.
	 */
	public boolean parseQuitEvent(String obj) {
		boolean result = false;
		try {
			JSONObject json = new JSONObject(obj);
			result = json.getBoolean("success");
		} catch (JSONException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * The comment is URL-encoded so that spaces, ampersands and non-ASCII text stay inside one
	 * parameter; eventId and authId are inserted unencoded.
	 */
	public void addEventComment(Handler handler, String eventId, String authId, String comment) {
		GetRequest getRequest = new GetRequest(handler, Api.ADD_EVENT_COMMENTS_URL + eventId
				+ "&author_uid=" + authId + "&comment=" + URLEncoder.encode(comment) + Api.getRequestString(), Macro.ADD_EVENT_COMMENT);
		
		getRequest.sendRequest();
	}
}
