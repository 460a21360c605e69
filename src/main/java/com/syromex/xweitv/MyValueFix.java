/*
 * Turns raw values into display text, chosen by a function name. "near" turns a seconds timestamp
 * into a relative phrase, and "time" formats it as a date. Any other name, or null, passes the
 * value through unchanged.
 */
package com.syromex.xweitv;

import net.duohuo.common.ValueFix;
import net.duohuo.common.util.TimeUtil;

public class MyValueFix implements ValueFix {
	@Override
	public Object fix(Object value, String func) {
		Object o = value;
		if (value == null) {
			o = null;
		} else if ("near".equals(func)) {
			try {
				// convertTime 以秒为单位比较
				o = convertTime(Long.parseLong(value.toString()));
			} catch (Exception e) {
			}
		} else if ("time".equals(func)) {
			// Seconds are scaled to milliseconds. Unlike "near", a parse failure here is not
			// caught.
			o = TimeUtil.getStandardTime(Long.parseLong(value.toString()) * 1000, "yyyy-MM-dd");
		}
		return o;
	}
	
	public static String convertTime(long timestamp) {
		long currentSeconds = System.currentTimeMillis() / 1000;
		long timeGap = currentSeconds - timestamp;// 与现在时间相差秒数
		String timeStr = null;
		// Example: a gap of 7200 s is not over 86400 but is over 3600, so the result is "2小时前".
		// Exactly 3600 gives "60分钟前". A future timestamp gives "刚刚".
		if (timeGap > 24 * 60 * 60) {// 1天以上
			timeStr = timeGap / (24 * 60 * 60) + "天前";
		} else if (timeGap > 60 * 60) {// 1小时-24小时
			timeStr = timeGap / (60 * 60) + "小时前";
		} else if (timeGap > 60) {// 1分钟-59分钟
			timeStr = timeGap / 60 + "分钟前";
		} else {// 1秒钟-59秒钟
			timeStr = "刚刚";
		}
		return timeStr;
	}
}
