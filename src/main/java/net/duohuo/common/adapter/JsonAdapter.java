/*
 * Holds rows in values and bindings in fields. getView inflates a row view or reuses one, then
 * handles each binding in the order it was added: it looks up the key, passes the value through
 * the binding's fix, and hands the result with the matching child view to ViewUtil.bindView. The
 * key-based addField overloads wrap the key in a FixTypeField, while the FieldMap overload uses
 * the caller's mapping as is. addAll and clean always notify observers, even when the row list did
 * not change.
 */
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

import net.duohuo.common.DhApplication;
import net.duohuo.common.ValueFix;
import net.duohuo.common.util.JSONUtil;
import net.duohuo.common.util.ViewUtil;

import org.json.JSONObject;

/**
 * 以 JSONObject 为行数据的通用 Adapter: 每行用同一个布局, 用 addField 登记的字段逐个从行数据中
 * 取值 (支持 "a.b" 形式的键), 经过转换后用 ViewUtil.bindView 绑定到对应的 View。行数据也可以是
 * Map 或 Java bean (BeanAdapter): bean 的值先找 getXxx()/isXxx() 方法, 再找同名字段。
 */
public class JsonAdapter extends BaseAdapter {

	private final Context mContext;
	private final int mResource;
	private final boolean isViewReuse;
	private final LayoutInflater inflater;
	/**
	 * Rows of different types can share this list, because each row is resolved by its own runtime
	 * type.
	 */
	private final List<Object> values = new ArrayList<Object>();
	private final List<FieldMap> fields = new ArrayList<FieldMap>();

	public JsonAdapter(Context context, int mResource) {
		this(context, mResource, true);
	}

	/**
	 * @param isViewReuse 为 false 时每行都重新 inflate, 不复用 convertView
	 */
	public JsonAdapter(Context context, int mResource, boolean isViewReuse) {
		this.mContext = context;
		this.mResource = mResource;
		this.isViewReuse = isViewReuse;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 把 key 对应的值原样绑定到 viewId 对应的 View。
	 */
	public JsonAdapter addField(String key, int viewId) {
		fields.add(new FixTypeField(key, viewId, null));
		return this;
	}

	/**
	 * 值先经应用的 ValueFix 按 fixType 转换 (如 "time"、"near") 再绑定。
	 */
	public JsonAdapter addField(String key, int viewId, String fixType) {
		fields.add(new FixTypeField(key, viewId, fixType));
		return this;
	}

	/**
	 * 值由 fieldMap.fix 转换后绑定。
	 */
	public JsonAdapter addField(FieldMap fieldMap) {
		fields.add(fieldMap);
		return this;
	}

	public void addAll(List<?> rows) {
		if (rows != null) {
			values.addAll(rows);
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
		// The id is the position, so it does not stay with a row across clean and addAll.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemV = convertView;
		// When isViewReuse is false, a fresh view is inflated even if a convertView is supplied.
		if (itemV == null || !isViewReuse) {
			itemV = inflater.inflate(mResource, parent, false);
		}
		Object row = values.get(position);
		// jo is only passed on to fix; the value lookup always uses the row itself.
		JSONObject jo = row instanceof JSONObject ? (JSONObject) row : null;
		for (FieldMap field : fields) {
			Object value = getValue(row, field.getKey());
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
			// For a JSONObject row the whole key, dotted or not, goes to JSONUtil.getString in one
			// call and is not split here.
			return JSONUtil.getString((JSONObject) bean, key);
		}
		Object current = bean;
		// For example, the key "user.name" on a bean reads getUser(), then getName() or a name
		// field on that result; a null part way through returns null.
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
			// A JSONObject reached part way through a bean path is read one segment at a time.
			return JSONUtil.getString((JSONObject) bean, name);
		}
		String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		Class<?> cls = bean.getClass();
		for (String prefix : new String[] { "get", "is" }) {
			try {
				// getMethod sees only public methods, inherited ones included. "get" is tried
				// before "is", so for "active", getActive wins over isActive.
				Method m = cls.getMethod(prefix + cap);
				return m.invoke(bean);
			} catch (NoSuchMethodException e) {
				// 试下一种
			} catch (Exception e) {
				// Any other failure, such as an exception thrown inside the getter, returns null
				// without trying a field.
				return null;
			}
		}
		// getDeclaredField sees private fields of one class only, so the loop climbs the
		// superclasses and stops before Object.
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

	/**
	 * 按类型经 DhApplication 的 ValueFix 转换的字段; 没有类型或应用没有提供 ValueFix 时原样返回。
	 */
	static class FixTypeField extends FieldMap {
		private final String fixType;

		FixTypeField(String key, int viewId, String fixType) {
			super(key, viewId);
			this.fixType = fixType;
		}

		@Override
		public Object fix(View itemV, Integer position, Object o, JSONObject jo) {
			// Bindings added without a fix type return the looked-up value unchanged.
			if (fixType == null) {
				return o;
			}
			DhApplication app = DhApplication.getInstance();
			ValueFix vf = app == null ? null : app.getVf();
			return vf == null ? o : vf.fix(o, fixType);
		}
	}
}
