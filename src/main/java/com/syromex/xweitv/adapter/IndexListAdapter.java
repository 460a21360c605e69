/*
 * Backs a vertical home-page list in which each row shows one MainpageItem: its category name as a
 * heading, a "more" button and a horizontal strip of that category's videos. getView binds a row
 * and attaches two click listeners. The "more" listener picks a destination activity from the
 * category's detail type. The strip listener opens the details of the tapped video. The list is
 * held by reference, and setMainpageItemList can replace it and trigger a redraw.
 */
package com.syromex.xweitv.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.syromex.xweitv.R;
import com.syromex.xweitv.XweiApplication;
import com.syromex.xweitv.activity.VideoDetailsActivity;
import com.syromex.xweitv.activity.VideoListActivity;
import com.syromex.xweitv.activity.group.GroupSquareActivity;
import com.syromex.xweitv.activity.pub.PubDetailActivity;
import com.syromex.xweitv.activity.weibo.QuaretoLoginActivity;
import com.syromex.xweitv.model.MainpageItem;
import com.syromex.xweitv.model.VideoItem;
import com.quareto.api.Api;
import com.quareto.exceptions.ApiException;

import java.util.List;

import net.duohuo.common.view.HorizontalListView;

public class IndexListAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater inflater;
	/**
	 * Must be non-null, because getCount and every getView call read it directly.
	 */
	private List<MainpageItem> itemList;
	
	public IndexListAdapter(Context ctx,List<MainpageItem> itemList)
	{
		this.ctx=ctx;
		inflater=LayoutInflater.from(ctx);
		this.itemList=itemList;
	}
	
	/**
	 * Replaces the whole list, then calls notifyDataSetChanged so the list view re-queries
	 * getCount and rebinds the visible rows.
	 */
	public void setMainpageItemList(List<MainpageItem> itemList)
	{
		this.itemList=itemList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public MainpageItem getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v=convertView;
		
		// A recycled row is reused as it is. Every view in it is rebound below, including both
		// click listeners, so nothing from the row it showed before carries over.
		if(convertView==null)
			v=inflater.inflate(R.layout.index_list_item, null);
		
		// The video list is captured now, at bind time, while the "more" listener looks up
		// itemList through fposition only when clicked. So after setMainpageItemList, and until
		// this row is rebound, the button follows the new list at that index while the strip keeps
		// the old videos.
		final List<VideoItem> vlist=itemList.get(position).getVideoList();
		final int fposition=position;
		final Context fctx=ctx;
		//设置标题
		TextView tv=(TextView)v.findViewById(R.id.index_list_item_title_textview);
		tv.setText(itemList.get(position).getCategory().getName());
		//设置查看更多按钮
		Button more=(Button)v.findViewById(R.id.index_list_item_title_morebutton);
		more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				XweiApplication app=(XweiApplication)fctx.getApplicationContext();
				final Bundle data=new Bundle();
				// Login state is read on each click, not at bind time.
				final boolean isLogin=app.HasLoginUser();
				Intent it=null;
				// Example: detail type 2 leads to login or publish details, 3 to the group square,
				// and any other value, such as 0 or 1, to the category's video list.
				switch(itemList.get(fposition).getCategory().getDetailtype())
				{
					case 2:
						if(!isLogin)
						{
				    		try
				    		{
				    			// The key request runs before the login screen opens. Its outcome
				    			// goes to that activity in the Bundle as a boolean "status" and,
				    			// on failure, a "message".
				    			Api.Status status=app.getOauth().requestEncryptKey();
				    			// Any status other than RESULT_ERROR counts as success.
				    			if (status != Api.Status.RESULT_ERROR)
				    			{
				    				data.putBoolean("status", true);
				    				
				    			}else
				    			{
				    				data.putBoolean("status", false);
				    				data.putString("message", fctx.getResources().getString(R.string.request_key_error));
				    			}
				    			
				    		}catch(ApiException ex)
				    		{
				    			data.putBoolean("status", false);
				    			data.putString("message", ex.getMessage());
				    		}
				    		
				    		// The login activity opens whether the key request succeeded or not.
				    		it=new Intent(fctx, QuaretoLoginActivity.class);
							it.putExtras(data);
						}else
						{
							it=new Intent(fctx, PubDetailActivity.class);
							it.putExtra("id","7");
						}
						break;
					case 3:
						it=new Intent(ctx,GroupSquareActivity.class);
						break;
					default:
						it=new Intent(ctx,VideoListActivity.class);
						it.putExtra("detailurl", itemList.get(fposition).getCategory().getDetailurl());
						it.putExtra("cateName", itemList.get(fposition).getCategory().getName());
						it.putExtra("galleryurl", itemList.get(fposition).getCategory().getGalleryurl());
				}
				// Every branch of the switch assigns it, so startActivity never receives null.
				ctx.startActivity(it);
			}
		});
		
		
		HorizontalListView box=(HorizontalListView)v.findViewById(R.id.index_list_item_box);
		// A new inner adapter is built on every bind, so a recycled row shows only the current
		// category's videos.
		box.setAdapter(new IndexListItemListAdapter(ctx, vlist));
		box.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This position is the index within the horizontal strip; it shadows the row
				// position and indexes vlist.
				Intent it=new Intent(ctx,VideoDetailsActivity.class);
				it.putExtra("id", vlist.get(position).getId());
				it.putExtra("videoId", vlist.get(position).getVideoid());
				it.putExtra("videoDetailUrl", vlist.get(position).getDetailurl());
				ctx.startActivity(it);
			}
			
		});
		return v;
	}

}
