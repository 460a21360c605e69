/*
 * Holds one weibo parsed from JSON: id, author uid and name, content and ctime are required, and
 * the avatar URL defaults to an empty string.
 */
package com.quareto.model;

import com.quareto.exceptions.DataInvalidException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条微博：作者（uid、用户名、头像地址）、正文和发布时间（unix 秒）。
 */
public class Weibo extends SociaxItem {

	private static final long serialVersionUID = 1L;

	private int weiboId;
	private int uid;
	private String uname;
	private String face;
	private String content;
	private int ctime;

	/**
	 * 由一行搜索结果构造：{"weibo_id":..,"uid":..,"uname":..,"face":..,"content":..,"ctime":<unix 秒>}。
	 */
	public Weibo(JSONObject data) throws DataInvalidException {
		// Any missing or wrongly typed required field throws DataInvalidException, so the
		// constructor never returns a partly filled Weibo.
		try {
			this.weiboId = data.getInt("weibo_id");
			this.uid = data.getInt("uid");
			this.uname = data.getString("uname");
			this.content = data.getString("content");
			// ctime holds whole seconds in an int; WeiboDataBinder widens it and multiplies by
			// 1000 before using it as milliseconds.
			this.ctime = data.getInt("ctime");
		} catch (JSONException e) {
			throw new DataInvalidException("weibo without weibo_id/uid/uname/content/ctime: " + data, e);
		}
		this.face = data.optString("face", "");
	}

	public int getWeiboId() {
		return weiboId;
	}

	public int getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	/** 作者头像地址，可能为空串 */
	public String getFace() {
		return face;
	}

	public String getContent() {
		return content;
	}

	/** 发布时间，unix 秒 */
	public int getCtime() {
		return ctime;
	}
}
