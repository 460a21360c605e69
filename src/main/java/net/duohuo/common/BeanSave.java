/*
 * Stores values in the private SharedPreferences file "duohuoBean": whole objects as Gson JSON
 * text, single String, Long, Float, Integer or Boolean values, or a whole map in one edit, and
 * reads them back by key with typed getters. Every method opens the same file, so a key written by
 * one method is read by another only through the getter of the matching type; a saved bean comes
 * back as its JSON text through getString.
 */
package net.duohuo.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Iterator;
import java.util.Map;

/**
 * 简单的java bean存储
 * 
 */
public class BeanSave {
	/**
	 * 保存对象
	 * 
	 * @param context
	 * @param key
	 * @param beanobj
	 */
	public static void saveBean(Context context, String key, Object beanobj) {
		Gson gson = new Gson();
		// Gson writes a null bean as the text "null", which is then stored like any other bean.
		String jsonstr = gson.toJson(beanobj);
		SharedPreferences preference = context.getSharedPreferences("duohuoBean",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(key, jsonstr);
		// commit writes synchronously; its boolean result is ignored.
		editor.commit();
	}

	/**
	 * 保存一个值
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void save(Context context, String key, Object value) {
		// Null is ignored rather than removing the key; types other than String, Long, Float,
		// Integer and Boolean are silently dropped.
		if (null != value) {
			SharedPreferences preference = context.getSharedPreferences("duohuoBean",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			// Numbers go through toString and are parsed back to the same type, so a Long 5 is
			// stored as long 5; a Double or Short matches no branch.
			if (value instanceof String)
				editor.putString(key, value.toString());
			else if (value instanceof Long)
				editor.putLong(key, Long.parseLong(value.toString()));
			else if (value instanceof Float)
				editor.putFloat(key, Float.parseFloat(value.toString()));
			else if (value instanceof Integer)
				editor.putInt(key, Integer.parseInt(value.toString()));
			else if (value instanceof Boolean)
				editor.putBoolean(key, (Boolean) value);
			editor.commit();
		}
	}

	/**
	 * 保存map结构集
	 * 
	 * @param context
	 * @param map
	 */
	public static void saveAll(Context context, Map<String, Object> map) {
		// A null map writes nothing; inside it, null values and unsupported types are skipped as
		// in save, and all entries go out in the single commit below.
		if (null != map) {
			SharedPreferences preference = context.getSharedPreferences("duohuoBean",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			Iterator<String> keyit = map.keySet().iterator();
			while (keyit.hasNext()) {
				String key = keyit.next();
				Object value = map.get(key);
				if (value instanceof String)
					editor.putString(key, value.toString());
				else if (value instanceof Long)
					editor.putLong(key, Long.parseLong(value.toString()));
				else if (value instanceof Float)
					editor.putFloat(key, Float.parseFloat(value.toString()));
				else if (value instanceof Integer)
					editor.putInt(key, Integer.parseInt(value.toString()));
				else if (value instanceof Boolean)
					editor.putBoolean(key, (Boolean) value);
			}
			editor.commit();
		}

	}

	public static String getString(Context context, String key, String defaultValue) {
		SharedPreferences preference = context.getSharedPreferences("duohuoBean",
				Context.MODE_PRIVATE);
		return preference.getString(key, defaultValue);
	}

	public static Integer getInt(Context context, String key, Integer defaultValue) {
		SharedPreferences preference = context.getSharedPreferences("duohuoBean",
				Context.MODE_PRIVATE);
		// The Integer default is unboxed, so a null default throws NullPointerException, as in the
		// Long, Float and Boolean getters; a key stored with another type makes SharedPreferences
		// throw ClassCastException.
		return preference.getInt(key, defaultValue);
	}

	public static Long getLong(Context context, String key, Long defaultValue) {
		SharedPreferences preference = context.getSharedPreferences("duohuoBean",
				Context.MODE_PRIVATE);
		return preference.getLong(key, defaultValue);
	}

	public static Float getFloat(Context context, String key, Float defaultValue) {
		SharedPreferences preference = context.getSharedPreferences("duohuoBean",
				Context.MODE_PRIVATE);
		return preference.getFloat(key, defaultValue);
	}

	public static Boolean getBoolean(Context context, String key, Boolean defaultValue) {
		SharedPreferences preference = context.getSharedPreferences("duohuoBean",
				Context.MODE_PRIVATE);
		return preference.getBoolean(key, defaultValue);
	}

}
