/*
 * Search adapter for weibo posts. send goes through SearchLogic.searchWeibo and each reply row is
 * parsed into a Weibo. getView leaves row creation and field binding to WeiboDataBinder, then
 * starts an asynchronous face download into the header view that bind returns.
 */
package com.quareto.adapter;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.syromex.xweitv.manager.SearchLogic;
import com.quareto.concurrent.BitmapDownloaderTask;
import com.quareto.exceptions.DataInvalidException;
import com.quareto.model.ListData;
import com.quareto.model.SociaxItem;
import com.quareto.model.Weibo;
import com.quareto.unit.WeiboDataBinder;

import org.json.JSONObject;

/**
 * 微博搜索结果：经 SearchLogic.searchWeibo 搜索关键字，每行显示作者头像、用户名、正文和发布时间。
 */
public class SearchWeiboListAdapter extends SearchListAdapter {

	public SearchWeiboListAdapter(QuaretoAbstractActivity context, ListData<SociaxItem> list, String key) {
		super(context, list, key);
	}

	@Override
	protected void send(Handler handler, String key) {
		SearchLogic.getInstance().searchWeibo(handler, key);
	}

	@Override
	protected SociaxItem parseRow(JSONObject row) throws DataInvalidException {
		return new Weibo(row);
	}

	@Override
	public Weibo getItem(int position) {
		return (Weibo) super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the weibo id rather than the position, so an item keeps the same id as more
		// results are appended.
		return getItem(position).getWeiboId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; newRow builds a row only when the list view has none
		// to give.
		View row = convertView != null ? convertView : WeiboDataBinder.newRow(inflater, parent);
		Weibo weibo = getItem(position);
		ImageView header = WeiboDataBinder.bind(row, weibo);
		// No download is started for an empty face address, so whatever bind put in the header
		// stays.
		if (weibo.getFace().length() > 0) {
			new BitmapDownloaderTask(header, BitmapDownloaderTask.Type.FACE).execute(weibo.getFace());
		}
		return row;
	}
}
