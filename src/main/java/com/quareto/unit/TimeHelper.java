/*
 * Turns a Unix time in seconds into a short elapsed-time text in minutes or hours, and throws
 * TimeIsOutFriendly past six hours.
 */
package com.quareto.unit;

import com.quareto.exceptions.TimeIsOutFriendly;

public class TimeHelper {
	public static String friendlyTime(int timestamp)
			throws TimeIsOutFriendly {
		long currentTime = System.currentTimeMillis();
		long blogTime = timestamp * 1000L;
		// Whole seconds, truncated by the long division; 150 gives 2 minutes and 7200 gives 2
		// hours, and a future time gives a negative value and the just-now text.
		int since = (int) Math.ceil(((currentTime - blogTime) / 1000L));
		String friendTime = "";
		if (since < 60) {// 小于一分钟
			friendTime = "刚刚";
		} else if (since < 3600) {// 小于一小时
			friendTime = (int) Math.ceil(since / 60) + "分钟";
		} else if (since <= 21600) {// 不超过6小时
			friendTime = (int) Math.ceil(since / 3600) + "小时";
		} else {
			throw new TimeIsOutFriendly();
		}
		return friendTime;
	}
}
