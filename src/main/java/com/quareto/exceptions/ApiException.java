/*
 * Checked exception for a failed API call, with a message and an optional cause.
 */
package com.quareto.exceptions;

/**
 * 接口调用失败：网络读写出错、服务器返回错误或无法识别的数据。getMessage() 给出可以提示给用户的原因。
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApiException(String message) {
		super(message);
	}

	public ApiException(String message, Throwable cause) {
		super(message, cause);
	}
}
