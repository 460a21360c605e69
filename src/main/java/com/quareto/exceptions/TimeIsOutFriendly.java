/*
 * Checked exception with a fixed message; WeiboDataBinder catches it and falls back to a full
 * date.
 */
package com.quareto.exceptions;

/**
 * TimeHelper.friendlyTime 的时间超出"友好时间"范围（超过 6 小时），调用方应改用完整日期显示。
 */
public class TimeIsOutFriendly extends Exception {

	private static final long serialVersionUID = 1L;

	public TimeIsOutFriendly() {
		super("time is out of the friendly range");
	}
}
