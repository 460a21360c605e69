package com.syromex.xweitv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syromex.xweitv.R;
import com.syromex.xweitv.model.VideoItem;

import java.util.List;

import net.duohuo.common.imgcache.ImageLoad;

/**
 * Adapter for the horizontal video strip of an index page row: the video list of
 * VideoListAdapter shown as thumbnail-and-title cells.
 */
public class IndexListItemListAdapter extends VideoListAdapter {
	private Context ctx;
	private LayoutInflater inflater;

	/**
	 * The video list itself is passed to VideoListAdapter, and getItem reads it from there. This
	 * class keeps only what it needs to build its own cells.
	 */
	public IndexListItemListAdapter(Context ctx, List<VideoItem> itemList) {
		super(ctx, itemList);
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (convertView == null)
			v = inflater.inflate(R.layout.index_list_item_list_item, null);

		VideoItem item = getItem(position);
		ImageView iv = (ImageView) v.findViewById(R.id.index_list_item_list_item_img);
		// A recycled cell first shows the placeholder until this video's thumbnail arrives.
		iv.setImageResource(R.drawable.video_default_pic);
		String url = item.getThumbnailurl();
		// A missing or empty thumbnail URL keeps the default video picture, so a recycled cell
		// never shows the previous video's thumbnail.
		if (url != null && url.length() > 0) {
			ImageLoad.load(ctx, url, iv, null);
		}
		TextView title = (TextView) v.findViewById(R.id.index_list_item_list_item_title);
		title.setText(item.getTitle());
		return v;
	}
}
