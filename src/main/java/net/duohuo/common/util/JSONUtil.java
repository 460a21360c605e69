/*
 * Reads values out of org.json objects. Each scalar getter goes through getString, which also
 * follows dotted paths into nested objects. The numeric getters parse that string, and the
 * overloads with a default substitute it for null. getJSONObject and getJSONArray read a single
 * plain key directly and return null on any JSON error.
 */
package net.duohuo.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * String JSONObject JSONArray 等转换成对应的类型 任何未找到的key值 都返回null
 * 
 */
public class JSONUtil {

	/**
	 * 从jsonObject中获取所需的值 如果json中值为null或者 在集合中找不到key means 返回null
	 */
	public static String getString(JSONObject jo, String key) {
		// A null object, a missing key or a JSON null gives null.
		String s = null;
		if (jo == null) {
			return null;
		} else {
			try {
				// A dotted key such as "user.name" steps from jo into user, then reads name; if
				// any segment is missing the loop stops and s stays null.
				if (key.contains(".")) {
					String[] tks = key.split("\\.");
					JSONObject jot = jo;
					for (int j = 0; j < tks.length; j++) {
						String tk = tks[j];
						if (jot.has(tk)) {
							if (j == tks.length - 1) {
								s = jot.getString(tk);
							} else {
								jot = jot.getJSONObject(tk);
							}
						} else {
							break;
						}
					}
				} else if (jo.has(key)) {
					s = jo.getString(key);
				}

				// org.json's getString turns a JSON null into the text "null", so it is mapped
				// back to null here; a real string value "null" is mapped the same way.
				if ("null".equals(s)) {
					s = null;
				}

			} catch (JSONException e) {
				// A path segment that is not an object gives "" rather than null. getStringFix
				// then returns "", and the numeric getters' parse calls throw
				// NumberFormatException.
				s = "";
			}
		}
		return s;
	}

	public static String getStringFix(JSONObject jo, String key) {
		String value = JSONUtil.getString(jo, key);
		if (value == null) {
			value = "";
		}
		return value;
	}

	public static String getString(JSONObject jo, String key, String def) {
		String value = JSONUtil.getString(jo, key);
		if (value == null) {
			value = def;
		}
		return value;
	}

	public static Integer getInt(JSONObject jo, String key) {
		String value = JSONUtil.getString(jo, key);
		
		// Only an absent value gives null; text such as "12a" makes parseInt throw
		// NumberFormatException.
		return value != null ? Integer.parseInt(value) : null;
	}

	public static Integer getInt(JSONObject jo, String key, Integer def) {
		String value = JSONUtil.getString(jo, key);
		return value != null ? Integer.valueOf(Integer.parseInt(value)) : def;
	}
	
	public static Long getLong(JSONObject jo, String key) {
		String value = JSONUtil.getString(jo, key);
		return value != null ? Long.parseLong(value) : null;
	}

	public static Long getLong(JSONObject jo, String key, Long def) {
		String value = JSONUtil.getString(jo, key);
		return value != null ? Long.valueOf(Long.parseLong(value)) : def;
	}
	
	public static Float getFloat(JSONObject jo, String key) {
		String value = JSONUtil.getString(jo, key);
		return value != null ? Float.parseFloat(value) : null;
	}

	public static Double getDouble(JSONObject jo, String key) {
		String value = JSONUtil.getString(jo, key);
		return value != null ? Double.parseDouble(value) : null;
	}

	/**
	 * Takes a plain key with no dotted path; a missing or non-object value gives null, and jo
	 * itself must not be null.
	 */
	public static JSONObject getJSONObject(JSONObject jo, String key) {
		JSONObject object = null;
		try {
			object = jo.getJSONObject(key);
		} catch (JSONException e) {

		}
		return object;
	}

	public static JSONArray getJSONArray(JSONObject jo, String key) {
		JSONArray array = null;
		try {
			array = jo.getJSONArray(key);
		} catch (JSONException e) {

		}
		return array;
	}

	public static void main(String[] args) {
		System.out.println("yfdsaf*dasf*".split("*"));
	}
}
