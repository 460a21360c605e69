/*
 * Base class for keyword-search result lists. loadInitData checks the key, makes a new
 * ReplyHandler, and passes it with the trimmed key to the subclass's send. The reply comes back as
 * a Message on the main looper, and only the newest handler's reply is accepted. That reply is
 * parsed row by row through parseRow, and the items are appended to the shared ListData before
 * notifyDataSetChanged. The pending field is the only link between requests: replacing it makes
 * earlier handlers ignore their replies. A failed reply, an unparseable reply or an empty result
 * ends in a Toast and leaves the list unchanged.
 */
package com.quareto.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.syromex.common.manager.IHttpListener;
import com.syromex.xweitv.R;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.quareto.exceptions.DataInvalidException;
import com.quareto.model.ListData;
import com.quareto.model.SociaxItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果适配器的基类：loadInitData() 用子类的 send 发出对关键字的搜索请求，回答（JSON 数组）逐行交给
 * 子类的 parseRow，结果接到与界面共用的 ListData 后面再刷新列表。回答经 Handler 到达：
 * what 为 IHttpListener.HTTP_XML_SUCCESS 时 obj 是回答正文，其余 what 表示失败。
 */
public abstract class SearchListAdapter extends BaseAdapter {

	private static final String TAG = "SearchListAdapter";

	protected final QuaretoAbstractActivity context;
	protected final LayoutInflater inflater;
	protected final ListData<SociaxItem> list;
	/**
	 * Trimmed before each send; a null or blank value stops loadInitData before any request is
	 * made.
	 */
	private String key;
	/** 最近一次请求的回答接收者；旧请求的回答到达时已不是它，直接丢弃 */
	private Handler pending;

	protected SearchListAdapter(QuaretoAbstractActivity context, ListData<SociaxItem> list, String key) {
		this.context = context;
		this.list = list;
		this.key = key;
		this.inflater = LayoutInflater.from(context);
	}

	/** 换一个搜索关键字，下一次 loadInitData 使用。 */
	public void setKey(String key) {
		this.key = key;
	}

	/** 搜索当前关键字，结果接到列表后面；关键字为空时只提示。 */
	public void loadInitData() {
		if (key == null || key.trim().length() == 0) {
			// Clearing pending also discards any reply still due from an earlier key, so an old
			// result cannot appear after the user has been told the key is empty.
			pending = null;
			Toast.makeText(context, R.string.search_key_null, Toast.LENGTH_SHORT).show();
			return;
		}
		// Each request gets its own handler instance, because handleMessage uses object identity
		// against pending to tell current replies from stale ones.
		pending = new ReplyHandler();
		send(pending, key.trim());
	}

	/** 发出对 key 的搜索请求，回答送到 handler。 */
	protected abstract void send(Handler handler, String key);

	/** 把回答中的一行解析成条目。 */
	protected abstract SociaxItem parseRow(JSONObject row) throws DataInvalidException;

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SociaxItem getItem(int position) {
		return list.get(position);
	}

	private ListData<SociaxItem> parse(String body) throws DataInvalidException {
		JSONArray rows;
		try {
			// A null body becomes an empty string, which JSONArray rejects, so a null reply ends
			// as DataInvalidException rather than a NullPointerException.
			rows = new JSONArray(body == null ? "" : body.trim());
		} catch (JSONException e) {
			throw new DataInvalidException("search reply is not a JSON array: " + body, e);
		}
		ListData<SociaxItem> items = new ListData<SociaxItem>();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			// optJSONObject gives null for entries that are not objects (numbers, strings, nested
			// arrays), so one bad row fails the whole reply and nothing partial is added.
			if (row == null) {
				throw new DataInvalidException("search row " + i + " is not an object: " + body);
			}
			items.add(parseRow(row));
		}
		return items;
	}

	/** 接收一次请求的回答，在界面线程上执行。 */
	private class ReplyHandler extends Handler {

		ReplyHandler() {
			// Bound to the main looper so that list changes and Toasts run on the UI thread,
			// whatever thread send delivers from.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// Example: key A is sent, then key B; when A's reply arrives, its handler is no longer
			// pending, so the reply is dropped.
			if (this != pending) {
				return;
			}
			// Cleared before processing, so a second message to this same handler fails the
			// identity check and is ignored.
			pending = null;
			if (msg.what != IHttpListener.HTTP_XML_SUCCESS) {
				Log.w(TAG, "search failed: what=" + msg.what);
				Toast.makeText(context, R.string.refresh_error, Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				ListData<SociaxItem> found = parse((String) msg.obj);
				if (found.isEmpty()) {
					Toast.makeText(context, R.string.search_alert, Toast.LENGTH_SHORT).show();
					return;
				}
				list.addAll(found);
				notifyDataSetChanged();
			} catch (DataInvalidException e) {
				Log.w(TAG, e.getMessage(), e);
				Toast.makeText(context, R.string.refresh_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
