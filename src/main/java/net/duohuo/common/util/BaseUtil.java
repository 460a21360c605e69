/*
 * Formats epoch milliseconds as a year/month/day string in the device's default time zone.
 */
package net.duohuo.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseUtil {

	/**
	 * 毫秒时间转化成"yyyy/MM/dd"形式字符串 格式化时间
	 */
	public static String formatTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		return sdf.format(new Date(time));
	}
}
