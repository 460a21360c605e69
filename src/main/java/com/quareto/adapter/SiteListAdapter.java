/*
 * Fills the rows of a site list with ApproveSite entries and fetches pages of site data through
 * the ApiSites service that it gets from the app. getView reuses row views through ViewHolder
 * tags. It highlights the row whose site id equals getMySite(). It shows each logo from the item's
 * cached bitmap, or starts a BitmapDownloaderTask for the logo URL. Reaching the last row of a
 * list with at least eleven items triggers doRefreshFooter, and refreshHeader, refreshFooter,
 * refreshNew and searchNew return the pages that the inherited refresh logic asks for.
 */
package com.quareto.adapter;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syromex.xweitv.R;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.quareto.api.ApiSites;
import com.quareto.concurrent.BitmapDownloaderTask;
import com.quareto.exceptions.ApiException;
import com.quareto.exceptions.DataInvalidException;
import com.quareto.exceptions.ListAreEmptyException;
import com.quareto.exceptions.VerifyErrorException;
import com.quareto.model.ApproveSite;
import com.quareto.model.ListData;
import com.quareto.model.SociaxItem;

public class SiteListAdapter extends SociaxListAdapter {

	private static final String TAG = "SiteListAdapter";
	/**
	 * Static, so one value is shared by every adapter instance; getView overwrites it for each row
	 * before reading it.
	 */
	private static ApproveSite currentSite;
	public SiteListAdapter(QuaretoAbstractActivity context,
			ListData<SociaxItem> data) {
		super(context, data);
		this.context = context;
	}
	
	/**
	 * Narrows the inherited return type to ApproveSite; if the list holds any other SociaxItem
	 * type, the cast throws ClassCastException.
	 */
	@Override
	public ApproveSite getFirst() {
		return (ApproveSite) super.getFirst();
	}

	@Override
	public ApproveSite getLast() {
		return (ApproveSite) super.getLast();
	}

	@Override
	public ApproveSite getItem(int position) {
		return (ApproveSite) super.getItem(position);
	}

	@Override
	protected void refreshNewWeiboList() {
		super.refreshNewWeiboList();
	}

	@Override
	public void addHeader(ListData<SociaxItem> list) {
		super.addHeader(list);
	}

	@Override
	public void addFooter(ListData<SociaxItem> list) {
		super.addFooter(list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no recycled row, so one is inflated and its child
		// views are kept in a ViewHolder tag, which lets later bindings skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.site_list_item, null);
			viewHolder.siteItem = (LinearLayout) convertView.findViewById(R.id.site_item);
			viewHolder.siteLogo = (ImageView) convertView.findViewById(R.id.site_logo);
			viewHolder.siteName = (TextView) convertView.findViewById(R.id.site_name);
			viewHolder.siteDescription = (TextView) convertView.findViewById(R.id.site_description);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Fires only on the last row and only when that position is at least 10: with 20 items,
		// showing position 19 triggers the footer load, while with 5 items position 4 does not, so
		// short lists never page.
		if (position == list.size() - 1 && position >= 10) {
			doRefreshFooter();
		}
		currentSite = getItem(position);
		loadingLogo(position, viewHolder);
		
		Log.d(TAG, "siteId"+currentSite.getSite_id());
		Log.d(TAG, "MySiteId"+getMySite());
		
		// The current user's site gets siteItemBgColor, and every other row is set back to white,
		// because a recycled view could otherwise keep an earlier highlight.
		if(getMySite() == currentSite.getSite_id()){	
			viewHolder.siteItem.setBackgroundColor(context.getResources(
					).getColor(R.color.siteItemBgColor));
		}else{
			viewHolder.siteItem.setBackgroundColor(context.getResources(
					).getColor(net.duohuo.common.R.color.white));
		}
		
		viewHolder.siteName.setText(currentSite.getName());
		viewHolder.siteDescription.setText(currentSite.getDescription());
		
		return convertView;
	}

	@Override
	public ListData<SociaxItem> refreshHeader(SociaxItem obj)
			throws VerifyErrorException, ApiException,
			ListAreEmptyException, DataInvalidException {
		// The boundary item is passed as the paging reference, with PAGE_COUNT as the page size;
		// refreshFooter does the same from the other end of the list.
		return getSiteList().getSiteListHeader((ApproveSite) obj,PAGE_COUNT);
	}

	@Override
	public ListData<SociaxItem> refreshFooter(SociaxItem obj)
			throws VerifyErrorException, ApiException,
			ListAreEmptyException, DataInvalidException {
		return getSiteList().getSiteListFooter((ApproveSite) obj,PAGE_COUNT);
	}

	@Override
	public ListData<SociaxItem> refreshNew(int count)
			throws VerifyErrorException, ApiException,
			ListAreEmptyException, DataInvalidException {
		return getSiteList().newSiteList(count);
	}

	@Override
	public ListData<SociaxItem> searchNew(Object o) throws ApiException,
			VerifyErrorException, ListAreEmptyException,
			DataInvalidException {
		// Because of o.toString(), a null query throws NullPointerException here.
		return getSiteList().searchSiteList(o.toString(),PAGE_COUNT);
	}
	
	/**
	 * Looked up on each call through thread.getApp() rather than kept in a field.
	 */
	public ApiSites getSiteList() {
		return thread.getApp().getSites();
	}
	public final class ViewHolder {

		public LinearLayout siteItem;
		/** 站点logo */
		public ImageView siteLogo;
		/** 站点名称*/
		public TextView siteName;
		/** 站点简介 */
		public TextView siteDescription;
	}
	/**
	 * Tags the ImageView with the site it now shows before the logo is set or downloaded.
	 */
	private ApproveSite loadingLogo(int position, ViewHolder viewHolder) {
		ApproveSite site = getItem(position);
		viewHolder.siteLogo.setTag(site);
		// 获取已缓存的站点logo，没有则下载
		Bitmap cache = site.getLogoBitmap();
		if (cache == null) {
			downloaderTask(site.getLogo(), viewHolder.siteLogo, BitmapDownloaderTask.Type.LOGO);
		} else {
			viewHolder.siteLogo.setImageBitmap(cache);
		}
		return site;
	}
	/**
	 * Starts a new asynchronous task on each call; the task gets the target ImageView and image
	 * type, and the URL is its only execute argument.
	 */
	protected final void downloaderTask(String url,
			ImageView image, BitmapDownloaderTask.Type type) {
		BitmapDownloaderTask task = new BitmapDownloaderTask(image, type);
		task.execute(url);
	}
}
