/*
 * Immutable holder for the signed-in user's id, name and two OAuth tokens, all set once in the
 * constructor.
 */
package com.quareto.model;

/**
 * 登录用户：uid、用户名以及登录时服务器发给的 oauth_token / oauth_token_secret。
 */
public class User extends SociaxItem {

	private static final long serialVersionUID = 1L;

	private final int uid;
	private final String userName;
	private final String token;
	private final String secretToken;

	/**
	 * No argument is checked here; XweiApplication.getMy builds a User with uid 0 and a null name
	 * or secret when those keys are missing.
	 */
	public User(int uid, String userName, String token, String secretToken) {
		this.uid = uid;
		this.userName = userName;
		this.token = token;
		this.secretToken = secretToken;
	}

	public int getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}

	public String getToken() {
		return token;
	}

	public String getSecretToken() {
		return secretToken;
	}
}
