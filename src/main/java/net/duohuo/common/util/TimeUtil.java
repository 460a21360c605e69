/*
 * Formats epoch milliseconds with a pattern supplied by the caller, in the default time zone.
 */
package net.duohuo.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化工具。
 */
public class TimeUtil {

	/**
	 * 把毫秒时间按 pattern (如 "yyyy-MM-dd") 格式化为本地时区的字符串。
	 */
	public static String getStandardTime(long millis, String pattern) {
		// A new formatter is made for each call, since SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(new Date(millis));
	}
}
