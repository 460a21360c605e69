package net.duohuo.common.adapter;

import android.view.View;

import org.json.JSONObject;

/**
 * 列表行里一个字段到一个 View 的映射: 从行数据中按 key 取值, 经 fix 转换后绑定到 viewId 对应的
 * View 上。
 */
public abstract class FieldMap {

	private String key;
	private int viewId;

	/**
	 * @param key    行数据中的键, 可用 "a.b" 取嵌套的值
	 * @param viewId 行布局中要绑定的 View 的 id
	 */
	public FieldMap(String key, int viewId) {
		// key and viewId are fixed at construction. Subclasses supply only the conversion in fix.
		this.key = key;
		this.viewId = viewId;
	}

	/**
	 * 把取到的值转换成要显示的值。
	 * 
	 * @param itemV    整行的 View
	 * @param position 行号, 从 0 开始
	 * @param o        按 key 取到的值, 可能为 null
	 * @param jo       整行数据 (行不是 JSONObject 时为 null)
	 * @return 交给 ViewUtil.bindView 的值
	 */
	public abstract Object fix(View itemV, Integer position, Object o, JSONObject jo);

	public String getKey() {
		return key;
	}

	public int getViewId() {
		return viewId;
	}
}
