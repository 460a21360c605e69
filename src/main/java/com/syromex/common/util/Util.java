package com.syromex.common.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 工具类: readable file sizes, file times and splitting on a literal separator.
 */
public class Util {

	/**
	 * 文件大小转为可读形式, e.g. 512 → "512 B", 1536 → "1.5 KB", 5242880 → "5 MB".
	 */
	public static String getSize(long size) {
		// Negative sizes also land here: -5 → "-5 B".
		if (size < 1024) {
			return size + " B";
		}
		// Up to two decimals with trailing zeros dropped, using half-even rounding: 1024 → "1 KB",
		// 1536 → "1.5 KB".
		DecimalFormat df = new DecimalFormat("#.##");
		if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + " KB";
		}
		if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + " MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + " GB";
	}

	/**
	 * 毫秒时间转为"yyyy-MM-dd HH:mm"; this form sorts as text in time order.
	 */
	public static String formatTime(long time) {
		// A new formatter is created on each call because SimpleDateFormat is not thread-safe. It
		// uses the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(new Date(time));
	}

	/**
	 * 按字面分隔符拆分字符串 (no regular expression); empty parts are kept, so
	 * split2("bytes 0-99/500", "/") gives ["bytes 0-99", "500"].
	 */
	public static String[] split2(String str, String separator) {
		ArrayList<String> parts = new ArrayList<String>();
		// A null or empty separator returns the whole string as its only part.
		if (separator == null || separator.length() == 0) {
			parts.add(str);
			return parts.toArray(new String[parts.size()]);
		}
		int start = 0;
		int index;
		while ((index = str.indexOf(separator, start)) != -1) {
			parts.add(str.substring(start, index));
			// The search resumes after the match, so "aaa" split on "aa" gives ["", "a"], and
			// "a,,b" on "," gives ["a", "", "b"].
			start = index + separator.length();
		}
		parts.add(str.substring(start));
		return parts.toArray(new String[parts.size()]);
	}
}
