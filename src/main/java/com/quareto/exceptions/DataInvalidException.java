/*
 * Checked exception for server data that can't be used, optionally wrapping the parse error that
 * caused it.
 */
package com.quareto.exceptions;

/**
 * 服务器返回的数据格式不对（不是预期的 JSON 或缺少必需字段）。
 */
public class DataInvalidException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataInvalidException(String message) {
		super(message);
	}

	public DataInvalidException(String message, Throwable cause) {
		super(message, cause);
	}
}
