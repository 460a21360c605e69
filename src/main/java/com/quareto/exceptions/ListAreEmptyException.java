/*
 * Checked exception with a fixed message, used for an empty server list.
 */
package com.quareto.exceptions;

/**
 * 服务器返回了空列表：没有更多（或没有匹配的）数据。
 */
public class ListAreEmptyException extends Exception {

	private static final long serialVersionUID = 1L;

	public ListAreEmptyException() {
		super("list is empty");
	}
}
