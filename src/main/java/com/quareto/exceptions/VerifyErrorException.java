/*
 * Checked exception for a failed account check that carries the server's numeric code. The two
 * constants name the known codes, but any int can be stored.
 */
package com.quareto.exceptions;

/**
 * 账号校验失败。code 为服务器给出的错误码：1 账号不存在，2 密码错误。
 */
public class VerifyErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	/** 账号不存在 */
	public static final int ACCOUNT_NOT_EXIST = 1;
	/** 密码错误 */
	public static final int PASSWORD_ERROR = 2;

	private final int code;

	public VerifyErrorException(String msg, int code) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
