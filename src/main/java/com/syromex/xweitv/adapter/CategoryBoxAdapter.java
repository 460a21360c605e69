/*
 * Feeds the channel grid from a category list held by reference. Each cell shows a category's
 * picture, loaded by ImageLoad over a placeholder, and its name as a button label.
 */
package com.syromex.xweitv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.syromex.xweitv.R;
import com.syromex.xweitv.model.CategoryItem;

import java.util.List;

import net.duohuo.common.imgcache.ImageLoad;

/**
 * Grid adapter for the channel page: one cell per category, its picture over its name.
 */
public class CategoryBoxAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater inflater;
	private List<CategoryItem> itemList;

	public CategoryBoxAdapter(Context ctx, List<CategoryItem> itemList) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
		this.itemList = itemList;
	}

	@Override
	public int getCount() {
		// A null list yields an empty grid, so getItem and getView are never called with it.
		return itemList == null ? 0 : itemList.size();
	}

	/**
	 * Narrowed to CategoryItem, so callers get the typed item without a cast.
	 */
	@Override
	public CategoryItem getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (convertView == null)
			v = inflater.inflate(R.layout.category_list_item, null);

		CategoryItem item = itemList.get(position);
		ImageView icon = (ImageView) v.findViewById(R.id.category_item_icon);
		// A recycled cell first shows the placeholder until this category's picture arrives.
		icon.setImageResource(R.drawable.category_icon);
		// The remote picture is requested only for a non-empty URL; otherwise the placeholder
		// stays.
		String url = item.getThumbnailurl();
		if (url != null && url.length() > 0) {
			ImageLoad.load(ctx, url, icon, null);
		}
		Button name = (Button) v.findViewById(R.id.category_item_button);
		name.setText(item.getName());
		return v;
	}
}
