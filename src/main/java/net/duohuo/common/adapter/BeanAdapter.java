package net.duohuo.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.duohuo.common.util.JSONUtil;
import net.duohuo.common.util.ViewUtil;

import org.json.JSONObject;

/**
 * 以 Java bean 或 Map (也可以是 JSONObject) 为行数据的通用 Adapter, 用法同 JsonAdapter: 用
 * addField 登记的字段按 key 取值 ("a.b" 逐层取), 转换后用 ViewUtil.bindView 绑定。bean 的值
 * 先找 getXxx()/isXxx() 方法, 再找同名字段。
 */
public class BeanAdapter extends BaseAdapter {

	private final Context mContext;
	private final int mResource;
	private final boolean isViewReuse;
	private final LayoutInflater inflater;
	private final List<Object> values = new ArrayList<Object>();
	private final List<FieldMap> fields = new ArrayList<FieldMap>();

	public BeanAdapter(Context context, int mResource) {
		this(context, mResource, true);
	}

	/**
	 * @param isViewReuse 为 false 时每行都重新 inflate, 不复用 convertView
	 */
	public BeanAdapter(Context context, int mResource, boolean isViewReuse) {
		this.mContext = context;
		this.mResource = mResource;
		this.isViewReuse = isViewReuse;
		this.inflater = LayoutInflater.from(context);
	}

	public BeanAdapter addField(String key, int viewId) {
		fields.add(new JsonAdapter.FixTypeField(key, viewId, null));
		return this;
	}

	/**
	 * 值先经应用的 ValueFix 按 fixType 转换再绑定。
	 */
	public BeanAdapter addField(String key, int viewId, String fixType) {
		fields.add(new JsonAdapter.FixTypeField(key, viewId, fixType));
		return this;
	}

	public BeanAdapter addField(FieldMap fieldMap) {
		fields.add(fieldMap);
		return this;
	}

	public void addAll(List<Object> beans) {
		if (beans != null) {
			values.addAll(beans);
		}
		notifyDataSetChanged();
	}

	public void clean() {
		values.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public Object getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemV = convertView;
		if (itemV == null || !isViewReuse) {
			itemV = inflater.inflate(mResource, parent, false);
		}
		Object bean = values.get(position);
		JSONObject jo = bean instanceof JSONObject ? (JSONObject) bean : null;
		for (FieldMap field : fields) {
			Object value = getValue(bean, field.getKey());
			value = field.fix(itemV, position, value, jo);
			ViewUtil.bindView(itemV.findViewById(field.getViewId()), value);
		}
		return itemV;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * 按 key 从行数据中取值, 取不到时返回 null。
	 */
	static Object getValue(Object bean, String key) {
		if (bean == null || key == null || key.length() == 0) {
			return null;
		}
		if (bean instanceof JSONObject) {
			return JSONUtil.getString((JSONObject) bean, key);
		}
		Object current = bean;
		for (String part : key.split("\\.")) {
			if (current == null) {
				return null;
			}
			current = getProperty(current, part);
		}
		return current;
	}

	private static Object getProperty(Object bean, String name) {
		if (bean instanceof Map) {
			return ((Map<?, ?>) bean).get(name);
		}
		if (bean instanceof JSONObject) {
			return JSONUtil.getString((JSONObject) bean, name);
		}
		String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		Class<?> cls = bean.getClass();
		for (String prefix : new String[] { "get", "is" }) {
			try {
				Method m = cls.getMethod(prefix + cap);
				return m.invoke(bean);
			} catch (NoSuchMethodException e) {
				// 试下一种
			} catch (Exception e) {
				return null;
			}
		}
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(bean);
			} catch (NoSuchFieldException e) {
				// 到父类中找
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
}
