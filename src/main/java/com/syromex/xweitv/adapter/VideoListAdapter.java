/*
 * Lists VideoItem rows, each with a thumbnail, title, author and release time. addItems appends
 * further batches of items to the list.
 */
package com.syromex.xweitv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syromex.xweitv.R;
import com.syromex.xweitv.model.VideoItem;

import java.util.List;

import net.duohuo.common.imgcache.ImageLoad;

public class VideoListAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater inflater;
	private List<VideoItem> itemList;
	/**
	 * Scratch value shared by all getView calls; it holds the author of the last row bound.
	 */
	private String creater;
	
	public VideoListAdapter(Context ctx,List<VideoItem> itemList)
	{
		this.ctx=ctx;
		inflater=LayoutInflater.from(ctx);
		this.itemList=itemList;
	}
	
	/**
	 * Appends to the very list that was passed to the constructor, so that list must accept
	 * additions and the caller sees the new items too. notifyDataSetChanged then makes the view
	 * re-query the count.
	 */
	public void addItems(List<VideoItem> itemList)
	{
		this.itemList.addAll(itemList);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public VideoItem getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 View v=convertView;
		 if(convertView==null)
			 v=inflater.inflate(R.layout.video_list_item, null);
		
		 ImageView iv=(ImageView)v.findViewById(R.id.img);
		 ImageLoad.load(ctx, itemList.get(position).getThumbnailurl(), iv, null);
		 TextView title=(TextView)v.findViewById(R.id.title);
		 title.setText(itemList.get(position).getTitle());
		 TextView author=(TextView)v.findViewById(R.id.author);
		 creater=itemList.get(position).getCreator();
		 // A creator that is empty or only whitespace, such as "  ", is shown as the fallback
		 // label instead.
		 if(creater.trim().length()==0)
			 creater="小微视频";
		 author.setText(creater);
		 TextView time=(TextView)v.findViewById(R.id.time);
		 time.setText(itemList.get(position).getReleasetime());
		 
		return v;
	}

}
