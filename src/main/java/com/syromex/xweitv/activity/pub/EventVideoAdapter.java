/*
 * Renders event or group video rows, each with a thumbnail, name, vote count and creation time,
 * from the public list field. Callers replace that field directly and then call
 * notifyDataSetChanged.
 */
package com.syromex.xweitv.activity.pub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syromex.xweitv.R;
import com.syromex.xweitv.model.EventVideo;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.common.imgcache.ImageLoad;

/**
 * 活动/群组的视频列表: 每行缩略图、名称、投票数和发布时间(R.layout.video_list_item)。
 * 调用方直接替换 list 后 notifyDataSetChanged。
 */
public class EventVideoAdapter extends BaseAdapter {

	/**
	 * Public and replaceable by callers; if it is set to null, getCount returns 0 so no row is
	 * drawn.
	 */
	public List<EventVideo> list = new ArrayList<EventVideo>();

	private final Context context;
	private final LayoutInflater inflater;

	public EventVideoAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.video_list_item, parent, false);
		}
		// In the author field a null vote shows as "0" after the vote_num label, so the row never
		// reads "null".
		EventVideo item = list.get(position);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		// The default picture is set before any load, so a recycled row never keeps another
		// video's thumbnail while the new one arrives.
		img.setImageResource(R.drawable.video_default_pic);
		if (item.thumbnail_url != null && item.thumbnail_url.length() > 0) {
			ImageLoad.load(context, item.thumbnail_url, img, null);
		}
		((TextView) v.findViewById(R.id.title)).setText(item.name);
		((TextView) v.findViewById(R.id.author)).setText(context.getString(R.string.vote_num) + (item.vote == null ? "0" : item.vote));
		((TextView) v.findViewById(R.id.time)).setText(item.create_time);
		return v;
	}
}
