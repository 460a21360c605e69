/*
 * Renders comment rows for events and groups from a list that setList swaps in. Each row shows an
 * avatar loaded by ImageLoad, the user name, the comment text and a time string from time().
 */
package com.syromex.xweitv.activity.pub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syromex.xweitv.MyValueFix;
import com.syromex.xweitv.R;
import com.syromex.xweitv.model.EventComment;

import java.util.ArrayList;

import net.duohuo.common.imgcache.ImageLoad;

/**
 * 活动和群组的评论列表: 每行头像、用户名、评论内容和时间(R.layout.comment_item)。
 */
public class CommentAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * Never null: it starts empty and setList turns a null argument into a new empty list, so
	 * getCount needs no null check.
	 */
	private ArrayList<EventComment> list = new ArrayList<EventComment>();

	public CommentAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setList(ArrayList<EventComment> list) {
		this.list = list == null ? new ArrayList<EventComment>() : list;
		// The list view is told to redraw right after the swap, so callers don't need to notify it
		// themselves.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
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
			v = inflater.inflate(R.layout.comment_item, parent, false);
		}
		EventComment item = list.get(position);
		ImageView header = (ImageView) v.findViewById(R.id.user_header);
		// A recycled row may still show the previous comment's avatar, so the default header is
		// set first and the remote image replaces it only when faceUrl is non-empty.
		header.setImageResource(R.drawable.header);
		if (item.faceUrl != null && item.faceUrl.length() > 0) {
			ImageLoad.load(context, item.faceUrl, header, null);
		}
		((TextView) v.findViewById(R.id.username)).setText(item.uName);
		((TextView) v.findViewById(R.id.comment_content)).setText(item.comment);
		((TextView) v.findViewById(R.id.comment_time)).setText(time(item));
		return v;
	}

	/**
	 * ctime 是秒数时显示成 "N分钟前" 这样的相对时间, 否则原样显示
	 */
	private String time(EventComment item) {
		// The lowercase ctime wins when both fields are set; cTime is used only when ctime is
		// null.
		String t = item.ctime != null ? item.ctime : item.cTime;
		if (t == null) {
			return "";
		}
		try {
			// Surrounding spaces are trimmed before parsing, so " 120 " becomes 120 and is passed
			// to MyValueFix.convertTime.
			return MyValueFix.convertTime(Long.parseLong(t.trim()));
		} catch (NumberFormatException e) {
			// Any value that isn't a whole number, such as text with letters, is shown exactly as
			// received.
			return t;
		}
	}
}
