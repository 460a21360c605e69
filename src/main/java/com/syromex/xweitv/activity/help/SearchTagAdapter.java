/*
 * Feeds a grid of hot search keywords from a caller-supplied string list, with one search_tag_text
 * cell per keyword. The list is held by reference and never copied or changed here.
 */
package com.syromex.xweitv.activity.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syromex.xweitv.R;

import java.util.List;

/**
 * 搜索页的热门关键词网格, 每格一个关键词(R.layout.search_tag_text)。
 */
public class SearchTagAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<String> tags;

	public SearchTagAdapter(Context context, List<String> tags) {
		this.inflater = LayoutInflater.from(context);
		this.tags = tags;
	}

	@Override
	public int getCount() {
		// A null list reports zero cells, so the grid never asks getItem or getView for a
		// position.
		return tags == null ? 0 : tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they stay stable only while the caller leaves the list
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused and only its tag text is replaced; a fresh one is inflated
		// against the parent without attaching, so its layout params apply.
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.search_tag_text, parent, false);
		}
		((TextView) v.findViewById(R.id.tag)).setText(tags.get(position));
		return v;
	}
}
