/*
 * Base class for networked lists whose loading runs on the shared Worker. Each refresh method
 * posts a Load whose fetch calls one subclass hook away from the UI thread. The result comes back
 * through a main-looper Handler to deliver, which replaces, prepends to or appends to the shared
 * ListData. A generation counter, raised by full refresh and by search, voids loads that started
 * earlier. loadingFooter and footerEnded keep paging to one request at a time and stop it after an
 * empty page.
 */
package com.quareto.adapter;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.syromex.xweitv.R;
import com.syromex.xweitv.XweiApplication;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.quareto.concurrent.Worker;
import com.quareto.exceptions.ApiException;
import com.quareto.exceptions.DataInvalidException;
import com.quareto.exceptions.ListAreEmptyException;
import com.quareto.exceptions.VerifyErrorException;
import com.quareto.model.ApproveSite;
import com.quareto.model.ListData;
import com.quareto.model.SociaxItem;

/**
 * 联网列表适配器的基类：持有与界面共用的 ListData，在共用后台线程（thread）上调用子类的
 * refreshNew（整页刷新）、refreshHeader（取更新的条目，插到前面）、refreshFooter（取下一页，接到后面）、
 * searchNew（搜索），再回到界面线程更新列表。
 */
public abstract class SociaxListAdapter extends BaseAdapter {

	private static final String TAG = "SociaxListAdapter";
	/** 整页刷新时取的条目数 */
	protected static final int PAGE_COUNT = 20;

	protected QuaretoAbstractActivity context;
	protected LayoutInflater inflater;
	protected ListData<SociaxItem> list;
	/** 执行联网工作的后台线程 */
	protected Worker thread;

	/**
	 * Main-looper handler that every Load result passes through, so list edits and Toasts happen
	 * on the UI thread.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	/** 整页刷新或搜索时加一；之前发出的请求回来时若已过时就丢弃 */
	private int generation;
	/**
	 * True from the moment a footer load is posted until its result reaches the UI thread, whether
	 * it succeeded or failed.
	 */
	private boolean loadingFooter;
	/** 翻页已取到空页：没有更多了，直到下一次整页刷新 */
	private boolean footerEnded;

	public SociaxListAdapter(QuaretoAbstractActivity context, ListData<SociaxItem> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.thread = Worker.getInstance((XweiApplication) context.getApplicationContext());
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SociaxItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position serves as the id here; subclasses can override to return item ids.
		return position;
	}

	/** 第一条，列表为空时为 null */
	public SociaxItem getFirst() {
		return list.isEmpty() ? null : list.get(0);
	}

	/** 最后一条，列表为空时为 null */
	public SociaxItem getLast() {
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	/** 把更新的条目插到列表前面。 */
	public void addHeader(ListData<SociaxItem> newer) {
		// The new items go ahead of the existing ones, in the order received.
		list.addAll(0, newer);
		notifyDataSetChanged();
	}

	/** 把下一页接到列表后面。 */
	public void addFooter(ListData<SociaxItem> older) {
		list.addAll(older);
		notifyDataSetChanged();
	}

	/**
	 * 当前站点的 id：列表中地址与应用所连服务器（net.Api.host）同一主机的站点；没有时为 0。
	 */
	public int getMySite() {
		// Hosts are compared ignoring case; a site url with no host gives null, which
		// equalsIgnoreCase does not match.
		String myHost = Uri.parse(com.syromex.xweitv.net.Api.host).getHost();
		for (SociaxItem item : list) {
			if (item instanceof ApproveSite) {
				ApproveSite site = (ApproveSite) item;
				if (myHost != null && myHost.equalsIgnoreCase(Uri.parse(site.getUrl()).getHost())) {
					return site.getSite_id();
				}
			}
		}
		return 0;
	}

	/** 在后台取最新一页（refreshNew），取回后替换整个列表。 */
	protected void refreshNewWeiboList() {
		// Raised before posting, so this Load captures the new value, while any older load still
		// in flight fails the check on delivery.
		generation++;
		thread.post(new Load(false) {
			@Override
			ListData<SociaxItem> fetch() throws Exception {
				return refreshNew(PAGE_COUNT);
			}

			@Override
			void deliver(ListData<SociaxItem> result) {
				replaceAll(result);
			}
		});
	}

	/** 在后台取比第一条新的条目（refreshHeader），插到前面。 */
	public void doRefreshHeader() {
		// Read on the calling thread before posting, so the background fetch uses the first item
		// as it was at request time, or null when the list is empty.
		final SociaxItem first = getFirst();
		thread.post(new Load(false) {
			@Override
			ListData<SociaxItem> fetch() throws Exception {
				return refreshHeader(first);
			}

			@Override
			void deliver(ListData<SociaxItem> result) {
				// An empty result changes nothing and sends no notification.
				if (!result.isEmpty()) {
					addHeader(result);
				}
			}
		});
	}

	/**
	 * 在后台取最后一条之后的一页（refreshFooter），接到后面。正在取或已经没有更多时不再发请求，
	 * 所以每次显示最后一行时都可以调用。
	 */
	public void doRefreshFooter() {
		// An empty list has no last item to page from; footerEnded stays set until replaceAll
		// clears it.
		if (loadingFooter || footerEnded || list.isEmpty()) {
			return;
		}
		loadingFooter = true;
		final SociaxItem last = getLast();
		thread.post(new Load(true) {
			@Override
			ListData<SociaxItem> fetch() throws Exception {
				return refreshFooter(last);
			}

			@Override
			void deliver(ListData<SociaxItem> result) {
				if (result.isEmpty()) {
					// An empty page, including one turned empty from ListAreEmptyException, marks
					// the end, so later calls return at once.
					footerEnded = true;
				} else {
					addFooter(result);
				}
			}

		});
	}

	/** 在后台搜索 key（searchNew），结果替换整个列表。 */
	public void doSearchNew(final Object key) {
		// Like a full refresh, a search voids any loads already in flight.
		generation++;
		thread.post(new Load(false) {
			@Override
			ListData<SociaxItem> fetch() throws Exception {
				return searchNew(key);
			}

			@Override
			void deliver(ListData<SociaxItem> result) {
				replaceAll(result);
			}
		});
	}

	private void replaceAll(ListData<SociaxItem> result) {
		list.clear();
		list.addAll(result);
		// A fresh full list may have more pages again, so paging is turned back on.
		footerEnded = false;
		notifyDataSetChanged();
	}

	/** 比 obj 新的条目；obj 为 null 表示列表为空 */
	public abstract ListData<SociaxItem> refreshHeader(SociaxItem obj)
			throws VerifyErrorException, ApiException, ListAreEmptyException, DataInvalidException;

	/** 比 obj 旧的下一页 */
	public abstract ListData<SociaxItem> refreshFooter(SociaxItem obj)
			throws VerifyErrorException, ApiException, ListAreEmptyException, DataInvalidException;

	/** 最新的 count 条 */
	public abstract ListData<SociaxItem> refreshNew(int count)
			throws VerifyErrorException, ApiException, ListAreEmptyException, DataInvalidException;

	/** 按 o 的内容搜索 */
	public abstract ListData<SociaxItem> searchNew(Object o)
			throws ApiException, VerifyErrorException, ListAreEmptyException, DataInvalidException;

	/**
	 * 一次后台加载：fetch 在后台线程执行；结果回到界面线程交给 deliver（空列表表示没有数据）。
	 * 加载期间发生了整页刷新或搜索时结果作废；出错时提示用户。翻页加载结束时（无论成败）清除 loadingFooter。
	 */
	private abstract class Load implements Runnable {

		/**
		 * The field initializer runs when the Load is built on the posting thread, after the
		 * caller has raised generation.
		 */
		private final int startGeneration = generation;
		private final boolean footerLoad;

		Load(boolean footerLoad) {
			this.footerLoad = footerLoad;
		}

		abstract ListData<SociaxItem> fetch() throws Exception;

		abstract void deliver(ListData<SociaxItem> result);

		@Override
		public void run() {
			ListData<SociaxItem> result = null;
			String error = null;
			try {
				result = fetch();
			} catch (ListAreEmptyException e) {
				result = new ListData<SociaxItem>();
			} catch (ApiException e) {
				// Api and verify errors show their own message; any other exception is logged and
				// shows the generic refresh error instead.
				error = e.getMessage();
			} catch (VerifyErrorException e) {
				error = e.getMessage();
			} catch (Exception e) {
				Log.w(TAG, "load failed", e);
				error = context.getString(R.string.refresh_error);
			}
			final ListData<SociaxItem> loaded = result;
			final String message = error;
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (footerLoad) {
						// Reset before the generation check, so a footer load that has gone stale
						// still releases the flag and paging can resume.
						loadingFooter = false;
					}
					if (startGeneration != generation) {
						return;
					}
					if (message != null) {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					} else {
						// A null fetch result is delivered as an empty list, so deliver
						// implementations need no null check.
						deliver(loaded == null ? new ListData<SociaxItem>() : loaded);
					}
				}
			});
		}
	}
}
