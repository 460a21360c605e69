/*
 * Holds one user from a JSON search row. uid and uname are required, and face defaults to an empty
 * string.
 */
package com.quareto.model;

import com.quareto.exceptions.DataInvalidException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户搜索结果中的一个用户：uid、用户名和头像地址。
 */
public class SearchUser extends SociaxItem {

	private static final long serialVersionUID = 1L;

	private int uid;
	private String uname;
	private String face;

	/**
	 * 由一行搜索结果构造：{"uid":..,"uname":..,"face":..}。
	 */
	public SearchUser(JSONObject data) throws DataInvalidException {
		// A missing or wrongly typed uid or uname ends construction with DataInvalidException,
		// which wraps the JSONException.
		try {
			this.uid = data.getInt("uid");
			this.uname = data.getString("uname");
		} catch (JSONException e) {
			throw new DataInvalidException("user without uid/uname: " + data, e);
		}
		this.face = data.optString("face", "");
	}

	public int getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	/** 头像地址，可能为空串 */
	public String getFace() {
		return face;
	}
}
