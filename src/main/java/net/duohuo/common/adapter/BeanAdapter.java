package net.duohuo.common.adapter;

import android.content.Context;

/**
 * 以 Java bean 或 Map (也可以是 JSONObject) 为行数据的通用 Adapter, 用法同 JsonAdapter: 用
 * addField 登记的字段按 key 取值 ("a.b" 逐层取), 转换后用 ViewUtil.bindView 绑定。
 */
public class BeanAdapter extends JsonAdapter {

	/**
	 * Adds no behaviour of its own; rows are read and bound exactly as in JsonAdapter.
	 */
	public BeanAdapter(Context context, int mResource) {
		super(context, mResource);
	}

	/**
	 * @param isViewReuse 为 false 时每行都重新 inflate, 不复用 convertView
	 */
	public BeanAdapter(Context context, int mResource, boolean isViewReuse) {
		super(context, mResource, isViewReuse);
	}
}
