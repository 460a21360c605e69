/*
 * Adapter that fetches JSON pages with NetService and adds each object of the returned array to
 * the list. showNext raises the page number and sends page, limit, timeline and the extra params
 * to the fixed URL. handleRs then appends or replaces rows, updates paging state and notifies the
 * callbacks. refresh resets paging and installs a one-off wrapper callback, so the first page
 * replaces the list before the old append mode and callback return. The url, params, pageNo,
 * timeline and callback fields are shared by all these calls, so setUrl and fixUrl must run before
 * loading.
 */
package net.duohuo.common.adapter;

import android.app.Dialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.common.DHConst;
import net.duohuo.common.DhApplication;
import net.duohuo.common.net.NetService;
import net.duohuo.common.net.RetModel;
import net.duohuo.common.net.ServiceCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装Url请求和翻页的通用Adapter 把返回的Json数组逐条加入列表
 * 
 */
public class NetAdapter extends JsonAdapter implements INetAdapter {
	private String fixedUrl;// 替换标签后的请求Url
	private String url; // 原始Url 带有可选的URL替换标签<*>

	/**
	 * When false, the next successful page replaces the list instead of extending it; refresh
	 * clears it for one load only.
	 */
	private boolean append = true; // lastpage数据追加标识

	/**
	 * Holds the last page requested, so 0 means nothing has been requested since the last reset.
	 */
	private int pageNo = 0; // 当前页码
	private int limit = DHConst.limitDefault; // 每页数据数量
	/**
	 * Taken from the createtime of the last object in the latest page and sent with the next
	 * request; null before the first page.
	 */
	private String timeline = null;// 分页依据参数

	private String method = "GET"; // 请求方法
	private boolean hasMore = true; // 是否有更多
	/**
	 * Public, and changed here only through setTotal or direct assignment; responses never update
	 * it.
	 */
	public Integer total = 0;// 数据总条数
	private Map<String, Object> params = new HashMap<String, Object>(); // 请求参数
	private NetService netService;
	private Context mContext;
	
	private LoadSuccessCallBack loadSuccessCallBack;
	/**
	 * Fires for the next response only and is then cleared, while loadSuccessCallBack fires on
	 * every response.
	 */
	private LoadSuccessCallBack tempLoadSuccessCallBack;

	public NetAdapter(Context context, int mResource) {
		super(context, mResource);
		this.mContext = context;
		netService = new NetService();
	}

	public NetAdapter(Context context, int mResource, boolean isViewReuse) {
		super(context, mResource, isViewReuse);
		this.mContext = context;
		netService = new NetService();
	}


	public void showNextInDialog() {
		showNext(true);
	}

	public void showNext() {
		showNext(false);
	}

	public void showNext(boolean isDialog) {

		netService.setUrl(fixedUrl);
		netService.setMethod(method);
		// Incremented before sending, so the first request after refresh carries page 1.
		pageNo++;
		netService.addparam(DHConst.PageNo, pageNo);
		netService.addparam(DHConst.Limit, limit);
		netService.addparam(DHConst.timeline, timeline);
		netService.addparams(params);
		if(isDialog){
			// The dialog is dismissed only after handleRs, so it stays up while rows are added and
			// callbacks run.
			final Dialog dialog = DhApplication.getInstance().getDialog()
					.showProgressDialog(mContext);
			dialog.show();
			netService.execute(new ServiceCallBack(mContext) {
				@Override
				public boolean handle(RetModel retModel) {
					handleRs(retModel);
					dialog.dismiss();
					return false;
				}

			});
		}else{
			netService.execute(new ServiceCallBack(mContext) {
				@Override
				public boolean handle(RetModel retModel) {
					handleRs(retModel);
					return false;
				}

			});
		}
		
	}

	public void handleRs(RetModel retModel) {
		if (retModel.isSuccess()) {
			JSONArray array = retModel.getDatalist();
			if (array != null) {
				List<JSONObject> jos = new ArrayList<JSONObject>();
				for (int i = 0; i < array.length(); i++) {
					try {
						JSONObject jo = array.getJSONObject(i);
						jos.add(jo);
						// Only the final element's createtime is kept: for three objects, index 2
						// sets timeline. A malformed element is logged and skipped without
						// stopping the loop.
						if ((i == array.length() - 1)
								&& jo.has(DHConst.createtime)) {
							timeline = jo.getString(DHConst.createtime);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (append) {
					addAll(jos);
				} else {
					clean();
					addAll(jos);
				}

			} else {
				// A null list marks the end of data and, on page 1, also empties the list. An
				// empty but non-null array adds nothing and leaves hasMore as it was.
				hasMore = false;
				if (pageNo == 1) {
					clean();
				}
			}
		} else {
			// A failed page is asked for again on the next load.
			pageNo--;
		}
		// Both callbacks also run for failed responses. The one-off callback runs first and is
		// cleared, so it sees only this response.
		if(tempLoadSuccessCallBack!=null){
			tempLoadSuccessCallBack.callBack(retModel);
			tempLoadSuccessCallBack = null;
		}
		if (loadSuccessCallBack != null) {
			loadSuccessCallBack.callBack(retModel);
		}
	}

	public void refresh() {
		// Example: with pageNo 4, refresh sets it to 0, showNextInDialog raises it to 1, and the
		// response replaces the list because append is false.
		pageNo = 0;
		hasMore = true;
		timeline = null;
		final boolean oldappend = append;
		append = false;
		final LoadSuccessCallBack oldCallback = loadSuccessCallBack;
		// After the first response, the wrapper restores append and puts the previous callback
		// back. If there was no previous callback, the wrapper stays installed and just restores
		// append on later loads.
		setOnLoadSuccess(new LoadSuccessCallBack(){
			@Override
			public void callBack(RetModel retModel) {
				setAppend(oldappend);
				if(oldCallback!=null){
					oldCallback.callBack(retModel);
					setOnLoadSuccess(oldCallback);
				}
			}
		});
		showNextInDialog();
	}


	public void setOnLoadSuccess(LoadSuccessCallBack loadSuccessCallBack) {
		this.loadSuccessCallBack = loadSuccessCallBack;
	}

	public void setTempOnLoadSuccess(LoadSuccessCallBack loadSuccessCallBack) {
		this.tempLoadSuccessCallBack = loadSuccessCallBack;
	}

	public Boolean hasMore() {
		return hasMore;
	}

	public NetAdapter addparam(String key, Object value) {
		params.put(key, value);
		return this;
	}
	/**
	 * 通过map添加参数
	 * @param params 请求参数集合
	 * @return
	 */
	public NetAdapter addparams(Map<String, Object> params) {
		this.params.putAll(params);
		return this;
	}

	/**
	 * 修复url,使能适合请求的URL
	 * 
	 * @param tag
	 *            URL替换标签 如<blogId> 传入值为blogId
	 * @param value
	 *            替换值
	 * @return
	 */
	public NetAdapter fixUrl(String tag, Object value) {
		// Each call starts from url, not fixedUrl, so only the latest tag survives. For
		// "/b/<id>/c/<cid>", fixUrl("id",5) then fixUrl("cid",7) gives "/b/<id>/c/7". The value
		// goes through replaceAll, so $ and \ in it are treated specially, and a null value
		// throws.
		fixedUrl = url.replaceAll("<" + tag + ">", value.toString());
		return this;
	}

	/**
	 * 清空参数
	 * @return
	 */
	public NetAdapter clearParams() {
		// Timeline and both URLs are kept; only paging and the extra params are reset.
		pageNo = 0;
		hasMore = true;
		params.clear();
		return this;
	}

	public String getFixedUrl() {
		return fixedUrl;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Discards all params, so call this before addparam, addparams or fixUrl.
	 */
	public void setUrl(String url) {
		this.url = url;
		fixedUrl = url;
		params = new HashMap<String, Object>();
	}

	public boolean isAppend() {
		return append;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public String getTimeline() {
		return timeline;
	}

	public void setTimeline(String timeline) {
		this.timeline = timeline;
	}

	

}
